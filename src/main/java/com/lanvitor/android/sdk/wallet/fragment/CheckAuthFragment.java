/*
 * Runs as a fragment with no view that checks on creation whether the user may proceed, and
 * finishes the host activity when a check fails or the user backs out. getAuth fetches audit info.
 * Personal users without real-name auth are sent to BindBankcardAuthActivity, and company users
 * may get a company-auth dialog, a protocol page or a no-permission toast. When
 * mCheckPasswordAdditional is set, the pay-password state is also queried and a set-password popup
 * is shown if needed. onActivityResult queries again after the auth screen returns, and
 * drawAConclusion finishes the activity unless isAuthenticated and, when required, isSetPassword
 * are true.
 */
package com.lanvitor.android.sdk.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.utils.ToastUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.ext.bean.StdResponse;

/**
 * 校验实名认证状态，按需校验支付密码状态
 */
public final class CheckAuthFragment extends Fragment {
    /**
     * Created in getAuth; the callbacks and onDestroy dismiss it. checkHasPassword dismisses it
     * too, so callers show it again first.
     */
    private LoadingDialog loadingDialog;
    /**
     * True while the re-query in onActivityResult is in flight; getAuth returns early during that
     * time.
     */
    private boolean mIsGettingRealNameInfo;
    private boolean mCheckPasswordAdditional = false;
    /**
     * These results are read by drawAConclusion. isSetPassword matters only when
     * mCheckPasswordAdditional is true.
     */
    private boolean isAuthenticated = false, isSetPassword = false;
    private static final String KEY_CHECK_PASSWORD_ADDITIONAL = "key_check_password_additional";

    /**
     * Use this factory, since onCreate reads the flag from getArguments() and expects the
     * arguments to exist.
     */
    public static CheckAuthFragment newFragment(boolean additional) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_CHECK_PASSWORD_ADDITIONAL, additional);
        CheckAuthFragment fragment = new CheckAuthFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null gives the fragment no UI; it only drives network checks and navigation.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckPasswordAdditional = getArguments().getBoolean(KEY_CHECK_PASSWORD_ADDITIONAL);
        // 初始化进行检查实名认证等状态的网络请求
        getAuth();
    }

    /**
     * 请求支付密码的状态
     */
    private void checkHasPassword() {
        // The activity is captured now and used inside the callbacks, which finish it on failure
        // or cancel.
        final Activity activity = getActivity();

        MobilePayResClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onFailure(Response response, Throwable throwable) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                NetworkToastUtil.showResponseMessage(response, throwable, "网路异常");
                activity.finish();
            }

            @Override
            public void onSuccess(Response response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                Object data = response.getData();
                JSONObject jsonObject = (JSONObject) data;

                // optBoolean returns false when "r_code" is missing, so an absent field counts as
                // no password set.
                isSetPassword = jsonObject.optBoolean("r_code");
                if (!isSetPassword) {
                    // The popup is anchored on the activity's content view. Success only sets the
                    // flag, while failure and the cancel runnable both finish the activity.
                    PasswordHelper.showSetPassWord(activity.findViewById(android.R.id.content), new PasswordHelper.OnResultListener() {
                        @Override
                        public void onSuccess() {
                            isSetPassword = true;
                        }

                        @Override
                        public void onFailed() {
                            activity.finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }
        });
    }

    private void getAuth() {
        // Skips starting a second audit query while the onActivityResult query is still running.
        if (mIsGettingRealNameInfo) {
            return;
        }

        final Activity activity = getActivity();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        ServiceAccessor.getWalletSpayService()
                .getAuditInfo()
                .enqueue(new Callback<StdResponse<AuditInfo>>() {
                    @Override
                    public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                        // An error response without a body shows a message and finishes the
                        // activity.
                        loadingDialog.dismiss();
                        if (response.body() == null) {
                            ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
                            activity.finish();
                            return;
                        }
                        final AuditInfo auditInfo = response.body().getData();

                        // A personal account is judged by personRealNameState; a company account
                        // by businessRealNameState and the auth flags.
                        if (!auditInfo.isCompanyType()) {
                            // 普通用户
                            final AuditInfo.PersonRealNameState state = auditInfo.personRealNameState;
                            // With no personal state, it returns without finishing the activity.
                            if (state == null) {
                                return;
                            }

                            boolean hasPersonAuth = state.hasPersonAuth();
                            if (hasPersonAuth) {
                                // 实名已认证
                                isAuthenticated = true;
                                // The dialog was just dismissed, and is shown again because
                                // checkHasPassword dismisses it in both of its callbacks.
                                if (mCheckPasswordAdditional) {
                                    loadingDialog.show();
                                    // 检查支付密码
                                    checkHasPassword();
                                }
                            } else {
                                // 实名未认证
                                isAuthenticated = false;
                                // getActivity() is read again because the fragment may no longer
                                // be attached; when it is null, nothing is started.
                                FragmentActivity ac = getActivity();

                                if ( ac != null) {
                                    Intent intent = new Intent(ac, BindBankcardAuthActivity.class);
                                    // Starting from the fragment sends the result back to this
                                    // fragment's onActivityResult with REQUEST_CODE_AUTHENTICATE.
                                    startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
                                }
                            }
                        } else {
                            // 公司用户
                            if (auditInfo.businessRealNameState == null) {
                                return;
                            }

                            // Both dialog buttons finish the activity. The right button first
                            // routes to the shop-auth URL.
                            if (auditInfo.needCompanyAuth() || auditInfo.isNotShopAuthCompleted()) {
                                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                                confirmDialog.setConfirmTitle("企业认证");
                                confirmDialog.setMessage("请先完成企业认证");
                                confirmDialog.setLeftButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        finishActivity();
                                    }
                                });
                                confirmDialog.setRightButton("去企业认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        Router.start(activity, auditInfo.businessRealNameState.toShopAuthUrl);
                                        finishActivity();
                                    }
                                });
                                confirmDialog.setRightButtonTextColor(R.color.fenvetix_orange);
                                confirmDialog.show();
                            } else {
                                // A company with the new auth passes, with no password check
                                // unless it is required. Unlike the personal path, no loading
                                // dialog is shown again here.
                                if (auditInfo.hasNewAuth()) {
                                    if (mCheckPasswordAdditional) {
                                        checkHasPassword();
                                    }

                                } else {
                                    // Without the new auth, the activity always finishes. Before
                                    // that it either opens the business protocol when the URL is
                                    // non-empty, or shows a no-permission toast.
                                    if (auditInfo.hasOperateAuth()) {
                                        String protocolUrl = auditInfo.getBusinessProtocol();
                                        if (!TextUtils.isEmpty(protocolUrl)) {
                                            Router.start(activity, protocolUrl);
                                        }
                                    } else {
                                        ToastUtil.show("您暂无操作权限");
                                    }

                                    finishActivity();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                        // A network failure dismisses the dialog, shows the error toast and
                        // finishes the activity.
                        loadingDialog.dismiss();
                        ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
                        activity.finish();
                    }
                });
    }

    /**
     * Matched in onActivityResult to recognise the return from BindBankcardAuthActivity.
     */
    private static final int REQUEST_CODE_AUTHENTICATE = 301;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUTHENTICATE) {
            // Queries again only while a required state is still missing; otherwise the result is
            // ignored.
            if (!isAuthenticated || (mCheckPasswordAdditional && !isSetPassword)) {
                final Activity ac = getActivity();

                final LoadingDialog loadingDialog = new LoadingDialog(ac);
                loadingDialog.show();
                // Set before enqueuing so getAuth cannot start a parallel query, and cleared in
                // both callbacks.
                mIsGettingRealNameInfo = true;

                ServiceAccessor.getWalletSpayService().getAuditInfo()
                        .enqueue(new Callback<StdResponse<AuditInfo>>() {
                            @Override
                            public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                                loadingDialog.dismiss();
                                mIsGettingRealNameInfo = false;
                                if (response.body() == null) {
                                    // isAuthenticated is still false here, so drawAConclusion
                                    // finishes the activity.
                                    drawAConclusion();
                                    return;
                                }
                                AuditInfo auditInfo = response.body().getData();
                                // This check uses isAuthenticated() on the audit info, regardless
                                // of whether the account is a company.
                                boolean hasPersonAuth = auditInfo.isAuthenticated();
                                if (hasPersonAuth) {
                                    // 实名已认证
                                    isAuthenticated = true;

                                    // If the password is not required or already known to be set,
                                    // nothing more happens and the activity stays open.
                                    if (mCheckPasswordAdditional && !isSetPassword) {
                                        // The same local dialog is shown again for the password
                                        // query and dismissed in both of its callbacks.
                                        loadingDialog.show();
                                        // 检查支付密码
                                        MobilePayResClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallBack() {

                                            @Override
                                            public void onFailure(Response response, Throwable throwable) {
                                                loadingDialog.dismiss();
                                                drawAConclusion();
                                            }

                                            @Override
                                            public void onSuccess(Response response) {
                                                loadingDialog.dismiss();
                                                Object data = response.getData();
                                                JSONObject jsonObject = (JSONObject) data;

                                                isSetPassword = jsonObject.optBoolean("r_code");
                                                if (mCheckPasswordAdditional) {
                                                    if (!isSetPassword) {
                                                        // As in checkHasPassword, cancelling this popup
                                                        // finishes the activity.
                                                        PasswordHelper.showSetPassWord(ac.findViewById(android.R.id.content), new PasswordHelper.OnResultListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                isSetPassword = true;

                                                            }

                                                            @Override
                                                            public void onFailed() {
                                                                ac.finish();
                                                            }
                                                        }, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ac.finish();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    drawAConclusion();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // The user is still not authenticated after returning, so
                                    // drawAConclusion finishes the activity.
                                    drawAConclusion();
                                }
                            }

                            @Override
                            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable throwable) {
                                loadingDialog.dismiss();
                                mIsGettingRealNameInfo = false;
                                drawAConclusion();
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog from getAuth so it does not outlive the fragment.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Finishes the host only when the fragment is still attached; getActivity() may be null.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * For example, with the password required, authenticated true and password false, the activity
     * finishes. With the password not required and authenticated true, it stays open.
     */
    private void drawAConclusion() {
        if (!isAuthenticated || (mCheckPasswordAdditional && !isSetPassword)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
