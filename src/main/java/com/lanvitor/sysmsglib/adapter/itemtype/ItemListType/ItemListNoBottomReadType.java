package com.lanvitor.sysmsglib.adapter.itemtype.ItemListType;

public class ItemListNoBottomReadType extends ItemListBaseType {
    public ItemListNoBottomReadType() {
        super(true, true);
    }
}
