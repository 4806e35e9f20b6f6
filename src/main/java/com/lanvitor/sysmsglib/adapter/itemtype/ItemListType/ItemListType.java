package com.lanvitor.sysmsglib.adapter.itemtype.ItemListType;

public class ItemListType extends ItemListBaseType {
    public ItemListType() {
        super(false, false);
    }
}
