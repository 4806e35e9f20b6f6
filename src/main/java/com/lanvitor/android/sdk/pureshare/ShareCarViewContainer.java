/*
 * Builds and drives a bottom popup share panel with a preview image, editable share text, a
 * control that fetches new copy from the server, a cancel button and two horizontal rows of share
 * operations. The constructor inflates the window and wires the listeners. setParam must then be
 * called before the panel is used, because several listeners read mParam without a null check. The
 * share text reaches mParam's title in three ways: the supplied title, server copy fetched by
 * flushContentByScene after placeholder substitution in constructShowContent, and user edits
 * captured by the TextWatcher. Dismissing hides the keyboard and reports an exit event chosen by
 * bury source.
 */
package com.lanvitor.android.sdk.pureshare;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.pureshare.action.IShareClickListener;
import com.lanvitor.android.sdk.pureshare.api.ICannonApi;
import com.lanvitor.android.sdk.pureshare.api.IShareApi;
import com.lanvitor.android.sdk.pureshare.api.IShareApiTgc;
import com.lanvitor.android.sdk.pureshare.model.Operation;
import com.lanvitor.android.sdk.pureshare.model.ShareCopyWrite;
import com.lanvitor.android.sdk.pureshare.model.ShareWriting;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.util.KeyBoardUtils;
import com.lanvitor.android.sdk.pureshare.util.ViewUtils;
import com.lanvitor.android.sdk.pureshare.widget.WrapContentLinearLayoutManager;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.widget.toast.SCToast;
import com.lanvitor.fengche.fcnetwork.res.ResponseError;
import com.lanvitor.fengche.fcnetwork.res.StandRespS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareCarViewContainer {
    private ShareConstructorParam mParam;
    private PopupWindow mOptionPopupWindow;
    private View mViewContainer;
    private ImageView mImageView;
    private EditText mEditTextView;
    private ImageView mIvEdit;
    private View llShareContent, llFlushContent;
    private ProgressBar mLoadingProgress;
    private Context mContext;

    private IShareClickListener mIShareClickListener;
    private IShareApi mIShareApi;
    private IShareApiTgc mIShareApiTgc;
    private final ICannonApi mCannonApi;
    /**
     * Starts false and becomes true after the first response or failure of either copy request. As
     * a result, the failure toast is skipped for the very first failed fetch and shown for later
     * ones.
     */
    private boolean mIsDisplayFailedInfo;

    public Context getContext() {
        return mContext;
    }

    public ShareConstructorParam getParam() {
        return mParam;
    }

    /**
     * Shows or hides the header (image and text) and the change control according to the param
     * flags. When the header is shown it binds the image and text at once, which may start a
     * network fetch. Views are already found by the constructor, so this can run right after
     * construction.
     */
    void setParam(ShareConstructorParam param) {
        mParam = param;

        llShareContent.setVisibility(param.isHasHeader() ? View.VISIBLE : View.GONE);
        llFlushContent.setVisibility(!param.isHasChange() ? View.GONE : View.VISIBLE);


        if (mParam.isHasHeader()) {
            bindDefaultShareContent();
        }
    }

    private void onBury(String event) {
        ShareSocial.onBury(event);
    }

    /**
     * Returns false until setParam has supplied params.
     */
    boolean isCustomedTitle() {
        if (mParam == null) {
            return false;
        }
        return mParam.isCustomedTitle();
    }

    /**
     * The window and views are built here, so the fields used by setParam exist before it is
     * called. A null cannonApi only makes generateShortUrl return null, and a null shareApi turns
     * flushContentByScene into a no-op.
     */
    ShareCarViewContainer(Context context,
                          IShareApi shareApi,
                          IShareApiTgc shareApiTgc,
                          ICannonApi cannonApi,
                          IShareClickListener IShareClickListener) {
        mContext = context;
        mIShareApi = shareApi;
        mCannonApi = cannonApi;
        mIShareApiTgc = shareApiTgc;
        mIShareClickListener = IShareClickListener;

        // Reset so that the first failed copy fetch shows no toast.
        mIsDisplayFailedInfo = false;

        initWindow();
        initViews();
    }

    private void initWindow() {
        // ConditionWindow inflates the panel layout. Its content view is the root searched by
        // every findViewById in this class.
        mOptionPopupWindow = new ConditionWindow(mContext, R.layout.pure_view_car_share_pop);
        mViewContainer = mOptionPopupWindow.getContentView();
    }

    private void initViews() {

        mImageView = mViewContainer.findViewById(R.id.sdv_edit_img);
        mLoadingProgress = mViewContainer.findViewById(R.id.pb_loading_share_info);

        mEditTextView = mViewContainer.findViewById(R.id.et_edit_share_info);
        initInputEditTextState();

        mOptionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                KeyBoardUtils.hideKeyBoard(mEditTextView);
                // The exit event depends on bury source: sources 1 and 2 share one event, 3 has
                // another, and any other source reports nothing. mParam must be set before the
                // window can be dismissed.
                if ("1".equals(mParam.getBurySource()) || "2".equals(mParam.getBurySource())) {
                    //车辆管理
                    BuryManager.bury("YX_CAR_MANAGE_SHARE_LIST_EXIT", null);
                } else if ("3".equals(mParam.getBurySource())) {
                    BuryManager.bury("JXB_APP_CARPAGE_SHARE_EXIT", null);
                }
            }
        });

        mIvEdit = (ImageView) mViewContainer.findViewById(R.id.iv_edit_share_info);
        mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pencil enables and focuses the field and opens the keyboard. The
                // pencil stays hidden until editing ends with the Done action.
                startEditInfo(true);
                setIvEditState(false);
                KeyBoardUtils.showKeyBoard(mEditTextView);
            }
        });
        // Grows the pencil's touch area by 16dp on each side.
        updateTouchDelegate(mIvEdit, true);

        llShareContent = mViewContainer.findViewById(R.id.ll_edit_share_info_content);
        llFlushContent = mViewContainer.findViewById(R.id.ll_flush_info);
        llFlushContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBury("FXZJ_HYH");

                // Source 3 reports an extra event before the refetch. flushContentByScene does
                // nothing when no share API or scene is set.
                if ("3".equals(mParam.getBurySource())) {
                    BuryManager.bury("JXB_APP_CARPAGE_SHARE_CHANGE_TOPIC", null);
                }
                flushContentByScene();
            }
        });

        mViewContainer.findViewById(R.id.popview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBury("FXZJ_QX");

                // The listener is told first, then the window closes, which also fires the dismiss
                // listener's exit event.
                mIShareClickListener.onCancel();
                disMissWindow();
            }
        });
    }

    private void initInputEditTextState() {

        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the text, including setText from showShareContentToView, writes
                // the text back into mParam's title.
                String selectedMultiContent = s.toString();
                refreshShareContent(selectedMultiContent);
            }
        });

        // Single-line input keeps Enter from inserting a newline so it can act as Done. Three
        // lines with horizontal scrolling off still let long text wrap.
        mEditTextView.setSingleLine(true);
        mEditTextView.setLines(3);
        mEditTextView.setHorizontallyScrolling(false);
        mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only Done is consumed. Returning false for other actions leaves them to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onInputDownAction();

                    return true;
                }

                return false;
            }
        });

        mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {

                if (!isFocus) {
                    KeyBoardUtils.hideKeyBoard(view);
                }
            }
        });

        mEditTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // When the field leaves its window, the panel is closed as well, which also hides
                // the keyboard.
                disMissWindow();
            }
        });

        mEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditInfo(true);
                setIvEditState(false);
            }
        });

        mEditTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The keyboard opens on finger lift. Returning false lets the EditText process the
                // touch as usual, so its click listener also runs.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    KeyBoardUtils.showKeyBoard(mEditTextView);
                }

                return false;
            }
        });

        // Posted so it runs after the view is set up. Passing false enables editing with the Done
        // action without taking focus.
        if (mEditTextView.getVisibility() == View.VISIBLE) {
            mEditTextView.post(new Runnable() {
                @Override
                public void run() {
                    startEditInfo(false);
                }
            });
        }
    }

    private void onInputDownAction() {

        // Restores the pencil that was hidden when editing started, then stores the final text as
        // the title.
        setIvEditState(true);
        KeyBoardUtils.hideKeyBoard(mEditTextView);

        String selectedMultiContent = mEditTextView.getEditableText().toString();
        refreshShareContent(selectedMultiContent);
    }

    /**
     * For the image, a non-empty URL is loaded through the image loader when one is configured,
     * and an empty URL shows the placeholder. For the text, an empty title triggers a server
     * fetch; otherwise the given title is shown after placeholder substitution.
     */
    private void bindDefaultShareContent() {

        String imageUrl = mParam.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            if (ShareSocial.getImageLoader() != null) {
                ShareSocial.getImageLoader().loadImage(mContext, mImageView, imageUrl);
            }
        } else {
            mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pure_share_icon_placeholder));
        }

        if (TextUtils.isEmpty(mParam.getTitle())) {
            flushContentByScene();
        } else {
            showShareContentToView(mParam.getTitle());
        }
    }

    private void refreshShareContent(String multiContent) {
        if (mParam != null) {
            // Keeps mParam's title in step with the latest text, whether it was typed or set from
            // fetched copy.
            mParam.setTitle(multiContent);
            // For source 3 an edit event is reported on every call, which includes each keystroke
            // and each display of fetched copy.
            if ("3".equals(mParam.getBurySource())) {
                BuryManager.bury("JXB_APP_CARPAGE_SHARE_EDIT_TOPIC", null);
            }
        }
    }

    void show(View parent) {
        // Anchored to the bottom edge of the parent's window with no offset.
        if (mOptionPopupWindow != null) {
            mOptionPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    void disMissWindow() {
        // The keyboard is hidden and focus is cleared before dismissing. If the window is already
        // closed, only this part runs.
        if (mEditTextView != null) {
            KeyBoardUtils.hideKeyBoard(mEditTextView);
            mEditTextView.clearFocus();
        }
        if (mOptionPopupWindow != null) {
            if (mOptionPopupWindow.isShowing()) {
                mOptionPopupWindow.dismiss();
            }
        }
    }

    private void updateTouchDelegate(final View vDelegate, final boolean isEnable) {
        if (isEnable) {
            Context context = vDelegate.getContext();
            // 16dp converted to pixels for the screen density, for example 48px at density 3.0.
            final float pxValue = ViewUtils.pxFromDp(context, 16);
            // Posted because the hit rect is only meaningful after layout. The disable branch
            // below clears the delegate by passing null.
            vDelegate.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect();
                    vDelegate.getHitRect(delegateArea);

                    delegateArea.left -= pxValue;
                    delegateArea.top -= pxValue;
                    delegateArea.right += pxValue;
                    delegateArea.bottom += pxValue;
                    ViewUtils.enableTouchDelegate(vDelegate, delegateArea);
                }
            });
        } else {
            vDelegate.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.enableTouchDelegate(vDelegate, null);
                }
            });
        }
    }

    private void startEditInfo(boolean isFocus) {
        mEditTextView.setEnabled(true);
        mEditTextView.setFocusable(true);
        mEditTextView.setFocusableInTouchMode(true);
        // Setting Done as the IME action ties the keyboard's action key to onInputDownAction.
        mEditTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (isFocus) {
            //由输入换框的进入
            mEditTextView.requestFocus();
        }
    }

    private void setIvEditState(boolean isShow) {

        if (mIvEdit != null) {
            mIvEdit.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs synchronously through execute(), so on Android it must be called off the main thread.
     * It returns the data field when the HTTP call succeeds with a body. It returns null when
     * there is no cannon API, on an unsuccessful response or empty body, or when the call throws.
     */
    public String generateShortUrl(String longUrl) {
        if (mCannonApi == null) {
            return null;
        }

        try {
            Response<StandRespS<String>> execute = mCannonApi.generateShortUrl(longUrl).execute();
            if (execute.isSuccessful()) {
                if (execute.body() == null) {
                    return null;
                }
                return execute.body().getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void flushContentByScene() {
        if (mIShareApi == null) {
            return;
        }

        // Without a scene nothing is sent, so the progress bar is shown only when a request
        // actually goes out.
        if (!TextUtils.isEmpty(mParam.getScene())) {
            showLoadingProgress();

            String appName = Sdk.getHostInfo().getAppName();

            // Car type comes from the extras entry first and falls back to the param's car type,
            // ending as an empty string when both are empty. The extras map must not be null, and
            // the entry must be a String for the cast.
            String carType = "";
            Map<String, Object> extrasDataObj = mParam.getExtrasDataObj();
            if (extrasDataObj.containsKey("tangeCheCarType")) {
                carType = (String) extrasDataObj.get("tangeCheCarType");
            }
            if (TextUtils.isEmpty(carType)) {
                if (TextUtils.isEmpty(mParam.getCarType())) {
                    carType = "";
                } else {
                    carType = mParam.getCarType();
                }
            }

            // The host app name selects the API. For brace, the Tgc endpoint is called with car
            // type and price fields. Any other app uses the copywriting endpoint with the fixed
            // CarShareChange tag.
            if (Sdk.getHostInfo().getAppName().equals("brace")) {
                mIShareApiTgc.getCarShareInfoAutoAdd(mParam.getScene(), appName, carType,
                        mParam.getShareCarNum(), mParam.getCarModelName(), mParam.getCarId(),
                        mParam.getInstallmentParamsJson(), mParam.getMinSalePrice(), mParam.getMinInstallment())
                        .enqueue(new Callback<StandRespS<ShareCopyWrite>>() {
                            @Override
                            public void onResponse(Call<StandRespS<ShareCopyWrite>> call, Response<StandRespS<ShareCopyWrite>> response) {
                                ResponseError error = StandRespS.parseResponse(response);
                                // The origin title is cleared on every response and set again only
                                // when copy arrives, so an error or empty reply leaves it null.
                                mParam.setOriginTitle(null);
                                if (error == null) {
                                    showLoadingResult(true);

                                    ShareCopyWrite data = response.body().getData();
                                    if (data != null && data.getCopywriting() != null) {
                                        String copywriting = data.getCopywriting();
                                        mParam.setOriginTitle(copywriting);
                                        showShareContentToView(copywriting);
                                    }
                                } else {
                                    showLoadingResult(false);
                                    // Responses that parseResponse treats as errors are sent to
                                    // the errorHandler route with parameters built from the error.
                                    RouteIntent intent = RouteIntent.createWithParams("errorHandler",
                                            "open", ResponseError.makeRouterParam(error));
                                    Router.start(mContext, intent);
                                }
                                mIsDisplayFailedInfo = true;
                            }

                            @Override
                            public void onFailure(Call<StandRespS<ShareCopyWrite>> call, Throwable t) {
                                showLoadingResult(false);
                                if (mIsDisplayFailedInfo) {
                                    // The toast is suppressed until some earlier request has
                                    // completed; see mIsDisplayFailedInfo.
                                    SCToast.toast(mContext, "", "刷新文案失败，请稍后重试", 0);
                                }
                                mIsDisplayFailedInfo = true;
                            }
                        });

            } else {
                mIShareApi.getShareCopyWriting(mParam.getScene(),
                        mParam.getShareCarNum(),
                        mParam.getCarModelName(),
                        mParam.getCarId(),
                        mParam.getInstallmentParamsJson(),
                        "CarShareChange",
                        appName
                ).enqueue(new Callback<StandRespS<ShareWriting>>() {
                    @Override
                    public void onResponse(Call<StandRespS<ShareWriting>> call, Response<StandRespS<ShareWriting>> response) {
                        ResponseError error = StandRespS.parseResponse(response);
                        // The same origin-title reset as in the other branch applies here.
                        mParam.setOriginTitle(null);
                        if (error == null) {
                            showLoadingResult(true);
                            if (response.body() != null) {
                                if (response.body().getData().getCopywriting() != null
                                        && !response.body().getData().getCopywriting().isEmpty()) {
                                    // Only the first copywriting entry is used. A null or empty
                                    // list leaves the displayed text unchanged.
                                    ShareWriting.CopyWriting mCopyWriting = response.body().getData().getCopywriting().get(0);
                                    if (mCopyWriting != null) {
                                        mParam.setOriginTitle(mCopyWriting.getTitle());
                                        showShareContentToView(mCopyWriting.getTitle());
                                    }
                                }
                            }

                        } else {
                            showLoadingResult(false);
                            RouteIntent intent = RouteIntent.createWithParams("errorHandler", "open", ResponseError.makeRouterParam(error));
                            Router.start(mContext, intent);
                        }
                        mIsDisplayFailedInfo = true;
                    }

                    @Override
                    public void onFailure(Call<StandRespS<ShareWriting>> call, Throwable t) {
                        showLoadingResult(false);
                        if (mIsDisplayFailedInfo) {
                            SCToast.toast(mContext, "", "刷新文案失败，请稍后重试", 0);
                        }
                        mIsDisplayFailedInfo = true;
                    }
                });
            }
        }
    }

    private void showShareContentToView(String multiContent) {

        // The substituted text goes into mParam first and then into the field. setText also fires
        // the watcher, which stores the same text again.
        String showContent = constructShowContent(multiContent);
        refreshShareContent(showContent);
        if (mEditTextView != null) {
            mEditTextView.setText(showContent);
            // Moves the cursor to the end so typing continues after the loaded copy.
            if (mEditTextView.length() > 0) {
                mEditTextView.setSelection(mEditTextView.length());
            }
        }
    }

    /**
     * Replaces each placeholder only when its value is non-empty; otherwise the token stays in the
     * text. A save price, if present, is added as a prefix last. For example, "(#car) deal" with
     * car name X and save price 2 becomes "【省2万】X deal".
     */
    private String constructShowContent(String multiContent) {

        if (multiContent.contains("(#user)") && !TextUtils.isEmpty(mParam.getShareUserName())) {
            multiContent = multiContent.replace("(#user)", mParam.getShareUserName());
        }
        if (multiContent.contains("(#carNum)") && !TextUtils.isEmpty(mParam.getShareCarNum())) {
            multiContent = multiContent.replace("(#carNum)", mParam.getShareCarNum());
        }
        if (multiContent.contains("(#shop)") && !TextUtils.isEmpty(mParam.getShareShopName())) {
            multiContent = multiContent.replace("(#shop)", mParam.getShareShopName());
        }
        if (multiContent.contains("(#car)") && !TextUtils.isEmpty(mParam.getCarModelName())) {
            multiContent = multiContent.replace("(#car)", mParam.getCarModelName());
        }
        if (!TextUtils.isEmpty(mParam.getSavePrice())) {
            String saveText = String.format(Locale.CHINA, "【省%s万】", mParam.getSavePrice());
            multiContent = saveText + multiContent;
        }
        return multiContent;
    }

    private void showLoadingProgress() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Success and failure both just hide the progress bar.
     */
    private void showLoadingResult(boolean isSuccess) {
        goneProgress();
    }

    private void goneProgress() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    void setShareOptions(List<Operation> options) {
        // A null or empty list hides this row. Otherwise every option is handed to
        // OperationAdapter as one horizontal list.
        RecyclerView shareMobSocialList = (RecyclerView) mViewContainer.findViewById(R.id.rv_popview_share_mob_social);

        if (options == null || options.size() == 0) {
            shareMobSocialList.setVisibility(View.GONE);
        } else {

            List<String> optionsTitle = new ArrayList<>();
            for (Operation operation : options) {
                String name = mContext.getString(operation.getName());
                // Names longer than four characters are collected and passed to
                // SpacesItemDecoration, which receives the long titles for spacing.
                if (name.length() > 4) {
                    optionsTitle.add(name);
                }
            }

            shareMobSocialList.setHasFixedSize(true);
            shareMobSocialList.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            shareMobSocialList.addItemDecoration(new SpacesItemDecoration(mContext, optionsTitle));
            OperationAdapter shareOptionsAdapter = new OperationAdapter(options, R.layout.pure_list_operation_content);
            shareMobSocialList.setAdapter(shareOptionsAdapter);
        }
    }

    /**
     * Same setup as setShareOptions, applied to the second row of operations.
     */
    void setShareMoreOptions(List<Operation> options) {
        RecyclerView shareMobSocialList = (RecyclerView) mViewContainer.findViewById(R.id.rl_popview_share_more_recycler_view);

        if (options == null || options.size() == 0) {
            shareMobSocialList.setVisibility(View.GONE);
        } else {

            List<String> optionsTitle = new ArrayList<>();
            for (Operation operation : options) {
                String name = mContext.getString(operation.getName());
                if (name.length() > 4) {
                    optionsTitle.add(name);
                }
            }

            // This row is made visible here, so a later non-empty call shows it again after an
            // empty call has hidden it.
            shareMobSocialList.setVisibility(View.VISIBLE);
            shareMobSocialList.setHasFixedSize(true);
            shareMobSocialList.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            shareMobSocialList.addItemDecoration(new SpacesItemDecoration(mContext, optionsTitle));
            OperationAdapter shareOptionsAdapter = new OperationAdapter(options, R.layout.pure_list_operation_content);
            shareMobSocialList.setAdapter(shareOptionsAdapter);
        }
    }
}
