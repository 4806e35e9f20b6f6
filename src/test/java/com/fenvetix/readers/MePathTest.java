package com.fenvetix.readers;

import android.content.Context;
import android.os.Looper;

import com.fenvetix.android.swiper.adapter.QV30EUsb_Adapter;
import com.fenvetix.cardreader.CardReaderController;
import com.newland.me.MEReader;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Newland ME reader over Bluetooth, through the QV30EUsb adapter, on the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MePathTest {
	private static final byte[] AID = ISOUtils.hex2byte("A000000333010101");
	private static final byte[] RID = ISOUtils.hex2byte("A000000333");
	private static final MEReader.Card IC_CARD = new MEReader.Card(null, "6222021234567890123=49121010000000000",
			null, AID, "01");
	private final MEReader reader = MEReader.get();
	private Context context;
	private QV30EUsb_Adapter adapter;
	private RecordingListener cashier;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every test uses the same MEReader.get() object, so it is reset before each test.
		reader.reset();
		adapter = new QV30EUsb_Adapter(context);
		cashier = new RecordingListener();
		adapter.setListener(cashier);
		adapter.setConnectParams(new String[]{"btaddr:00:11:22:33:44:55"});
	}

	@After
	public void tearDown() {
		adapter.deleteSwiper();
	}

	private Callable<Boolean> has(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cashier.has(event);
			}
		};
	}

	/**
	 * The config classes are built through their no-argument constructor, which setAccessible
	 * makes callable even when it is not public.
	 */
	private static <T> T newConfig(Class<T> type) throws Exception {
		Constructor<T> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	private void loadKeys() throws Exception {
		AIDConfig aid = newConfig(AIDConfig.class);
		aid.setAid(ISOUtils.hex2byte("A000000333"));
		adapter.addAID(aid);
		CAPublicKey key = newConfig(CAPublicKey.class);
		key.setIndex(8);
		adapter.addCAPublicKey(RID, key);
	}

	private void startIcRead(String amount) {
		adapter.setStartParameter(1, "1");
		adapter.setStartParameter(4, 0);
		adapter.setStartParameter(5, 1);
		adapter.setStartParameter(6, Boolean.FALSE);
		adapter.startSwiper(amount, new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
	}

	@Test
	public void icCardGoesOnlineAndTheIssuerAnswerFinishesTheTransaction() throws Exception {
		loadKeys();
		assertTrue(reader.hasAid(ISOUtils.hex2byte("A000000333")) && reader.hasCaKey(RID, 8));
		startIcRead("100.00");
		reader.insert(IC_CARD);
		ReaderSignals.await(10000, has("online"));
		EmvTransInfo online = cashier.emvInfo;
		assertEquals("6222021234567890123", online.getCardNo());
		// The amount goes to the kernel as 12 digits of minor units: "100.00" becomes 10000 fen,
		// written as "000000010000".
		assertEquals("000000010000", online.getAmountAuthorisedNumeric());
		// In EMV cryptogram information data, 0x80 marks an ARQC (go online). After the issuer
		// answers, it is 0x40, a TC.
		assertEquals((byte) 0x80, online.getCryptogramInformationData());

		SecondIssuanceRequest answer = new SecondIssuanceRequest();
		answer.setAuthorisationResponseCode("00");
		answer.setIssuerScriptTemplate1(ISOUtils.hex2byte("9F1804000000018609842400000800"));
		adapter.doSecondIssuance(answer);
		ReaderSignals.await(10000, has("emvFinished:true"));
		assertEquals((byte) 0x40, cashier.emvInfo.getCryptogramInformationData());
		assertEquals(5, cashier.emvInfo.getScriptExecuteRslt().length);
	}

	@Test
	public void icCardAmountAboveTheIntRangeReachesTheKernelWhole() throws Exception {
		loadKeys();
		startIcRead("30000000.00");
		reader.insert(IC_CARD);
		ReaderSignals.await(10000, has("online"));
		assertEquals("003000000000", cashier.emvInfo.getAmountAuthorisedNumeric());
	}

	@Test
	public void icCardWhoseApplicationIsNotLoadedFallsBack() throws Exception {
		loadKeys();
		// With both the application and its CA key removed, the card cannot go online, so only the
		// fallback may be reported.
		adapter.deleteAID(ISOUtils.hex2byte("A000000333"));
		assertFalse(reader.hasAid(ISOUtils.hex2byte("A000000333")));
		adapter.clearAllCAPublicKey(RID);
		assertFalse(reader.hasCaKey(RID, 8));
		startIcRead("100.00");
		reader.insert(IC_CARD);
		ReaderSignals.await(10000, has("fallback"));
		assertFalse(cashier.has("online"));
	}

	@Test
	public void swipedCardIsReportedMaskedAndABadSwipeOnlyAsAnError() throws Exception {
		adapter.setStartParameter(1, "1");
		adapter.startSwiper("12.50", new ModuleType[]{ModuleType.COMMON_SWIPER});
		reader.swipe(new MEReader.Card("B6222021234567890123^ZHANG/SAN^4912101", "6222021234567890123=49121010000000000", "",
				null, null));
		ReaderSignals.await(10000, has("completed"));
		assertEquals(MEReader.KSN, cashier.decoded.get(1));
		assertTrue(((String) cashier.decoded.get(2)).contains("@"));
		assertEquals(37, cashier.decoded.get(4));
		// The 19-digit PAN keeps its first 6 and last 3 digits, with 10 stars in between.
		assertEquals("622202**********123", cashier.decoded.get(7));
		assertTrue(cashier.events.indexOf("swipeDetected") < cashier.events.indexOf("decoding"));

		cashier.events.clear();
		adapter.setStartParameter(1, "1");
		adapter.startSwiper("12.50", new ModuleType[]{ModuleType.COMMON_SWIPER});
		reader.swipe(new MEReader.Card(null, "62220212=4912101", null, null, null));
		ReaderSignals.await(10000, has("decodeError:DECODE_SWIPE_FAIL"));
		// A completed event posted late would land on the main looper, so the looper is run after
		// a pause before its absence is asserted.
		Thread.sleep(200);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cashier.has("completed"));
	}

	@Test
	public void pinPadReturnsTheEncryptedPinBlockOrTheCancel() throws Exception {
		adapter.startInputPIN();
		ReaderSignals.await(10000, has("waitingForPin"));
		Thread.sleep(300);
		reader.enterPin("123456");
		ReaderSignals.await(10000, has("pin"));
		assertEquals(16, ((String) cashier.decoded.get(0)).length());
		assertEquals(16, ((String) cashier.decoded.get(1)).length());
		// Entry 2 is the PIN length: 6 for "123456". Entries 0 and 1 are each 16 characters.
		assertEquals(6, cashier.decoded.get(2));

		adapter.startInputPIN();
		Thread.sleep(300);
		// A null PIN is taken as the cancel key, which must end in interrupted rather than in a
		// PIN.
		reader.enterPin(null);
		ReaderSignals.await(10000, has("interrupted"));
	}

	@Test
	public void contactlessTapRunsQpbocOnTheReader() throws Exception {
		final EmvTransInfo[] result = new EmvTransInfo[1];
		CardReaderController controller = new CardReaderController(context, adapter, new CardReaderController.EmvCallback() {
			@Override
			public void onEmvFinished(boolean success, EmvTransInfo info) {
			}

			@Override
			public void onRequestOnline(EmvTransInfo info) {
			}

			@Override
			public void onQPBOCFinished(EmvTransInfo info) {
				result[0] = info;
			}

			@Override
			public void onFallback(EmvTransInfo info) {
			}
		}, CardReaderController.ConnectionType.BLUETOOTH);
		controller.parseBtAddress(new String[]{"btaddr:00:11:22:33:44:66"});
		controller.addAid(aidConfig());
		controller.putParam(1, "1");
		controller.putParam(4, 0);
		controller.putParam(5, 11);
		controller.putParam(6, Boolean.FALSE);
		controller.startReadCard("0", new ModuleType[]{ModuleType.COMMON_NCCARD});
		reader.tap(IC_CARD);
		ReaderSignals.await(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		// The tap goes through CardReaderController rather than the adapter, and qPBOC must finish
		// with result 1 and the card number read from the tap.
		assertEquals(Integer.valueOf(1), result[0].getExecuteRslt());
		assertEquals("6222021234567890123", result[0].getCardNo());
		controller.disconnect();
	}

	private static AIDConfig aidConfig() throws Exception {
		AIDConfig aid = newConfig(AIDConfig.class);
		aid.setAid(ISOUtils.hex2byte("A000000333"));
		return aid;
	}
}
