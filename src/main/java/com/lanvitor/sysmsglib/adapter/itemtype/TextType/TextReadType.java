package com.lanvitor.sysmsglib.adapter.itemtype.TextType;

/**
 * Text card, read, with footer.
 */
public class TextReadType extends TextBaseType {
    public TextReadType() {
        super(true, false);
    }
}
