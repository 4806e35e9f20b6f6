package com.lanvitor.sysmsglib.adapter.itemtype.TextType;

/**
 * Text card, unread, without footer.
 */
public class TextNoBottomType extends TextBaseType {
    public TextNoBottomType() {
        super(false, true);
    }
}
