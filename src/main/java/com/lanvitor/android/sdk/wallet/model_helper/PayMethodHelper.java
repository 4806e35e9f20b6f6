/*
 * Fetches the payment methods for one business code and type and hands out copies with the
 * last-chosen method moved to the front. Each successful response replaces the list and extra
 * channel and arms a flag. The next getPayMethodList call then finds the method saved through
 * saveLastSelectPayMethod and moves it to index 0, once. Methods that fail to parse are left out
 * rather than failing the whole query.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

import com.lanvitor.android.sdk.wallet.data_storage.SharedPrefHelper;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public final class PayMethodHelper {

    private final String mBusinessCode;
    private final String mBusinessType;
    private final List<PayMethodInfo> mList = new ArrayList<>();
    /**
     * True means the list has changed since the last reorder; it starts true and is set again by
     * each successful query.
     */
    private boolean mNeedAdjustPayMethodSequence = true;
    private PayMethodListDTO.ExtraChannel mExtraChannel;

    public PayMethodHelper(String businessCode, String businessType) {
        mBusinessCode = businessCode;
        mBusinessType = businessType;
    }

    public String getBusinessType() {
        return mBusinessType;
    }

    public PayMethodListDTO.ExtraChannel getExtraChannel() {
        return mExtraChannel;
    }

    /**
     * 需要先调用 startQueryPayMethodList 获取列表
     */
    public List<PayMethodInfo> getPayMethodList() {
        adjustPayMethodSequence();
        // Returns a copy, so callers cannot reorder or edit the cached list.
        return new ArrayList<>(mList);
    }

    public void startQueryPayMethodList(final OnResultListener<Void> listener,
                                        final OnChangedListener<PayMethodListDTO.ADChannel> adChannelOnChangedListener) {
        ServiceAccessor.getWalletSpayService().getPayMethodList(mBusinessCode, mBusinessType).enqueue(new Callback<StdResponse<PayMethodListDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<PayMethodListDTO>> call,
                                   Response<StdResponse<PayMethodListDTO>> response) {
                StdResponse<PayMethodListDTO> body = response.body();
                if (body == null) {
                    if (listener != null) {
                        // A response without a body is reported as a failure carrying the HTTP
                        // status, and the previous list stays untouched.
                        listener.onFailure(new IllegalStateException("HTTP " + response.code()));
                    }
                    return;
                }
                mNeedAdjustPayMethodSequence = true;
                mList.clear();
                // A null body has already been reported through onFailure above.
                PayMethodListDTO data = body.getData();
                if (data != null) {
                    // Only a non-null data object replaces the extra channel; with null data the
                    // list is emptied but the old extra channel is kept.
                    mExtraChannel = data.extraChannel;
                }
                if (data != null && data.items != null) {
                    for (PayMethodListDTO.PayMethodDTO dto : data.items) {
                        try {
                            mList.add(new PayMethodInfo(dto));
                        } catch (Exception ignore) {}
                    }

                    if(adChannelOnChangedListener != null) {
                        // The old value is always passed as null, and this runs only when data and
                        // its item list are both present.
                        adChannelOnChangedListener.onChanged(null, data.adChannel);
                    }
                }
                if (listener != null) {
                    // Success is reported even when data or its items were null, in which case the
                    // list is empty.
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<StdResponse<PayMethodListDTO>> call, Throwable e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    private void adjustPayMethodSequence() {
        if (mNeedAdjustPayMethodSequence) {
            mNeedAdjustPayMethodSequence = false;
            // Example: list [A, B, C] with C saved as the last choice gives index 2, so the list
            // becomes [C, A, B].
            int index = getLastSelectPayMethod();
            if (index >= 0) {
                PayMethodInfo info = mList.remove(index);
                mList.add(0, info);
            }
        }
    }

    /**
     * @return 列表里面上次选中项的下标 (-1 说明列表不存在选中项)
     */
    private int getLastSelectPayMethod() {
        PayMethodInfo info = SharedPrefHelper.getInstance().getLastPayMethod();
        if (info == null) {
            return -1;
        }
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            // Matching uses PayMethodInfo.equals, so a saved method matches only if its id,
            // channel name, title, intro and both logo URLs are unchanged.
            if (mList.get(i).equals(info)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only writes preferences; the current list order changes after the next successful query, not
     * immediately.
     */
    public void saveLastSelectPayMethod(PayMethodInfo payMethod) {
        SharedPrefHelper.getInstance().setLastPayMethod(payMethod);
    }
}
