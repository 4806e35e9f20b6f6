/*
 * A Reactive Streams subscriber that launches an external app once through a view Intent with a
 * fixed URI. Its constructor puts a callback in ActionQueue, using WechatShareActionImp when none
 * is given. On the first item it starts the activity. A stream error is reported to the callback
 * as text, and then the queue is popped.
 */
package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.lanvitor.android.sdk.shareaction.shareimp.WechatShareActionImp;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

public class DouYinOpen implements FlowableSubscriber<Object> {

    private IShareActionCallBack mIShareActionCallBack;
    private ShareModel mShareModel;
    private Activity activity;

    public DouYinOpen(Activity activity, ShareModel shareModel, IShareActionCallBack iShareActionCallBack) {
        this.activity = activity;
        this.mShareModel = shareModel;
        if (iShareActionCallBack == null) {
            this.mIShareActionCallBack = new WechatShareActionImp();
        } else {
            this.mIShareActionCallBack = iShareActionCallBack;
        }
        ActionQueue.INSTANCE.inQueue(mIShareActionCallBack);
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Asks for exactly one item, so the app is launched at most once per subscription.
        s.request(1);
    }

    @Override
    public void onNext(Object o) {
        try {
            Intent openVideoRecord = new Intent();
            openVideoRecord.setData(Uri.parse("snssdk1128://home"));
            activity.startActivity(openVideoRecord);
        } catch (Exception e) {
            // A launch failure, such as ActivityNotFoundException when no app handles the URI, is
            // only printed, so the callback gets no error from this path.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable t) {
        // t.toString() gives the exception class name followed by its message, if there is one.
        mIShareActionCallBack.onError(t.toString());
        // The pop comes after the callback so the error is reported before the queue changes.
        ActionQueue.INSTANCE.popQueue();
    }

    @Override
    public void onComplete() {

    }
}
