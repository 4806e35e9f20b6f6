/*
 * A Reactive Streams subscriber that starts the authorization flow once. Its constructor puts a
 * callback in ActionQueue, using DouYinActionImpl when none is given. On the first item it builds
 * an Authorization.Request with a fixed comma-separated scope list and passes it to the API engine
 * that ShareEngine returns for the activity. This class does not read the authorization result
 * itself, and it ignores errors and completion.
 */
package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallbackCompat;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.lanvitor.android.sdk.shareaction.shareimp.DouYinActionImpl;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

public class DouYinAuth implements FlowableSubscriber<Object> {

    private IShareActionCallbackCompat mIShareActionCallBack;
    private ShareModel mShareModel;
    private Activity activity;

    public DouYinAuth(Activity activity, ShareModel shareModel, IShareActionCallbackCompat iShareActionCallBack) {
        this.activity = activity;
        this.mShareModel = shareModel;
        if (iShareActionCallBack == null) {
            this.mIShareActionCallBack = new DouYinActionImpl();
        } else {
            this.mIShareActionCallBack = iShareActionCallBack;
        }
        // Queued at construction, before any item arrives, so the callback is in place before
        // authorize is called.
        ActionQueue.INSTANCE.inQueue(mIShareActionCallBack);
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Asks for exactly one item, so onNext runs at most once and authorize is sent once per
        // subscription.
        s.request(1);
    }

    @Override
    public void onNext(Object o) {

        Authorization.Request request = new Authorization.Request();
        // Changing this list changes which permissions the request asks for.
        request.scope = "user_info,mobile,fans.list,video.data,video.list,video.comment,enterprise.data,enterprise.im,item.comment,data.external.user,im,data.external.item";

        ShareEngine.getDouYinApiEngine(activity).authorize(request);
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onComplete() {

    }
}
