/*
 * Drives the EMV kernel for contact cards by turning each operation into a request command and
 * running it through the inherited execute, most with a 48-second limit. AID and CA key
 * management, terminal parameters and the online flag are one-shot commands. Tag queries merge the
 * caller's tags with those that EmvTransInfo or EmvCardInfo need and send them encoded by
 * toTagBytes. getAccountInfo makes the asynchronous controller blocking: it starts an
 * EmvTransController2 in ON_WAITING_TO_FINISHED with a private listener and waits on that
 * listener's lock. The online PIN setting is only stored here and read back through a
 * package-private getter.
 */
package com.newland.me.emv;

import com.newland.me.request.emv.AccountInfoCommand;
import com.newland.me.request.emv.AidCommand;
import com.newland.me.request.emv.CaKeyCommand;
import com.newland.me.request.emv.SecondIssuanceCommand;
import com.newland.me.request.emv.SetOnlineFlagCommand;
import com.newland.me.request.emv.SetTerminalParamsCommand;
import com.newland.me.request.emv.TagsQueryCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.support.emv.tag.DefaultEmvTagRefTable;
import com.newland.mtypex.support.emv.tag.EmvTagRefTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ContactEmvModule extends AbstractModule implements EmvModule {
	/**
	 * One static table is shared by every instance and is only read, by getSystemSupportTagRef.
	 */
	private final static EmvTagRefTable tagRefTable = new DefaultEmvTagRefTable();
	/**
	 * Volatile, so a setting stored on one thread is visible to a later reader on another thread
	 * without locking.
	 */
	private volatile OnlinePinConfig onlinePinConfig;


	public ContactEmvModule(AbstractDevice device) {
		super(device);
	}

	// Concatenates the byte encodings of all given tags.
	static byte[] toTagBytes(Set<Integer> tags) {
		// The tags are written back to back with no count or separator, in the HashSet's iteration
		// order, which is not fixed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (Integer tag : tags) {
			byte[] data = ISOUtils.intToBytes(tag, true);
			try {
				baos.write(data);
			} catch (IOException e) {
				// The catch is needed because OutputStream.write(byte[]) declares IOException; any
				// such failure becomes an unchecked DeviceRTException with code -100.
				throw new DeviceRTException(-100, "init trans context required tag failed!");
			}
		}
		return baos.toByteArray();
	}

	EmvTransInfo runTransaction(AccountInfoPackage info) {
		AccountInfoCommand command = new AccountInfoCommand(info);
		AccountInfoCommand.AccountInfoResult result = (AccountInfoCommand.AccountInfoResult) execute(command,
				48, TimeUnit.SECONDS);
		return result.getTransInfo();
	}

	EmvTransInfo runSecondIssuance(SecondIssuanceRequest req) {
		SecondIssuanceCommand command = new SecondIssuanceCommand(req);
		SecondIssuanceCommand.SecondIssuanceResult result = (SecondIssuanceCommand.SecondIssuanceResult) execute(command,
				48, TimeUnit.SECONDS);
		return result.getTransInfo();
	}

	EmvTransInfo queryTransInfo(Set<Integer> requiredTags) {
		// The caller's set is copied rather than changed, and the union means a tag that is in
		// both sets is sent only once.
		Set<Integer> tagSet = new HashSet<Integer>();
		tagSet.addAll(requiredTags);
		tagSet.addAll(new EmvTransInfo().getRelativeTags());
		TagsQueryCommand command = new TagsQueryCommand(
				toTagBytes(tagSet));
		TagsQueryCommand.TagsQueryResult result = (TagsQueryCommand.TagsQueryResult) execute(command,
				48, TimeUnit.SECONDS);
		return result.getTransInfo();
	}

	/**
	 * Package-private, so only classes in this package read the value stored by
	 * setOnlinePinConfig.
	 */
	OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig;
	}

	void setOnlineFlag(boolean onlined) {
		SetOnlineFlagCommand command = new SetOnlineFlagCommand(onlined);
		// No timeout is passed here, so whatever default execute applies is used, not the 48
		// seconds of the query methods.
		execute(command);
	}

	@Override
	public void addAID(AIDConfig config) {
		execute(AidCommand.fromAidConfig(config));

	}

	@Override
	public void addCAPublicKey(byte[] ridData, CAPublicKey caPublicKey) {
		execute(CaKeyCommand.fromRidKey(ridData,
				caPublicKey));

	}

	EmvCardInfo queryCardInfo(Set<Integer> requiredTags) {
		Set<Integer> tagSet = new HashSet<Integer>();
		tagSet.addAll(requiredTags);
		// Unlike queryTransInfo, the required tags come from the static getRelativeTags on the
		// class, and the result is read as card info.
		tagSet.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		TagsQueryCommand command = new TagsQueryCommand(toTagBytes(tagSet));
		TagsQueryCommand.TagsQueryResult result = (TagsQueryCommand.TagsQueryResult) execute(command, 48, TimeUnit.SECONDS);
		return result.getCardInfo();
	}

	@Override
	public void clearAllAID() {
		execute(AidCommand.empty());
	}

	@Override
	public void clearAllCAPublicKey(byte[] ridData) {
		execute(CaKeyCommand.fromRid(ridData));
	}

	@Override
	public void deleteAID(byte[] aid) {
		execute(AidCommand.fromAid(aid));
	}

	@Override
	public void deleteCAPublicKey(byte[] ridData, int index) {
		execute(CaKeyCommand.fromRidIndex(ridData, index));
	}

	/**
	 * Turns callbacks into a blocking result: onEmvFinished and onError store their outcome under
	 * the lock and notify awaitResult. Every other callback throws EmvTransferException.
	 */
	private class SyncEmvListener implements EmvControllerListener {
		/**
		 * Holds the success flag passed to onEmvFinished, not just whether that callback ran, so a
		 * finish with success false leaves it false.
		 */
		private boolean finished = false;
		private EmvCardInfo cardInfo;
		private Throwable error;
		private Object lock = new Object();

		@Override
		public void onEmvFinished(boolean success, EmvTransInfo context)
				throws Exception {
			synchronized (lock) {
				finished = success;
				// The card info is built even when success is false, but getAccountInfo returns it
				// only when finished is true.
				cardInfo = new EmvCardInfo(context.getCardNo(),
						context.getInterface_device_serial_number(),
						context.getCardSequenceNumber(),
						context.getCardExpirationDate());
				lock.notify();
			}
		}

		@Override
		public void onError(EmvTransController controller, Exception error) {
			synchronized (lock) {
				this.error = error;
				lock.notify();
			}
		}

		@Override
		public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
			throw new EmvTransferException("not expect invoking!");
		}

		@Override
		public void onRequestOnline(EmvTransController controller,
				EmvTransInfo context) throws Exception {
			throw new EmvTransferException("not expect invoking!");
		}

		@Override
		public void onRequestPinEntry(EmvTransController controller,
				EmvTransInfo context) throws Exception {
			throw new EmvTransferException("not expect invoking!");
		}

		@Override
		public void onRequestSelectApplication(EmvTransController controller,
				EmvTransInfo context) throws Exception {
			throw new EmvTransferException("not expect invoking!");
		}

		@Override
		public void onRequestTransferConfirm(EmvTransController controller,
				EmvTransInfo context) throws Exception {
			throw new EmvTransferException("not expect invoking!");
		}

		// Waits at most 48 seconds for a finish or error callback.
		void awaitResult() throws InterruptedException {
			synchronized (lock) {
				// A single wait with no loop returns on notify, on the 48-second timeout or on a
				// spurious wake-up; the caller reads the fields afterwards in each case.
				lock.wait(TimeUnit.SECONDS.toMillis(48));

			}
		}

	}

	@Override
	public EmvCardInfo getAccountInfo(Set<Integer> requiredTags) {

		SyncEmvListener listener = new SyncEmvListener();
		EmvTransController2 controller = new EmvTransController2(getOwner(),
				listener, TransStatus.ON_WAITING_TO_FINISHED);
		// The transaction is started with an amount of zero.
		controller.startEmv(new BigDecimal("0.00"), null, false);
		try {
			listener.awaitResult();
		} catch (InterruptedException ignore) {
		}
		// There are three outcomes: success returns the card info, a reported error becomes
		// EmvTransferException with it as cause, and anything else, such as a timeout or a failed
		// finish with no error, returns null.
		if (listener.finished) {
			return listener.cardInfo;
		} else if (listener.error != null) {
			throw new EmvTransferException("failed to get acct info!",
					listener.error);
		}
		return null;
	}

	@Override
	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		// Each call makes a new controller for the caller's listener, with no starting state
		// given, unlike the one getAccountInfo builds.
		return new EmvTransController2(getOwner(), listener);
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int emvTag) {
		// Looks the tag up in the shared table and casts the entry to EmvTagRef.
		return (EmvTagRef) tagRefTable.getTagRefs().get(emvTag);
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void setOnlinePinConfig(OnlinePinConfig pinConfig) {
		this.onlinePinConfig = pinConfig;
	}

	@Override
	public void setTrmnlParams(TerminalConfig trmnlConfig) {
		SetTerminalParamsCommand command = new SetTerminalParamsCommand(
				trmnlConfig);
		execute(command);
	}

}
