/*
 * Drives NirvanaPush end to end under Robolectric against a local message-centre server from
 * AsApp.init. The builder's handler records every callback in two lists, and the test waits on
 * them with AsApp.await because registration, reporting and command results arrive asynchronously.
 * It sends the three JPush broadcasts and checks the handler events and the receipts the server
 * collects. It then stops and restarts push, and finally points the URL selector at a server that
 * answers 500 so that registerPush fails.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvitor.android.sdk.Nirvana.plugin.jpush.JPushPlugin;
import com.lanvitor.android.sdk.Nirvana.plugin.jpush.JPushReceiver;
import com.lanvitor.android.sdk.NirvanaPush.network.MsgCenterUrlSelector;
import com.lanvitor.android.sdk.NirvanaPush.network.NirvanaPushCenter;
import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;
import com.lanvitor.msgcenter.MsgCenterServer;
import com.lanvitor.sysmsglib.AsApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NirvanaPush with its JPush plugin and receiver; what the push service delivers reaches
 * the app's handlers and is reported back to the message centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class NirvanaPushTest {

    @Test
    public void theJPushPluginRoutesWhatArrivesToTheHandlersAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final MsgCenterServer server = AsApp.init(app);
        // The custom URL is set before init below, so the reports that init and the broadcasts
        // trigger are addressed to the test server, whose receipts list the later checks read.
        NirvanaPushCenter.setCustomUrl(server.url());
        // The host declares the plugin's receiver for the JPush broadcasts.
        IntentFilter filter = new IntentFilter();
        // Each suffix becomes a full "cn.jpush.android.intent." action; a broadcast whose action
        // is not in this filter never reaches JPushReceiver.
        for (String action : new String[]{"REGISTRATION", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED", "MESSAGE_RECEIVED"}) {
            filter.addAction("cn.jpush.android.intent." + action);
        }
        app.registerReceiver(new JPushReceiver(), filter);

        // Filled from the handler callbacks in arrival order; commands ends up holding the
        // registration at index 0, the stop at 1 and the restart at 2.
        final List<String> events = new ArrayList<>();
        final List<PushCommand> commands = new ArrayList<>();
        // init(app) starts registration; its outcome comes back later as the first
        // onCommandResult, hence the await that follows.
        new NirvanaPush.Builder()
                .registerPlugin(JPushPlugin.getINSTANCE())
                .addPushReceiver(new IPushReceiver() {
                    @Override
                    public void onReceiveNotification(Context context, NotificationMessage message) {
                        // With the broadcast below this records "received 成交通知 77": the title
                        // comes from the title extra, and the id comes from messageId inside the
                        // EXTRA JSON.
                        events.add("received " + message.getTitle() + " " + message.getMsgId());
                    }

                    @Override
                    public void onNotificationClicked(Context context, NotificationMessage message) {
                        events.add("clicked " + message.getMsgId());
                    }

                    @Override
                    public void onMessageReceived(Context context, NotificationMessage message) {
                        events.add("message " + message.getCustomMessage());
                    }

                    @Override
                    public void onCommandResult(Context context, PushCommand pushCommand) {
                        commands.add(pushCommand);
                    }
                })
                .init(app);
        AsApp.await("registration", () -> !commands.isEmpty());
        PushCommand registered = commands.get(0);
        // Registration and the later startPush both report command 2021, and stopPush reports
        // 2022; the result field carries the same registration ID the plugin exposes.
        assertEquals(2021, registered.getCommand());
        assertEquals(3000, registered.getPluginCode());
        assertEquals(200, registered.getStatus());
        String registrationId = JPushPlugin.getINSTANCE().getRegistrationID();
        assertEquals(registrationId, registered.getResult());

        // The received and opened broadcasts share this JSON, so both refer to message 77; the
        // sound key travels along but is not asserted.
        String extras = "{\"messageId\":\"77\",\"sound\":\"PUSH_NOTIFY_TGC_CUSTOMER.caf\"}";
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "成交通知")
                .putExtra("cn.jpush.android.EXTRA", extras));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", extras));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "透传内容"));
        // One receipt per broadcast; the event list is checked only after all three have arrived.
        AsApp.await("receipts", () -> server.receipts.size() == 3);
        assertEquals("[received 成交通知 77, clicked 77, message 透传内容]", events.toString());
        // The receipts go out side by side: the notification's as received and as clicked.
        List<String> clicks = new ArrayList<>();
        // Every receipt must name the jpush provider and this device's registration ID; the msgId
        // filter keeps just the receipts for message 77.
        for (Map<String, String> receipt : server.receipts) {
            assertEquals("jpush", receipt.get("provider"));
            assertEquals(registrationId, receipt.get("regId"));
            if ("77".equals(receipt.get("msgId"))) {
                clicks.add(receipt.get("isClick"));
            }
        }
        // Sorting removes the arrival order, so the two isClick values compare as "false" then
        // "true".
        Collections.sort(clicks);
        assertEquals("[false, true]", clicks.toString());

        // Stopping push tells the handlers; push commands are refused off the main thread.
        NirvanaPush.stopPush();
        AsApp.await("stop", () -> commands.size() == 2);
        assertEquals(2022, commands.get(1).getCommand());
        // Holds whatever startPush threw on the worker thread; join() guarantees it is written
        // before it is read.
        final AtomicReference<Throwable> offMain = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                NirvanaPush.startPush();
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain.get() instanceof IllegalArgumentException);
        // The same call made from the test thread succeeds and is reported as the third command,
        // again code 2021.
        NirvanaPush.startPush();
        AsApp.await("start", () -> commands.size() == 3);
        assertEquals(2021, commands.get(2).getCommand());

        // A message centre that answers the registration with an HTTP error has not registered it.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Reflection swaps the private static selector, so the requests that follow, including
        // registerPush, go to the failing server.
        Field selector = MsgCenterUrlSelector.class.getDeclaredField("sBaseUrlSelector");
        selector.setAccessible(true);
        selector.set(null, new BaseUrlSelector.Builder().setCustomUrl("http://localhost:" + failing.getAddress().getPort() + "/").build());
        final List<String> registration = new ArrayList<>();
        NirvanaPush.registerPush("u1", new CallBack() {
            @Override
            public void onSuccess() {
                registration.add("registered");
            }

            @Override
            public void onFail(String error) {
                registration.add(error.trim());
            }
        });
        // The server is stopped only after the callback has fired, so the request has already been
        // answered.
        AsApp.await("registration", () -> !registration.isEmpty());
        failing.stop(0);
        // onFail receives text starting with the status line "HTTP 500"; the list is the assertion
        // message if that check fails.
        assertTrue(registration.toString(), registration.get(0).startsWith("HTTP 500"));
    }
}
