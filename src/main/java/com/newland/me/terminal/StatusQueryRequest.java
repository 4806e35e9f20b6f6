/*
 * Queries the terminal's status under command code 1D 08; the request carries no fields, and the
 * reply holds a single one-byte status read through getStatus.
 */
package com.newland.me.terminal;

import com.newland.me.command.field.ByteType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * <pre>
 * 终端状态查询指令请求
 */
@CommandEntity(code = { (byte) 0x1D, (byte) 0x8 }, responseClass = StatusQueryRequest.StatusQueryResponse.class)
public class StatusQueryRequest extends CommandRequest {
    /**
     * 指令应答
     */
    @ResponseEntity
    public static class StatusQueryResponse extends CommandResponse {

        /**
         * 状态
         */
        @CommandField(name = "状态", index = 0, maxLength = 1, minLength = 1, type = ByteType.class)
        private int status;

        /**
         * Returns the number as decoded; this code gives no meaning to its values, and it is 0 if
         * the field was never set.
         */
        public int getStatus() {
            return this.status;
        }

    }
}
