package com.lanvitor.sysmsglib.adapter.itemtype.ItemListType;

public class ItemListReadType extends ItemListBaseType {
    public ItemListReadType() {
        super(true, false);
    }
}
