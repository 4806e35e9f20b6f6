package com.lanvitor.sysmsglib.entity;

/**
 * Data of a message list page.
 */
public final class MsgWrapperEntity {
    public MsgEntity[] list;
}
