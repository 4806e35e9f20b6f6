/*
 * Contract for a pairing flow: start a search, stop it, and name the swiper type handled.
 */
package com.fenvetix.cashier.bluetooth.pairing.base;

import com.fenvetix.android.swiper.SwiperType;

public interface PairingController {

    public void startSearch();

    public void stop();

    public SwiperType getSwiperType();
}
