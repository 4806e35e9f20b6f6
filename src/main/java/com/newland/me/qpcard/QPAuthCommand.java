/*
 * Sends an authentication request under code 0xE2 0x08 made of a QPKeyMode byte, a 4-byte SNR, a
 * one-byte block number and a 6-byte key, in that index order. The reply maps to QPAuthResponse,
 * which has no fields. QPReadAuthCommand sends the same first three fields without the key.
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

@CommandEntity(code = {(byte) 0xE2, (byte) 0x08}, responseClass = QPAuthCommand.QPAuthResponse.class)
public class QPAuthCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPKeyModeType.class)
    private QPKeyMode keyMode;

    @InstructionField(name = "SNR", index = 1, maxLength = 4, minLength = 4, codec = BytesType.class)
    private byte[] snr;

    @InstructionField(name = "要认证的块号", index = 2, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int blockNumber;

    @InstructionField(name = "Key", index = 3, maxLength = 6, minLength = 6, codec = BytesType.class)
    private byte[] key;

    // Arrays are stored by reference and their lengths are not checked here, while the annotations
    // require exactly 4 SNR bytes and 6 key bytes.
    public QPAuthCommand(QPKeyMode keyMode, byte[] snr, int blockNumber, byte[] key) {
        this.keyMode = keyMode;
        this.snr = snr;
        this.blockNumber = blockNumber;
        this.key = key;
    }

    @ResponseEntity
    public static class QPAuthResponse extends AbstractResponse {

    }

}
