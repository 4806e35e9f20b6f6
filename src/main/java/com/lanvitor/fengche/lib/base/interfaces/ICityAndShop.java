package com.lanvitor.fengche.lib.base.interfaces;

import com.lanvitor.fengche.lib.base.model.CityAndShops;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;

import java.util.List;

import retrofit2.Response;

/**
 * Screen of the cities and their stores, fed by one request.
 */
public interface ICityAndShop {
    void showLoading();

    void hideEmpty();

    void showEmpty();

    void showError();

    void hideLoadingDialog();

    /**
     * Carries every city with all its stores at once.
     */
    void onProviceSuccess(Response<StandRespI<List<CityAndShops>>> response);
}
