/*
 * Checks the bill list screen opened by the billList route, against bills added to WalletServer up
 * front. It covers paging through a footer, filtering by kind through a popup, opening a detail,
 * and recovering when a page is refused. rows counts only bill rows, and each wait is on that
 * count because pages load asynchronously. Refusals come from re-initialising Sdk with an account
 * whose token the server answers with 401; initialising again with TOKEN restores access.
 */
package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.activity.NewTransDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The route billList/open lists the bills page by page, filters them by kind, and opens a bill's
 * detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class BillListTest {

    /**
     * Adapter count minus header and footer views, so the extra trailing items (footer, empty
     * view) never count as bills and an empty list gives 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * 40 payments and then 5 recharges make 45 bills: a page of 40 leaves 5 for page 2, and the
     * newest bill, the last recharge, comes first.
     */
    @Test
    public void listsPagesFiltersAndOpensADetail() {
        WalletServer server = Wallet.initReadyUser(100000);
        for (int i = 0; i < 40; i++) {
            server.addBill(TOKEN, "payment", "支付订单" + i, -100 - i, "1");
        }
        for (int i = 0; i < 5; i++) {
            // Amounts are in hundredths: the detail later shows 1000 as +10.00, with a plus sign
            // for income.
            server.addBill(TOKEN, "recharge", "充值" + i, 1000, "1");
        }
        Activity host = Wallet.host();

        Router.start(host, "scc://open/billList");
        TransRecordActivity screen = Wallet.opened(TransRecordActivity.class);
        final ListView list = screen.findViewById(android.R.id.list);
        // Forty rows is a full first page, the page size this test relies on.
        Wallet.await("first page", () -> rows(list) == 40);
        assertEquals("充值4", Wallet.text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_business_type_info));

        // The page is full, so more may follow: the footer loads page 2.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        // The load-more footer is the second-to-last adapter item; the last one holds the empty
        // view checked at the end.
        Wallet.tap(footer, "加载更多");
        Wallet.await("second page", () -> rows(list) == 45);
        // Index 44 after the headers is the 45th and oldest bill, the first payment added, so page
        // 2 was appended below page 1 and did not replace it.
        assertEquals("支付订单0", Wallet.text(list.getAdapter().getView(list.getHeaderViewsCount() + 44, null, list),
                R.id.tv_business_type_info));

        // Filter: recharges only.
        screen.findViewById(R.id.tv_filter).performClick();
        Wallet.tap(Wallet.popup().getContentView(), "充值");
        // Filtering reloads from the start, so the 45 rows drop to the 5 recharges.
        Wallet.await("recharges", () -> rows(list) == 5);
        assertEquals("充值交易明细", Wallet.text(screen.getWindow().getDecorView(), R.id.bill_state_info));

        // A bill opens its detail.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        NewTransDetailActivity detail = Wallet.opened(NewTransDetailActivity.class);
        assertEquals("+10.00元", Wallet.text(detail.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals("充值4", Wallet.text(detail.getWindow().getDecorView(), R.id.tv_title));

        // A kind without bills shows the empty view.
        Wallet.later();
        screen.findViewById(R.id.tv_filter).performClick();
        Wallet.tap(Wallet.popup().getContentView(), "退款");
        Wallet.await("no refunds", () -> rows(list) == 0);
        // The empty message is found inside the last adapter item; its parent being visible is
        // what shows the empty state.
        View empty = Wallet.withText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "没有相关明细");
        assertTrue(((View) empty.getParent()).getVisibility() == View.VISIBLE);
    }

    /**
     * 45 payments again, so a page 2 exists. The token is swapped between requests so that only
     * page 2 is refused.
     */
    @Test
    public void aPageThatFailedToLoadCanBeAskedForAgain() {
        WalletServer server = Wallet.initReadyUser(100000);
        for (int i = 0; i < 45; i++) {
            server.addBill(TOKEN, "payment", "支付订单" + i, -100 - i, "1");
        }
        Router.start(Wallet.host(), "scc://open/billList");
        TransRecordActivity screen = Wallet.opened(TransRecordActivity.class);
        final ListView list = screen.findViewById(android.R.id.list);
        Wallet.await("first page", () -> rows(list) == 40);

        // The session lapses: the server refuses page 2, the screen says so, and the footer offers it again.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV,
                () -> new AccountInfo("u1", "lapsed-token", "shop1", Wallet.PHONE));
        // The same footer view is kept: after the refusal it must show the load-more text again
        // and is tapped a second time.
        final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        Wallet.tap(footer, "加载更多");
        Wallet.await("page 2 refused", () -> Wallet.withText(footer, "加载更多") != null);
        // The refused page adds nothing; page 1's 40 rows stay as they were.
        assertEquals(40, rows(list));
        // The toast carries the HTTP status the server returned, 401.
        assertEquals("加载失败(网络返回了不正确的结果: 401)", ShadowToast.getTextOfLatestToast());

        // Signed in again, the footer loads page 2.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV,
                () -> new AccountInfo("u1", TOKEN, "shop1", Wallet.PHONE));
        Wallet.tap(footer, "加载更多");
        Wallet.await("second page", () -> rows(list) == 45);
    }

    /**
     * The screen is built from the started intent and destroyed at once, while its first-page
     * request is still out with the lapsed token. The test passes if the refusal toast still
     * arrives afterwards and nothing throws.
     */
    @Test
    public void leavingTheListBeforeARefusedFirstPageAnswersIsSafe() {
        Wallet.initReadyUser(100000);
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV,
                () -> new AccountInfo("u1", "lapsed-token", "shop1", Wallet.PHONE));
        Router.start(Wallet.host(), "scc://open/billList");
        ActivityController<TransRecordActivity> screen = Robolectric.buildActivity(TransRecordActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        screen.pause().stop().destroy();
        Wallet.await("the refusal", () -> "加载失败(网络返回了不正确的结果: 401)".equals(ShadowToast.getTextOfLatestToast()));
    }
}
