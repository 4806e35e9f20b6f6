package com.lanvitor.sysmsglib.adapter.itemtype.BlockType;

/**
 * Block card, read, with footer.
 */
public class BlockReadType extends BlockBaseType {
    public BlockReadType() {
        super(true, false);
    }
}
