package com.lanvitor.sysmsglib.adapter.itemtype.TextType;

/**
 * Text card, unread, with footer.
 */
public class TextType extends TextBaseType {
    public TextType() {
        super(false, false);
    }
}
