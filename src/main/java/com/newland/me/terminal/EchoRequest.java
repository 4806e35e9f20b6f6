/*
 * Sends arbitrary bytes under command code 1D 0A and receives echoed content back; each side is
 * limited to 1024 bytes by its field declaration.
 */
package com.newland.me.terminal;

import com.newland.me.command.field.BytesType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * <pre>
 * 回显指令请求
 */
@CommandEntity(code = {(byte) 0x1D, (byte) 0x0A}, responseClass = EchoRequest.EchoResponse.class)
public class EchoRequest extends CommandRequest {

    @CommandField(name = "请求的任意内容", index = 0, maxLength = 1024, type = BytesType.class)
    private byte[] requestData;

    // Keeps the array by reference; a null array is accepted without a check.
    public EchoRequest(byte[] request) {
        super();
        requestData = request;
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class EchoResponse extends CommandResponse {

        /**
         * 回响内容
         */
        @CommandField(name = "回响内容", index = 0, maxLength = 1024, type = BytesType.class)
        private byte[] responseData;

        /**
         * Lets the reply's content be replaced directly, whereas the other reply types here expose
         * only getters.
         */
        public void setResponseData(byte[] resp) {
            responseData = resp;
        }

        public byte[] getResponseData() {
            return this.responseData;
        }

    }
}
