/*
 * Passes caller-supplied bytes as a single field of up to 1024 bytes under code 0xE2 0x12. Unlike
 * QPDataCommand, its reply declares no fields, so no data comes back through this class.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x12}, responseClass = QPRawCommand.QPRawResponse.class)
public class QPRawCommand extends AbstractCommand {
    @InstructionField(name = "", index = 0, maxLength = 1024, codec = BytesType.class)
    private byte[] data;

    public QPRawCommand(byte[] data) {
        this.data = data;
    }

    @ResponseEntity
    public static class QPRawResponse extends AbstractResponse {

    }

}
