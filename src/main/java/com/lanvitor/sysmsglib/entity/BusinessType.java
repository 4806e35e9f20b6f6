package com.lanvitor.sysmsglib.entity;

/**
 * Business type of a pushed message; its second level names the message list it belongs to.
 */
public final class BusinessType {
    /**
     * There is no setter; the field is only filled when the object is read from JSON.
     */
    private TypeLevel typeLevel2;

    public TypeLevel getTypeLevel2() {
        return typeLevel2;
    }

    public static final class TypeLevel {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
