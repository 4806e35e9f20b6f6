/*
 * Switches the terminal's indicator under command code 1D 0B by sending a single behaviour byte.
 * The constructor is protected, so callers outside the package and its subclasses must use on and
 * off, which pass 1 and 2.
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
 * 终端指示状态请求
 */
@CommandEntity(code = { (byte) 0x1D, (byte) 0x0B }, responseClass = IndicatorRequest.IndicatorResponse.class)
public class IndicatorRequest extends CommandRequest {

    /**
     * 行为指示
     */
    @CommandField(name = "行为指示", index = 0, maxLength = 1, minLength = 1, type = ByteType.class)
    private int behaviorIndicator;

    protected IndicatorRequest(int behaviorIndicator) {
        super();
        this.behaviorIndicator = behaviorIndicator;
    }

    // Builds the request with behaviour value 1; off uses 2, and these factories reach no other
    // value.
    public static IndicatorRequest on() {
        return new IndicatorRequest(1);
    }

    public static IndicatorRequest off() {
        return new IndicatorRequest(2);
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class IndicatorResponse extends CommandResponse {

    }
}
