/*
 * Selects a word stock on the printer under code 0x1B 0x53. The request is sub-code 0x44 followed
 * by one byte for the chosen WordStockType, and the reply has no fields.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ResponseType;
import com.newland.me.protocol.codec.TrackModeType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1B, 0x53}, responseClass = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends AbstractCommand {

    // Gives ResponseType the two one-byte values 0x31 and 0x32 used to encode WordStockType.
    public static class WordStockTypeType extends ResponseType {
        public WordStockTypeType() {
            super(WordStockType.class, new byte[][]{{0x31}, {0x32}});
        }
    }

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = TrackModeType.class)
    private byte commandCode = 0x44;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = WordStockTypeType.class)
    private WordStockType wordStockType;

    // The argument is stored as given, and its byte comes from WordStockTypeType when the field is
    // encoded.
    public WordStockCommand(WordStockType wordStockType) {
        this.wordStockType = wordStockType;
    }

    @ResponseEntity
    public static class WordStockResponse extends AbstractResponse {

    }

}
