/*
 * Decodes inbound device frames and builds outbound command frames, keeping the fields of the last
 * decoded frame for the getters. parse checks the 0x8F header, the declared length, the XOR
 * checksum and the sequence window, then hands the content to a per-command parser that fills the
 * byte and text fields, and getResult reports the outcome. encode builds a 7-byte frame with
 * header 0x8D and no content. Sending and receiving share one sequence counter: each built frame
 * takes the next number, and parse advances it when a frame carries the current one.
 */
package com.fenvetix.frame;

import com.fenvetix.decoder.util.ByteUtils;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

public class FrameCodec implements FrameProtocol {
    /**
     * Command bytes found at frame offset 2; parse casts each to byte before comparing, so 0xA1
     * matches a frame byte of -95.
     */
    private final int CODE_ABNORMAL = 0x20;
    private final int CODE_ID = 0x21;
    private final int CODE_CARD = 0x22;
    private final int CODE_DATA = 0x23;
    private final int CODE_TIMEOUT = 0x24;
    private final int CODE_FINISH = 0x25;
    private final int CODE_RAND = 0x2F;
    private final int CODE_AUTH = 0x30;
    private final int CODE_AUTH_CLEAN = 0x32;
    private final int CODE_ACK = 0xA0;
    private final int CODE_PASSTHROUGH = 0xA1;

    /**
     * Raw copies of decoded content, each with a matching *Text field made by bytesToText. Only
     * parseDataFrame clears them all, so after an ID, random or auth frame the other getters still
     * return values from earlier frames.
     */
    private byte[] tlv80Bytes = null;
    private byte[] idBytes = null;
    private byte[] tlv815FBytes = null;
    private int firstValue = 0;
    private int secondValue = 0;
    private int thirdValue = 0;
    private byte[] tlvsFBytes = null;
    private byte[] tlv9FBytes = null;
    private byte[] fixedBytes = null;
    private byte[] logBytes = null;
    private byte[] randBytes = null;
    private byte[] authBytes = null;
    private byte[] passthroughBytes = null;
    private String randText = null;
    private String authText = null;
    private String tlv80Text = null;
    private String idText = null;
    private String tlv815FText = null;
    private String tlvsFText = null;
    private String tlv9FText = null;
    private String fixedText = null;
    private String logText = null;
    /**
     * Outcome of the last parse; encode leaves it unchanged.
     */
    private ErrorCode result = ErrorCode.ERROR_SUCCESS;
    private byte deviceAddress = 0;
    /**
     * Held as an int, but only its low 8 bits go on the wire, and comparisons cast or mask to a
     * byte, so it behaves as a counter modulo 256.
     */
    private int sequence = 0;

    public FrameCodec(byte address) {
        deviceAddress = address;
        // Seeded from the current time; the cast to byte gives a start value in -128..127.
        sequence = (byte)(new Random(new Date().getTime()).nextInt());
    }

    /**
     * XOR of data[0..len-1]. buildFrame stores this value, taken over every byte but the last,
     * into the last byte, so a valid whole frame XORs to 0, which parse checks. Example: 8D 05 21
     * gives 8D^05 = 88, then 88^21 = A9.
     */
    private byte xorChecksum(byte[] data, int len) {
        byte checksum = 0x00;
        for (int i = 0; i < len; ++i) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * Null gives an empty string. The ASCII branch decodes as ISO-8859-1, mapping each byte to one
     * char (0x41 becomes "A"); otherwise ByteUtils.toHexString renders the bytes as hex.
     */
    private String bytesToText(byte[] bytes, boolean asciiString) {
        if (bytes != null) {
            if (asciiString) {
                try {
                    return new String(bytes, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            } else {
                return ByteUtils.toHexString(bytes);
            }
        }
        return "";
    }

    /**
     * Sets every decoded field to null; result, address and sequence are kept.
     */
    private void reset() {
        firstValue = 0;
        secondValue = 0;
        thirdValue = 0;
        tlv80Bytes = null;
        idBytes = null;
        tlv815FBytes = null;
        tlvsFBytes = null;
        tlv9FBytes = null;
        fixedBytes = null;
        logBytes = null;
        randBytes = null;
        authBytes = null;
        passthroughBytes = null;
        tlv80Text = null;
        idText = null;
        tlv815FText = null;
        tlvsFText = null;
        tlv9FText = null;
        fixedText = null;
        logText = null;
        randText = null;
        authText = null;
    }

    /**
     * When byte 0 is 0, content holds: a length-prefixed tlv80 and id (hex), three values each
     * after one skipped byte, a length-prefixed tlv9F (ASCII), tlv815F and tlvsF (hex), a 4-byte
     * fixed field (ASCII) and a length-prefixed log (ASCII). Any other first byte skips decoding
     * and still returns CMD_FROM_DATA with every field null. Content shorter than the layout
     * throws inside the try, so CMD_MAX comes back, parse leaves ERROR_UNKNOW, and fields read
     * before the failure stay set.
     */
    private Command parseDataFrame(byte[] frameData, int frameLen) {
        Command command = Command.CMD_MAX;
        int contentStart = 0;
        reset();
        try {
            byte encrypt = frameData[contentStart++];
            if (encrypt == 0x00) {
                // The first two lengths are read unsigned, 0..255.
                int tlv80Len = frameData[contentStart++] & 0xff;
                if (tlv80Len > 0) {
                    tlv80Bytes = new byte[tlv80Len];
                    System.arraycopy(frameData, contentStart, tlv80Bytes, 0, tlv80Bytes.length);
                    contentStart += tlv80Bytes.length;
                }
                tlv80Text = bytesToText(tlv80Bytes, false);
                int mode = frameData[contentStart++] & 0xff;
                if (mode > 0) {
                    idBytes = new byte[mode];
                    System.arraycopy(frameData, contentStart, idBytes, 0, idBytes.length);
                    contentStart += idBytes.length;
                }

                idText = bytesToText(idBytes, false);
                // each value is preceded by a skipped byte
                ++contentStart;
                // Values are signed bytes widened to int, so 0xFF reads as -1.
                firstValue = frameData[contentStart++];
                ++contentStart;
                secondValue = frameData[contentStart++];
                ++contentStart;
                thirdValue = frameData[contentStart++];
                // This length and the ones after it are signed, so a byte of 0x80 or more reads as
                // negative and no bytes are copied for that field.
                int tlv9FLen = frameData[contentStart++];
                if (tlv9FLen > 0) {
                    tlv9FBytes = new byte[tlv9FLen];
                    System.arraycopy(frameData, contentStart, tlv9FBytes, 0, tlv9FBytes.length);
                    contentStart += tlv9FBytes.length;
                }
                tlv9FText = bytesToText(tlv9FBytes, true);
                int tlv815FLen = frameData[contentStart++];
                if (tlv815FLen > 0) {
                    tlv815FBytes = new byte[tlv815FLen];
                    System.arraycopy(frameData, contentStart, tlv815FBytes, 0, tlv815FBytes.length);
                    contentStart += tlv815FBytes.length;
                }
                tlv815FText = bytesToText(tlv815FBytes, false);
                int tlvsFLen = frameData[contentStart++];
                if (tlvsFLen > 0) {
                    tlvsFBytes = new byte[tlvsFLen];
                    System.arraycopy(frameData, contentStart, tlvsFBytes, 0, tlvsFBytes.length);
                    contentStart += tlvsFBytes.length;
                }
                tlvsFText = bytesToText(tlvsFBytes, false);
                // Four bytes are consumed either way; when the all-0xFF marker is seen, fixedBytes
                // stays a zero array and fixedText is empty.
                fixedBytes = new byte[4];
                // all 0xFF bytes mean the field is empty
                byte[] flag = {-1, -1, -1, -1};
                if (!ByteUtils.regionMatches(frameData, contentStart, flag, flag.length)) {
                    System.arraycopy(frameData, contentStart, fixedBytes, 0, fixedBytes.length);
                    fixedText = bytesToText(fixedBytes, true);
                } else {
                    fixedText = "";
                }
                contentStart += fixedBytes.length;
                int log100Len = frameData[contentStart++];
                if (log100Len > 0) {
                    logBytes = new byte[log100Len];
                    System.arraycopy(frameData, contentStart, logBytes, 0, logBytes.length);
                    contentStart += logBytes.length;
                }
                logText = bytesToText(logBytes, true);
            }
            command = Command.CMD_FROM_DATA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    /**
     * The whole content becomes the random value, shown as hex; empty content gives an empty array
     * and empty text.
     */
    private Command parseRandFrame(byte[] frameData, int frameLen) {
        Command command = Command.CMD_MAX;
        if (frameLen >= 0) {
            randBytes = new byte[frameLen];
            System.arraycopy(frameData, 0, randBytes, 0, randBytes.length);
            randText = bytesToText(randBytes, false);
            command = Command.CMD_FROM_RAND;
            result =  ErrorCode.ERROR_SUCCESS;
        } else {
            result =  ErrorCode.ERROR_DATA;
        }
        return command;
    }

    private Command parseAuthFrame(byte[] frameData, int frameLen) {
        Command command = Command.CMD_MAX;
        // A first content byte of 0 marks success; the remaining bytes are the auth data. Empty
        // content is rejected as ERROR_DATA.
        if (frameLen > 0 && frameData[0] == 0) {
            if (frameLen >= 0) {
                // Content of only the status byte gives zero-length auth data and empty text.
                authBytes = new byte[frameLen - 1];
                System.arraycopy(frameData, 1, authBytes, 0, authBytes.length);
                authText = bytesToText(authBytes, false);
                int tempInt = authBytes.length;
                command = Command.CMD_FROM_AUTH;
                result =  ErrorCode.ERROR_SUCCESS;
            }
        } else {
            result =  ErrorCode.ERROR_DATA;
        }
        return command;
    }

    /**
     * The whole content is the id, shown as hex; empty content sets ERROR_DATA and returns
     * CMD_MAX.
     */
    private Command parseIdFrame(byte[] frameData, int frameLen) {
        Command command = Command.CMD_MAX;
        if (frameLen > 0) {
            idBytes = new byte[frameLen];
            System.arraycopy(frameData, 0, idBytes, 0, idBytes.length);
            idText = bytesToText(idBytes, false);
            command = Command.CMD_FROM_ID;
            result = ErrorCode.ERROR_SUCCESS;
        } else result = ErrorCode.ERROR_DATA;
        return command;
    }

    /**
     * Stores a copy of the raw content with no text form; parse then marks the result as success.
     */
    private Command parsePassthroughFrame(byte[] frameData, int frameLen) {
        passthroughBytes = frameData.clone();
        return Command.CMD_FROM_PASSTHROUGH;
    }

    /**
     * Returns the current number, then advances it. Each buildFrame call uses one, and parse
     * advances it when an inbound frame carries the current number.
     */
    public byte nextSequence() {
        return (byte)(sequence++);
    }

    /**
     * Frame layout: [0] header 0x8F, [1] sequence, [2] command, [3] address, [4..5] big-endian
     * content length, [6..] content, then one checksum byte, for length + 7 bytes in all. Checks
     * run in this order: null, minimum length, header, declared length, checksum, sequence. The
     * first failure returns CMD_MAX; null and a wrong header leave ERROR_UNKNOW. Bytes past length
     * + 7 are ignored.
     */
    @Override
    public synchronized Command parse(byte[] frame) {
        Command command = Command.CMD_MAX;
        result = ErrorCode.ERROR_UNKNOW;
        if (frame == null) {
            return command;
        }

        // 最小帧长
        if (frame.length < 7) {
            result = ErrorCode.ERROR_LEN;
            return command;
        }
        // 命令字
        byte cmd = frame[2];
        // 帧头
        if (frame[0] != (byte)0x8F) {
            return command;
        }

        // 数据长度
        int len =  ((frame[4] << 8) & 0xff00) | (frame[5] & 0xff);
        // 实际帧长度
        int realLen = len + 7;
        if (realLen > frame.length) {
            result = ErrorCode.ERROR_LEN;
            return command;
        }

        if (xorChecksum(frame, realLen) != 0) {
            result = ErrorCode.ERROR_CHECK;
            return command;
        }

        // accept the current sequence number or one of the two before it
        if (((sequence - frame[1]) & 0xff) <= 2) {
            if (frame[1] == (byte)sequence) {
                sequence++;
            }
        } else if (frame[1] != (byte)sequence) {
            result = ErrorCode.ERROR_FRAME;
            return command;
        }

        byte[] content;
        // Content commands copy the len bytes after the header into their own array before
        // parsing; status-only commands ignore the content.
        switch (cmd) {
            case (byte)CODE_PASSTHROUGH:
                content = new byte[len];
                System.arraycopy(frame, 6, content, 0, len);
                command = parsePassthroughFrame(content, len);
                break;
            case (byte)CODE_RAND:
                content = new byte[len];
                System.arraycopy(frame, 6, content, 0, len);
                command = parseRandFrame(content, len);
                break;
            case (byte)CODE_ID:
                content = new byte[len];
                System.arraycopy(frame, 6, content, 0, len);
                command = parseIdFrame(content, len);
                break;
            case (byte)CODE_AUTH:
                content = new byte[len];
                System.arraycopy(frame, 6, content, 0, len);
                command = parseAuthFrame(content, len);
                break;
            case (byte)CODE_ABNORMAL:
                command = Command.CMD_FROM_ABNORMAL;
                break;
            case (byte)CODE_TIMEOUT:
                command = Command.CMD_FROM_TIMEOUT;
                break;
            case (byte)CODE_AUTH_CLEAN:
                command = Command.CMD_FROM_AUTHCLEAN;
                break;
            case (byte)CODE_DATA:
                content = new byte[len];
                System.arraycopy(frame, 6, content, 0, len);
                command = parseDataFrame(content, len);
                break;
            case (byte)CODE_CARD:
                // A card reply counts only when its first content byte is 0; otherwise CMD_MAX
                // comes back with ERROR_UNKNOW. With no content, this byte is the checksum.
                if (frame[6] != 0) {
                    return command;
                }
                command = Command.CMD_FROM_CARD;
                break;
            case (byte)CODE_FINISH:
                command = Command.CMD_FROM_FINISH;
                break;
            // command stays CMD_MAX, so ERROR_CMD is kept.
            default:
                result = ErrorCode.ERROR_CMD;
                break;
        }
        // Any recognized command overrides a parser's result with success; failures keep what the
        // parser or the earlier checks set.
        if (command != Command.CMD_MAX)
            result = ErrorCode.ERROR_SUCCESS;
        return command;
    }

    /**
     * buf must be content length + 7 bytes, with content at offset 6 and the checksum in the last
     * byte. Its header 0x8D differs from the 0x8F that parse expects.
     */
    private void buildFrame(byte[] buf, byte cmd, byte[] content) {
        short len = 0;
        if (content != null) {
            len = (short)content.length;
            System.arraycopy(content, 0, buf, 6, content.length);
        }

        buf[0] = (byte)0x8D;                        // 0x8d
        buf[1] = nextSequence();                    // 包流水
        buf[2] = cmd;                               // 命令
        buf[3] = deviceAddress;                     // 设备地址
        buf[4] = (byte)(len >> 8);                  // 数据field长度(两个字节)
        buf[5] = (byte)(len & 0xff);
        buf[buf.length - 1] = xorChecksum(buf, buf.length - 1);
    }

    /**
     * Builds only ID, card, auth-clean, data and finish requests, each as a 7-byte frame with no
     * content; for example CMD_TO_ID gives 8D, seq, 21, address, 00, 00, checksum. Any other
     * command returns null without using a sequence number.
     */
    @Override
    public synchronized byte[] encode(Command command) {
        byte[] frame = new byte[7];
        int code = 0;
        switch (command) {
            case CMD_TO_ID:
                code = CODE_ID;
                break;
            case CMD_TO_CARD:
                code = CODE_CARD;
                break;
            case CMD_TO_AUTHCLEAN:
                code = CODE_AUTH_CLEAN;
                break;
            case CMD_TO_DATA:
                code = CODE_DATA;
                break;
            case CMD_TO_FINISH:
                code = CODE_FINISH;
                break;
            default:
                frame = null;
                break;
        }
        if (frame != null)
            buildFrame(frame, (byte)code, null);
        return frame;
    }

    /**
     * Getters return what the last parse that set the field stored. They share the parse lock, so
     * a read never sees a frame half decoded.
     */
    @Override
    public synchronized String getId() {
        return idText;
    }

    @Override
    public synchronized String getTlv80() {
        return tlv80Text;
    }

    @Override
    public synchronized String getTlv815F() {
        return tlv815FText;
    }

    @Override
    public synchronized int getFirstValue() {
        return firstValue;
    }

    @Override
    public synchronized int getSecondValue() {
        return secondValue;
    }

    @Override
    public synchronized int getThirdValue() {
        return thirdValue;
    }

    @Override
    public synchronized String getTlvsF() {
        return tlvsFText;
    }

    @Override
    public synchronized String getTlv9F() {
        return tlv9FText;
    }

    @Override
    public synchronized String getFixedField() {
        return fixedText;
    }

    @Override
    public synchronized String getLog() {
        return logText;
    }

    /**
     * Outcome of the most recent parse call.
     */
    @Override
    public synchronized ErrorCode getResult() {
        return result;
    }
}
