package com.lanvitor.sysmsglib.adapter.itemtype.BlockType;

/**
 * Block card, unread, without footer.
 */
public class BlockNoBottomType extends BlockBaseType {
    public BlockNoBottomType() {
        super(false, true);
    }
}
