/*
 * Sends an authentication request under code 0xE2 0x07 built from a QPKeyMode byte, a 4-byte SNR
 * and a one-byte block number. It has the same first three fields as QPAuthCommand but carries no
 * key bytes, and its reply has no fields.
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

@CommandEntity(code = {(byte) 0xE2, 0x07}, responseClass = QPReadAuthCommand.QPReadAuthResponse.class)
public class QPReadAuthCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPKeyModeType.class)
    private QPKeyMode keyMode;

    @InstructionField(name = "SNR", index = 1, maxLength = 4, minLength = 4, codec = BytesType.class)
    private byte[] snr;

    @InstructionField(name = "要认证的块号", index = 2, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int blockNumber;

    // The SNR array is stored by reference, and its length is not checked here although the
    // annotation requires exactly 4 bytes.
    public QPReadAuthCommand(QPKeyMode keyMode, byte[] snr, int blockNumber) {
        this.keyMode = keyMode;
        this.snr = snr;
        this.blockNumber = blockNumber;
    }

    @ResponseEntity
    public static class QPReadAuthResponse extends AbstractResponse {

    }

}
