/*
 * Writes a key under code 0xE2 0x05 as a QPKeyMode byte, a one-byte block index and exactly 6 key
 * bytes, and expects a reply with no fields.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.BytesType;
import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.QPKeyModeType;
import com.newland.mtype.module.common.qpcard.QPKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x05}, responseClass = QPWriteKeyCommand.QPWriteKeyResponse.class)
public class QPWriteKeyCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPKeyModeType.class)
    private QPKeyMode keyMode;

    // Declared as Integer, but the constructor takes an int and autoboxes it, so a value set
    // through that constructor is never null.
    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = ByteType.class)
    private Integer blockIndex;

    @InstructionField(name = "", index = 2, maxLength = 6, minLength = 6, codec = BytesType.class)
    private byte[] key;

    // The key array is stored by reference and its length is not checked here, though the
    // annotation requires exactly 6 bytes.
    public QPWriteKeyCommand(QPKeyMode keyMode, int blockIndex, byte[] key) {
        this.keyMode = keyMode;
        this.blockIndex = blockIndex;
        this.key = key;
    }

    @ResponseEntity
    public static class QPWriteKeyResponse extends AbstractResponse {

    }

}
