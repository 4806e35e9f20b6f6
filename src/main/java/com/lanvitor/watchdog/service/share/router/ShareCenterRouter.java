/*
 * Static entry points that talk back through Router callbacks: one opens the share dialog, the
 * other reports the stored sender. openShareDialog copies only non-empty arguments into a
 * ShareStart builder and leaves the other fields unset. It then returns the staff confirmed in the
 * dialog through Router.invokeCallback under the key "result". getCurrentStaff answers at once
 * from NoticeManager storage.
 */
package com.lanvitor.watchdog.service.share.router;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.plugincenter.engine_lib.notice.NoticeManager;
import com.lanvitor.watchdog.service.share.ShareFragment;
import com.lanvitor.watchdog.service.share.ShareStart;

import java.util.Collections;
import java.util.List;

public class ShareCenterRouter {

    public static void openShareDialog(final Context context, final int callBack, String shareType, String shareTitle,
                                          String imageTitle, List<String> imageLocalList,
                                          String txtTitle, String txtContent) {
        if (context == null) {
            return;
        }
        // The dialog is started with a support fragment manager, so any other context returns
        // silently before the builder exists. A null context returns the same way, and in both
        // cases the callback is never invoked.
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        ShareStart.Builder builder = ShareStart.newBuilder();

        if (!TextUtils.isEmpty(shareType)) {
            builder.shareType(shareType);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            builder.shareTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(imageTitle)) {
            builder.imageTitle(imageTitle);
        }
        if (!CollectionUtils.isEmpty(imageLocalList)) {
            builder.imageLocalList(imageLocalList);
        }
        if (!TextUtils.isEmpty(txtTitle)) {
            builder.txtTitle(txtTitle);
        }
        if (!TextUtils.isEmpty(txtContent)) {
            builder.txtContent(txtContent);
        }

        // The staff bean from the dialog's confirm step is wrapped in a one-entry map under
        // "result" and passed to the integer callBack handle through Router.invokeCallback.
        builder.confirmListener(new ShareFragment.ConfirmListener() {
            @Override
            public void onFinish(NoticeStaffBean staff) {
                Router.invokeCallback(callBack, Collections.singletonMap("result", staff));
            }
        });

        // The dialog starts only after every non-empty field and the confirm listener are on the
        // builder.
        builder.start(((AppCompatActivity)context).getSupportFragmentManager());
    }

    public static void getCurrentStaff(Context context, int callBack) {
        Object staff = NoticeManager.storage().getConfirmStaff("SENDER");
        // When nothing is stored under "SENDER", the callback gets an empty string instead of
        // null, so the map's value is never null.
        Router.invokeCallback(callBack, Collections.singletonMap("result", staff == null ? "" : staff));
    }
}
