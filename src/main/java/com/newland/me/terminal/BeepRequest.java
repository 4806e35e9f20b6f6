/*
 * Makes the terminal beep under command code 1D 01, with four settings in fixed order: beep count,
 * frequency, length of each beep and the interval between beeps. Each is declared two bytes long,
 * so the payload is eight bytes; the reply has no fields.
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
 * 蜂鸣设备指令请求
 */
@CommandEntity(code = { (byte) 0x1D, (byte) 0x1 }, responseClass = BeepRequest.BeepResponse.class)
public class BeepRequest extends CommandRequest {
    /**
     * 蜂鸣次数
     */
    @CommandField(name = "蜂鸣次数", index = 0, maxLength = 2, minLength = 2, type = ByteType.class)
    int beepCount;
    /**
     * 蜂鸣频率
     */
    @CommandField(name = "蜂鸣频率", index = 1, maxLength = 2, minLength = 2, type = ByteType.class)
    int beepFrequency;
    /**
     * 每次蜂鸣时间
     */
    @CommandField(name = "每次蜂鸣时间", index = 2, maxLength = 2, minLength = 2, type = ByteType.class)
    int beepDuration;
    /**
     * 两次蜂鸣时间间隔
     */
    @CommandField(name = "两次蜂鸣时间间隔", index = 3, maxLength = 2, minLength = 2, type = ByteType.class)
    int beepInterval;

    // Copies the four values straight into the fields without range checks, in the same order as
    // their field indexes 0 to 3.
    public BeepRequest(int beepCount, int beepFrequency, int beepDuration, int beepInterval) {
        super();
        this.beepCount = beepCount;
        this.beepFrequency = beepFrequency;
        this.beepDuration = beepDuration;
        this.beepInterval = beepInterval;
    }

    /**
     * 蜂鸣设备指令应答
     */
    @ResponseEntity
    public static class BeepResponse extends CommandResponse {
    }
}
