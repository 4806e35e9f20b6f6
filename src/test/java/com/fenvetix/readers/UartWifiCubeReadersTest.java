/*
 * Runs three card reader drivers under Robolectric with shadowed hardware. SwiperController2 reads
 * from ShadowUart's scripted bytes. CardReader2 talks to a TCP server on this machine, which it
 * finds through a UDP beacon and a DHCP gateway pointing at loopback. SwipeReader reads swipes
 * queued on ShadowCubeDriverJni. Each reader gets a listener made by listener(), which records
 * every callback as {name, args...} in the shared calls list. awaitCall polls that list until a
 * callback name appears, and call() returns the earliest call of that name for the assertions.
 * ShadowUart's fields are static, so a test that changes one sets it back before it ends.
 */
package com.fenvetix.readers;

import android.content.Context;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.fenvetix.cswiper.protocol.ProtocolCodec;
import com.fenvetix.cswiper.util.ReaderCommands;
import com.fenvetix.cswiper2.SwiperController2;
import com.fenvetix.device.SwipeReader;
import com.fenvetix.swipe.CardReader2;
import com.newland.mtype.util.ISOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The UART, Wi-Fi and cube readers, on stand-ins of the port, the socket and the JNI driver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUart.class, ShadowCubeDriverJni.class},
		instrumentedPackages = {"com.lorriren.jnilib", "cn.com.melrevik.cube.util.os"})
public class UartWifiCubeReadersTest {
	private Context context;
	// Reader callbacks arrive on the drivers' own threads, so every read and write of this list
	// holds its lock.
	private final List<Object[]> calls = new ArrayList<Object[]>();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ReaderSignals.Microphone.install();
	}

	/** A listener of any of the readers' interfaces that records each call as {name, args...}. */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		// Every proxied method returns null, so a listener method with a primitive return type
		// would throw a NullPointerException when the proxy returns; the listeners used here have
		// to be fine with that.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// args is null for a method with no parameters, so the record is then just {name}.
				Object[] call = new Object[1 + (args == null ? 0 : args.length)];
				call[0] = method.getName();
				if (args != null) {
					System.arraycopy(args, 0, call, 1, args.length);
				}
				synchronized (calls) {
					calls.add(call);
				}
				return null;
			}
		});
	}

	// Returns the first recorded call with this name, or null. A later call of the same name is
	// never seen unless the list is cleared first.
	private Object[] call(String name) {
		synchronized (calls) {
			for (Object[] c : calls) {
				if (c[0].equals(name)) {
					return c;
				}
			}
		}
		return null;
	}

	// Polls for up to 10000 ms until a call of this name has been recorded.
	private void awaitCall(final String name) throws Exception {
		ReaderSignals.await(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return UartWifiCubeReadersTest.this.call(name) != null;
			}
		});
	}

	@Test
	public void uartReaderSwipesAfterTheStartCommandAndReportsRefusals() throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		report.write(new byte[]{0x21, 1, 2, 3, 4, 5, 6, 7, 8, 0, 37, 0}, 0, 12);
		report.write(ISOUtils.hex2byte("A1A2A3A4A5A6A7A862220212344912"), 0, 15);
		report.write(4);
		report.write("ZHAN".getBytes(), 0, 4);
		report.write(ISOUtils.hex2byte("C0FFEE"), 0, 3);
		// The concatenated bytes become the shadow port's report. The KSN and decode assertions
		// below expect values taken from this report.
		ShadowUart.report = report.toByteArray();
		SwiperController2 reader = new SwiperController2(context, listener(SwiperController2.SwiperListener.class));
		assertEquals("123456789ABCDEF0", reader.getKsn());
		// The controller opens the port at 9600 baud.
		assertEquals(9600, ShadowUart.baudRate);

		reader.startSwipe();
		awaitCall("onWaitingForCardSwipe");
		ShadowUart.swipe();
		awaitCall("onDecodeCompleted");
		// The decode arrives as positional arguments; the PAN comes back masked, with its middle
		// digits replaced by X.
		assertEquals(Arrays.<Object>asList("onDecodeCompleted", "33", "0102030405060708", "C0FFEE", 0, 37, 0,
				"622202XXXXXXXX1234", "4912", "ZHAN", "A1A2A3A4A5A6A7A8"), Arrays.asList(call("onDecodeCompleted")));

		// With refuseStart set, the shadow port refuses the start command. The error text is the
		// listener's second argument, which is index 2 in the record. The static flag is cleared
		// afterwards so that it does not carry into other tests.
		ShadowUart.refuseStart = 1;
		reader.startSwipe();
		awaitCall("onError");
		assertEquals("模组未灌装密钥，不允许刷卡", call("onError")[2]);
		ShadowUart.refuseStart = 0;
		reader.close();
	}

	@Test
	public void uartReaderJoinsASplitFrameAndGivesUpOneWhoseRestNeverComes() throws Exception {
		SwiperController2 reader = new SwiperController2(context, listener(SwiperController2.SwiperListener.class));
		reader.startSwipe();
		awaitCall("onWaitingForCardSwipe");
		// A frame that starts with STX but whose rest never arrives ends the swipe with
		// DECODE_SWIPE_FAIL as the first argument.
		ShadowUart.pushed.add(new byte[]{ProtocolCodec.STX, 1, 0x05});
		awaitCall("onDecodeError");
		assertEquals(SwiperController2.DecodeError.DECODE_SWIPE_FAIL, call("onDecodeError")[1]);
		// both parts came and the frame is still short: the swipe fails the same way
		synchronized (calls) {
			// The earlier onDecodeError is cleared so that awaitCall waits for a new one.
			calls.clear();
		}
		// The frame arrives in two pushes, is joined, and is still too short, so the second swipe
		// fails too.
		ShadowUart.pushed.add(new byte[]{ProtocolCodec.STX, 1});
		ShadowUart.pushed.add(new byte[]{0x05});
		reader.startSwipe();
		awaitCall("onDecodeError");

		// the test swipe: command 129, then its report (130) under the next sequence number
		ReaderCommands.sendCommand129((byte) 0, 40);
		// The reply uses sequence number 41, one past the 40 sent with command 129, and type 0x82,
		// which is 130.
		byte[] report = new ProtocolCodec().buildReply((byte) 41, (byte) 0x82, ProtocolCodec.ACCEPTED, (byte) 0,
				new byte[]{0, 1, 2, 3, 4, 5});
		// The first five bytes alone get a null from readInfo, so the partial frame is dropped
		// rather than kept.
		ShadowUart.pushed.add(Arrays.copyOf(report, 5));
		assertNull(ReaderCommands.readInfo(41));
		// The same first five bytes followed by the rest are joined into one frame and parsed to
		// "513,3,4,5".
		ShadowUart.pushed.add(Arrays.copyOf(report, 5));
		ShadowUart.pushed.add(Arrays.copyOfRange(report, 5, report.length));
		assertEquals("513,3,4,5", ReaderCommands.readInfo(41));
		reader.close();
	}

	// Builds a frame of 0x55, then length payload+2, then the type's high and low bytes, the
	// payload, 0x0F and an XOR check byte. For type 0x0A03 with no payload this gives 55 02 0A 03
	// 0F, with check byte 0x51.
	private static byte[] wifiFrame(int type, byte[] payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x55;
		f[1] = (byte) (payload.length + 2);
		f[2] = (byte) (type >> 8);
		f[3] = (byte) type;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[f.length - 2] = 0x0F;
		// The check byte starts at 0 and XORs in every byte before it, the 0x0F included.
		for (int i = 0; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	/** The Wi-Fi's gateway is this machine, where the reader's TCP port is opened. */
	private ServerSocket wifiGateway() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		// This is the loopback address, with its first octet in the lowest byte, as DhcpInfo
		// stores addresses.
		dhcp.gateway = 0x0100007F;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		// The listening socket is opened before the reader is made, so the reader's connection on
		// port 9888 is accepted here.
		return new ServerSocket(9888);
	}

	/** The reader's UDP beacon: it is here and free. */
	private static void beacon() throws Exception {
		// The 300 ms pause lets the reader's beacon listener bind UDP port 9889 first. A datagram
		// sent to a port nobody has bound is lost, not retried.
		Thread.sleep(300);
		byte[] hello = "LKL_IDT_MOFi-0".getBytes();
		DatagramSocket beacon = new DatagramSocket();
		beacon.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.1"), 9889));
		beacon.close();
	}

	@Test
	public void wifiReaderIsFoundByItsBeaconAndAnswersOverTcp() throws Exception {
		final ServerSocket server = wifiGateway();
		final byte[] card = ISOUtils.hex2byte("0025006222021234567890123A0102030405060708C0FFEE34393132");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each session is one connection. A command whose third byte is 0x03 gets a
					// 0x0300 frame, the second connection otherwise gets the card frame, and any
					// other connection gets an empty 0x0A03 frame, which the second swipe reports
					// as a decode error.
					for (int session = 0; session < 3; session++) {
						Socket s = server.accept();
						InputStream in = s.getInputStream();
						byte[] command = new byte[6];
						// The command is read only so that the reply follows it; only its third
						// byte is looked at.
						in.read(command);
						OutputStream out = s.getOutputStream();
						out.write(command[2] == 0x03 ? wifiFrame(0x0300, ISOUtils.hex2byte("FFFF9876543210E0"))
								: session == 1 ? wifiFrame(0x0A00, card) : wifiFrame(0x0A03, new byte[0]));
						out.flush();
						// The socket is held open for 300 ms so the reader can read the reply
						// before it closes.
						Thread.sleep(300);
						s.close();
					}
				} catch (Exception ignored) {
				}
			}
		}).start();
		CardReader2 reader = new CardReader2(context, listener(CardReader2.CardReaderListener.class));
		beacon();
		awaitCall("onDevicePlugged");

		reader.startSwipe();
		awaitCall("onDecodeCompleted");
		// The KSN and the 0x0A00 frame's hex fields come back in lower case, and the PAN is masked
		// with asterisks.
		assertEquals(Arrays.<Object>asList("onDecodeCompleted", "formatID", "ffff9876543210e0", "c0ffee", 0, 37, 0,
				"0102030405060708", "622202*********0123", "4912", "持卡人姓名"), Arrays.asList(call("onDecodeCompleted")));

		reader.startSwipe();
		awaitCall("onDecodeError");
		assertEquals(CardReader2.DecodeError.DECODE_SWIPE_FAIL, call("onDecodeError")[1]);
		reader.stop();
		beacon(); // wakes the beacon listener so that it sees the stop
		server.close();
	}

	@Test
	public void wifiReaderClosesTheKsnSessionItGaveUpOnBeforeTheSwipe() throws Exception {
		final ServerSocket server = wifiGateway();
		// One-element array so that the device thread can store its result, which is read after
		// join.
		final int[] ksnSessionEnd = {0};
		Thread device = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket ksnSession = server.accept(); // the KSN request gets no answer
					ksnSession.getInputStream().read(new byte[6]);
					Socket s = server.accept();
					s.getInputStream().read(new byte[6]);
					s.getOutputStream().write(wifiFrame(0x0A03, new byte[0]));
					// After 3 s without a byte, read throws and the value stays 0, which fails the
					// check below. Only the reader closing the socket gives -1.
					ksnSession.setSoTimeout(3000);
					ksnSessionEnd[0] = ksnSession.getInputStream().read(); // -1: the reader closed it
				} catch (Exception ignored) {
				}
			}
		});
		device.start();
		CardReader2 reader = new CardReader2(context, listener(CardReader2.CardReaderListener.class));
		beacon();
		awaitCall("onDevicePlugged");

		reader.startSwipe();
		awaitCall("onDecodeError");
		// join waits up to 10 s for the device thread to record how the KSN session ended.
		device.join(10000);
		assertEquals(-1, ksnSessionEnd[0]);
		reader.stop();
		beacon(); // wakes the beacon listener so that it sees the stop
		server.close();
	}

	@Test
	public void cubeReaderReadsTheKsnThenTheSwipedCard() throws Exception {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// The wired headset is switched on before the reader is made, and the next line checks
		// only the first 14 characters of what decode() returns.
		SwipeReader reader = new SwipeReader(context, listener(SwipeReader.SwipeListener.class));
		assertEquals("CBC30000000000", reader.decode().substring(0, 14));

		// Each queued entry is one swipe's data from the JNI driver.
		ShadowCubeDriverJni.swipes.add(ISOUtils.hex2byte("62220212344912101301529110E9A61CC35789427C9336AFD39000"));
		reader.start();
		awaitCall("onDecodeCompleted");
		Object[] completed = call("onDecodeCompleted");
		// Arguments 1 to 6 are compared through subList(1, 7). The masked PAN is at index 8 and
		// the expiry, formatted with a slash, at index 9.
		assertEquals(Arrays.<Object>asList("99", "CBC300000000002A", "01529110E9A61CC35789427C9336AFD3", 0, 16, 19),
				Arrays.asList(completed).subList(1, 7));
		assertEquals("622202******1234", completed[8]);
		assertEquals("49/12", completed[9]);

		// A shorter queued entry ends the next swipe in onDecodeError.
		ShadowCubeDriverJni.swipes.add(ISOUtils.hex2byte("62220212346F00"));
		reader.start();
		awaitCall("onDecodeError");
		reader.release();
	}

	@Test
	public void cubeReaderMadeOffTheMainThreadReadsTheCard() throws Exception {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// One-element array so that the reader made on another thread can be handed back; join
		// makes sure it exists before it is used.
		final SwipeReader[] reader = new SwipeReader[1];
		Thread maker = new Thread(new Runnable() {
			@Override
			public void run() {
				reader[0] = new SwipeReader(context, listener(SwipeReader.SwipeListener.class));
			}
		});
		maker.start();
		maker.join();
		Thread.sleep(300);
		ShadowCubeDriverJni.swipes.add(ISOUtils.hex2byte("62220212344912101301529110E9A61CC35789427C9336AFD39000"));
		reader[0].start();
		awaitCall("onDecodeCompleted");
		reader[0].release();
	}

	@Test
	public void cubeReaderReleaseStopsItsMuteMonitor() throws Exception {
		// Takes a snapshot of the live threads before the reader is made. Any new thread still
		// alive after release whose name starts with "Timer-", the default name of a
		// java.util.Timer thread, fails the test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SwipeReader reader = new SwipeReader(context, listener(SwipeReader.SwipeListener.class));
		reader.release();
		Thread.sleep(300);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getName(), !before.contains(thread) && thread.getName().startsWith("Timer-"));
		}
	}

	@Test
	public void cubeReaderReportsEveryStepOfASwipe() throws Exception {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		SwipeReader reader = new SwipeReader(context, listener(SwipeReader.SwipeListener.class));
		ShadowCubeDriverJni.swipes.add(ISOUtils.hex2byte("62220212344912101301529110E9A61CC35789427C9336AFD39000"));
		reader.start();
		awaitCall("onDecodeCompleted");
		List<Object> names = new ArrayList<Object>();
		synchronized (calls) {
			for (Object[] c : calls) {
				names.add(c[0]);
			}
		}
		// The four callbacks must be the only ones recorded, in exactly this order.
		assertEquals(Arrays.<Object>asList("onWaitingForDevice", "onCardSwipeDetected", "onDecodingStart",
				"onDecodeCompleted"), names);
		reader.release();
	}
}
