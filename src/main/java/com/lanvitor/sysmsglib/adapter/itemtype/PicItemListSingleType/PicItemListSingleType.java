package com.lanvitor.sysmsglib.adapter.itemtype.PicItemListSingleType;

import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * A picture item list card with a single entry, not yet clicked.
 */
public class PicItemListSingleType extends PicItemListSingleBaseType {

    @Override
    public boolean match(MsgEntity msg) {
        // Footer state is not part of the match; only the click state splits this from the read
        // variant.
        return MSG_TYPE_PICITEMLIST.equals(msg.cardDef.cardType) && !msg.isClick && isBodyListLengthEqualOne(msg);
    }
}
