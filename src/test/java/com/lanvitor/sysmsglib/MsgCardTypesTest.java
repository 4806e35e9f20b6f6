/*
 * Builds MsgEntity messages from JSON with Gson and renders each through MsgListAdapter into a
 * ListView row. The first test checks the titles, times, read colour, footers and card bodies of
 * every card type, then checks that an unrecognised type becomes the upgrade card, whose click
 * records upgrade. AsApp.init prepares the app and returns the MsgCenterServer whose requests the
 * second test reads. AsApp.await waits for text filled in later, and AsApp.protocols collects the
 * links the rows open, in click order.
 */
package com.lanvitor.sysmsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvitor.msgcenter.MsgCenterServer;
import com.lanvitor.sysmsglib.adapter.MsgListAdapter;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every built-in card type shows its message; a card type this build does not know is
 * shown as the upgrade card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class MsgCardTypesTest {

    /**
     * Card families that get four variants each, listed in the adapter's type order. The row
     * arithmetic below relies on this order and on the count of five.
     */
    private static final String[] FAMILIES = {"text", "picText", "block", "itemList", "picBlock"};
    /**
     * Two blocks and one list item shared by the family cards. The string starts with a comma
     * because it is appended after each card's footer.
     */
    private static final String BODY = ",\"bodyBlock\":[{\"text\":\"车型: A4\",\"color\":\"#E53935\",\"picture\":\"drawable://1\"},"
            + "{\"text\":\"价格: 10万\",\"picture\":\"drawable://2\"}],\"bodyList\":[{\"text\":\"第一项\",\"link\":\"app://item/1\"}]";

    private static MsgEntity msg(long id, boolean isClick, String card) {
        // timeDisplay ends with id % 10, so id 1 gives 10:01 and id 10 gives 10:00. isClick marks
        // the message as read.
        return new Gson().fromJson("{\"messageId\":" + id + ",\"userId\":\"u1\",\"timeDisplay\":\"10:0" + id % 10
                + "\",\"isClick\":" + isClick + ",\"cardDef\":" + card + "}", MsgEntity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachCardTypeShowsItsMessage() {
        AsApp.init(RuntimeEnvironment.getApplication());
        List<MsgEntity> messages = new ArrayList<>();
        // In the adapter's order: each family unread, read, without footer, without footer read.
        for (String family : FAMILIES) {
            for (int variant = 0; variant < 4; variant++) {
                // Odd variants (1 and 3) are read, and variants 0 and 1 show a footer. The title
                // is the family plus the variant, so the third block message is titled block2.
                messages.add(msg(messages.size() + 1, variant % 2 == 1, "{\"cardType\":\"" + family + "\",\"title\":\"" + family
                        + variant + "\",\"titleVice\":\"副标题\",\"bodyText\":\"正文\",\"isShowFooter\":" + (variant < 2)
                        + ",\"footer\":{\"text\":\"查看详情\",\"color\":\"#3E7BE6\"}" + BODY + "}"));
            }
        }
        for (int read = 0; read < 2; read++) {
            // Rows 20 and 21 hold a picItemList with one item, unread and then read.
            messages.add(msg(messages.size() + 1, read == 1, "{\"cardType\":\"picItemList\",\"title\":\"单图\",\"bodyList\":"
                    + "[{\"description\":\"单图描述\",\"link\":\"app://single\"}]}"));
        }
        for (int read = 0; read < 2; read++) {
            // Rows 22 and 23 hold a picItemList with three items and no title.
            messages.add(msg(messages.size() + 1, read == 1, "{\"cardType\":\"picItemList\",\"bodyList\":[{\"description\":\"头条\"},"
                    + "{\"description\":\"第二条\"},{\"description\":\"第三条\"}]}"));
        }
        // Row 24 is a tip whose ${a} placeholder takes the text of linkBtn.a, giving 请点此查看.
        messages.add(msg(messages.size() + 1, false, "{\"cardType\":\"tip\",\"bodyText\":\"请${a}查看\","
                + "\"linkBtn\":{\"a\":{\"text\":\"点此\",\"color\":\"#3E7BE6\",\"link\":\"app://tip\"}}}"));
        // Row 25 holds video, a cardType this adapter does not know.
        messages.add(msg(messages.size() + 1, false, "{\"cardType\":\"video\",\"title\":\"视频\"}"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        MsgListAdapter adapter = new MsgListAdapter(activity, messages);
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // The types are registered in this order, so each message has its own type.
            assertEquals(i, adapter.getItemViewType(i));
            // Each row is built with no recycled view, so every card inflates its own layout.
            rows.add(adapter.getView(i, null, list));
        }
        // Read messages show their title in this colour.
        int grey = activity.getResources().getColor(R.color.stylelib_B3);
        for (int i = 0; i < 20; i++) {
            View row = rows.get(i);
            assertEquals(FAMILIES[i / 4] + i % 4, text(row, R.id.tv_title));
            // Row i holds message id i + 1, so row 0 shows 10:01 and row 9 shows 10:00.
            assertEquals("10:0" + (i + 1) % 10, text(row, R.id.tv_time));
            assertEquals(i % 2 == 1, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor() == grey);
            // Variants 0 and 1 ask for a footer, and variants 2 and 3 hide it.
            assertEquals(i % 4 < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.footer).getVisibility());
        }
        // The footer text appears asynchronously, so it is awaited before the body checks.
        AsApp.await("footers", () -> text(rows.get(0), R.id.tv_bottom).equals("查看详情"));
        assertEquals("正文", text(rows.get(4), R.id.tv_msg));
        LinearLayout blocks = (LinearLayout) rows.get(8).findViewById(R.id.ll_block_container);
        // Row 8 is block0, and its second child shows the second BODY block.
        assertEquals("价格: 10万", ((TextView) blocks.getChildAt(1)).getText().toString());
        LinearLayout items = (LinearLayout) rows.get(12).findViewById(R.id.ll_block_container);
        // Row 12 is itemList0. Clicking its only item records that item's link as the first
        // protocol.
        items.getChildAt(0).performClick();
        assertEquals("app://item/1", AsApp.protocols.get(0));
        // Row 16 is picBlock0, whose grid lists the two BODY blocks.
        assertEquals(2, ((GridView) rows.get(16).findViewById(R.id.gv_imgs)).getAdapter().getCount());
        assertEquals("单图描述", text(rows.get(20), R.id.tv_msg));
        assertNotEquals(grey, ((TextView) rows.get(20).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(grey, ((TextView) rows.get(21).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals("头条", text(rows.get(22), R.id.tv_title));
        // The three-item card puts its first item in the title, leaving two children in its body.
        assertEquals(2, ((LinearLayout) rows.get(23).findViewById(R.id.body)).getChildCount());
        assertEquals("请点此查看", text(rows.get(24), R.id.tv_title));

        View unknown = rows.get(25);
        assertEquals("升级版本", text(unknown, R.id.tv_title));
        unknown.performClick();
        // The upgrade click is the second protocol recorded, after the item link above.
        assertEquals("upgrade", AsApp.protocols.get(1));
    }

    @Test
    public void aDynamicFooterTheServerCannotGiveKeepsItsOwnText() {
        MsgCenterServer server = AsApp.init(RuntimeEnvironment.getApplication());
        List<MsgEntity> messages = new ArrayList<>();
        // The footer is marked dynamic and points getURL at the test server, while its static text
        // stays 查看详情.
        messages.add(msg(1, false, "{\"cardType\":\"text\",\"title\":\"动态\",\"isShowFooter\":true,\"footer\":{\"text\":\"查看详情\","
                + "\"color\":\"#3E7BE6\",\"__type\":\"dynamic\",\"__dyValue\":{\"getURL\":\"" + server.url() + "v1/message/footer/1\"}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View row = new MsgListAdapter(activity, messages).getView(0, null, new ListView(activity));
        // The server has no such footer and answers 404.
        AsApp.await("footer", () -> text(row, R.id.tv_bottom).equals("查看详情"));
        // The row did ask the server for its footer, so the text it kept followed a failed request
        // rather than no request at all.
        assertTrue(server.requests.contains("GET /v1/message/footer/1"));
    }
}
