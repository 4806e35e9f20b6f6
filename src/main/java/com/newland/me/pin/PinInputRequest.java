/*
 * Asks the terminal for PIN entry under command code 1A 21, sending a maximum PIN length and a
 * timeout, each declared one byte long. Unlike the plain requests, it extends
 * HandledCommandRequest and supplies a PinInputHandler through getHandler. The reply carries four
 * fixed-size fields in order: a one-byte function key, an eight-byte random number, a one-byte
 * encrypted PIN length and an eight-byte encrypted PIN block, 18 bytes in all.
 */
package com.newland.me.pin;

import com.newland.me.command.PinInputHandler;
import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.ByteType;
import com.newland.me.command.field.PinInputRespKeyType;
import com.newland.mtype.module.common.pin.PinInputRespKey;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandHandler;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.HandledCommandRequest;

/**
 * <pre>
 * 输入密码指令请求
 */
@CommandEntity(code = { (byte) 0x1A, (byte) 0x21 }, responseClass = PinInputRequest.PinInputResponse.class)
public class PinInputRequest extends HandledCommandRequest {

    /**
     * 输入密码的最大长度
     */
    @CommandField(name = "输入密码的最大长度", index = 0, maxLength = 1, minLength = 1, type = ByteType.class)
    private int maxPinLength;

    /**
     * 超时时间
     */
    @CommandField(name = "超时时间", index = 1, maxLength = 1, minLength = 1, type = ByteType.class)
    private int timeout;

    /**
     * 构造输入密码指令请求
     * @param maxPinLength 输入的最大长度
     * @param timeout 输入的超时时间
     */
    public PinInputRequest(int maxPinLength, int timeout) {
        // Neither value is range-checked here, although each field is declared one byte long; this
        // code does not fix the unit of the timeout.
        this.maxPinLength = maxPinLength;
        this.timeout = timeout;
    }

    // Creates a new PinInputHandler on every call instead of reusing one.
    @Override
    public CommandHandler getHandler() {
        return new PinInputHandler();
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class PinInputResponse extends CommandResponse {

        /**
         * 返回的功能键
         */
        @CommandField(name = "返回的功能键", index = 0, maxLength = 1, minLength = 1, type = PinInputRespKeyType.class)
        private PinInputRespKey functionKey;

        /**
         * 随机数
         */
        @CommandField(name = "随机数", index = 1, maxLength = 8, minLength = 8, type = BytesType.class)
        private byte[] randomNumber;

        /**
         * 加密后的密码长度
         */
        @CommandField(name = "加密后的密码长度", index = 2, maxLength = 1, minLength = 1, type = ByteType.class)
        private int encryptedPinLength;

        /**
         * 加密后的PIN BLOCK
         */
        @CommandField(name = "加密后的PIN BLOCK", index = 3, maxLength = 8, minLength = 8, type = BytesType.class)
        private byte[] encryptedPinBlock;

        public PinInputRespKey getFunctionKey() {
            return functionKey;
        }

        public byte[] getRandomNumber() {
            return randomNumber;
        }

        public int getEncryptedPinLength() {
            return encryptedPinLength;
        }

        /**
         * Returns the stored array directly, so the caller shares it with the reply.
         */
        public byte[] getEncryptedPinBlock() {
            return encryptedPinBlock;
        }

    }
}
