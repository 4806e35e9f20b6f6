/*
 * Dropdown entry that extends Option with a typed payload and a catalog label used to group
 * entries.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import java.io.Serializable;

/**
 * 下拉框显示项
 *
 */
public class ClassifiedItem<T> extends Option implements Serializable, Cloneable {


    /**
     * 存放显示项所带的对象
     */
    private T obj;


    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    /**
     * 分类字符，用于显示在分组列表选项
     */
    private String catalog;

    /**
     * Shallow copy via Object.clone: the copy shares the same obj reference, so changes to that
     * object show in both items.
     */
    @Override
    public Object clone()  {
        ClassifiedItem item = null;
        try {
            item = (ClassifiedItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }


    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
