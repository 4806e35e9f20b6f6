package com.lanvitor.sysmsglib.entity;

/**
 * The extra JSON of a push from the message centre: the business type the message belongs to.
 */
public final class MessageExtra {
    /**
     * There is no setter; the field is only filled when the object is read from JSON.
     */
    private BusinessType businessType;

    public BusinessType getBusinessType() {
        return businessType;
    }
}
