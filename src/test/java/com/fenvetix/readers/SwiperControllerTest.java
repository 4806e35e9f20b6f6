package com.fenvetix.readers;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperType;
import com.newland.me.MEReader;
import com.newland.mtype.ModuleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The cashier's facade picks the reader's adapter, drives a swipe and reports it. */
@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {
	private SwiperController controller;
	private RecordingListener cashier;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// MEReader.get() returns shared state. Resetting it keeps cards or connections from an
		// earlier test out of this one.
		MEReader.get().reset();
		controller = SwiperController.getInstance(context);
		cashier = new RecordingListener();
		controller.setSwiperStateListener(cashier);
		controller.setSwiperEmvListener(cashier);
	}

	@After
	public void tearDown() {
		// destory is the controller's own method name.
		controller.destory();
	}

	/**
	 * Wraps the recorder's check for ReaderSignals.await, which polls it until it holds or the
	 * time runs out.
	 */
	private Callable<Boolean> has(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cashier.has(event);
			}
		};
	}

	@Test
	public void bluetoothReaderIsConnectedSwipedAndDisconnected() throws Exception {
		controller.initialization(SwiperType.QV30E_USB);
		assertEquals(SwiperType.QV30E_USB, controller.getSwiperType());
		assertEquals(SwiperType.QV30E_BLUETOOTH, controller.getSupportedSwiperMap().get("QV30E_BLUETOOTH"));

		// An address that is not a Bluetooth address must make the connection fail with this EMV
		// error and leave no device present.
		controller.setConnectParams(new String[]{"btaddr:not-an-address"});
		controller.setStartParameter(1, "1");
		controller.startSwiper("12.50", new ModuleType[]{ModuleType.COMMON_SWIPER});
		ReaderSignals.await(5000, has("emvError:设备连接失败!"));
		assertFalse(controller.isDevicePresent());

		controller.setConnectParams(new String[]{"btaddr:00:11:22:33:44:55"});
		controller.setStartParameter(1, "1");
		controller.startSwiper("12.50", new ModuleType[]{ModuleType.COMMON_SWIPER});
		// The PAN is the part before '=' and the expiry is the four digits after it. The 19-digit
		// PAN comes back masked as its first 6 digits, 10 stars and its last 3 digits.
		MEReader.get().swipe(new MEReader.Card(null, "6222021234567890123=49121010000000000", null, null, null));
		ReaderSignals.await(10000, has("completed"));
		assertTrue(controller.isDevicePresent());
		assertEquals(MEReader.KSN, cashier.decoded.get(1));
		assertEquals("622202**********123", cashier.decoded.get(7));
		assertEquals("4912", cashier.decoded.get(8));
		// The waiting event must come before completion.
		assertTrue(cashier.events.indexOf("waitingForSwipe") < cashier.events.indexOf("completed"));

		assertTrue(controller.validateSwiperType());
		assertEquals(MEReader.KSN, controller.getKsnByValidateResult());
		assertTrue(controller.isSwiperTypeMatched());

		controller.deleteSwiper();
		assertFalse(controller.isDevicePresent());
	}

	@Test
	public void typeWithoutAReaderIsRefusedAndKeepsTheCurrentOne() {
		controller.initialization(SwiperType.Q2_03);
		try {
			// UNKNOWN has no reader. It must throw and leave the earlier type and the idle state
			// untouched.
			controller.initialization(SwiperType.UNKNOWN);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(SwiperType.Q2_03, controller.getSwiperType());
		assertEquals("STATE_IDLE", controller.getSwiperState().name());
	}
}
