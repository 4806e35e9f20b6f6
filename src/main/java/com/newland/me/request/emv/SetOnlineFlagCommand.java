/*
 * Sends one end-status byte under code 0x1C 0x07. The byte is given either as a raw value or
 * derived from an online flag, and the reply has no fields.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.TrackModeType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x07 }, response = SetOnlineFlagCommand.TransEndResponse.class)
public class SetOnlineFlagCommand extends AbstractCommand {

    @CommandField(name = "结束状态", index = 0, maxLen = 1, fixedLen = 1, type = TrackModeType.class)
    private byte endStatus;

    public SetOnlineFlagCommand(byte endStatus) {
        this.endStatus = endStatus;
    }

    public SetOnlineFlagCommand(boolean isOnline) {
        // Maps true to 0 and false to 1, so online is the zero status.
        this.endStatus = isOnline ? (byte) 0 : 1;
    }

    @ResponseEntity
    public static final class TransEndResponse extends AbstractResponse {

    }
}
