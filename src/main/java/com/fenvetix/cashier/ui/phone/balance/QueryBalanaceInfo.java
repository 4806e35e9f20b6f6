/*
 * Models a bank-card balance inquiry for the shared payment flow. It holds the card number and the
 * balance, and builds label/value rows for the confirm screen before the query and for the result
 * screen after it. unpackTransResult fills the balance from the response's "amount" field, and
 * getBillInfo then shows either the formatted balance or a "query failed" hint when the balance is
 * still null. Fixed overrides supply the titles, an empty swipe amount and no signature step.
 */
package com.fenvetix.cashier.ui.phone.balance;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The balance is kept as the string returned by CommonUtils2.convertAmount, and null means no
 * successful result has been unpacked.
 */
public class QueryBalanaceInfo extends PaymentForCallTransInfo {
	private String cardAccount;
	private String balance;

	public String getCardAccount() {
		return cardAccount;
	}

	public void setCardAccount(String cardAccount) {
		this.cardAccount = cardAccount;
	}

	@Override
	public List<KeyValueOption> getResultInfo() {
		return getBillInfo();
	}

	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> billInfos = new ArrayList<KeyValueOption>();

		// A null or empty account gives a null value, so CardNoMask.mask is not called before a
		// card is read. The hint "card number is shown after swipe or insert" is attached in both
		// cases.
		KeyValueOption cardOmitItem = new KeyValueOption(
				"银行卡卡号:",
				(getCardAccount() == null || "".equals(getCardAccount())) ? null
						: CardNoMask.mask(getCardAccount()));
		cardOmitItem.setExtra("刷卡或插卡后自动显示卡号");
		billInfos.add(cardOmitItem);

		// Before the query runs, the balance row has no value and only the "waiting for query"
		// hint.
		KeyValueOption itemBalance = new KeyValueOption("银行卡余额:", null);
		itemBalance.setExtra("等待查询交易");
		billInfos.add(itemBalance);

		return billInfos;
	}

	@Override
	public List<KeyValueOption> getBillInfo() {
		List<KeyValueOption> billInfos = new ArrayList<KeyValueOption>();

		KeyValueOption cardOmitItem = new KeyValueOption("银行卡卡号:",
				CardNoMask.mask(getCardAccount()), false);
		billInfos.add(cardOmitItem);

		// The balance stays null until unpackTransResult runs, and the activity's startSwiper
		// resets it to null. In that state the row carries the "query failed" hint instead of an
		// amount.
		if (balance == null) {
			KeyValueOption itemBalance = new KeyValueOption("银行卡余额:", null);
			itemBalance.setExtra("查询失败");
			billInfos.add(itemBalance);
		} else {
			KeyValueOption itemBalance = new KeyValueOption("银行卡余额:",
					CommonUtils2.formatAmount(balance), true);
			billInfos.add(itemBalance);
		}

		return billInfos;
	}

	@Override
	public void unpackTransResult(JSONObject payload) {
		super.unpackTransResult(payload);
		// optString falls back to "" when "amount" is missing, so convertAmount always receives a
		// non-null string.
		balance = CommonUtils2.convertAmount(payload.optString("amount", ""));
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	@Override
	public String getRepayName() {
		return "查询";
	}

	@Override
	public String getSwipeAmount() {
		// A balance inquiry carries no swipe amount.
		return "";
	}

	@Override
	public String getTransTitle() {
		return "余额查询";
	}

	@Override
	public String getTransTypeName() {
		return "余额查询";
	}

	@Override
	public boolean isSignatureNeeded() {
		return false;
	}
}
