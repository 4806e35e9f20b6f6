package com.lanvitor.sysmsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.msgcenter.MsgCenterServer;

import com.lanvitor.android.router.core.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The routes msgCenter/open, recentMsgList and fragment, as RouteModules$$msgCenter calls
 * SysMsgSdk, against the message centre on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class MsgListScreensTest {

    static String card(String title, String bodyLink) {
        // bodyLink is the protocol a tap on the card's body hands to onHandleProtocol.
        return "{\"cardType\":\"text\",\"title\":\"" + title + "\",\"bodyText\":\"正文\",\"bodyLink\":\"" + bodyLink
                + "\",\"isShowFooter\":true,\"footer\":{\"text\":\"查看详情\",\"color\":\"#3E7BE6\"}}";
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openListsTheTypePageByPageMarksReadAndRefreshes() {
        Application app = RuntimeEnvironment.getApplication();
        final MsgCenterServer server = AsApp.init(app);
        String appName = Sdk.getHostInfo().getAppName();
        // A null parent makes a top-level type.
        server.addType("AUCTION", "拍卖消息", null, "");
        // send returns the message id, used later to check its read and click marks.
        long first = server.send("u1", appName, "AUCTION", card("第一条", "app://open/a"));
        server.send("u1", appName, "AUCTION", card("第二条", "app://open/b"));
        long third = server.send("u1", appName, "AUCTION", card("第三条", "app://open/c"));
        // Another user's message, which must never be listed: the count stays at 3.
        server.send("u2", appName, "AUCTION", card("别人的", "app://open/d"));

        // A page size of 2 splits u1's three messages across two pages.
        Router.start(app, "scc://open/msgCenter?type=AUCTION&title=" + Uri.encode("拍卖消息") + "&pageSize=2&filter=true");
        Intent intent = shadowOf(app).getNextStartedActivity();
        MsgListActivity activity = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        assertEquals("拍卖消息", text(activity.findViewById(R.id.top_bar), R.id.tv_title));
        final ListView list = (ListView) activity.findViewById(R.id.lv_msg);
        final ListAdapter adapter = list.getAdapter();
        // The screen has room for more than one page, so the second page follows the first.
        AsApp.await("both pages", () -> adapter.getCount() == 3);
        assertEquals(2, Collections.frequency(server.requests, "GET /v1/message/list"));
        assertEquals("第三条", text(adapter.getView(0, null, list), R.id.tv_title));
        assertEquals("第一条", text(adapter.getView(2, null, list), R.id.tv_title));
        // Messages of both pages are marked read as they load.
        assertTrue(server.isRead(first) && server.isRead(third));

        // Tapping a card opens its link and marks it clicked, which shows it as read.
        int unreadType = adapter.getItemViewType(0);
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.body).performClick();
        assertEquals("app://open/c", AsApp.protocols.get(0));
        // The click mark reaches the server asynchronously.
        AsApp.await("click mark", () -> server.isClicked(third));
        assertTrue(adapter.getItemViewType(0) != unreadType);

        // A new message refreshes the list from its first page.
        server.send("u1", appName, "AUCTION", card("第四条", "app://open/e"));
        // The refresh reloads from the first page, so the new message tops a list of 4.
        SysMsgSdk.updateSysMsgList();
        AsApp.await("refresh", () -> adapter.getCount() == 4 && text(adapter.getView(0, null, list), R.id.tv_title).equals("第四条"));
    }

    @Test
    public void recentMsgListAndTheFragmentShowTheLatestOfEachType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MsgCenterServer server = AsApp.init(app);
        String appName = Sdk.getHostInfo().getAppName();
        server.addType("AUCTION", "拍卖消息", null, "");
        server.addType("SYSTEM", "系统消息", null, "");
        // A child type, which is not listed among the top-level types.
        server.addType("SYSTEM_SUB", "子类", "SYSTEM", "");
        server.send("u1", appName, "AUCTION", card("拍品已成交", ""));
        server.send("u1", appName, "SYSTEM", card("版本更新", ""));
        server.send("u1", appName, "SYSTEM", card("维护通知", ""));

        // no title: every top-level type
        Router.start(app, "scc://recentMsgList/msgCenter");
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(RecentMsgListActivity.class, intent).setup().get();
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        // Only AUCTION and SYSTEM are top level, so there are two rows.
        AsApp.await("types", () -> list.getAdapter().getCount() == 2);
        View system = list.getAdapter().getView(1, null, list);
        assertEquals("系统消息", text(system, R.id.tv_title));
        assertEquals("维护通知", text(system, R.id.tv_subtitle));
        // The subtitle is SYSTEM's latest message, and both of its messages are unread.
        assertEquals("2", text(system, R.id.tv_unread));
        // The last badge is the total unread count: 1 AUCTION + 2 SYSTEM = 3.
        assertEquals(Integer.valueOf(3), AsApp.badges.get(AsApp.badges.size() - 1));

        // A type opens its message list.
        system.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SYSTEM", opened.getStringExtra("type"));

        // msgCenter/fragment: the host puts the class it gets into its own screen.
        Fragment fragment = (Fragment) ((Class<?>) Router.parse("scc://fragment/msgCenter").call(app)).newInstance();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so getView is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView fragmentList = (ListView) fragment.getView();
        AsApp.await("fragment types", () -> fragmentList.getAdapter().getCount() == 2);
        assertEquals("拍品已成交", text(fragmentList.getAdapter().getView(0, null, fragmentList), R.id.tv_subtitle));
    }

    /** Opens the AUCTION type's list by its route, and waits for its first page. */
    static ListView openAuctionList(Application app, int count) {
        Router.start(app, "scc://open/msgCenter?type=AUCTION&title=" + Uri.encode("拍卖消息"));
        MsgListActivity activity = Robolectric.buildActivity(MsgListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_msg);
        // count is the number of rows the first page must show before the list is returned.
        AsApp.await("list", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void twoPictureListsSevenApartKeepTheirOwnRows() {
        Application app = RuntimeEnvironment.getApplication();
        MsgCenterServer server = AsApp.init(app);
        server.addType("AUCTION", "拍卖消息", null, "");
        for (int k = 1; k <= 8; k++) {
            // Each card has a header item with no link, followed by one linked item numbered k.
            server.send("u1", Sdk.getHostInfo().getAppName(), "AUCTION", "{\"cardType\":\"picItemList\",\"bodyList\":["
                    + "{\"description\":\"专场" + k + "\"},{\"description\":\"拍品" + k + "\",\"link\":\"app://lot/" + k + "\"}]}");
        }
        ListView list = openAuctionList(app, 8);
        // Both on screen at once: the newest (position 0) and the oldest (position 7).
        View newest = list.getAdapter().getView(0, null, list);
        // Building the oldest row after the newest must leave the newest row's body as it was.
        list.getAdapter().getView(7, null, list);
        ViewGroup rows = newest.findViewById(R.id.body);
        // Only the linked item is a body row; the first item is the card's header.
        assertEquals(1, rows.getChildCount());
        assertEquals("拍品8", text(rows.getChildAt(0), R.id.tv_msg));
        rows.getChildAt(0).performClick();
        assertEquals("app://lot/8", AsApp.protocols.get(0));
    }

    @Test
    public void aTipWithoutLinkColoursShowsItsLinks() {
        Application app = RuntimeEnvironment.getApplication();
        MsgCenterServer server = AsApp.init(app);
        server.addType("AUCTION", "拍卖消息", null, "");
        server.send("u1", Sdk.getHostInfo().getAppName(), "AUCTION", "{\"cardType\":\"tip\",\"bodyText\":\"请${editLink}\","
                + "\"linkBtn\":{\"editLink\":{\"text\":\"编辑线索\",\"color\":\"\",\"link\":\"app://edit\"}}}");
        ListView list = openAuctionList(app, 1);
        assertEquals("请编辑线索", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
    }
}
