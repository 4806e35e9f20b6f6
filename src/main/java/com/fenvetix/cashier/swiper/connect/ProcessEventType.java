package com.fenvetix.cashier.swiper.connect;

/**
 * The steps of connecting a reader and reading a card, as SwiperManagerHandler reports them.
 */
public enum ProcessEventType {
    OPENING_BLUETOOTH,
    REQUEST_BLUETOOTH_OPEN,
    SEARCHING,
    FINISH_SEARCHING,
    /**
     * These two come from the reader itself, not the connection controller; the handler can hold
     * them back while a transaction runs.
     */
    DEVICE_PLUGGED,
    DEVICE_UNPLUGGED,
    VALIDATION_START,
    SIGN_UP_SUCCESS,
    SIGN_UP_FAILED,
    WAITING_FOR_CARD_SWIPE,
    SWIPE_END,
    SWIPE_TIMEOUT,
    WAITING_FOR_PIN_INPUT,
    PIN_INPUT_COMPLETE,
    PIN_INPUT_TIMEOUT,
    RND_ERROR
}
