package com.lanvitor.android.sdk.wallet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanvitor.android.sdk.wallet.activity.WebViewActivity;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.BankDataRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;

import java.util.List;

/**
 * Picks the branch of a card's bank where the card was opened: province, then city, then branch,
 * each from the bank data server.
 */
public final class BankHelper {

    /**
     * Called in the order province, city, branch. Each id is the picked option's value and each
     * name is its label.
     */
    public interface OnSelectListener {
        void onProvinceSelected(String id, String name);

        void onCitySelected(String id, String name);

        void onBankBranchSelected(String id, String name);
    }

    private BankHelper() {
    }

    /**
     * @param bankId the bank's id at the bank data server
     */
    public static void showProvinceSelector(View anchor, final OnSelectListener listener, final String bankId) {
        final Context context = anchor.getContext();
        final BankDataRestClient client = BankDataRestClient.getInstance(context);
        // Each level is requested only after the level above was picked. Dismissing a list without
        // a choice ends the chain, and nothing below it is asked for.
        client.getProvinceByBank(context, bankId, new Picker(context, "选择省份") {
            @Override
            void onPicked(Option province) {
                // The province is reported before its cities load, so the listener has it even if
                // the city request then fails.
                listener.onProvinceSelected(province.getValue(), province.getLabel());
                client.getCityByBankProvince(context, bankId, province.getValue(), new Picker(context, "选择城市") {
                    @Override
                    void onPicked(Option city) {
                        listener.onCitySelected(city.getValue(), city.getLabel());
                        client.getBranchByBankCity(context, bankId, city.getValue(), new Picker(context, "选择支行") {
                            @Override
                            void onPicked(Option branch) {
                                listener.onBankBranchSelected(branch.getValue(), branch.getLabel());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Tells that the branch can't be looked up for this card; with help, offers the page on how
     * to find it.
     */
    public static void showTipDialog(final Context context, boolean withHelp) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("暂时无法查询该银行的开户支行，请联系发卡银行确认");
        dialog.setLeftButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Without help the dialog has only the left button.
        if (withHelp) {
            dialog.setRightButton("查看帮助", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    WebViewActivity.start(context, Constant.URL_BANK_BRANCH_TIP);
                }
            });
        }
        dialog.show();
    }

    /**
     * Shows the loaded options as a list and reports the one tapped.
     */
    private abstract static class Picker implements AbstractRestClient.ResponseCallBack<ListResult<Option>> {
        private final Context mContext;
        private final String mTitle;

        Picker(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        abstract void onPicked(Option option);

        @Override
        public void onSuccess(Response<ListResult<Option>> response) {
            // Labels are built at the same indexes as the options, so the tapped row "which" maps
            // straight back to its Option. An empty list still shows a dialog that has only the
            // title.
            final List<Option> options = response.getModel().getList();
            String[] labels = new String[options.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = options.get(i).getLabel();
            }
            new AlertDialog.Builder(mContext).setTitle(mTitle).setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPicked(options.get(which));
                }
            }).show();
        }

        @Override
        public void onFailure(Response<ListResult<Option>> response, Throwable e) {
            // A failed load only shows a toast. The chain stops at this level and the listener
            // hears nothing further.
            NetworkToastUtil.showResponseMessage(response, e, "加载失败");
        }
    }
}
