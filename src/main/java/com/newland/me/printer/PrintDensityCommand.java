/*
 * Sends a density setting as sub-code 0x42 plus one density byte under code 0x1b 0x53, the same
 * two-byte code the spacing and word-stock requests use with sub-codes 0x45 and 0x44.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.TrackModeType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1b, 0x53}, responseClass = PrintDensityCommand.PrintDensityResponse.class)
public class PrintDensityCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = TrackModeType.class)
    private byte commandCode = 0x42;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int density;

    public PrintDensityCommand(int density) {
        // Values above 0x0F are rejected before anything is stored: 15 is accepted, 16 throws
        // IllegalArgumentException; only this upper limit is enforced here.
        if (density > 0x0F) {
            throw new IllegalArgumentException("density should below to 0x0F!");
        }
        this.density = density;
    }

    @ResponseEntity
    public static class PrintDensityResponse extends AbstractResponse {

    }

}
