/*
 * Stand-in for the ME-series card reader hardware, which cannot be had: it reads the request
 * frames the project's ME commands encode and answers them from its own state, the card the
 * holder presents (swipe, insert, tap), the PIN typed on its pad, and the AIDs and CA keys
 * loaded into its EMV kernel. Tests play the card holder through the public methods.
 */
package com.newland.me;

import com.newland.me.command.security.GetDeviceInfoCommand;
import com.newland.me.command.security.GetRandomCommand;
import com.newland.me.command.swiper.SwipeReadRequest;
import com.newland.me.emv.AccountInfoPackage;
import com.newland.me.pin.PinInputRequest;
import com.newland.me.request.emv.AccountInfoCommand;
import com.newland.me.request.emv.AidCommand;
import com.newland.me.request.emv.CaKeyCommand;
import com.newland.me.request.emv.QpbocCommand;
import com.newland.me.request.emv.SecondIssuanceCommand;
import com.newland.me.request.emv.SetOnlineFlagCommand;
import com.newland.me.request.emv.TagsQueryCommand;
import com.newland.me.request.swipe.CardReadCommand;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.pin.PinInputRespKey;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.CommandPackager;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.protocol.CommandResponse;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MEReader {
	public static final int SWIPE = 0x01, INSERT = 0x02, TAP = 0x04;
	public static final String KSN = "FFFF0100000000E0";
	private static final String IFD_SERIAL = "ME300001";
	private static final byte[] TRACK_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] PIN_KEY = ISOUtils.hex2byte("11111111111111112222222222222222");
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final MEReader INSTANCE = new MEReader();

	/** A card as the holder presents it; PAN, expiry and service code come from track 2. */
	public static final class Card {
		final String track1, track2, track3;
		final byte[] aid;
		final String sequence;

		public Card(String track1, String track2, String track3, byte[] aid, String sequence) {
			this.track1 = track1;
			this.track2 = track2;
			this.track3 = track3;
			this.aid = aid;
			this.sequence = sequence;
		}

		String pan() {
			int sep = track2.indexOf('=');
			return sep < 0 ? track2 : track2.substring(0, sep);
		}

		/** YYMM, or "" when track 2 has no separator. */
		String expiry() {
			int sep = track2.indexOf('=');
			return sep < 0 || track2.length() < sep + 5 ? "" : track2.substring(sep + 1, sep + 5);
		}

		String serviceCode() {
			int sep = track2.indexOf('=');
			return sep < 0 || track2.length() < sep + 8 ? "" : track2.substring(sep + 5, sep + 8);
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final List<byte[]> aids = new ArrayList<byte[]>();
	private final List<String> caKeys = new ArrayList<String>();
	private final List<MESeriesDriver.MEDevice> devices = new ArrayList<MESeriesDriver.MEDevice>();
	private Card presented;
	private int presentedKind;
	private Card card;
	private int cardKind;
	private String typedPin;
	private boolean cancelled;
	private TLVPackage transaction;
	private int atc;

	public static MEReader get() {
		return INSTANCE;
	}

	/** Back to a reader fresh from the box: no card, no keys, no links. */
	public synchronized void reset() {
		aids.clear();
		caKeys.clear();
		devices.clear();
		presented = card = null;
		typedPin = null;
		transaction = null;
		cancelled = false;
	}

	public synchronized void swipe(Card c) {
		present(c, SWIPE);
	}

	public synchronized void insert(Card c) {
		present(c, INSERT);
	}

	public synchronized void tap(Card c) {
		present(c, TAP);
	}

	private void present(Card c, int kind) {
		presented = c;
		presentedKind = kind;
		notifyAll();
	}

	/** Types a PIN and presses enter; null presses cancel. */
	public synchronized void enterPin(String pin) {
		typedPin = pin == null ? "" : pin;
		notifyAll();
	}

	public synchronized boolean hasAid(byte[] aid) {
		return indexOfAid(aid) >= 0;
	}

	public synchronized boolean hasCaKey(byte[] rid, int index) {
		return caKeys.contains(ISOUtils.hexString(rid) + "/" + index);
	}

	/** The reader goes out of reach: every open link reports its close. */
	public void dropLinks() {
		List<MESeriesDriver.MEDevice> open;
		synchronized (this) {
			open = new ArrayList<MESeriesDriver.MEDevice>(devices);
			devices.clear();
		}
		for (MESeriesDriver.MEDevice d : open) {
			d.linkLost();
		}
	}

	synchronized void attach(MESeriesDriver.MEDevice device) {
		devices.add(device);
	}

	/** Answers one request frame; throws ProcessTimeoutException when the answer takes longer than allowed. */
	synchronized byte[] handle(byte[] request, long timeoutMillis) {
		int code = ((request[0] & 0xff) << 8) | (request[1] & 0xff);
		long deadline = System.currentTimeMillis() + timeoutMillis;
		switch (code) {
			case 0xD121:
				return readCard(CommandPackager.unpackFields(CardReadCommand.class, request, 2), deadline);
			case 0xD122:
				return readTracks(CommandPackager.unpackFields(SwipeReadRequest.class, request, 2));
			case 0x1A21:
				return readPin(CommandPackager.unpackFields(PinInputRequest.class, request, 2), deadline);
			case 0x1A01:
				// Every reader answers with the same fixed serial and versions, while a real unit
				// reports its own.
				return CommandPackager.packResponse(GetDeviceInfoCommand.class, 0, "CSN" + IFD_SERIAL, KSN,
						"1.0.0", "1.0.0", "1.0.0", "1.0", "ME30", "Newland", IFD_SERIAL, "1.0", "1.0", "");
			case 0x1A02:
				return CommandPackager.packResponse(GetRandomCommand.class, 0, randomBytes(8));
			case 0x1D08:
				cancelled = true;
				notifyAll();
				return new byte[]{0x1D, 0x08, 0};
			case 0x1C01:
				return caKey(CommandPackager.unpackFields(CaKeyCommand.class, request, 2));
			case 0x1C02:
				return aid(CommandPackager.unpackFields(AidCommand.class, request, 2));
			case 0x1C03:
				return new byte[]{0x1C, 0x03, 0};
			case 0x1C04:
				return queryTags((byte[]) CommandPackager.unpackFields(TagsQueryCommand.class, request, 2)[0]);
			case 0x1C05:
				return runKernel(AccountInfoCommand.class, (byte[]) CommandPackager.unpackFields(AccountInfoCommand.class, request, 2)[0], INSERT);
			case 0x1C06:
				return secondIssuance((byte[]) CommandPackager.unpackFields(SecondIssuanceCommand.class, request, 2)[0]);
			case 0x1C07:
				transaction = null;
				return CommandPackager.packResponse(SetOnlineFlagCommand.class, 0);
			case 0x1C08:
				return runKernel(QpbocCommand.class, (byte[]) CommandPackager.unpackFields(QpbocCommand.class, request, 2)[0], TAP);
			default:
				return new byte[]{request[0], request[1], CommandResponse.STATUS_FAILED};
		}
	}

	/** Waits until the flag is up or the deadline passes; false on the deadline. */
	private boolean await(long deadline, Condition condition) {
		while (!condition.met()) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	private interface Condition {
		boolean met();
	}

	private byte[] readCard(Object[] fields, long deadline) {
		final int mode = ((Number) fields[0]).intValue();
		long deviceDeadline = System.currentTimeMillis() + ((Number) fields[1]).intValue() * 1000L;
		cancelled = false;
		boolean got = await(Math.min(deadline, deviceDeadline), new Condition() {
			@Override
			public boolean met() {
				return cancelled || (presented != null && (presentedKind & mode) != 0);
			}
		});
		if (!got) {
			if (System.currentTimeMillis() >= deadline) {
				throw new ProcessTimeoutException("no answer from reader");
			}
			return CommandPackager.packResponse(CardReadCommand.class, CommandResponse.STATUS_TIMEOUT);
		}
		if (cancelled) {
			cancelled = false;
			return CommandPackager.packResponse(CardReadCommand.class, 0, (byte) 0);
		}
		card = presented;
		cardKind = presentedKind;
		presented = null;
		return CommandPackager.packResponse(CardReadCommand.class, 0, (byte) cardKind);
	}

	private byte[] readTracks(Object[] fields) {
		if (card == null || cardKind != SWIPE || card.expiry().isEmpty()) {
			return CommandPackager.packResponse(SwipeReadRequest.class, 0, SwipRespCode.SWIPE_FAILED,
					0, null, null, null, null, 0, 0, 0, null, null, null, null);
		}
		int mode = ((Number) fields[0]).intValue();
		byte[] mask = (byte[]) fields[1];
		StringBuilder pan = new StringBuilder(card.pan());
		while (pan.length() < 20) {
			pan.append('F');
		}
		for (int i = 0; mask != null && i < mask.length && i < 10; i++) {
			for (int n = 2 * i; mask[i] == (byte) 0xFF && n < 2 * i + 2; n++) {
				if (pan.charAt(n) != 'F') {
					pan.setCharAt(n, 'E');
				}
			}
		}
		String t1 = (mode & 1) != 0 && card.track1 != null ? card.track1 : "";
		String t2 = (mode & 2) != 0 ? card.track2 : "";
		String t3 = (mode & 4) != 0 && card.track3 != null ? card.track3 : "";
		int present = (t1.isEmpty() ? 0 : 1) | (t2.isEmpty() ? 0 : 2) | (t3.isEmpty() ? 0 : 4);
		return CommandPackager.packResponse(SwipeReadRequest.class, 0, SwipRespCode.SUCCESS, present,
				ISOUtils.hex2byte(KSN), randomBytes(8), pan.toString(), card.expiry(), t1.length(), t2.length(),
				t3.length(), encrypt(TRACK_KEY, (t2 + t3).getBytes(ASCII)), t1.isEmpty() ? null : encrypt(TRACK_KEY, t1.getBytes(ASCII)),
				card.expiry(), card.serviceCode());
	}

	private byte[] readPin(Object[] fields, long deadline) {
		long deviceDeadline = System.currentTimeMillis() + ((Number) fields[1]).intValue() * 1000L;
		final int maxLength = ((Number) fields[0]).intValue();
		typedPin = null;
		cancelled = false;
		boolean got = await(Math.min(deadline, deviceDeadline), new Condition() {
			@Override
			public boolean met() {
				return cancelled || typedPin != null;
			}
		});
		if (!got) {
			return CommandPackager.packResponse(PinInputRequest.class, CommandResponse.STATUS_TIMEOUT);
		}
		String pin = typedPin;
		typedPin = null;
		if (cancelled || pin.isEmpty() || pin.length() > maxLength) {
			cancelled = false;
			return CommandPackager.packResponse(PinInputRequest.class, 0, PinInputRespKey.CANCEL, new byte[8], 0, new byte[8]);
		}
		return CommandPackager.packResponse(PinInputRequest.class, 0, PinInputRespKey.ENTER, randomBytes(8),
				pin.length(), encrypt(PIN_KEY, pinBlock(pin, card == null ? "" : card.pan())));
	}

	/** ISO 9564 format 0: the PIN field XOR the rightmost 12 PAN digits before the check digit. */
	static byte[] pinBlock(String pin, String pan) {
		StringBuilder field = new StringBuilder(String.format("0%X%s", pin.length(), pin));
		while (field.length() < 16) {
			field.append('F');
		}
		String digits = pan.length() > 1 ? pan.substring(0, pan.length() - 1) : "";
		digits = ("000000000000" + digits).substring(digits.length());
		byte[] block = ISOUtils.hex2byte(field.toString());
		byte[] account = ISOUtils.hex2byte("0000" + digits);
		for (int i = 0; i < 8; i++) {
			block[i] ^= account[i];
		}
		return block;
	}

	private byte[] caKey(Object[] fields) {
		TLVPackage key = new TLVPackage();
		key.unpack((byte[]) fields[1]);
		String rid = ISOUtils.hexString(key.getValue(0x9f06));
		int op = ((Number) fields[0]).intValue();
		byte[] index = key.getValue(0x9f22);
		String id = rid + "/" + (index == null ? 0 : index[0] & 0xff);
		if (op == 0x01) {
			for (int i = caKeys.size() - 1; i >= 0; i--) {
				if (caKeys.get(i).startsWith(rid + "/")) {
					caKeys.remove(i);
				}
			}
		} else if (op == 0x02) {
			caKeys.remove(id);
			caKeys.add(id);
		} else if (!caKeys.remove(id)) {
			return CommandPackager.packResponse(CaKeyCommand.class, CommandResponse.STATUS_FAILED);
		}
		return CommandPackager.packResponse(CaKeyCommand.class, 0);
	}

	private byte[] aid(Object[] fields) {
		TLVPackage config = new TLVPackage();
		config.unpack((byte[]) fields[1]);
		byte[] aid = config.getValue(0x9f06);
		int op = ((Number) fields[0]).intValue();
		if (op == 0x01) {
			aids.clear();
		} else if (op == 0x02 && aid != null) {
			if (indexOfAid(aid) < 0) {
				aids.add(aid);
			}
		} else {
			int at = aid == null ? -1 : indexOfAid(aid);
			if (at < 0) {
				return CommandPackager.packResponse(AidCommand.class, CommandResponse.STATUS_FAILED);
			}
			aids.remove(at);
		}
		return CommandPackager.packResponse(AidCommand.class, 0);
	}

	private int indexOfAid(byte[] aid) {
		for (int i = 0; i < aids.size(); i++) {
			if (Arrays.equals(aids.get(i), aid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The EMV kernel: 254 (fall back to the stripe) when no loaded AID is a prefix of the card's,
	 * 2 (declined) for an expired card, 1 (approved offline) for a zero amount that need not go
	 * online, else 3 (online).
	 */
	private byte[] runKernel(Class<?> command, byte[] tlv, int kind) {
		if (card == null || cardKind != kind || card.aid == null) {
			return CommandPackager.packResponse(command, CommandResponse.STATUS_FAILED);
		}
		AccountInfoPackage request = new DefaultTlvPackager().unpack(tlv, AccountInfoPackage.class);
		String amount = request.getAmountAuthorized() == null ? "0" : request.getAmountAuthorized();
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		boolean matched = false;
		for (byte[] aid : aids) {
			// Loaded CA keys play no part in the result here, while an EMV kernel uses them for
			// offline data authentication of the card.
			matched |= card.aid.length >= aid.length && Arrays.equals(Arrays.copyOf(card.aid, aid.length), aid);
		}
		int result;
		if (!matched) {
			result = 254;
		} else if ((card.expiry() + "31").compareTo(today) < 0) {
			result = 2;
		} else if (new BigInteger(amount).signum() == 0 && request.getAccountType() == 0) {
			result = 1;
		} else {
			result = 3;
		}
		// One counter serves every card and survives reset(). On a real card the ATC is the card's
		// own, and only that card advances it.
		atc++;
		transaction = new TLVPackage();
		transaction.append(0x5a, card.pan());
		transaction.append(0x57, ISOUtils.str2bcd(card.track2.replace('=', 'D'), false));
		transaction.append(0x5f34, card.sequence);
		// The expiry day is always 31 here, so 2502 on track 2 gives 5F24 "250231". A chip card
		// reports its own expiry date, such as "250228".
		transaction.append(0x5f24, card.expiry() + "31");
		transaction.append(0x9f27, new byte[]{(byte) (result == 1 ? 0x40 : result == 3 ? 0x80 : 0x00)});
		transaction.append(0x9f10, ISOUtils.hex2byte("07010103A00000"));
		transaction.append(0x9f37, randomBytes(4));
		transaction.append(0x9f36, new byte[]{(byte) (atc >> 8), (byte) atc});
		// The TVR is always zero here, while an EMV kernel sets its bits from the checks it runs.
		transaction.append(0x95, new byte[5]);
		transaction.append(0x9a, today);
		transaction.append(0x9c, Integer.toString(request.getTransactionType()));
		transaction.append(0x9f02, amount);
		if (request.getAmountOther() != null) {
			transaction.append(0x9f03, request.getAmountOther());
		}
		transaction.append(0x5f2a, "0156");
		transaction.append(0x82, ISOUtils.hex2byte("7C00"));
		transaction.append(0x9f1a, "0156");
		transaction.append(0x9f33, ISOUtils.hex2byte("E0E1C8"));
		transaction.append(0x9f34, ISOUtils.hex2byte("420300"));
		transaction.append(0x9f35, "22");
		transaction.append(0x9f1e, IFD_SERIAL);
		transaction.append(0x84, card.aid);
		transaction.append(0x9f09, ISOUtils.hex2byte("0030"));
		transaction.append(0x9f41, new byte[]{0, 0, (byte) (atc >> 8), (byte) atc});
		transaction.append(0x9f26, cryptogram());
		transaction.append(0xdf75, new byte[]{(byte) result});
		return CommandPackager.packResponse(command, 0, transaction.pack());
	}

	/** Issuer answer "00" approves (TC), any other declines (AAC); each issuer script is reported run. */
	private byte[] secondIssuance(byte[] tlv) {
		if (transaction == null) {
			return CommandPackager.packResponse(SecondIssuanceCommand.class, CommandResponse.STATUS_FAILED);
		}
		TLVPackage answer = new TLVPackage();
		answer.unpack(tlv);
		byte[] code = answer.getValue(0x8a);
		boolean approved = code != null && "00".equals(new String(code, ASCII));
		transaction.append(0x9f27, new byte[]{(byte) (approved ? 0x40 : 0x00)});
		transaction.append(0x9f26, cryptogram());
		int scripts = (answer.getValue(0x71) != null ? 1 : 0) + (answer.getValue(0x72) != null ? 1 : 0);
		byte[] results = new byte[5 * scripts];
		for (int i = 0; i < scripts; i++) {
			results[5 * i] = 0x20;
		}
		if (scripts > 0) {
			transaction.append(0xdf31, results);
		}
		transaction.append(0xdf75, new byte[]{(byte) (approved ? 1 : 2)});
		return CommandPackager.packResponse(SecondIssuanceCommand.class, 0, transaction.pack());
	}

	private byte[] queryTags(byte[] tagList) {
		TLVPackage out = new TLVPackage();
		for (int pos = 0; transaction != null && pos < tagList.length; ) {
			int tag = tagList[pos++] & 0xff;
			if ((tag & 0x1f) == 0x1f) {
				int b;
				do {
					b = tagList[pos++] & 0xff;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			if (transaction.getValue(tag) != null) {
				out.append(tag, transaction.getValue(tag));
			}
		}
		return CommandPackager.packResponse(TagsQueryCommand.class, 0, out.pack());
	}

	/**
	 * The cryptogram is the first 8 bytes of SHA-256 over the PAN and the tags gathered so far. A
	 * real card derives it with its own issuer key.
	 */
	private byte[] cryptogram() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(card.pan().getBytes(ASCII));
			digest.update(transaction.pack());
			return Arrays.copyOf(digest.digest(), 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** Triple DES (ECB) after zero padding to whole blocks. */
	static byte[] encrypt(byte[] key, byte[] data) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
