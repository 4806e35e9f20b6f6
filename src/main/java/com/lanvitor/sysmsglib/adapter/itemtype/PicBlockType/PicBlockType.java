package com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType;

import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Picture block card, unread, with footer.
 */
public class PicBlockType extends PicBlockBaseType {

    @Override
    public boolean match(MsgEntity msg) {
        return MSG_TYPE_PICBLOCK.equals(msg.cardDef.cardType) && !msg.isClick && msg.cardDef.isShowFooter;
    }
}
