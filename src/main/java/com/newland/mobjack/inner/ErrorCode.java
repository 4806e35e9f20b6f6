/*
 * Pairs an integer code with a message string. Fixed negative constants cover local audio, queue
 * and timeout failures, and fromCode maps a status byte received from the device to a message held
 * in a static table.
 */
package com.newland.mobjack.inner;

import java.util.HashMap;

final class ErrorCode
{
    public static final ErrorCode AUDIO_TRACK_INIT_ERROR = new ErrorCode(-1, "AudioTrack\u521d\u59cb\u5316\u9519\u8bef");
    public static final ErrorCode AUDIO_TRACK_ERROR = new ErrorCode(-2, "AudioTrack\u9519\u8bef");
    public static final ErrorCode AUDIO_RECORD_INIT_ERROR = new ErrorCode(-3, "AudioRecord\u521d\u59cb\u5316\u9519\u8bef");
    public static final ErrorCode AUDIO_RECORD_ERROR = new ErrorCode(-4, "AudioRecord\u5316\u9519\u8bef");
    public static final ErrorCode QUEUE_OVERFLOW = new ErrorCode(-5, "\u961f\u5217\u6ea2\u51fa");
    public static final ErrorCode RESPONSE_TIMEOUT = new ErrorCode(-6, "\u54cd\u5e94\u8d85\u65f6");
    public static final ErrorCode COMMUNICATION_ERROR = new ErrorCode(-7, "\u901a\u8baf\u9519\u8bef");
    public static final ErrorCode TIMEOUT = new ErrorCode(-8, "\u8d85\u65f6");

    int code;
    String message;

    /**
     * A raw map keyed by autoboxed Integer. Lookups must use an int key to match, which is why
     * fromCode casts the byte.
     */
    private static final HashMap MESSAGES =
            new HashMap();

    static
    {
        MESSAGES.put(0, "\u547d\u4ee4\u6267\u884c\u6210\u529f");
        MESSAGES.put(2, "\u547d\u4ee4CRC\u6821\u9a8c\u9519\u8bef");
        MESSAGES.put(3, "\u547d\u4ee4\u53c2\u6570\u9519\u8bef");
        MESSAGES.put(4, "\u547d\u4ee4\u957f\u5ea6\u9519\u8bef");

        MESSAGES.put(33, "\u5361\u6570\u636e\u89e3\u7801\u9519\u8bef");

        MESSAGES.put(49, "KSN/\u5bc6\u94a5\u5c1a\u672a\u8bbe\u7f6e");
        MESSAGES.put(50, "KSN/\u5bc6\u94a5\u8bbe\u7f6e\u5df2\u8fbe\u5230\u5141\u8bb8\u7684\u6700\u5927\u6b21\u6570");
        MESSAGES.put(51, "\u5185\u90e8\u5bc6\u94a5\u6821\u9a8c\u9519\u8bef");

        MESSAGES.put(64, "\u624b\u673a\u8ba4\u8bc1\u5931\u8d25");
        MESSAGES.put(65, "\u672a\u8fdb\u884c\u53cc\u5411\u8ba4\u8bc1");
    } // static

    public ErrorCode(final int code, final String message)
    {
        this.code = code;
        this.message = message;
    } // init

    /**
     * The byte is widened to int for the lookup, and a new ErrorCode is built on every call. Codes
     * missing from the table, including every negative byte such as (byte) 0x90 = -112, get the
     * "Unkown error" fallback.
     */
    public static ErrorCode fromCode(final byte code)
    {
        String message = (String) MESSAGES.get((int) code);

        if (message == null)
        {
            message = "Unkown error";
        } // if

        return new ErrorCode(code, message);
    } // fromCode
}
