/*
 * Sets the terminal's clock under command code 1D 04, sending one time field declared exactly
 * fourteen bytes long and typed as DateType, the same field layout the time query reply carries;
 * the reply here is empty.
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
 * 终端设备时间设置指令请求
 */
@CommandEntity(code = {(byte) 0x1D, (byte) 0x4}, responseClass = TimeSetRequest.TimeSetResponse.class)
public class TimeSetRequest extends CommandRequest {

    /**
     * 终端时间
     */
    @CommandField(name = "时间", index = 0, maxLength = 14, minLength = 14, type = DateType.class)
    private Date time;

    // Keeps the caller's Date by reference, so changing that object afterwards changes this
    // request's time.
    public TimeSetRequest(Date time) {
        super();
        this.time = time;
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class TimeSetResponse extends CommandResponse {

    }
}
