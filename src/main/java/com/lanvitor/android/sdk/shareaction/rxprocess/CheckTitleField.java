package com.lanvitor.android.sdk.shareaction.rxprocess;

import android.text.TextUtils;

import com.lanvitor.android.sdk.shareaction.model.ShareModel;

import io.reactivex.functions.Predicate;

/**
 * 网页分享必须有标题，没有标题时丢弃分享
 */
public class CheckTitleField implements Predicate<Object> {

    private final ShareModel mShareModel;

    public CheckTitleField(ShareModel shareModel) {
        mShareModel = shareModel;
    }

    /**
     * The emitted item is ignored; only the model given at construction decides. A null model or
     * an empty title drops the share.
     */
    @Override
    public boolean test(Object o) {
        return mShareModel != null && !TextUtils.isEmpty(mShareModel.getTitle());
    }
}
