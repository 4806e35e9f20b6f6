/*
 * Writes data under code 0xE2 0x0A as a one-byte value followed by exactly 16 data bytes, the same
 * size QPBlockCommand's reply returns. The reply to this request has no fields.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.BytesType;
import com.newland.me.protocol.codec.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x0A}, responseClass = QPWriteDataCommand.QPWriteDataResponse.class)
public class QPWriteDataCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int value;

    @InstructionField(name = "Data", index = 1, maxLength = 16, minLength = 16, codec = BytesType.class)
    private byte[] data;

    // The data array is stored by reference without a length check; the annotation fixes it at 16
    // bytes.
    public QPWriteDataCommand(int value, byte[] data) {
        this.value = value;
        this.data = data;
    }

    @ResponseEntity
    public static class QPWriteDataResponse extends AbstractResponse {

    }

}
