package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;

/**
 * QQ and QZone shares run in QQShareActivity, which takes the queued callback and answers it with
 * QQ's result.
 */
abstract class QQChannel<T> extends ShareChannelSubscriber<T> {

    QQChannel(IShareActionCallBack iShareActionCallBack) {
        super(iShareActionCallBack);
    }

    /**
     * An intent for QQShareActivity with the protocol "channel:contentType"; the caller puts the
     * data under KEY_SHARE_DATA.
     */
    static Intent qqShareIntent(String protocol) {
        // NEW_TASK is set because the engine's context need not be an activity. Starting an
        // activity from a context that is not an activity requires that flag.
        Context context = ShareEngine.getContext();
        return new Intent(context, QQShareActivity.class)
            .putExtra(QQShareActivity.KEY_SHARE_PROTOCOL, protocol)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * An exception from startActivity propagates out of share, and onNext turns it into onError.
     */
    static void start(Intent intent) {
        ShareEngine.getContext().startActivity(intent);
    }
}
