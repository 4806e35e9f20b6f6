/*
 * Immutable, serializable bank card record built from one card list entry. Optional display fields
 * are trimmed, while card id, number, tail number and channel go through PreconditionUtil checks
 * before being stored.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.utils.PreconditionUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.Serializable;

public final class BankCardInfo implements Serializable {

    private final String mBankCode;
    private final String mBankName;
    private final String mIconUrl;
    private final String mBankCardId;
    private final String mBankCardNo;
    private final String mBankCardTailNo;
    /**
     * Passed through as sent, with no range check.
     */
    private final int mCardType;
    private final String mChannel;
    private final boolean mIsValid;

    public BankCardInfo(BankCardListWithChannelDTO.BankCardDTO dto) {
        mBankCode = StringUtils.trim(dto.bankCode);
        mBankName = StringUtils.trim(dto.bank_name);
        mIconUrl = StringUtils.trim(dto.iconUrl);
        mBankCardId = PreconditionUtil.assertNotEmptyAfterTrim(dto.bankcardId);
        mBankCardNo = PreconditionUtil.assertNotEmptyAfterTrim(dto.bank_num);
        mBankCardTailNo = PreconditionUtil.assertNotEmptyAfterTrim(dto.tail_num);
        // The tail number must be a suffix of the full card number, for example a number ending in
        // 1234 with tail 1234, compared on the values PreconditionUtil returned.
        PreconditionUtil.assertTrue(mBankCardNo.endsWith(mBankCardTailNo));
        mCardType = dto.cardType;
        mChannel = PreconditionUtil.assertNotEmptyAfterTrim(dto.channel);
        // A missing is_valid flag counts as invalid instead of failing on unboxing.
        mIsValid = dto.is_valid == null ? false : dto.is_valid;
    }

    public String getBankCode() {
        return mBankCode;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getBankCardId() {
        return mBankCardId;
    }

    public String getBankCardNo() {
        return mBankCardNo;
    }

    public String getBankCardTailNo() {
        return mBankCardTailNo;
    }

    public int getCardType() {
        return mCardType;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isValid() {
        return mIsValid;
    }
}
