/*
 * Shows the outcome of a quick-pay trade. A caller passes the result code and its display strings
 * through start as Intent extras. onCreate reads them back and rejects codes outside 1..3, then
 * initView binds the views and setupView fills them. The result code minus one indexes three
 * parallel arrays for icon, text colour and button label. The confirm button closes the screen,
 * first opening the transaction record list when the result is the network-error code.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.utils.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class QuickPayResultActivity extends BaseActivity {
    /**
     * Result codes are 1-based and contiguous because setupView subtracts 1 to index the parallel
     * arrays below. A new code therefore needs an entry in each array and a wider range check in
     * onCreate.
     */
    public static final int TRADE_RESULT_SUCCESS = 1;
    public static final int TRADE_RESULT_FAILURE = 2;
    public static final int TRADE_RESULT_NETWORK_ERROR = 3;

    /**
     * Source-retention marker for int parameters and fields that carry one of the result codes; it
     * has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TradeResult {
    }

    /**
     * Intent extra keys: start writes them and onCreate reads them through the same constants, so
     * both sides stay in step.
     */
    private static final String KEY_TRADE_RESULT = "key_trade_result";
    private static final String KEY_TRADE_RESULT_TEXT = "key_trade_result_text";
    private static final String KEY_REASON = "key_reason";
    private static final String KEY_AMOUNT = "key_amount";
    private static final String KEY_BANK_NAME = "key_bank_name";
    private static final String KEY_TRADE_SEQ_NO = "key_trade_seq_no";
    private static final String KEY_TRADE_TIME = "key_trade_time";
    /**
     * Indexes 0, 1 and 2 belong to success, failure and network error (code minus one).
     * RESULT_TEXT_COLOR and BUTTON_TEXT keep the same order.
     */
    private static final int[] RESULT_ICON_RES_ID = {
            R.drawable.ic_trade_detail_success,
            R.drawable.ic_trade_detail_fail,
            R.drawable.ic_trade_detail_progress
    };
    private static final int[] RESULT_TEXT_COLOR = {
            Color.parseColor("#1DBF6E"),
            Color.parseColor("#FF4040"),
            Color.parseColor("#FF6933")
    };
    /**
     * Built once when the class is initialised, from the SDK host application's resources, so the
     * host info must be available before this class is first loaded.
     */
    private static final String[] BUTTON_TEXT = {
            Sdk.getHostInfo().getApplication().getString(R.string.complete),
            Sdk.getHostInfo().getApplication().getString(R.string.back),
            "查看明细"
    };

    @TradeResult
    private int mTradeResult;
    private String mResultText;
    private String mReason;
    private String mAmount;
    private String mBankName;
    private String mTradeSeqNo;
    private String mTradeTime;

    private ImageView trade_result_iv;
    private TextView trade_result_tv;
    private TextView failure_reason_tv;
    private TextView actual_pay_tv;
    private TextView bank_card_no_tv;
    private TextView trade_seq_no_tv;
    private TextView trade_date_time_tv;
    private TextView confirm_tv;

    /**
     * Packs every argument into extras; a string passed as null is read back as null by
     * getStringExtra.
     */
    public static void start(BaseActivity fa, @TradeResult int tradeResult, String resultText,
                             String reason, String amount, String bankName, String tradeSeqNo,
                             String tradeTime) {
        Intent i = new Intent(fa, QuickPayResultActivity.class)
                .putExtra(KEY_TRADE_RESULT, tradeResult)
                .putExtra(KEY_TRADE_RESULT_TEXT, resultText)
                .putExtra(KEY_REASON, reason)
                .putExtra(KEY_AMOUNT, amount)
                .putExtra(KEY_BANK_NAME, bankName)
                .putExtra(KEY_TRADE_SEQ_NO, tradeSeqNo)
                .putExtra(KEY_TRADE_TIME, tradeTime);
        fa.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_quick_pay_result);

        Intent i = getIntent();
        // Defaults to 0 when the extra is absent, which fails the range check below and closes the
        // screen after a toast.
        mTradeResult = i.getIntExtra(KEY_TRADE_RESULT, 0);
        // Keeps the index in setupView within 0..2. For example, a code of 4 would otherwise read
        // past the three-element arrays.
        if (mTradeResult < TRADE_RESULT_SUCCESS || mTradeResult > TRADE_RESULT_NETWORK_ERROR) {
            ToastUtil.show("未知的支付结果");
            finish();
            // Returning here keeps initView and setupView from running on an activity that is
            // already finishing.
            return;
        }
        mResultText = i.getStringExtra(KEY_TRADE_RESULT_TEXT);
        mReason = i.getStringExtra(KEY_REASON);
        mAmount = i.getStringExtra(KEY_AMOUNT);
        mBankName = i.getStringExtra(KEY_BANK_NAME);
        mTradeSeqNo = i.getStringExtra(KEY_TRADE_SEQ_NO);
        mTradeTime = i.getStringExtra(KEY_TRADE_TIME);

        // initView must run before setupView, because setupView writes into the view fields that
        // initView looks up.
        initView();
        setupView();
    }

    private void initView() {
        findViewById(R.id.iv_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        trade_result_iv = (ImageView) findViewById(R.id.trade_result_iv);
        trade_result_tv = (TextView) findViewById(R.id.trade_result_tv);
        failure_reason_tv = (TextView) findViewById(R.id.failure_reason_tv);
        actual_pay_tv = (TextView) findViewById(R.id.actual_pay_tv);
        bank_card_no_tv = (TextView) findViewById(R.id.bank_card_no_tv);
        trade_seq_no_tv = (TextView) findViewById(R.id.trade_seq_no_tv);
        trade_date_time_tv = (TextView) findViewById(R.id.trade_date_time_tv);
        confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a network error takes an extra step: it opens the transaction record screen
                // with an animation before this screen finishes. Success and failure just finish.
                switch (mTradeResult) {
                    case TRADE_RESULT_NETWORK_ERROR:
                        CommonUtils.startActivityWithAnim(QuickPayResultActivity.this,
                                new Intent(QuickPayResultActivity.this, TransRecordActivity.class));
                        break;
                    default:
                }
                finish();
            }
        });
    }

    private void setupView() {
        // Example: failure code 2 gives index 1, which selects the second icon, the second colour
        // and the back label.
        final int index = mTradeResult - 1;
        trade_result_iv.setImageResource(RESULT_ICON_RES_ID[index]);
        trade_result_tv.setText(mResultText);
        trade_result_tv.setTextColor(RESULT_TEXT_COLOR[index]);
        failure_reason_tv.setText(mReason);
        // The reason row is hidden when the reason is null or empty, so callers on the success
        // path can pass null.
        failure_reason_tv.setVisibility(TextUtils.isEmpty(mReason) ? View.GONE : View.VISIBLE);
        actual_pay_tv.setText(mAmount + "元");
        bank_card_no_tv.setText(mBankName);
        trade_seq_no_tv.setText(mTradeSeqNo);
        trade_date_time_tv.setText(mTradeTime);
        confirm_tv.setText(BUTTON_TEXT[index]);
    }
}
