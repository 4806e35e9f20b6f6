package com.lanvitor.android.sdk.shareaction.rxprocess.channel;

import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.lanvitor.android.sdk.shareaction.shareimp.WechatShareActionImp;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

/**
 * The end of a share flow: queues the callback for the channel's answer, hands the prepared item
 * to the channel, and reports a failure (and unqueues the callback) when preparing or handing on
 * fails, or when the flow ends without an item (the channel's environment check dropped it).
 */
abstract class ShareChannelSubscriber<T> implements FlowableSubscriber<T> {

    protected final IShareActionCallBack mIShareActionCallBack;
    private boolean mDelivered;

    ShareChannelSubscriber(IShareActionCallBack iShareActionCallBack) {
        // A null callback is replaced, so the calls below never need a null check.
        mIShareActionCallBack = iShareActionCallBack != null ? iShareActionCallBack : new WechatShareActionImp();
        // Queued on construction, before any answer can come back from the channel.
        ActionQueue.INSTANCE.inQueue(mIShareActionCallBack);
    }

    /**
     * Hands the item to the channel; the answer then comes through the queued callback. Throws
     * when the channel refuses it.
     */
    protected abstract void share(T t) throws Exception;

    @Override
    public void onSubscribe(Subscription s) {
        // Requests a single item, since a share flow delivers one prepared item.
        s.request(1);
    }

    @Override
    public void onNext(T t) {
        // Set before share, so a share that throws is reported once by onError and not again by
        // onComplete.
        mDelivered = true;
        try {
            share(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        // The flow ends here, so the queued callback is taken out before reporting.
        ActionQueue.INSTANCE.popQueue();
        // getMessage may be null; toString then gives at least the class name.
        mIShareActionCallBack.onError(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    @Override
    public void onComplete() {
        // Completing without an item means a filter step dropped it, for example CheckTitleField.
        if (!mDelivered) {
            onError(new IllegalStateException("分享渠道不可用"));
        }
    }

    /**
     * For channels that give no answer: the share is done once it is handed on.
     */
    protected void completeNow() {
        ActionQueue.INSTANCE.popQueue();
        mIShareActionCallBack.onComplete();
    }
}
