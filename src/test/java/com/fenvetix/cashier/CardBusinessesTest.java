package com.fenvetix.cashier;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.phone.BillSignatureActivity;
import com.fenvetix.cashier.ui.phone.ConfirmResultActivity;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentActivity;
import com.fenvetix.cashier.ui.phone.merchantrecharege.FenvetixMerchantRechargePaymentActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.RechargePaymentActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.RechargeSelectAmountActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.TradeRecordQueryResultActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceCardListActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceHistoryCardDataActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOpenActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOrderConfirmActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittancePaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each business from its first screen to the server's answer: balance, phone recharge,
 * remittance with the saved payees, credit-card repayment, merchant recharge, the trade records.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBusinessesTest {
    private CashierWorld world;
    private CashierServer.Merchant merchant;
    private CashierServer.Card card;

    @Before
    public void setUp() {
        // Each test gets a new world, so balances and server call logs never carry over between
        // tests.
        world = new CashierWorld();
        merchant = world.merchantWithReader("u1");
        // 100000 fen is the 1000.00 that the balance test looks for.
        card = world.server.addCard(CashierWorld.PAN, CashierWorld.PIN, 100000);
        world.readerNearby(true);
    }

    /**
     * This issues a payment for merchant u1 and returns the first screen that the host started for
     * the business.
     */
    private Activity first(String business, String amount) {
        world.startPayment(world.server.issue("u1", "13900139000", business, amount));
        return CashierWorld.open(CashierWorld.nextScreen(world.host));
    }

    @Test
    public void balanceOfTheSwipedCardIsShownAndAWrongPinIsRefused() {
        final Activity query = first("BALANCE_QUERY", "");
        // This PIN differs from CashierWorld.PIN, so the server refuses it.
        world.payAtReader(query, "654321");
        CashierWorld.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.text(query, "failed_reason").equals("密码错误");
            }
        });
        // re_swip lets the same screen take a new swipe and the correct PIN.
        CashierWorld.click(query, "re_swip");
        CashierWorld.swipeAndEnterPin(query, CashierWorld.PIN);
        CashierWorld.waitFor("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.view(query, "confirm_info").toString() != null
                        && texts(query).contains("1000.00");
            }
        });
    }

    /**
     * Every TextView is joined with '|', hidden ones included, so a contains check can match text
     * that is not on screen.
     */
    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View view, StringBuilder sb) {
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void phoneIsRechargedFromTheCardAndRemembered() {
        Activity input = first("PHONE_RECHARGE", "");
        CashierWorld.type(input, "edit_phone", "13700137000");
        CashierWorld.click(input, "btn_next");
        // A typed phone number is accepted only after it is entered a second time.
        assertEquals("您手动输入了手机号码，请再次输入以确认", ShadowToast.getTextOfLatestToast());
        CashierWorld.type(input, "edit_phoneagain", "13700137000");
        CashierWorld.click(input, "btn_next");
        final Activity amounts = CashierWorld.open(CashierWorld.nextScreen(input, RechargeSelectAmountActivity.class));
        CashierWorld.waitFor("the amounts", new Callable<Boolean>() {
            public Boolean call() {
                // The list is checked only after the server has answered the amounts call.
                return world.server.calls.contains("GET getRechargeAmount.json") && texts(amounts).contains("30");
            }
        });
        CashierWorld.click(amounts, "id_common_guide_button");
        Activity payment = CashierWorld.open(CashierWorld.nextScreen(amounts, RechargePaymentActivity.class));
        world.payAtReader(payment, CashierWorld.PIN);
        CashierWorld.nextScreen(payment, BillSignatureActivity.class);
        // the second amount (50) starts chosen
        assertEquals(95000, card.balanceFen);
        // The recharge is recorded under 13800138000, not under the number the payment was issued
        // for.
        assertEquals("[13700137000]", world.server.rechargedMobiles.get("13800138000").toString());
    }

    @Test
    public void remittanceGoesToThePayeeAndThePayeeIsSaved() {
        // The payee starts at 0, so its balance afterwards is exactly what it received.
        CashierServer.Card payee = world.server.addCard("6228480011223344556", "000000", 0);
        final Activity input = first("REMITTANCE", "");
        // The fee rules must arrive before input, or the fee the payer is charged would differ.
        CashierWorld.waitFor("the fee rules", new Callable<Boolean>() {
            public Boolean call() {
                return world.server.calls.contains("GET getFee/0.json");
            }
        });
        CashierWorld.click(input, "id_combination_text_edit_image_edit");
        // The bank chooser is started for a result, which the test delivers by hand with
        // receiveResult.
        Intent banks = shadowOf(input).getNextStartedActivityForResult().intent;
        OpenBankInfo bank = new OpenBankInfo();
        bank.bankName = "农业银行";
        bank.bankNo = "103";
        bank.commonFlag = "1";
        bank.bankAliasB = "103";
        shadowOf(input).receiveResult(banks, Activity.RESULT_OK, new Intent().putExtra("openBankInfo", bank));
        setField(input, "account_pay_code", payee.pan);
        // The account must be typed twice and both entries must match.
        setField(input, "account_pay_repeat_code", payee.pan);
        setField(input, "account_pay_name", "李四");
        setField(input, "account_pay_amount", "500");
        CashierWorld.click(input, "id_common_guide_button");
        Activity confirm = CashierWorld.open(CashierWorld.nextScreen(input, RemittanceOrderConfirmActivity.class));
        CashierWorld.click(confirm, "btn_confirm");
        Activity payment = CashierWorld.open(CashierWorld.nextScreen(confirm, RemittancePaymentActivity.class));
        world.payAtReader(payment, CashierWorld.PIN);
        CashierWorld.nextScreen(payment, ConfirmResultActivity.class);
        // the ordinary mode: 0.1% of 500.00, at least 2.00
        assertEquals(100000 - 50000 - 200, card.balanceFen);
        // The payee gets the full 50000 fen. The fee, 50 fen by rate and raised to the 200
        // minimum, comes only from the payer.
        assertEquals(50000, payee.balanceFen);

        final Activity saved = CashierWorld.open(new Intent(world.host, RemittanceHistoryCardDataActivity.class));
        CashierWorld.waitFor("the saved payee", new Callable<Boolean>() {
            public Boolean call() {
                return texts(saved).contains("李四");
            }
        });
    }

    @Test
    public void cardsOpenedForLargeRemittancesAreListedAndOneIsDeletedInEditMode() {
        // This starts the remittance business only so that its session exists. The screens below
        // are opened directly from the host.
        world.startPayment(world.server.issue("u1", "13900139000", "REMITTANCE", ""));
        CashierWorld.nextScreen(world.host);
        final String[] pans = {CashierWorld.PAN, "6228480011223344556"};
        for (int i = 0; i < pans.length; i++) {
            Activity open = CashierWorld.open(new Intent(world.host, RemittanceOpenActivity.class));
            CashierWorld.type(open, "open_card_no", pans[i]);
            CashierWorld.click(open, "btn_apply");
            // Each application must finish, with the count reaching i + 1, before the next card is
            // opened.
            final int opened = i + 1;
            CashierWorld.waitFor("the card opened", new Callable<Boolean>() {
                public Boolean call() {
                    return merchant.bigAmountCards.size() == opened;
                }
            });
        }
        final Activity list = CashierWorld.open(new Intent(world.host, RemittanceCardListActivity.class));
        final ListView rows = (ListView) CashierWorld.view(list, "id_card_list");
        CashierWorld.waitFor("the two cards", new Callable<Boolean>() {
            public Boolean call() {
                // The rows are counted only once the list is shown and both children are laid out.
                return rows.isShown() && rows.getChildCount() == 2;
            }
        });
        // The joined texts are also passed as the failure message, so a mismatch shows what the
        // list held.
        assertTrue(texts(list), texts(list).contains("工商银行    示例小店|622202*********0123|已开通"));
        // The title bar action turns on edit mode. Only in edit mode do the rows' right_text
        // controls delete.
        CashierWorld.click(list, "fenvetix_cashier_id_titlebar_action");
        // Row 0 is the first card opened, so after deleting it only pans[1] may remain on the
        // server.
        rows.getChildAt(0).findViewById(com.fenvetix.cashier.util.ResourceHelper.getId(list, "right_text")).performClick();
        assertEquals("删除后将取消此储蓄卡的大额转账功能，确定删除？", CashierWorld.dialogMessage());
        CashierWorld.pressDialog("dialog_positive");
        // Deletion goes through the server, so the test waits for the adapter to shrink.
        CashierWorld.waitFor("the card deleted", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Collections.singletonList(pans[1]), merchant.bigAmountCards);
    }

    /**
     * Each row is a combined widget. Its EditText is found inside it by id.
     */
    private static void setField(Activity activity, String row, String text) {
        ((android.widget.EditText) CashierWorld.view(activity, row).findViewById(
                com.fenvetix.cashier.util.ResourceHelper.getId(activity, "id_combination_text_edit_edit"))).setText(text);
    }

    @Test
    public void creditCardIsRepaidAfterTheFeeIsAccepted() {
        // -20000 fen is a debt of 200.00, so repaying 200 brings the card to exactly 0.
        CashierServer.Card credit = world.server.addCard("4392250012345678", "111111", -20000);
        Activity input = first("CREDIT_CARD_PAYMENT", "");
        CashierWorld.type(input, "credit_card_no", credit.pan);
        CashierWorld.type(input, "repay_amount", "200");
        CashierWorld.click(input, "btn_next");
        Activity payment = CashierWorld.open(CashierWorld.nextScreen(input, CreditCardPaymentActivity.class));
        world.payAtReader(payment, CashierWorld.PIN);
        // The fee dialog appears after the PIN, and payment goes on only once it is accepted.
        CashierWorld.waitFor("the fee", new Callable<Boolean>() {
            public Boolean call() {
                String message = CashierWorld.dialogMessage();
                return message != null && message.contains("本次还款手续费：1.00元");
            }
        });
        CashierWorld.pressDialog("dialog_positive");
        CashierWorld.nextScreen(payment, ConfirmResultActivity.class);
        // The debit card pays the 20000 repaid plus the 100 fen fee.
        assertEquals(100000 - 20000 - 100, card.balanceFen);
        assertEquals(0, credit.balanceFen);
    }

    @Test
    public void merchantRechargesItsAccountFromTheCard() {
        // The amount is fixed when the payment is issued, so the business opens on its confirm
        // screen.
        Activity confirm = first("MERCHANT_RECHARGE", "100.00");
        CashierWorld.click(confirm, "next");
        Activity payment = CashierWorld.open(CashierWorld.nextScreen(confirm, FenvetixMerchantRechargePaymentActivity.class));
        world.payAtReader(payment, CashierWorld.PIN);
        Activity result = CashierWorld.open(CashierWorld.nextScreen(payment, ConfirmResultActivity.class));
        assertEquals("充值成功", CashierWorld.text(result, "result_title"));
        // The merchant gets 10000 fen, and the card also pays a 100 fen fee.
        assertEquals(100000 - 10000 - 100, card.balanceFen);
        assertEquals(10000, merchant.balanceFen);
    }

    @Test
    public void tradeRecordsShowTheDaysCollections() {
        // 1250 + 750 = 2000 fen, shown as "20.00" across two records.
        world.server.addCollection(merchant, card, 1250);
        world.server.addCollection(merchant, card, 750);
        Activity selection = first("RECORD_QUERY", "");
        CashierWorld.click(selection, "query_btn");
        Activity records = CashierWorld.open(CashierWorld.nextScreen(selection, TradeRecordQueryResultActivity.class));
        ListView list = (ListView) CashierWorld.view(records, "record_detail_list");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2笔", CashierWorld.text(records, "tv_receivable_n"));
        assertTrue(texts(records), texts(records).contains("20.00"));
    }

    @Test
    public void aTradeRecordsTabShowsOnlyItsType() {
        world.server.addCollection(merchant, card, 1250);
        Activity selection = first("RECORD_QUERY", "");
        CashierWorld.click(selection, "query_btn");
        Activity records = CashierWorld.open(CashierWorld.nextScreen(selection, TradeRecordQueryResultActivity.class));
        final ListView list = (ListView) CashierWorld.view(records, "record_detail_list");
        assertEquals(1, list.getAdapter().getCount());
        // The phone recharge tab must filter out the one collection, which leaves the list empty.
        CashierWorld.click(records, "layout_mobile_recharge");
        CashierWorld.waitFor("no phone recharges", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }
}
