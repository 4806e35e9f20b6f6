/*
 * Carries one step of an application or firmware update under command code 1D 09: a one-byte
 * request state followed by up to 1024 bytes of content. The second constructor copies a chunk out
 * of a larger buffer instead of taking the whole array. The reply returns a state, a two-byte
 * response code and a twenty-byte hash.
 */
package com.newland.me.terminal;

import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.UpdateAppRespCodeType;
import com.newland.me.command.field.UpdateAppStateType;
import com.newland.mtype.module.common.manage.UpdateAppRespCode;
import com.newland.mtype.module.common.manage.UpdateAppState;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * <pre>
 * App升级指令请求
 */
@CommandEntity(code = {(byte) 0x1D, (byte) 0x9}, responseClass = AppUpdateRequest.AppUpdateResponse.class)
public class AppUpdateRequest extends CommandRequest {

    /**
     * 请求状态
     */
    @CommandField(name = "请求状态", index = 0, maxLength = 1, minLength = 1, type = UpdateAppStateType.class)
    private UpdateAppState requestState;

    /**
     * 应用/固件内容
     */
    @CommandField(name = "应用/固件内容", index = 1, maxLength = 1024, type = BytesType.class)
    private byte[] appData;

    // Stores the data array by reference, without copying it or checking its length.
    public AppUpdateRequest(UpdateAppState state, byte[] data) {
        requestState = state;
        appData = data;
    }

    public AppUpdateRequest(UpdateAppState state, byte[] content, int offset, int len) {
        requestState = state;
        // A null buffer, a negative offset or a length of zero or less leaves appData null, while
        // the state is still recorded.
        if (content == null || offset < 0 || len <= 0) {
            return;
        }
        appData = new byte[len];
        // Copies len bytes starting at offset; for example, a 3000-byte buffer with offset 2048
        // and len 952 copies bytes 2048 to 2999. If offset plus len runs past the end of the
        // buffer, System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(content, offset, appData, 0, len);
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class AppUpdateResponse extends CommandResponse {
        /**
         * 响应状态
         */
        @CommandField(name = "响应状态", index = 0, maxLength = 1, minLength = 1, type = UpdateAppStateType.class)
        private UpdateAppState responseState;
        /**
         * 响应码
         */
        @CommandField(name = "响应码", index = 1, maxLength = 2, minLength = 2, type = UpdateAppRespCodeType.class)
        private UpdateAppRespCode responseCode;

        @CommandField(name = "哈希值", index = 2, maxLength = 20, minLength = 20, type = BytesType.class)
        private byte[] hash;

        public UpdateAppState getResponseState() {
            return responseState;
        }

        public UpdateAppRespCode getResponseCode() {
            return responseCode;
        }

        public byte[] getHash() {
            return hash;
        }
    }
}
