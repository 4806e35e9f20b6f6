/*
 * Decides at construction, from the launching Intent's entry type and dict code, which free-text
 * input the view shows, and loads a color or status list for a code from the ERP service. A
 * user-defined status entry shows the status input. A color entry with code "16", or an interior
 * color entry with code "6", shows the color input. Other codes under those two types hide the
 * input, and any other entry type triggers none of these calls. The Context must be an Activity
 * implementing IColorStatus.
 */
package com.lanvitor.fengche.lib.base.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.fengche.lib.base.interfaces.IColorStatus;
import com.lanvitor.fengche.lib.base.model.CarColorUserStatus;
import com.lanvitor.fengche.lib.base.retrofit.ResponseError;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.service.ColorUserStatusApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ColorStatusPresenter  {
    private Context mContext;
    private ColorUserStatusApi mColorUserStatusService;
    private IColorStatus mIColorStatus;
    private String mEnterType;
    private String mSelectCode;

    public ColorStatusPresenter(Context context) {
        mContext = context;
        mIColorStatus = (IColorStatus) mContext;
        mEnterType = ((Activity)mContext).getIntent().getStringExtra("activity_enter_type");
        mSelectCode = ((Activity)mContext).getIntent().getStringExtra("dict_code");
        initNote();
    }

    /**
     * Comparisons use TextUtils.equals, so a missing extra (null) simply matches no branch.
     */
    private void initNote() {

        if (TextUtils.equals(mEnterType, "ENTER_TYPE_USER_DEFINE_STATUS")) {
            mIColorStatus.showStatusInput();

        } else if (TextUtils.equals(mEnterType, "ENTER_TYPE_COLOR")) {

            if (TextUtils.equals(mSelectCode, "16")) {
                mIColorStatus.showColorInput();

            } else {
                mIColorStatus.hideInput();
            }

        } else if (TextUtils.equals(mEnterType, "ENTER_TYPE_INTERIOR_COLOR")) {

            if (TextUtils.equals(mSelectCode, "6")) {
                mIColorStatus.showColorInput();

            } else {
                mIColorStatus.hideInput();
            }

        }

    }

    /**
     * showLoading is called before the request; onSuccess gets the raw Response when parseResponse
     * reports no error.
     */
    public void loadDatas(String code){
        mIColorStatus.showLoading();

        mColorUserStatusService = RetrofitFactory.getErpInstance().create(ColorUserStatusApi.class);
        mColorUserStatusService.getColorUserStatusList(code).enqueue(new Callback<StandRespS<List<CarColorUserStatus>>>() {
            @Override
            public void onResponse(Call<StandRespS<List<CarColorUserStatus>>> call, Response<StandRespS<List<CarColorUserStatus>>> response) {
                ResponseError error = StandRespS.parseResponse(response);

                // A server error or a network failure shows the error view.
                if (null == error) {
                    mIColorStatus.onSuccess(response);
                } else {
                    mIColorStatus.showError();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<CarColorUserStatus>>> call, Throwable t) {
                mIColorStatus.showError();
            }
        });
    }
}
