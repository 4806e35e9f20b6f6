/*
 * Sends a block of data to the IC card in a given slot under command code E1 05 and returns the
 * card's answer. The request carries the one-byte slot and card type, then up to 1024 bytes of
 * data at index 2; the reply carries up to 1024 bytes of response data.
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
 * IC卡数据交互指令请求
 */
@CommandEntity(code = {(byte) 0xE1, (byte) 5}, responseClass = CardTransmitRequest.CardTransmitResponse.class)
public class CardTransmitRequest extends CommandRequest {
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
    /**
     * 数据
     */
    @CommandField(name = "数据", index = 2, maxLength = 1024, type = BytesType.class)
    private byte[] data;

    // Keeps the caller's data array by reference rather than copying it, so later changes to that
    // array show through this request.
    public CardTransmitRequest(ICCardSlot slot, ICCardType cardType, byte[] data) {
        super();
        this.slot = slot;
        this.cardType = cardType;
        this.data = data;
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class CardTransmitResponse extends CommandResponse {

        /**
         * 应答数据
         */
        @CommandField(name = "应答数据", index = 0, maxLength = 1024, type = BytesType.class)
        private byte[] responseData;

        /**
         * Returns the reply's own array, not a copy.
         */
        public byte[] getResponseData() {
            return this.responseData;
        }

    }
}
