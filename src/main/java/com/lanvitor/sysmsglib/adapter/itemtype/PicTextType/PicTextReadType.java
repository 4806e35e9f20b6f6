package com.lanvitor.sysmsglib.adapter.itemtype.PicTextType;

/**
 * Picture and text card, read, with footer.
 */
public class PicTextReadType extends PicTextBaseType {
    public PicTextReadType() {
        super(true, false);
    }
}
