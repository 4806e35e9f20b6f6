/*
 * Fetches every city with its shops from CityAndShopApi and passes the raw Response to the
 * ICityAndShop host on success, or calls showError on a server error or network failure.
 */
package com.lanvitor.fengche.lib.base.presenter;

import android.content.Context;

import com.lanvitor.fengche.lib.base.interfaces.ICityAndShop;
import com.lanvitor.fengche.lib.base.model.CityAndShops;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;
import com.lanvitor.fengche.lib.base.service.CityAndShopApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreSelectPresenter {
    private Context mContext;
    private CityAndShopApi mCityAndShopSService;
    private ICityAndShop mICityAndShop;
    private int mEnterCode;

    public StoreSelectPresenter(Context context) {
        mContext = context;
        mICityAndShop = (ICityAndShop) mContext;
    }

    public void setEnterCode(int code) {
        mEnterCode = code;
    }

    public void doloadCitys() {
        mCityAndShopSService = RetrofitFactory.getInstance().create(CityAndShopApi.class);

        mCityAndShopSService.getCityAndShops().enqueue(new Callback<StandRespI<List<CityAndShops>>>() {
            @Override
            public void onResponse(Call<StandRespI<List<CityAndShops>>> call, Response<StandRespI<List<CityAndShops>>> response) {
                // A null ResponseError means success; the data is handed on without an empty
                // check, so the host handles an empty list.
                if (null == StandRespI.parseResponse(response)) {
                    mICityAndShop.onProviceSuccess(response);
                } else {
                    mICityAndShop.showError();
                }
            }

            @Override
            public void onFailure(Call<StandRespI<List<CityAndShops>>> call, Throwable t) {
                mICityAndShop.showError();
            }
        });
    }

}
