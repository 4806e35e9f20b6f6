/*
 * Sends a mode-selection request under code 0x1b 0x49 whose single byte field is always 0x30. The
 * only constructor takes no arguments, so the class offers no way to send another value.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1b, 0x49}, responseClass = PrinterModeCommand.PrinterModeResponse.class)
public class PrinterModeCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int mode = 0x30;

    public PrinterModeCommand() {
        this.mode = 0x30;
    }

    @ResponseEntity
    public static class PrinterModeResponse extends AbstractResponse {

    }

}
