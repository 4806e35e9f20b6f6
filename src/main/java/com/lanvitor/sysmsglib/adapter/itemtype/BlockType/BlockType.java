package com.lanvitor.sysmsglib.adapter.itemtype.BlockType;

/**
 * Block card, unread, with footer.
 */
public class BlockType extends BlockBaseType {
    public BlockType() {
        super(false, false);
    }
}
