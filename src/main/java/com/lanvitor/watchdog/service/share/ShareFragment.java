/*
 * Shows a dialog for sharing text and/or images. It reads a ShareStart from its arguments, builds
 * an ordered list of delegates (the sender, optionally a receiver, then text and image sections),
 * lets each delegate inflate its section into the container, and wraps them in a
 * ShareDelegateChain. Pressing confirm starts the chain, and the chain's callbacks drive a loading
 * dialog. When more than one MarkDownEditBean comes back, a markdown notice is sent to the
 * receiver's mobile number through NoticeManager. Success and failure both end with the confirm
 * listener receiving the sender's selected staff entry, but only success dismisses the dialog.
 */
package com.lanvitor.watchdog.service.share;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;
import com.lanvitor.plugincenter.component_lib.widget.LoadingDialog;
import com.lanvitor.plugincenter.engine_lib.callback.INoticeCallback;
import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.plugincenter.engine_lib.notice.NoticeManager;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.share.delegate.ShareDelegate;
import com.lanvitor.watchdog.service.share.delegate.ShareDelegateChain;
import com.lanvitor.watchdog.service.share.delegate.ShareImgDelegate;
import com.lanvitor.watchdog.service.share.delegate.ShareInputDelegate;
import com.lanvitor.watchdog.service.share.delegate.ShareSearchDelegate;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends DialogFragment {
    public static final String TAG = "ShareFragment";

    /**
     * Argument key for the parcelled ShareStart; getInstance writes it and initData reads it back.
     */
    private static final String KEY_DATA = "data";

    private View rootView;
    private ViewGroup container;
    private TextView titleTxt;
    private TextView confirmTxt;

    private ConfirmListener confirmListener;

    private ShareDelegateChain shareDelegateChain;
    private ShareSearchDelegate senderDelegate;
    private ShareSearchDelegate receiverDelegate;

    private LoadingDialog loadingDialog;

    public static ShareFragment getInstance(ShareStart data) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and newer use the material alert dialog theme and older versions fall back to
        // Holo; both styles drop the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A second call returns the same view and skips initialisation, so the delegates and the
        // chain are built only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.plugin_fragment_share, container, false);
        // initView must run first, because initListener and initData use the views it looks up.
        initView();
        initListener();
        initData();
        return rootView;
    }

    private void initView() {
        this.container = (ViewGroup) rootView.findViewById(R.id.component_fragment_share_container);
        this.confirmTxt = (TextView) rootView.findViewById(R.id.component_fragment_share_confirm_txt);
        this.titleTxt = (TextView) rootView.findViewById(R.id.component_fragment_share_title);
    }

    private void initListener() {
        this.confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments or a ShareStart there is nothing to build, so the dialog closes and no
        // delegates are created.
        if (bundle == null) {
            dismiss();
            return;
        }
        ShareStart data = bundle.getParcelable(KEY_DATA);
        if (data == null) {
            dismiss();
            return;
        }

        String type = data.getShareType();
        // An empty type is treated as NORMAL, which adds only the sender section.
        if (TextUtils.isEmpty(type)) {
            type = ShareStart.ShareType.NORMAL;
        }
        titleTxt.setText(TextUtils.isEmpty(data.getShareTitle()) ?
                getString(R.string.component_share_title) : data.getShareTitle());
        List<ShareDelegate> list = new ArrayList<>();
        boolean hasReceiver = false;
        // The sender section is always first in the list, whatever the type.
        senderDelegate = buildShareSearchDelegate(getString(R.string.component_share_sender), "SENDER");
        list.add(senderDelegate);
        // An unknown type falls to default and, like NORMAL, adds nothing beyond the sender and no
        // receiver.
        switch (type) {
            case ShareStart.ShareType.TXT:
                list.add(buildShareInputDelegate(data.getTxtTitle(), data.getTxtContent()));
                hasReceiver = true;
                break;
            case ShareStart.ShareType.IMG:
                list.add(buildShareImgDelegate(data.getImageTitle(), data.getImageLocalList()));
                hasReceiver = true;
                break;
            case ShareStart.ShareType.TXT_AND_IMG:
                list.add(buildShareInputDelegate(data.getTxtTitle(), data.getTxtContent()));
                list.add(buildShareImgDelegate(data.getImageTitle(), data.getImageLocalList()));
                hasReceiver = true;
                break;
            default:
                break;
        }
        // The receiver is inserted at index 1, after the sender and before the content sections.
        // For example, TXT_AND_IMG ends up as sender, receiver, input, image.
        if (hasReceiver) {
            receiverDelegate = buildShareSearchDelegate(getString(R.string.component_share_receiver), "RECEIVER");
            list.add(1, receiverDelegate);
        }

        // Each delegate adds its view to the container in list order, so the on-screen order
        // follows the list.
        for (ShareDelegate each : list) {
            each.buildContentView(container);
        }

        shareDelegateChain = new ShareDelegateChain(list, new ShareDelegateChain.ResultCallback() {
            @Override
            public void onSuccess(List<MarkDownEditBean> beans) {
                // Zero or one bean means there is nothing extra to send, so the flow finishes with
                // no toast. Two or more beans go to noticeByMobile.
                if (CollectionUtils.isEmpty(beans) || beans.size() == 1) {
                    onConfirmSuccess("");
                } else {
                    noticeByMobile(beans);
                }
            }

            @Override
            public void onProgress(String text) {
                onConfirmProgress(text);
            }

            @Override
            public void onError(String msg) {
                onConfirmFailed(msg);
            }
        });
    }

    /**
     * The type string ("SENDER" or "RECEIVER" at the call sites) is passed to the delegate's
     * constructor, and the title is the label set on it.
     */
    private ShareSearchDelegate buildShareSearchDelegate(String title, String type) {
        ShareSearchDelegate searchDelegate = new ShareSearchDelegate(type);
        searchDelegate.setTitle(title);
        return searchDelegate;
    }

    private ShareInputDelegate buildShareInputDelegate(String title, String default_) {
        ShareInputDelegate inputDelegate = new ShareInputDelegate();
        inputDelegate.setTitle(title);
        inputDelegate.setContent(default_);
        return inputDelegate;
    }

    private ShareImgDelegate buildShareImgDelegate(String title, List<String> defaultImgList) {
        ShareImgDelegate imgDelegate = new ShareImgDelegate();
        imgDelegate.setTitle(title);
        imgDelegate.setImageLocalList(defaultImgList);
        return imgDelegate;
    }

    /**
     * Hides the loading dialog if it is showing, shows the message and reports the sender to the
     * listener, but leaves the share dialog open.
     */
    private void onConfirmFailed(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        showToastShort(message);
        //失败回调
        if (this.confirmListener != null) {
            confirmListener.onFinish(senderDelegate.getTargetStaffBean());
        }
    }

    private void onConfirmProgress(String message) {
        //显示进度条
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.showLoading(message);
    }

    private void onConfirmSuccess(String message) {
        //隐藏弹框
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // An empty message skips the toast; the single-bean path passes an empty string for
        // exactly this.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
                    .show();
        }
        //隐藏分享弹框
        dismiss();
        //成功回调
        if (this.confirmListener != null) {
            confirmListener.onFinish(senderDelegate.getTargetStaffBean());
        }
    }

    private void onConfirm() {
        shareDelegateChain.start();
    }

    //有多条分享内容时，通过接收人的手机号发送通知
    private void noticeByMobile(List<MarkDownEditBean> beans) {
        // With no receiver delegate (the NORMAL type) or no receiver chosen, the user is prompted
        // and no notice is sent.
        if (receiverDelegate == null || receiverDelegate.getTargetStaffBean() == null) {
            showToastShort("填写接收人");
            return;
        }
        onConfirmProgress("通知中");
        // The receiver's mobile number addresses the notice, and all beans are sent as markdown
        // under a fixed title string.
        NoticeManager.getInstance().noticeWithMarkdown(receiverDelegate.getTargetStaffBean().getMobile(), getString(R.string.component_share_notice_title), beans, new INoticeCallback() {
            @Override
            public void onNoticeSuccess() {
                Log.i(TAG, "noticeByMobile onSucceed data ");
                onConfirmSuccess("发送成功");
            }

            @Override
            public void onNoticeFailed(String errorCode, String errorMsg) {
                Log.e(TAG, "noticeByMobile errorCode=" + errorCode + "; errorMsg=" + errorMsg);
                onConfirmFailed("通知失败");
            }
        });
    }

    private void showToastShort(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on both success and failure with the staff entry taken from the sender delegate.
     */
    public interface ConfirmListener {
        void onFinish(NoticeStaffBean senderStaffBean);
    }
}
