/*
 * Sends a key-load request under code 0xE2 0x06 made of a QPKeyMode byte and a one-byte block
 * index, carrying no key bytes of its own; the reply has no fields.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.QPKeyModeType;
import com.newland.mtype.module.common.qpcard.QPKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x06}, responseClass = QPKeyLoadCommand.QPKeyLoadResponse.class)
public class QPKeyLoadCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPKeyModeType.class)
    private QPKeyMode keyMode;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int blockIndex;

    // Both values are stored as given; the key mode is encoded through QPKeyModeType and the block
    // index through ByteType, one byte each.
    public QPKeyLoadCommand(QPKeyMode keyMode, int blockIndex) {
        this.keyMode = keyMode;
        this.blockIndex = blockIndex;
    }

    @ResponseEntity
    public static class QPKeyLoadResponse extends AbstractResponse {

    }

}
