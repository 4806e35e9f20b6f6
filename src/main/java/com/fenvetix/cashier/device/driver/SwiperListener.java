/*
 * Callbacks a swiper controller invokes when it connects and when a card is swiped, with the track
 * 2 text, PAN and an integer card type.
 */
package com.fenvetix.cashier.device.driver;

import com.fenvetix.android.swiper.SwiperController;

public interface SwiperListener {
    void onSwiperConnected(SwiperController swiper);

    void onCardSwiped(SwiperController swiper, String track2, String pan, int cardType);
}
