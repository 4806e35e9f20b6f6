package com.fenvetix.readers;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each audio reader's headset receiver reports the reader plugged in and out. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetReceiversTest {
	private Context context;
	private SwiperController controller;
	private RecordingListener cashier;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The sticky headset broadcast is set to unplugged before the controller registers its
		// receivers, so registering does not report a plug at once.
		ReaderSignals.plug(context, false);
		controller = SwiperController.getInstance(context);
		cashier = new RecordingListener();
		controller.setSwiperStateListener(cashier);
	}

	@After
	public void tearDown() {
		controller.destory();
	}

	/**
	 * Plugs the reader in and out for one reader type. The events are cleared at the end, so the
	 * next type is judged on its own events only.
	 */
	private void plugInAndOut(SwiperType type) throws Exception {
		controller.initialization(type);
		ReaderSignals.plug(context, true);
		ReaderSignals.await(3000, has("plugged"));
		assertTrue(controller.isDevicePresent());
		ReaderSignals.plug(context, false);
		ReaderSignals.await(3000, has("unplugged"));
		assertFalse(controller.isDevicePresent());
		// Inserted and removed are reported along with plugged and unplugged.
		assertTrue(cashier.has("inserted:AUDIO") && cashier.has("removed:AUDIO"));
		cashier.events.clear();
	}

	private Callable<Boolean> has(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cashier.has(event);
			}
		};
	}

	@Test
	public void everyAudioReaderReportsPlugAndUnplug() throws Exception {
		plugInAndOut(SwiperType.Q2_03);
		plugInAndOut(SwiperType.QV30E);
		plugInAndOut(SwiperType.Q2_06);
	}

	@Test
	public void turningDetectionOffSilencesTheReader() throws Exception {
		controller.initialization(SwiperType.QV30E);
		controller.setDetectDeviceChange(false);
		ReaderSignals.plug(context, true);
		// This gives background work time to react to the plug before the reader is unplugged
		// again.
		Thread.sleep(100);
		ReaderSignals.plug(context, false);
		assertFalse(cashier.has("plugged") || cashier.has("unplugged"));
		// With detection off, only plugged and unplugged are silenced; the insertion is still
		// reported.
		assertTrue(cashier.has("inserted:AUDIO"));
	}
}
