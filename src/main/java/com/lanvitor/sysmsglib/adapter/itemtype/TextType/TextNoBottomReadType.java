package com.lanvitor.sysmsglib.adapter.itemtype.TextType;

/**
 * Text card, read, without footer.
 */
public class TextNoBottomReadType extends TextBaseType {
    public TextNoBottomReadType() {
        super(true, true);
    }
}
