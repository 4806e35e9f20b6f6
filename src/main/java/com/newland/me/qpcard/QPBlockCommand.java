/*
 * Sends one byte under code 0xE2 0x09 and reads back a reply holding exactly 16 data bytes,
 * returned by QPBlockResponse.getData().
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x09}, responseClass = QPBlockCommand.QPBlockResponse.class)
public class QPBlockCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int value;

    public QPBlockCommand(int value) {
        this.value = value;
    }

    @ResponseEntity
    public static class QPBlockResponse extends AbstractResponse {

        /**
         * minLength and maxLength are both 16, so this reply field has a fixed width; getData
         * returns the stored array itself, not a copy.
         */
        @InstructionField(name = "Data", index = 0, maxLength = 16, minLength = 16, codec = BytesType.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }

    }

}
