/*
 * Keeps one process-wide wallet summary. It starts from the copy saved in SharedPrefHelper. When
 * nothing is saved, it falls back to MyWalletInfo.DEFAULT and starts a background refresh.
 * startRefreshMyWalletInfo is the only path that replaces the cached value. On success it writes
 * the new value to shared preferences before notifying the optional listener, so a later process
 * start sees it.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.wallet.data_storage.SharedPrefHelper;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public final class MyWalletInfoModel {

    private static final MyWalletInfoModel INSTANCE = new MyWalletInfoModel();
    /**
     * The field initializer runs before the constructor body, so the null check in the constructor
     * sees the saved value.
     */
    private MyWalletInfo mMyWalletInfo = SharedPrefHelper.getInstance().getMyWalletInfo();

    public static MyWalletInfoModel getInstance() {
        return INSTANCE;
    }

    private MyWalletInfoModel() {
        if (mMyWalletInfo == null) {
            mMyWalletInfo = MyWalletInfo.DEFAULT;
            // With a null listener, this refresh only updates the cache and preferences.
            startRefreshMyWalletInfo(null);
        }
    }

    public void startRefreshMyWalletInfo(final OnResultListener<MyWalletInfo> listener) {
        ServiceAccessor.getWalletSpayService().getMyWalletInfo().enqueue(new Callback<StdResponse<MyWalletInfoDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<MyWalletInfoDTO>> call,
                                   Response<StdResponse<MyWalletInfoDTO>> response) {
                try {
                    // A missing body or missing data surfaces as an exception here, as does one
                    // thrown by the MyWalletInfo constructor. An exception before the assignment
                    // leaves the cache unchanged, and the catch reports it.
                    mMyWalletInfo = new MyWalletInfo(response.body().getData());
                    SharedPrefHelper.getInstance().setMyWalletInfo(mMyWalletInfo);
                    if (listener != null) {
                        listener.onSuccess(mMyWalletInfo);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<StdResponse<MyWalletInfoDTO>> call, Throwable e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    public void setPosActive() {
        // Refreshes only while the cached info still says POS is inactive; once it reports active,
        // calls do nothing.
        if (!mMyWalletInfo.isPosActive()) {
            startRefreshMyWalletInfo(null);
        }
    }

    /**
     * Never null, because the constructor replaces a missing saved value with DEFAULT.
     */
    @NonNull
    public MyWalletInfo getMyWalletInfo() {
        return mMyWalletInfo;
    }
}
