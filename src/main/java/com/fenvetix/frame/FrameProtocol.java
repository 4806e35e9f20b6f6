/*
 * Contract for a device frame codec: parse decodes one inbound frame into a Command, getResult
 * gives the outcome, and the getters expose the decoded fields; encode builds an outbound frame.
 */
package com.fenvetix.frame;

public interface FrameProtocol {
    /// 命令
    enum Command {
        // 下发的命令
        CMD_TO_RAND,
        CMD_TO_ID,
        CMD_TO_AUTH,
        CMD_TO_AUTHCLEAN,
        CMD_TO_CARD,
        CMD_TO_DATA,
        CMD_TO_FINISH,
        CMD_TO_PASSTHROUGH,
        // 上报的命令
        CMD_FROM_RAND,
        CMD_FROM_ID,
        CMD_FROM_AUTH,
        CMD_FROM_AUTHCLEAN,
        CMD_FROM_CARD,
        CMD_FROM_DATA,
        CMD_FROM_FINISH,
        CMD_FROM_TIMEOUT,
        CMD_FROM_FINISTH,
        CMD_FROM_ABNORMAL,
        CMD_FROM_PASSTHROUGH,
        /**
         * FrameCodec returns this when a frame yields no command.
         */
        CMD_MAX
    }

    /// 错误
    enum ErrorCode {
        ERROR_SUCCESS,
        ERROR_CHECK,
        ERROR_CMD,
        ERROR_LEN,
        ERROR_FRAME,
        ERROR_DATA,
        ERROR_UNKNOW,
        ERROR_MAX
    }

    /**
     * On CMD_MAX the reason is read from getResult.
     */
    Command parse(byte[] frame);

    byte[] encode(Command command);

    String getId();

    String getTlv80();

    String getTlv815F();

    int getFirstValue();

    int getSecondValue();

    int getThirdValue();

    String getTlvsF();

    String getTlv9F();

    String getFixedField();

    String getLog();

    ErrorCode getResult();
}
