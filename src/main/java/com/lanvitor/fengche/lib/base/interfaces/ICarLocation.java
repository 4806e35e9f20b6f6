package com.lanvitor.fengche.lib.base.interfaces;

import com.lanvitor.fengche.lib.base.model.City;
import com.lanvitor.fengche.lib.base.model.Province;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;

import java.util.List;

import retrofit2.Response;

/**
 * Screen of the province and city lists; cities are fetched by province code.
 */
public interface ICarLocation {
    void showLoading();

    void showEmpty();

    void showError();

    void hideEmpty();

    void hideLoadingDialog();

    /**
     * Province list arrived; a city list follows for each chosen province.
     */
    void onProviceSuccess(Response<StandRespI<List<Province>>> response);

    void onCitySuccess(Response<StandRespI<List<City>>> response);
}
