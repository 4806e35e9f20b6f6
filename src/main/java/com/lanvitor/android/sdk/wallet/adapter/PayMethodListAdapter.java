/*
 * Shows a selectable list of payment methods in a RecyclerView, with an optional promoted channel
 * row on top and a "show all" row when the list is collapsed. The list comes from PayMethodHelper:
 * it is shown from whatever the helper already holds, then replaced when the asynchronous query
 * completes, and for "payment" flows reordered again after the wallet info refreshes. Selection is
 * kept as an adapter position, so every lookup into the method list goes through
 * getPayMethodItemIndex to subtract the extra-channel row. Auth state from the audit-info service
 * drives both the tip text under the list and the action taken when a method that is not yet
 * enabled by auth is tapped. Callers read the choice through getSelectedPayMethod and persist it
 * with saveCurrentSelection.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnChangedListener;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.PayMethodHelper;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.utils.ImageUtil;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PayMethodUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public final class PayMethodListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of methods visible while collapsed; with more than this, the rows are these methods
     * plus one "show all" row.
     */
    private static final int PAY_METHOD_DEFAULT_DISPLAY_COUNT = 2;
    private final OnChangedListener<PayMethodInfo> mOnChangedListener;
    private final PayMethodHelper mPayMethodHelper;
    private List<PayMethodInfo> mPayMethodInfoList;
    private boolean mIsShowAll = false;
    /**
     * Adapter position of the selected row, not a list index: with the extra channel row present,
     * list index 0 is position 1. -1 means nothing is selected.
     */
    private int mSelectedIndex = -1;
    /**
     * Read by PayMethodUtil.getDisableTip, so changing it can change which methods count as
     * disabled.
     */
    private long mPayAmount = 0;
    /**
     * Cached by prepareGotoAuthTips or gotoAuth so later taps skip the network request.
     */
    private AuditInfo mAuditInfo;
    /**
     * When true, position 0 is the extra channel row and every pay-method position is shifted by
     * one.
     */
    private boolean hasExtraChannel = false;

    public PayMethodListAdapter(String helperKey, String businessType, OnChangedListener<PayMethodInfo> onChangedListener) {
        this(helperKey, businessType, onChangedListener, null);
    }

    public PayMethodListAdapter(String helperKey, String businessType, OnChangedListener<PayMethodInfo> onChangedListener, OnChangedListener<PayMethodListDTO.ADChannel> inAppOfflineNotifyListener) {
        this.mPayMethodHelper = new PayMethodHelper(helperKey, businessType);
        mOnChangedListener = onChangedListener;
        // Fills the list immediately from what the helper already holds, so rows can show before
        // the query returns.
        mPayMethodInfoList = mPayMethodHelper.getPayMethodList();

        mPayMethodHelper.startQueryPayMethodList(new OnResultListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Replaces the list reference, so an earlier reordering of the old list is not
                // carried over.
                mPayMethodInfoList = mPayMethodHelper.getPayMethodList();
                // Reads mPayAmount when the callback runs, so a setPayAmount call made before the
                // result arrives affects this branch.
                if (mPayAmount==0&&"payment".equals(mPayMethodHelper.getBusinessType())){//金额为0且业务类型为payment时，仅保留余额支付
                    // Iterator.remove is used so entries can be dropped while walking the list;
                    // only entries whose index id is 6 survive.
                    for (Iterator<PayMethodInfo> iterator = mPayMethodInfoList.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().getIndexId()!=6L){//余额支付
                            iterator.remove();
                        }
                    }
                }else {
                    moveDisabledMethodsToEnding();
                }
                PayMethodListDTO.ExtraChannel extraChannel=mPayMethodHelper.getExtraChannel();
                // Must be set before the selection below, because setSelectedByIndex converts
                // positions using this flag.
                hasExtraChannel= extraChannel!=null&&extraChannel.isShow();//检查是否有额外的拓展通道
                int selectedIndex=-1;
                // Picks the first method enabled by auth; since disabled methods were moved to the
                // end, an enabled one that is usable comes first when one exists.
                for (int i=0;i<mPayMethodInfoList.size();i++){
                    if (mPayMethodInfoList.get(i).isChannelEnabledByAuth()){
                        selectedIndex=i;
                        break;
                    }
                }
                if (selectedIndex>=0){
                    // Converts the list index to an adapter position, e.g. list index 0 becomes
                    // position 1 when the extra row is shown.
                    setSelectedByIndex(hasExtraChannel ? (selectedIndex+ 1) : selectedIndex);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e) {
                // Only reports the failure when there is nothing to show; with methods already
                // loaded from the helper the error is silent.
                if (mPayMethodInfoList.size() == 0) {
                    NetworkToastUtil.showMessage(e, "获取支付方式失败");
                }
            }
        }, inAppOfflineNotifyListener);
        if ("payment".equals(businessType))
            MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
                @Override
                public void onSuccess(MyWalletInfo data) {
                    // Captures the selected object before reordering so it can be found again at
                    // its new position.
                    PayMethodInfo selectedMethod = getSelectedPayMethod();
                    moveDisabledMethodsToEnding();
                    if (selectedMethod != null) {
                        int newIndex = mPayMethodInfoList.indexOf(selectedMethod);
                        // indexOf returns -1 when the method is gone; that value is kept as is,
                        // clearing the selection, while a found index gets the extra-row offset.
                        mSelectedIndex = newIndex >= 0 && hasExtraChannel ? newIndex + 1 : newIndex;
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
    }

    /**
     * Hides the tip first and shows it again only when the audit result maps to an auth label;
     * unknown auth types leave it hidden.
     */
    public void prepareGotoAuthTips(final TextView textView) {
        final int blueColor=textView.getResources().getColor(R.color.blue);
        textView.setVisibility(View.GONE);
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                if (response.body() == null || response.body().getData() == null) {
                    ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
                    return;
                }
                AuditInfo info = response.body().getData();
                // Caching here lets gotoAuth reuse the result without a second request.
                mAuditInfo=info;
                SpannableString auditText;
                switch (info.getAuthType()) {
                    case AuditInfo.AUTH_TYPE_SHOP_NEW_AUTH://个人实名未认证
                    case AuditInfo.AUTH_TYPE_NO_PERMISSION:
                        auditText = new SpannableString("实名认证");
                        break;
                    case AuditInfo.AUTH_TYPE_COMPANY_AUTH://企业实名未认证
                        auditText = new SpannableString("企业认证");
                        break;
                    case AuditInfo.AUTH_TYPE_PERSON://个人银行卡未绑定
                        auditText = new SpannableString("实名认证");
                        break;
                    default:
                        auditText = null;
                        break;
                }
                if (auditText!=null){
                    auditText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            gotoAuth(widget.getContext());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(blueColor);
                        }
                    },0,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the TextView would not dispatch clicks to the
                    // ClickableSpan.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(TextUtils.concat("开通更多支付方式需要",auditText));
                }
            }
            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
            }
        });
    }

    /**
     * Uses the cached audit info when present; otherwise fetches it behind a loading dialog, which
     * is dismissed on both success and failure before continuing.
     */
    private void gotoAuth(final Context context){
        if (mAuditInfo==null){
            final LoadingDialog loadingDialog=new LoadingDialog(context);
            loadingDialog.show();
            ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
                @Override
                public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                    loadingDialog.dismiss();
                    if (response.body() == null || response.body().getData() == null) {
                        ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
                        return;
                    }
                    AuditInfo info = response.body().getData();
                    mAuditInfo=info;
                    // Calls the two-argument overload, which performs the action for the fetched
                    // auth type.
                    gotoAuth(context,info);
                }

                @Override
                public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                    loadingDialog.dismiss();
                    ToastUtil.show("很抱歉，系统在开小差，请稍后再试～");
                }
            });
        }else {
            gotoAuth(context,mAuditInfo);
        }
    }

    /**
     * Dispatches on auth type: a toast when there is no permission, the bank-card binding screen,
     * a confirm dialog leading to company auth, or a routed page for shop auth. Other types do
     * nothing.
     */
    private void gotoAuth(Context context, AuditInfo auditInfo) {
        // The URL is resolved once before the switch and captured by the dialog button, which
        // needs a final value.
        final String protocol = auditInfo.getAuthUrl(auditInfo.getAuthType());
        switch (auditInfo.getAuthType()) {
            // 没有操作权限
            case AuditInfo.AUTH_TYPE_NO_PERMISSION:
                ToastUtil.show("您暂无操作权限");
                break;
            //个人银行卡未绑定
            case AuditInfo.AUTH_TYPE_PERSON:
                Intent intent=new Intent(context,BindBankcardAuthActivity.class);
                context.startActivity(intent);
                break;
            // 企业实名未认证
            case AuditInfo.AUTH_TYPE_COMPANY_AUTH:
                final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setConfirmTitle("企业认证");
                confirmDialog.setMessage("请先完成企业认证");
                confirmDialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });

                confirmDialog.setRightButton("去企业认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        Router.start(v.getContext(), protocol);
                    }
                });
                confirmDialog.setRightButtonTextColor(R.color.fenvetix_orange);
                confirmDialog.show();
                break;
            //个人实名未认证
            case AuditInfo.AUTH_TYPE_SHOP_NEW_AUTH:
                Router.start(context, protocol);
                break;
        }
    }

    /**
     * Moves every method with a disable tip to the end while keeping the relative order of both
     * groups, e.g. [A, B(disabled), C] becomes [A, C, B].
     */
    private void moveDisabledMethodsToEnding() {
        List<PayMethodInfo> disabledPayMethodInfoList = new ArrayList<>();
        for (int i = 0; i < mPayMethodInfoList.size(); i++) {
            if (PayMethodUtil.getDisableTip(mPayMethodInfoList.get(i), mPayAmount) != null) {
                // remove(i--) steps the index back so the element that slid into slot i is checked
                // on the next pass.
                disabledPayMethodInfoList.add(mPayMethodInfoList.remove(i--));
            }
        }
        // The list is reordered in place, so any selection stored as a position must be recomputed
        // by the caller.
        mPayMethodInfoList.addAll(disabledPayMethodInfoList);
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0&&hasExtraChannel){
            return 2;
        }else if (getItemCount() != (position+1) || mIsShowAll || mPayMethodInfoList.size() <= PAY_METHOD_DEFAULT_DISPLAY_COUNT) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own layout and holder; any type other than 0 and 2 gets the
        // "show all" holder.
        if (viewType == 2){
            return new OfflineRechargeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.walletsdk_item_pay_method_offline_recharge, parent, false));
        }else if (viewType == 0) {
            return new PayMethodHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.walletsdk_item_pay_method, parent, false));
        } else {
            return new ShowAllHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.walletsdk_item_pay_method_more, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ShowAllHolder rows need no binding because their content and click handler are fixed at
        // creation.
        if (holder instanceof PayMethodHolder) {
            ((PayMethodHolder) holder).update(getPayMethod(position), position);
        }else if (holder instanceof OfflineRechargeHolder){
            OfflineRechargeHolder offlineHolder=(OfflineRechargeHolder)holder;
            final PayMethodListDTO.ExtraChannel extraChannel=mPayMethodHelper.getExtraChannel();
            // The extra channel is fetched from the helper at bind time rather than stored, so the
            // row reflects the helper's current data.
            ImageUtil.load(offlineHolder.icon,extraChannel.usableLogoUrl);
            offlineHolder.title.setText(extraChannel.title);
            offlineHolder.intro.setText(extraChannel.intro);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.start(v.getContext(),extraChannel.linkUrl);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int basicCount;
        if (mPayMethodInfoList.size() <= PAY_METHOD_DEFAULT_DISPLAY_COUNT) {
            basicCount=mPayMethodInfoList.size();
        } else if (mIsShowAll) {
            basicCount=mPayMethodInfoList.size();
        } else {
            basicCount=PAY_METHOD_DEFAULT_DISPLAY_COUNT + 1;
        }
        return hasExtraChannel? basicCount+1 : basicCount;
    }

    /**
     * Converts an adapter position to a list index; position 0 with the extra channel maps to -1,
     * which callers treat as no method.
     */
    private int getPayMethodItemIndex(int rawItemIndex){
        return hasExtraChannel? rawItemIndex-1 : rawItemIndex;
    }

    /**
     * Takes an adapter position. Only positions that map inside the list are handled; others are
     * ignored without any refresh.
     */
    private void setSelectedByIndex(int index){
        int payMethodItemIndex=getPayMethodItemIndex(index);
        if (payMethodItemIndex>=0&&payMethodItemIndex<mPayMethodInfoList.size()){
            int oldSelectedIndex = mSelectedIndex;
            PayMethodInfo oldMethod = getPayMethod(oldSelectedIndex);
            // While the current method is disabled the selection is locked; its row is refreshed
            // so its state is redrawn.
            if (oldMethod != null&&PayMethodUtil.getDisableTip(oldMethod, mPayAmount) != null){
                //当前使用的是被禁用的支付方式，不允许切换
                notifyItemChanged(oldSelectedIndex);
                return;
            }
            if (oldSelectedIndex >= 0)
                notifyItemChanged(oldSelectedIndex);
            PayMethodInfo newMethod= getPayMethod(index);
            if (newMethod==null){
                //非法操作不处理
                return;
            }else if (PayMethodUtil.getDisableTip(newMethod, mPayAmount) != null){
                //选中禁用支付方式时，不处理
                notifyItemChanged(index);
                return;
            }
            mSelectedIndex = index;
            notifyItemChanged(mSelectedIndex);
            if (mOnChangedListener != null) {
                // The listener receives the old method, possibly null, and the newly selected one.
                mOnChangedListener.onChanged(oldMethod, newMethod);
            }
        }
    }

    @Nullable
    private PayMethodInfo getPayMethod(int index) {
        int payMethodItemIndex=getPayMethodItemIndex(index);
        return payMethodItemIndex >= 0 && payMethodItemIndex < mPayMethodInfoList.size() ? mPayMethodInfoList.get(payMethodItemIndex) : null;
    }

    @Nullable
    public PayMethodInfo getSelectedPayMethod() {
        return getPayMethod(mSelectedIndex);
    }

    public String getSelectedPayMethodChannelName() {
        PayMethodInfo info = getSelectedPayMethod();
        // An empty string rather than null when nothing is selected.
        return info == null ? "" : info.getChannelName();
    }

    public void setPayAmount(long payAmount) {
        // Only rebinds rows so disable tips and icons update; the list is not reordered and the
        // selection is left unchanged.
        this.mPayAmount = payAmount;
        notifyDataSetChanged();
    }

    public void saveCurrentSelection() {
        // Passes null to the helper when nothing is selected.
        mPayMethodHelper.saveLastSelectPayMethod(getSelectedPayMethod());
    }

    /**
     * Row for one payment method; the root view's click handler is replaced on each bind because
     * holders are recycled between methods.
     */
    private final class PayMethodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewGroup root;
        TextView tv_name;
        TextView tv_summary;
        ImageView iv_select;
        ImageView iv_icon;
        View divide_line;
        /**
         * Adapter position of the bound row, used by onClick to set mSelectedIndex.
         */
        private int mPosition;

        PayMethodHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView;
            root.setOnClickListener(this);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_summary = (TextView) itemView.findViewById(R.id.tv_summary);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            divide_line = itemView.findViewById(R.id.divide_line);
        }

        /**
         * dataIndex is the adapter position, not the list index, so it compares directly with
         * mSelectedIndex.
         */
        void update(final PayMethodInfo info, int dataIndex) {
            mPosition = dataIndex;
            tv_name.setText(info.getTitle());

            // For index id 6 the summary shows the wallet balance from MyWalletInfoModel instead
            // of the method's intro.
            if (info.getIndexId() == 6L) {
                MyWalletInfo myWalletInfo = MyWalletInfoModel.getInstance().getMyWalletInfo();
                tv_summary.setText(StringUtils.format("可使用余额：%s元", MoneyUtil.toString(myWalletInfo.getBalance())));
            } else {
                tv_summary.setText(info.getIntro());
            }

            iv_select.setSelected(mSelectedIndex == dataIndex);

            final boolean isChannelEnabled = info.isChannelEnabledByAuth();
            boolean isSupported = PayMethodUtil.isSupported(info);
            String disableTip = PayMethodUtil.getDisableTip(info, mPayAmount);
            // Unsupported or amount-disabled methods are drawn with the disabled logo and have
            // their views disabled; the summary is replaced by the disable tip.
            if (!isSupported||disableTip != null) {
                ImageUtil.load(iv_icon, info.getDisableLogoUrl());
                iv_select.setEnabled(false);
                root.setEnabled(false);
                // Activated still reflects auth, so a disabled row can look different depending on
                // whether auth has enabled its channel.
                root.setActivated(info.isChannelEnabledByAuth());
                tv_summary.setText(disableTip);
                root.setOnClickListener(this);
            }else {
                iv_select.setEnabled(true);
                root.setEnabled(true);
                root.setActivated(isChannelEnabled);
                // Enabled rows whose channel is not enabled by auth show the disabled logo but
                // remain clickable.
                ImageUtil.load(iv_icon, (isChannelEnabled ? info.getUsableLogoUrl() : info.getDisableLogoUrl()));
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Auth-enabled methods are selected; otherwise the tap starts the auth
                        // flow rather than selecting.
                        if (isChannelEnabled) {
                            PayMethodHolder.this.onClick(v);
                        } else {
                            gotoAuth(v.getContext());
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected row again does nothing, so the listener fires only on a real
            // change.
            if (mSelectedIndex != mPosition) {
                int oldIndex = mSelectedIndex;
                mSelectedIndex = mPosition;
                // Only the old row is rebound; this row's check mark is set directly below instead
                // of through a rebind.
                notifyItemChanged(oldIndex);
                iv_select.setSelected(true);
                if (mOnChangedListener != null)
                    mOnChangedListener.onChanged(getPayMethod(oldIndex), getSelectedPayMethod());
            }
        }
    }

    /**
     * Holder for the extra channel row; it looks up the same view ids as the pay-method layout,
     * inside its own layout.
     */
    private static class OfflineRechargeHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView intro;

        OfflineRechargeHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_name);
            intro = (TextView) view.findViewById(R.id.tv_summary);
        }
    }

    /**
     * Footer row shown while the list is collapsed; tapping it expands the list, and mIsShowAll is
     * set to true only here, so the list stays expanded afterwards.
     */
    private final class ShowAllHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewGroup show_more_area;
        TextView show_more_tip_tv;

        ShowAllHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            show_more_area = (ViewGroup) itemView.findViewById(R.id.show_more_area);
            show_more_tip_tv = (TextView) itemView.findViewById(R.id.show_more_tip_tv);
        }

        @Override
        public void onClick(View v) {
            mIsShowAll = true;
            // Rebinds every row, so the former "show all" row takes its pay-method view type
            // once mIsShowAll is true and the remaining methods are added.
            notifyDataSetChanged();
        }
    }
}
