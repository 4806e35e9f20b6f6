/*
 * Sends a one-byte value followed by exactly 4 data bytes under code 0xE2 0x0B, and expects a
 * reply with no fields. QPValueCommand has the same field layout under code 0xE2 0x0C.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.BytesType;
import com.newland.me.protocol.codec.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x0B}, responseClass = QPSerialCommand.QPSerialResponse.class)
public class QPSerialCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int value;

    @InstructionField(name = "", index = 1, maxLength = 4, minLength = 4, codec = BytesType.class)
    private byte[] data;

    // Both arguments are stored as given; the array's length is not checked against the 4-byte
    // size the annotation declares.
    public QPSerialCommand(int value, byte[] data) {
        this.value = value;
        this.data = data;
    }

    @ResponseEntity
    public static class QPSerialResponse extends AbstractResponse {

    }

}
