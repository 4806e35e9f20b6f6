/*
 * Sends one amount under code 0xE2 0x02, encoded through ShortType as exactly two bytes, and
 * expects a reply with no fields.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.ShortType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x02}, responseClass = QPPurseCommand.QPPurseResponse.class)
public class QPPurseCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 2, minLength = 2, codec = ShortType.class)
    private int amount;

    // The amount is stored as given; the constructor sets no range, while the annotation fixes its
    // width at two bytes.
    public QPPurseCommand(int amount) {
        this.amount = amount;
    }

    @ResponseEntity
    public static class QPPurseResponse extends AbstractResponse {

    }

}
