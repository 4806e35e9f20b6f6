/*
 * Builds the request that activates the IC card in a chosen slot under the two-byte command code
 * E1 04, and pairs it with a reply type that has no fields. The payload is just the slot and the
 * card type, each declared exactly one byte long, with the slot at index 0 and the type at index
 * 1.
 */
package com.newland.me.card;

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
 * IC激活指令请求
 */
@CommandEntity(code = { (byte) 0xE1, (byte) 4 }, responseClass = CardActivateRequest.CardActivateResponse.class)
public class CardActivateRequest extends CommandRequest {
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

    // Stores both values as given; a null slot or card type is not rejected here.
    public CardActivateRequest(ICCardSlot slot, ICCardType cardType) {
        super();
        this.slot = slot;
        this.cardType = cardType;
    }

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class CardActivateResponse extends CommandResponse {

    }
}
