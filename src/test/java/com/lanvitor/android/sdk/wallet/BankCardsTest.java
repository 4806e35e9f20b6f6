/*
 * Walks the wallet's bank-card flows screen by screen against a WalletServer set up by Wallet.
 * Each screen is driven with clicks and typed text, and the Wallet helpers wait because answers
 * arrive asynchronously. home opens the wallet home through the router, and myCards waits until
 * the home knows the account type before opening the card list from it. The first test takes a
 * user who lacks the real-name check through that check, a new pay password and a card bind. The
 * second starts from a ready user with one card already bound on the server and unbinds it,
 * checking server state as well as the screen.
 */
package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.CARD;
import static com.lanvitor.android.sdk.wallet.Wallet.ID_NUMBER;
import static com.lanvitor.android.sdk.wallet.Wallet.NAME;
import static com.lanvitor.android.sdk.wallet.Wallet.PASSWORD;
import static com.lanvitor.android.sdk.wallet.Wallet.PHONE;
import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.AddBankCardActivity;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardListActivity;
import com.lanvitor.android.sdk.wallet.activity.ReservedPhoneActivity;
import com.lanvitor.android.sdk.wallet.activity.SendVCodeActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * A user without the real-name check passes it on the wallet home, sets a pay password and
 * binds a card through the reserved phone's code; the bound cards are listed and one is unbound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class BankCardsTest {

    /**
     * The route starts WalletActivity, and Wallet.opened hands back the started screen.
     */
    private static WalletActivity home() {
        Router.start(Wallet.host(), "scc://open/myWallet");
        return Wallet.opened(WalletActivity.class);
    }

    private static MyBankCardListActivity myCards(WalletActivity home) {
        // The card area answers once the account type is known.
        Wallet.await("account type", () -> (int) ReflectionHelpers.getField(home, "isDFCEnterpriseUser") != -1);
        Wallet.later();
        home.findViewById(R.id.my_bank_card_area).performClick();
        return Wallet.awaitOpened(MyBankCardListActivity.class);
    }

    /**
     * The first submit uses a mismatched ID number and is refused. The right number then passes,
     * and the missing pay password is set. After that, the card list's add row leads through the
     * card number, the reserved phone and its SMS code.
     */
    @Test
    public void realNameCheckThenACardIsBoundWithTheReservedPhonesCode() {
        final WalletServer server = Wallet.init();
        WalletActivity home = home();

        // Without the real-name check, the home asks for it.
        final BindBankcardAuthActivity auth = Wallet.awaitOpened(BindBankcardAuthActivity.class);
        ((EditText) auth.findViewById(R.id.et_card_owner)).setText(NAME);
        ((EditText) auth.findViewById(R.id.et_id_card)).setText("110101199001019999");
        // This ID number does not pair with NAME on the server, so the mismatch toast must appear
        // before the right number is tried.
        auth.findViewById(R.id.tv_submit).performClick();
        Wallet.await("refused", () -> "姓名与身份证号码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) auth.findViewById(R.id.et_id_card)).setText(ID_NUMBER);
        auth.findViewById(R.id.tv_submit).performClick();
        // Passed: there is no pay password yet, so one is set.
        Wallet.await("set password", () -> Wallet.popup() != null && Wallet.popup().isShowing());
        // true is passed where a new password is being set; the same helper takes false later
        // where an existing password is asked for.
        Wallet.enterPassword(PASSWORD, true);
        Wallet.await("check passed", auth::isFinishing);
        // The server now holds the new password for the token, which the add-card step below
        // depends on.
        assertEquals(PASSWORD, server.payPassword(TOKEN));

        MyBankCardListActivity cards = myCards(home);
        ListView list = cards.findViewById(android.R.id.list);
        // The add row is the adapter's last item, so it is fetched at getCount() - 1 and tapped by
        // its label.
        Wallet.tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "+ 添加银行卡");
        // Adding a card asks for the pay password.
        Wallet.enterPassword(PASSWORD, false);
        final AddBankCardActivity add = Wallet.awaitOpened(AddBankCardActivity.class);
        Wallet.await("owner", () -> NAME.equals(Wallet.text(add.getWindow().getDecorView(), R.id.et_card_owner_already_auth)));
        ((EditText) add.findViewById(R.id.et_confirm_card_no)).setText(CARD);
        // The field groups the card number in fours as it is typed.
        assertEquals("6222 0212 3456 7890 128", Wallet.text(add.getWindow().getDecorView(), R.id.et_confirm_card_no));
        add.findViewById(R.id.tv_submit).performClick();

        ReservedPhoneActivity phone = Wallet.awaitOpened(ReservedPhoneActivity.class);
        // The card type line is derived from the number: bank, card kind and last four digits,
        // here 0128.
        assertEquals("工商银行 借记卡 (0128)", Wallet.text(phone.getWindow().getDecorView(), R.id.et_card_type));
        ((EditText) phone.findViewById(R.id.et_phone)).setText(PHONE);
        phone.findViewById(R.id.cb_agree).performClick();
        phone.findViewById(R.id.tv_submit).performClick();

        SendVCodeActivity code = Wallet.awaitOpened(SendVCodeActivity.class);
        ((EditText) code.findViewById(R.id.et_validate)).setText(server.smsCode(PHONE));
        code.findViewById(R.id.tv_submit).performClick();
        Wallet.await("bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(CARD), server.cards(TOKEN));
        // Binding closes all three screens of the add flow.
        assertTrue(add.isFinishing() && phone.isFinishing() && code.isFinishing());
    }

    /**
     * One card bound on the server shows as the only row. The test opens its detail and unbinds it
     * after the pay password is entered.
     */
    @Test
    public void boundCardsAreListedAndOneIsUnboundWithThePayPassword() {
        final WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, CARD, false);
        MyBankCardListActivity cards = myCards(home());
        final ListView list = cards.findViewById(android.R.id.list);
        // Header and footer views are subtracted so only card rows count; waiting for exactly one
        // also waits for the load.
        Wallet.await("cards", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first card row comes right after the headers.
        int position = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("工商银行 借记卡", Wallet.text(row, R.id.tv_bank_name));
        assertEquals("尾号0128", Wallet.text(row, R.id.tv_card_no));

        list.performItemClick(row, position, 0);
        MyBankCardDetailActivity detail = Wallet.opened(MyBankCardDetailActivity.class);
        // The detail masks the middle digits and keeps the first and last four.
        assertEquals("6222 **** 0128", Wallet.text(detail.getWindow().getDecorView(), R.id.tv_card_no));
        detail.findViewById(R.id.tv_delete).performClick();
        Wallet.enterPassword(PASSWORD, false);
        // The wait is on the server rather than the screen, so the unbind has reached it before
        // the screen's closing is checked.
        Wallet.await("unbound", () -> server.cards(TOKEN).isEmpty());
        Wallet.await("closed", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
