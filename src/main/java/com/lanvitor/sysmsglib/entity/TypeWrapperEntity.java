package com.lanvitor.sysmsglib.entity;

/**
 * Data of the message type list.
 */
public final class TypeWrapperEntity {
    public TypeEntity[] list;
}
