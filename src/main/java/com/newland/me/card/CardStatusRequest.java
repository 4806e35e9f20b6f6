/*
 * Queries the state of every card slot under command code E1 01; the request has no fields. The
 * reply holds exactly eight bytes, one per slot position. getCardStates walks them in order,
 * turning each position into a slot with toSlot and each byte into a state with toState, and
 * collects the pairs in a map keyed by slot.
 */
package com.newland.me.card;

import com.newland.me.command.field.BytesType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 卡状态查询指令请求
 */
@CommandEntity(code = {(byte) 0xE1, (byte) 1}, responseClass = CardStatusRequest.CardStatusResponse.class)
public class CardStatusRequest extends CommandRequest {

    /**
     * 指令应答
     */
    @ResponseEntity
    public static class CardStatusResponse extends CommandResponse {

        /**
         * 卡状态,每个字节表示一个卡Slot的状态。
         */
        @CommandField(name = "卡状态State", index = 0, maxLength = 8, minLength = 8, type = BytesType.class)
        private byte[] cardStates;

        /**
         * Maps positions 0 to 5 to IC1, IC2, IC3, SAM1, SAM2 and SAM3; any other position,
         * including 6 and 7 of the eight-byte reply, returns null.
         */
        private ICCardSlot toSlot(int i) {
            ICCardSlot slot = null;
            switch (i) {
                case 0:
                    slot = ICCardSlot.IC1;
                    break;
                case 1:
                    slot = ICCardSlot.IC2;
                    break;
                case 2:
                    slot = ICCardSlot.IC3;
                    break;
                case 3:
                    slot = ICCardSlot.SAM1;
                    break;
                case 4:
                    slot = ICCardSlot.SAM2;
                    break;
                case 5:
                    slot = ICCardSlot.SAM3;
                    break;
            }
            return slot;
        }

        /**
         * Recognizes byte values 0, 1 and 2 as no card, card inserted and card powered; any other
         * value, such as 3 or a negative byte, yields null.
         */
        private ICCardSlotState toState(byte b) {
            ICCardSlotState state = null;
            switch (b) {
                case 0:
                    state = ICCardSlotState.NO_CARD;
                    break;
                case 1:
                    state = ICCardSlotState.CARD_INSERTED;
                    break;
                case 2:
                    state = ICCardSlotState.CARD_POWERED;
                    break;
            }
            return state;
        }

        /**
         * 获取各个slot的卡状态。
         */
        public Map<ICCardSlot, ICCardSlotState> getCardStates() {
            Map<ICCardSlot, ICCardSlotState> result = new HashMap<ICCardSlot, ICCardSlotState>();
            // All eight bytes are visited, so positions 6 and 7 both go in under the null key,
            // which a HashMap accepts, and the value from position 7 replaces the one from
            // position 6. If cardStates is null, this loop throws NullPointerException.
            for (int i = 0; i < cardStates.length; i++) {
                result.put(toSlot(i), toState(cardStates[i]));
            }
            return result;
        }
    }
}
