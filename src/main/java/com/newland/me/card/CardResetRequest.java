/*
 * Builds the reset request for an IC card slot under command code E1 03, with the same one-byte
 * slot and card type fields as activation. The reply differs from activation: it holds the card's
 * answer to reset as a byte array of up to 200 bytes, read through getAtr.
 */
package com.newland.me.card;

import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.ICCardSlotType;
import com.newland.me.command.field.ICCardTypeType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

/**
 * <pre>
 * IC复位指令请求
 */
@CommandEntity(code = { (byte) 0xE1, (byte) 3 }, responseClass = CardResetRequest.CardResetResponse.class)
public class CardResetRequest extends CommandRequest {
    /**
     * 卡Slot
     */
    @CommandField(name = "卡Slot", index = 0, maxLength = 1, minLength = 1, type = ICCardSlotType.class)
    private ICCardSlot slot;
    /**
     * 卡类型
     */
    @CommandField(name = "卡类型", index = 1, maxLength = 1, minLength = 1, type = ICCardTypeType.class)
    private ICCardType cardType;

    // Keeps both arguments unchanged and unchecked, so a null slot or type is accepted here.
    public CardResetRequest(ICCardSlot slot, ICCardType cardType) {
        super();
        this.slot = slot;
        this.cardType = cardType;
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class CardResetResponse extends CommandResponse {

        /**
         * 复位应答（ATR）
         */
        @CommandField(name = "ATR", index = 0, maxLength = 200, type = BytesType.class)
        private byte[] atr;

        /**
         * Returns the stored array itself, not a copy, so changes made by the caller alter the
         * reply's data; it stays null until the field is set.
         */
        public byte[] getAtr() {
            return this.atr;
        }

    }
}
