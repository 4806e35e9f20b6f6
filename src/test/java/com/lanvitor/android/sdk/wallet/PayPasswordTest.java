/*
 * Checks the pay-password flows against WalletServer. These are the check route, which sets or
 * checks the password before opening toUrl, a change made after the old password is verified, and
 * a reset through a bound card's reserved phone and SMS code. Entries go through
 * Wallet.enterPassword, with true where a new password is set and false where one is checked.
 * Every step waits on the screen or the server, since answers are asynchronous. awaitRefusal waits
 * for the wrong-password dialog, which is recognised by its left button; the reset test uses that
 * button to leave the check.
 */
package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.CARD;
import static com.lanvitor.android.sdk.wallet.Wallet.PASSWORD;
import static com.lanvitor.android.sdk.wallet.Wallet.PHONE;
import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.SendVCodeActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * SCCPayPasswordCheck/open has the pay password set, then checked (a wrong one is refused)
 * before it opens toUrl; the password is changed; a forgotten one is reset through a bound card's
 * reserved phone and its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PayPasswordTest {

    /**
     * Target the check opens on success. It is URL-encoded as the toUrl parameter so its colon and
     * slashes survive inside the query.
     */
    private static final String TO_URL = "scc://open/billList";

    private static Dialog awaitRefusal() {
        // The latest dialog must be showing and carry a tv_left view, so some other dialog without
        // that button is not taken for the refusal.
        Wallet.await("refusal", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_left) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With no password yet, the route first sets one and then asks for it. A wrong entry is
     * refused with a count of attempts left, and the right one opens toUrl.
     */
    @Test
    public void checkRouteSetsThenChecksThePasswordBeforeOpeningTheUrl() {
        final WalletServer server = Wallet.init();
        server.authenticate(TOKEN);
        Router.start(Wallet.host(), "scc://open/SCCPayPasswordCheck?toUrl=" + Uri.encode(TO_URL));

        // No password yet: it is set first.
        Wallet.await("set password", () -> Wallet.popup() != null && Wallet.popup().isShowing());
        Wallet.enterPassword(PASSWORD, true);
        Wallet.await("password set", () -> PASSWORD.equals(server.payPassword(TOKEN)));
        // The check popup is told apart from the set popup by its submit view being gone.
        Wallet.await("check password", () -> Wallet.popup().getContentView().findViewById(R.id.tv_submit).getVisibility() == View.GONE);

        // 111111 is not PASSWORD, so the server refuses it and one attempt is used up.
        Wallet.enterPassword("111111", false);
        Dialog refusal = awaitRefusal();
        assertEquals("支付密码错误，您还可以输入4次", Wallet.text(refusal.getWindow().getDecorView(), R.id.tv_message));
        refusal.dismiss();
        Wallet.later();
        Wallet.enterPassword(PASSWORD, false);
        // The right password opens toUrl, here the bill list screen.
        Wallet.awaitOpened(TransRecordActivity.class);
    }

    /**
     * PasswordHelper verifies the old password, then a new popup replaces it for the new one; the
     * result is read on the server.
     */
    @Test
    public void thePasswordIsChangedAfterTheOldOneIsChecked() {
        final WalletServer server = Wallet.initReadyUser(0);
        Activity host = Wallet.host();
        PasswordHelper.showVerifyOldPassWord(host.findViewById(android.R.id.content), new PasswordHelper.VerifyPwdAdapter());
        // The first popup's content view is kept so the next step can be detected by the content
        // changing.
        final View oldPassword = Wallet.popup().getContentView();
        Wallet.enterPassword(PASSWORD, false);
        Wallet.await("new password", () -> Wallet.popup().getContentView() != oldPassword);
        Wallet.enterPassword("654321", true);
        Wallet.await("changed", () -> "654321".equals(server.payPassword(TOKEN)));
    }

    /**
     * A wrong entry's refusal dialog offers the left button that starts the reset. The single
     * bound card is chosen and a different card number is refused. The right number then leads to
     * the SMS code and a new password.
     */
    @Test
    public void aForgottenPasswordIsResetThroughTheReservedPhonesCode() {
        final WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, CARD, false);
        Router.start(Wallet.host(), "scc://open/SCCPayPasswordCheck?toUrl=" + Uri.encode(TO_URL));
        Wallet.await("check password", () -> Wallet.popup() != null && Wallet.popup().isShowing());
        Wallet.enterPassword("999999", false);
        awaitRefusal().findViewById(R.id.tv_left).performClick();

        final ForgetPayPwdListActivity cards = Wallet.opened(ForgetPayPwdListActivity.class);
        final ListView list = cards.findViewById(R.id.xlv_back_card_list);
        Wallet.await("cards", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        int position = list.getHeaderViewsCount();
        // performItemClick needs both the row view and its position, which starts after the
        // headers.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);

        final ForgetPayPwdDetailActivity detail = Wallet.opened(ForgetPayPwdDetailActivity.class);
        ((EditText) detail.findViewById(R.id.et_phone)).setText(PHONE);
        // Another card's number is refused.
        ((EditText) detail.findViewById(R.id.et_card_no)).setText("6217001234567898760");
        // Submit answers only once the audit answer is in, not when it is asked for.
        Wallet.await("audit", () -> ReflectionHelpers.getField(detail, "mAuditInfo") != null);
        detail.findViewById(R.id.tv_submit).performClick();
        // The entered number is not the bound card's, so it is refused and the same screen stays
        // for another try.
        Wallet.await("refused", () -> "卡号与所选银行卡不符".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) detail.findViewById(R.id.et_card_no)).setText(CARD);
        Wallet.later();
        detail.findViewById(R.id.tv_submit).performClick();

        SendVCodeActivity code = Wallet.awaitOpened(SendVCodeActivity.class);
        ((EditText) code.findViewById(R.id.et_validate)).setText(server.smsCode(PHONE));
        code.findViewById(R.id.tv_submit).performClick();
        // The popup's info text tells the new-password step apart from a check.
        Wallet.await("new password", () -> Wallet.text(Wallet.popup().getContentView(), R.id.tv_info).equals("请输入新的支付密码"));
        Wallet.enterPassword("246810", true);
        Wallet.await("reset", () -> "246810".equals(server.payPassword(TOKEN)));
        // A finished reset closes the card list and the detail along with the code screen.
        Wallet.await("flow closed", () -> cards.isFinishing() && detail.isFinishing());
        assertTrue(code.isFinishing());
    }
}
