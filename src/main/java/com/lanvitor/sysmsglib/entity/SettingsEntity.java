package com.lanvitor.sysmsglib.entity;

/**
 * The user's push settings, under the names SettingsService sends them.
 */
public final class SettingsEntity {
    public String noDisturbTime;
    /**
     * Boxed, so null tells an absent setting from false.
     */
    public Boolean isCloseMsgc;
}
