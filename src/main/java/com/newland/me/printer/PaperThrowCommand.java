/*
 * Sends a paper-feed request under code 0x1b 0x46 made of a ThrowType byte followed by a one-byte
 * line count, and expects a reply with no fields.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.ResponseType;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1b, 0x46}, responseClass = PaperThrowCommand.PaperThrowResponse.class)
public class PaperThrowCommand extends AbstractCommand {

    // BY_LINE is only the initial value; the single constructor always overwrites it with its
    // argument.
    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = ThrowTypeType.class)
    private ThrowType throwType = ThrowType.BY_LINE;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int lines;

    // Supplies the two one-byte values 0x4c and 0x53 that ResponseType uses when encoding
    // ThrowType.
    public static class ThrowTypeType extends ResponseType {
        public ThrowTypeType() {
            super(ThrowType.class, new byte[][]{{0x4c}, {0x53}});
        }
    }

    public PaperThrowCommand(ThrowType throwType, int lines) {
        this.throwType = throwType;
        this.lines = lines;
    }

    @ResponseEntity
    public static class PaperThrowResponse extends AbstractResponse {
    }

}
