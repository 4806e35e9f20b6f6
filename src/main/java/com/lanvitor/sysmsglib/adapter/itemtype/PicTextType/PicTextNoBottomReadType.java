package com.lanvitor.sysmsglib.adapter.itemtype.PicTextType;

/**
 * Picture and text card, read, without footer.
 */
public class PicTextNoBottomReadType extends PicTextBaseType {
    public PicTextNoBottomReadType() {
        super(true, true);
    }
}
