package com.fenvetix.cashier;

import android.app.Activity;
import android.content.Intent;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.ui.common.FenvetixLoginActivity;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.fenvetix.cashier.ui.phone.common.FenvetixAmoutInputActivity;
import com.fenvetix.cashier.ui.phone.myaccount.FenvetixServiceProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * FenvetixPayment.startPayment as the wallet calls it opens the business the request
 * names, and reports a refused request or an unreachable server; a merchant who is not yet bound
 * logs in first, and a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentEntryTest {

    @Test
    public void requestOpensItsBusinessAndABadRequestOrNoServerIsReported() {
        final CashierWorld world = new CashierWorld();
        world.merchantWithReader("u1");

        // An empty amount leads to the amount screen. The request was reported valid before that
        // screen opened.
        world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", ""));
        Intent input = CashierWorld.nextScreen(world.host);
        assertEquals(FenvetixAmoutInputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(world.outcome.has("SUCCEED:PARAM_VALIDATION"));
        // the amount screen refuses nothing and goes on with the amount typed
        Activity amount = CashierWorld.open(input);
        CashierWorld.click(amount, "key_confirm");
        // Confirming with nothing typed is refused with the amount-error toast.
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
        CashierWorld.click(amount, "key_3");
        CashierWorld.click(amount, "key_dot");
        CashierWorld.click(amount, "key_5");
        CashierWorld.click(amount, "key_confirm");
        Intent pay = CashierWorld.nextScreen(amount);
        assertEquals(CollectionPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The keys 3, dot and 5 give "3.50", always with two decimals.
        assertEquals("3.50", ((com.fenvetix.cashier.model.PaymentForCallTransInfo) pay.getSerializableExtra("trans_info")).getAmount());

        // A string the server never issued is refused with code 1003.
        world.startPayment("forged-request");
        CashierWorld.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return world.outcome.has("FAILED:PARAM_VALIDATION:1003");
            }
        });

        // Nothing listens on port 1, so the check cannot reach a server and is reported as a
        // timeout.
        AppConfig.baseUrl = "http://localhost:1/";
        world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", "1.00"));
        CashierWorld.waitFor("the timeout", new Callable<Boolean>() {
            public Boolean call() {
                return world.outcome.has("TIMEOUT:PARAM_VALIDATION");
            }
        });
    }

    @Test
    public void anAmountSumTypedUnderACommaDecimalLocaleKeepsItsDot() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The default is JVM-wide, so it is
        // restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            CashierWorld world = new CashierWorld();
            world.merchantWithReader("u1");
            world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", ""));
            Activity amount = CashierWorld.open(CashierWorld.nextScreen(world.host));
            for (String key : new String[]{"key_3", "key_dot", "key_5", "key_plus", "key_1", "key_confirm"}) {
                CashierWorld.click(amount, key);
            }
            Intent pay = CashierWorld.nextScreen(amount);
            // 3.5 + 1 = 4.50, which must keep its dot.
            assertEquals("4.50", ((com.fenvetix.cashier.model.PaymentForCallTransInfo) pay.getSerializableExtra("trans_info")).getAmount());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unboundUserLogsInAndAWrongPasswordIsRefused() {
        final CashierWorld world = new CashierWorld();
        // The merchant exists, but u2 is bound to no one, so the request leads to the login
        // screen.
        world.server.addMerchant("示例小店", "13800138000", "secret1");

        world.startPayment(world.server.issue("u2", "13900139000", "COLLECTION", "8.00"));
        Intent intent = CashierWorld.nextScreen(world.host);
        assertEquals(FenvetixLoginActivity.class.getName(), intent.getComponent().getClassName());
        final Activity login = CashierWorld.open(intent);
        // The login screen is prefilled with the phone number from the request.
        assertEquals("13900139000", CashierWorld.text(login, "id_phone_edit"));

        CashierWorld.type(login, "id_phone_edit", "13800138000");
        CashierWorld.type(login, "id_passwor_edit", "secret2");
        CashierWorld.click(login, "login");
        CashierWorld.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "用户名或密码错误".equals(CashierWorld.dialogMessage());
            }
        });
        // A failed login binds nobody.
        assertTrue(world.server.bindings.isEmpty());

        CashierWorld.pressDialog("dialog_positive");
        CashierWorld.type(login, "id_passwor_edit", "secret1");
        CashierWorld.click(login, "login");
        Intent pay = CashierWorld.nextScreen(login);
        assertEquals(CollectionPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("u2", world.server.bindings.keySet().iterator().next());
        assertTrue(login.isFinishing());
        // After login, the request's amount still reaches the payment screen.
        assertEquals("8.00", ((com.fenvetix.cashier.model.PaymentForCallTransInfo) pay.getSerializableExtra("trans_info")).getAmount());
    }

    @Test
    public void activationOfAUserWithoutMerchantOpensTheAgreement() {
        CashierWorld world = new CashierWorld();
        world.startPayment(world.server.issue("u3", "13900139000", "MERCHANT_REGISTER", ""));
        Intent intent = CashierWorld.nextScreen(world.host);
        assertEquals(FenvetixServiceProtocolActivity.class.getName(), intent.getComponent().getClassName());
        // The business code stays MERCHANT_REGISTER while the agreement shows.
        assertEquals("MERCHANT_REGISTER", FenvetixPayment.getInstance().getBusinessCode().name());
    }
}
