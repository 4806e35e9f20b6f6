package com.lanvitor.sysmsglib.adapter.itemtype.TextType;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.CardBaseType;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Text card: title, vice title and body text.
 */
public abstract class TextBaseType extends CardBaseType {

    TextBaseType(boolean read, boolean noBottom) {
        super(R.layout.msgsdk_msg_no_pic, read, noBottom);
    }

    @Override
    public boolean match(MsgEntity msg) {
        // Single and double text cards share these views and bindings.
        return matchCard(msg, MSG_TYPE_TEXT, MSG_TYPE_TEXT_DOUBLE);
    }
}
