/*
 * Reads the terminal's clock under command code 1D 05 with an empty request; the reply's only
 * field is a time declared exactly fourteen bytes long, typed as DateType and held as a Date.
 */
package com.newland.me.terminal;

import com.newland.me.command.field.DateType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

import java.util.Date;

/**
 * <pre>
 * 终端设备时间查询指令请求
 */
@CommandEntity(code = {(byte) 0x1D, (byte) 0x5}, responseClass = TimeQueryRequest.TimeQueryResponse.class)
public class TimeQueryRequest extends CommandRequest {
    /**
     * 指令应答
     */
    @ResponseEntity
    public static class TimeQueryResponse extends CommandResponse {

        /**
         * 终端时间
         */
        @CommandField(name = "时间", index = 0, maxLength = 14, minLength = 14, type = DateType.class)
        private Date time;

        /**
         * Returns the stored Date object itself, which is mutable, so changes made by the caller
         * alter the reply.
         */
        public Date getTime() {
            return this.time;
        }

    }
}
