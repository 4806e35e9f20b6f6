/*
 * Immutable, serializable wallet summary built from the wallet info response, plus a DEFAULT
 * instance with zero amounts, false flags and empty strings. The DTO constructor clamps the card
 * count at zero and passes amounts through MoneyUtil.toCent. It trims the notification text, and
 * checks and keeps the POS bank fields only when POS is active.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.PreconditionUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.Serializable;

public final class MyWalletInfo implements Serializable {

    /**
     * Shared placeholder that MyWalletInfoModel uses when nothing is saved.
     */
    public static final MyWalletInfo DEFAULT = new MyWalletInfo();

    private final int mBankCardCount;
    /**
     * Holds the value returned by MoneyUtil.toCent, not the raw response figure.
     */
    private final long mBalance;
    private final long mFrozenAmount;
    private final boolean mHasPassword;
    private final boolean mIsPosActive;
    private final String mPosBankCode;
    private final String mPosBankName;
    private final String mNotifyMessage;
    private final String mNotifyUrl;
    public final boolean openWithdraw;
    public final boolean openRecharge;

    /**
     * Display text rather than an amount: the response value with 元 appended.
     */
    public final String earnestMoneyBalance;
    public final boolean showEarnestMoney;

    private MyWalletInfo() {
        mBankCardCount = 0;
        mBalance = 0;
        mFrozenAmount = 0;
        mHasPassword = false;
        mIsPosActive = false;
        openRecharge = false;
        openWithdraw = false;
        mPosBankCode = "";
        mPosBankName = "";
        mNotifyMessage = "";
        mNotifyUrl = "";
        earnestMoneyBalance = "";
        showEarnestMoney = false;
    }

    public MyWalletInfo(MyWalletInfoDTO dto) {
        // A negative count from the server, such as -3, is stored as 0.
        mBankCardCount = Math.max(0, dto.bank_card_count);
        mBalance = MoneyUtil.toCent(dto.cash_balance);
        mFrozenAmount = MoneyUtil.toCent(dto.real_frozen_amount);
        showEarnestMoney = dto.show_margin;
        earnestMoneyBalance = dto.margin_balance + "元";
        mHasPassword = dto.has_pwd;
        mIsPosActive = dto.pos_active;
        // With POS inactive, the bank code and name in the response are ignored and stored as
        // empty strings.
        if (mIsPosActive) {
            mPosBankCode = PreconditionUtil.assertNotEmptyAfterTrim(dto.pos_bank_code);
            mPosBankName = PreconditionUtil.assertNotEmptyAfterTrim(dto.pos_bank_name);
        } else {
            mPosBankCode = "";
            mPosBankName = "";
        }
        openWithdraw = dto.openWithdraw;
        openRecharge = dto.openRecharge;

        mNotifyMessage = StringUtils.trim(dto.notify_message);
        mNotifyUrl = StringUtils.trim(dto.notify_url);
    }

    public int getBankCardCount() {
        return mBankCardCount;
    }

    public long getBalance() {
        return mBalance;
    }

    public long getFrozenAmount() {
        return mFrozenAmount;
    }

    public boolean isHasPassword() {
        return mHasPassword;
    }

    public boolean isPosActive() {
        return mIsPosActive;
    }

    public String getPosBankCode() {
        return mPosBankCode;
    }

    public String getPosBankName() {
        return mPosBankName;
    }

    public String getNotifyMessage() {
        return mNotifyMessage;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }
}
