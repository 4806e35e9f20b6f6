/*
 * Immutable holder for a JPush registration ID, stored exactly as given, null included.
 */
package com.lanvitor.push.entity;

public final class Registration {
    private final String registrationID;

    public Registration(String registrationID) {
        this.registrationID = registrationID;
    }
    public String getRegistrationID() {
        return registrationID;
    }
}
