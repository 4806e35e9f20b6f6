package com.lanvitor.sysmsglib.adapter.itemtype.PicTextType;

/**
 * Picture and text card, unread, with footer.
 */
public class PicTextType extends PicTextBaseType {
    public PicTextType() {
        super(false, false);
    }
}
