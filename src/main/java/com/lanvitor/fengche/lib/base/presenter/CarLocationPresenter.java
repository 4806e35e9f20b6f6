/*
 * Loads provinces, and then the cities of one province code, from CarLocationApi and reports to
 * the host through ICarLocation. A missing response, body or data, or an empty list, calls
 * showEmpty. Otherwise hideEmpty runs and the raw Response goes to the success callback. Province
 * loading reports server errors and network failures with showError. City loading does nothing on
 * a server error and only calls hideLoadingDialog on a network failure. The Context must implement
 * ICarLocation.
 */
package com.lanvitor.fengche.lib.base.presenter;

import android.content.Context;

import com.lanvitor.fengche.lib.base.interfaces.ICarLocation;
import com.lanvitor.fengche.lib.base.model.City;
import com.lanvitor.fengche.lib.base.model.Province;
import com.lanvitor.fengche.lib.base.retrofit.ResponseError;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;
import com.lanvitor.fengche.lib.base.service.CarLocationApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarLocationPresenter  {
    private Context mContext;
    private CarLocationApi mLocationService;
    private ICarLocation mICarLoation;

    public CarLocationPresenter(Context context) {
        mContext = context;
        mICarLoation = (ICarLocation) mContext;
    }

    public void loadProvinces() {
        mLocationService = RetrofitFactory.getInstance().create(CarLocationApi.class);
        mLocationService.getProviceList().enqueue(new Callback<StandRespI<List<Province>>>() {
            @Override
            public void onResponse(Call<StandRespI<List<Province>>> call, Response<StandRespI<List<Province>>> response) {
                ResponseError error = StandRespI.parseResponse(response);
                // No view method is called when mContext is null.
                if(null == mContext) {
                    return;
                }

                if(null == error){

                    if (response == null || response.body() == null || response.body().getData() == null || response.body().getData().size() == 0) {
                        mICarLoation.showEmpty();
                        return;
                    }
                    mICarLoation.hideEmpty();
                    mICarLoation.onProviceSuccess(response);
                } else {
                    mICarLoation.showError();
                }
            }

            @Override
            public void onFailure(Call<StandRespI<List<Province>>> call, Throwable t) {
                mICarLoation.showError();
            }
        });
    }

    /**
     * The code is passed unchanged to getCityList; results go to onCitySuccess with the raw
     * Response.
     */
    public void loadCitys(String code) {
        mLocationService = RetrofitFactory.getInstance().create(CarLocationApi.class);
        mLocationService.getCityList(code).enqueue(new Callback<StandRespI<List<City>>>() {
            @Override
            public void onResponse(Call<StandRespI<List<City>>> call, Response<StandRespI<List<City>>> response) {
                ResponseError error = StandRespI.parseResponse(response);
                if(null == mContext) {
                    return;
                }

                if (null == error) {

                    if (response == null || response.body() == null || response.body().getData() == null || response.body().getData().size() == 0) {
                        mICarLoation.showEmpty();
                        return;
                    }

                    mICarLoation.hideEmpty();
                    mICarLoation.onCitySuccess(response);
                }  
            }

            @Override
            public void onFailure(Call<StandRespI<List<City>>> call, Throwable t) {
                mICarLoation.hideLoadingDialog();
            }
        });
    }
}
