package com.lanvitor.sysmsglib.adapter.itemtype.BlockType;

/**
 * Block card, read, without footer.
 */
public class BlockNoBottomReadType extends BlockBaseType {
    public BlockNoBottomReadType() {
        super(true, true);
    }
}
