/*
 * Requests card information under code 0xE2 0x01 with a one-byte QPCardType and a two-byte
 * parameter. The reply holds a card type byte, a card id of up to 1024 bytes and a fixed 2-byte
 * ATQA, each exposed by its own getter on QPCardInfoResponse.
 */
package com.newland.me.qpcard;

import com.newland.me.protocol.codec.ShortType;
import com.newland.me.protocol.codec.BytesType;
import com.newland.me.protocol.codec.QPCardTypeType;
import com.newland.mtype.module.common.qpcard.QPCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {(byte) 0xE2, (byte) 0x01}, responseClass = QPCardInfoCommand.QPCardInfoResponse.class)
public class QPCardInfoCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPCardTypeType.class)
    private QPCardType cardType;

    // The int is written through ShortType as exactly two bytes; the constructor applies no range
    // check.
    @InstructionField(name = "", index = 1, maxLength = 2, minLength = 2, codec = ShortType.class)
    private int parameter;

    public QPCardInfoCommand(QPCardType cardType, int parameter) {
        this.cardType = cardType;
        this.parameter = parameter;
    }


    @ResponseEntity
    public static class QPCardInfoResponse extends AbstractResponse {

        @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = QPCardTypeType.class)
        private QPCardType cardType;

        /**
         * No minLength is given, so the card id varies in length; by index it sits between the
         * one-byte type (0) and the 2-byte ATQA (2).
         */
        @InstructionField(name = "", index = 1, maxLength = 1024, codec = BytesType.class)
        private byte[] cardId;

        @InstructionField(name = "ATQA", index = 2, maxLength = 2, minLength = 2, codec = BytesType.class)
        private byte[] atqa;

        public QPCardType getCardType() {
            return cardType;
        }

        public byte[] getCardId() {
            return cardId;
        }

        public byte[] getAtqa() {
            return atqa;
        }

    }

}
