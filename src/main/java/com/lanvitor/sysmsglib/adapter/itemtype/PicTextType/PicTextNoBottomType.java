package com.lanvitor.sysmsglib.adapter.itemtype.PicTextType;

/**
 * Picture and text card, unread, without footer.
 */
public class PicTextNoBottomType extends PicTextBaseType {
    public PicTextNoBottomType() {
        super(false, true);
    }
}
