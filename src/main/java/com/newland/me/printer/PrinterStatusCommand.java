/*
 * Queries printer status: the request carries the single sub-code byte 0x53 under code 0x1b 0x47.
 * The reply's first byte is decoded into a PrinterStatus through PrinterStatusType, and callers
 * read it with StatusResponse.getStatus().
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ResponseType;
import com.newland.me.protocol.codec.TrackModeType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1b, 0x47}, responseClass = PrinterStatusCommand.StatusResponse.class)
public class PrinterStatusCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = TrackModeType.class)
    private byte commandCode = 0x53;


    // Binds the PrinterStatus enum to ResponseType with an empty byte table; the reply field below
    // names it as its codec.
    public static class PrinterStatusType extends ResponseType {
        public PrinterStatusType() {
            super(PrinterStatus.class, new byte[][]{});
        }
    }

    @ResponseEntity
    public static class StatusResponse extends AbstractResponse {

        @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = PrinterStatusType.class)
        private PrinterStatus status;

        public PrinterStatus getStatus() {
            return status;
        }

    }

}
