package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.model_helper.MyWalletInfoModel;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.server.WalletServer;
import com.lanvitor.sysmsglib.AsApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sets the wallet up as App.initSdkBase and App.initWallet do, with the wallet's servers on this
 * machine (the wallet URL App sets, and the main and trade servers' URLs). Retrofit's callbacks
 * come on the main looper through {@link AsApp}, in whose sandbox (instrumentedPackages retrofit2)
 * the tests run.
 */
final class Wallet {
    /**
     * One user and one card issued to that user; the screens show the last four digits of CARD as
     * "尾号0128".
     */
    static final String TOKEN = "wallet-token";
    static final String PHONE = "13800001111";
    static final String NAME = "张三";
    static final String ID_NUMBER = "110101199001011234";
    static final String CARD = "6222021234567890128";
    static final String PASSWORD = "123456";

    /**
     * Every screen built here, so the next init can take them all down.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Wallet() {
    }

    /**
     * Resets what tests share (screens, SDK, config, server data, cached services), then adds user
     * u1 with TOKEN and issues CARD to that user.
     */
    static WalletServer init() {
        // Screens of earlier tests leave, so that none of them hears this test's events.
        for (ActivityController<?> controller : OPENED) {
            try {
                // Takes each screen down to destroy; a screen that is already destroyed throws,
                // and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        OPENED.clear();
        // Loads AsApp first: Retrofit then takes the Android platform, whose callbacks come on the main looper.
        AsApp.await("setup", () -> true);
        // u1, TOKEN and PHONE have to match the server user added below.
        AccountInfo account = new AccountInfo("u1", TOKEN, "shop1", PHONE);
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> account);
        WalletServer server = WalletServer.get();
        // Cleared before the SDK is set up, so no user, card, order or request of an earlier test
        // remains.
        server.clear();
        // Only the wallet URL gets a trailing "/"; the main and trade URLs are passed as they are.
        WalletSdk.init().setBusinessCode("YOUR_BUSINESS_CODE")
                .setWalletServerBaseUrl(server.url() + "/")
                .setMainServerBaseUrl(server.url())
                .setTradeServerBaseUrl(server.url())
                .enablePosCollection(false).enableWithdraw(true);
        // Services are dropped after the URLs are set, so none built for an earlier setup is
        // reused.
        ServiceAccessor.deleteServices();
        server.addUser(TOKEN, "u1", PHONE, NAME, ID_NUMBER);
        // Same name, ID number and phone as the user added above.
        server.issueCard(CARD, "工商银行", NAME, ID_NUMBER, PHONE);
        return server;
    }

    /** A user through the real-name check, with a pay password and a balance (cents). */
    static WalletServer initReadyUser(long balance) {
        WalletServer server = init();
        server.authenticate(TOKEN);
        server.setPayPassword(TOKEN, PASSWORD);
        server.setBalance(TOKEN, balance);
        return server;
    }

    static void await(String what, BooleanSupplier condition) {
        AsApp.await(what, condition);
    }

    /** Lets time pass (animations end, a tap on the same view counts again). */
    static void later() {
        // A full second passes, then the main looper runs whatever became due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the app started last, created from its intent; it must be of the class. */
    static <T extends Activity> T opened(Class<T> screen) {
        // getNextStartedActivity takes the intent, so each started screen is opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** A plain screen to start flows from. */
    static Activity host() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Fetches the wallet info the pay screens read, and waits for it. */
    static void refreshWalletInfo() {
        // An array, so the anonymous listener can set it; a failure throws an AssertionError from
        // the callback.
        final boolean[] done = new boolean[1];
        MyWalletInfoModel.getInstance().startRefreshMyWalletInfo(new OnResultListener<MyWalletInfo>() {
            @Override
            public void onSuccess(MyWalletInfo data) {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
        await("wallet info", () -> done[0]);
    }

    /** Taps the pay method with the title in a list of pay methods, showing all of them first when needed. */
    static void selectPayMethod(RecyclerView list, String title) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Two rounds: the first may tap "展开更多支付方式" to show the hidden methods, and the second
        // finds them. getItemCount is read again in each round.
        for (int round = 0; round < 2; round++) {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                // Each row is created and bound from the adapter directly, so the list needs no
                // layout.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                if (withText(holder.itemView, title) != null) {
                    holder.itemView.performClick();
                    return;
                }
                if (withText(holder.itemView, "展开更多支付方式") != null) {
                    holder.itemView.performClick();
                }
            }
        }
        // The method is missing even after the list was expanded.
        throw new AssertionError("no pay method " + title);
    }

    /** Waits for the screen the app starts next. */
    static <T extends Activity> T awaitOpened(Class<T> screen) {
        await(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return opened(screen);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under root showing exactly the text, or null. */
    static View withText(View root, String text) {
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list showing the text (walks up to the clickable row). */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs to the nearest clickable ancestor; if there is none, it clicks the topmost view.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static PopupWindow popup() {
        // The last popup the app showed, or null if it has shown none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the pay password popup that shows; with confirm, the two entries of a new one. */
    static void enterPassword(String password, boolean twice) {
        View content = popup().getContentView();
        TextView grid = content.findViewById(R.id.gpvNormalTwice);
        grid.setText(password);
        // With twice, the same text is set again for the confirm entry and then submitted; without
        // it, setting the text once is all the check gets.
        if (twice) {
            grid.setText(password);
            content.findViewById(R.id.tv_submit).performClick();
        }
    }
}
