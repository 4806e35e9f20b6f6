/*
 * Named stages of pairing: opening Bluetooth, searching, sign-up results for audio or Bluetooth,
 * and online validation.
 */
package com.fenvetix.cashier.bluetooth.pairing.base;

public enum PairingState {
    OPENING_BLUETOOTH,
    SIGN_UP_START,
    SEARCHING,
    FINISH_SEARCHING,

    SIGN_UP_FAILED_AUDIO,
    SIGN_UP_FAILED_BLUETOOTH,
    SIGN_UP_SUCCESS_AUDIO,
    SIGN_UP_SUCCESS_BLUETOOTH,

    NONE_AVAILABLE_AUDIO_DEVICE_WITH_BLUETOOTH_CLOSED,

    ONLINE_VALIDATING
}
