package com.lanvitor.sysmsglib.adapter.itemtype.ItemListType;

public class ItemListNoBottomType extends ItemListBaseType {
    public ItemListNoBottomType() {
        super(false, true);
    }
}
