/*
 * Stand-in for the Newland ME-series driver of the device SDK (not served). It links the
 * project's ME modules to MEReader, the stand-in for the reader itself: every module call goes
 * through the command framework as a request frame and comes back as an answer frame. The PIN
 * pad and device manager modules, which the SDK supplies, are plain modules here.
 */
package com.newland.me;

import android.content.Context;

import com.newland.me.emv.ContactEmvModule;
import com.newland.me.emv.QpbocModule;
import com.newland.me.module.cardreader.CardReaderImpl;
import com.newland.me.pin.PinInputRequest;
import com.newland.me.request.ModuleRequest;
import com.newland.me.security.SecurityModuleImpl;
import com.newland.me.swiper.SwiperModuleImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceService;
import com.newland.mtypex.ResponseEvents;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.protocol.CommandResponse;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MESeriesDriver implements DeviceDriver {
	private static final String BT_ADDRESS = "([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}";

	/**
	 * Opens the link: a Bluetooth address must be a well-formed MAC address, an audio link needs
	 * the headset listener. Fails with DeviceRTException like a link that cannot be opened.
	 */
	@Override
	public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> closeListener) {
		if (params instanceof BlueToothV100ConnParams) {
			String address = ((BlueToothV100ConnParams) params).getAddress();
			if (address == null || !address.matches(BT_ADDRESS)) {
				throw new DeviceRTException(-1, "bluetooth connect failed: " + address);
			}
		} else if (!(params instanceof AudioPortV100ConnParams) || ((AudioPortV100ConnParams) params).getListener() == null) {
			throw new DeviceRTException(-1, "unsupported connection: " + params);
		}
		MEDevice device = new MEDevice(MEReader.get(), closeListener);
		MEReader.get().attach(device);
		return device;
	}

	static final class MEDevice extends AbstractDevice {
		private final MEReader reader;
		private final DeviceEventListener<ConnectionCloseEvent> closeListener;
		private final Map<ModuleType, Module> modules = new EnumMap<ModuleType, Module>(ModuleType.class);
		private volatile boolean alive = true;

		MEDevice(MEReader reader, DeviceEventListener<ConnectionCloseEvent> closeListener) {
			this.reader = reader;
			this.closeListener = closeListener;
		}

		@Override
		protected byte[] transmit(byte[] request, long timeoutMillis) {
			if (!alive) {
				throw new DeviceRTException(-1, "link closed");
			}
			return reader.handle(request, timeoutMillis);
		}

		@Override
		public synchronized Module getStandardModule(ModuleType type) {
			Module module = modules.get(type);
			if (module == null) {
				switch (type) {
					case COMMON_CARDREADER:
						module = new CardReaderImpl(this);
						break;
					case COMMON_SWIPER:
						module = new SwiperModuleImpl(this);
						break;
					case COMMON_EMV:
						module = new ContactEmvModule(this);
						break;
					case COMMON_NCCARD:
					case COMMON_QPBOC:
						module = new QpbocModule(this);
						break;
					case COMMON_SECURITY:
						module = new SecurityModuleImpl(this);
						break;
					case COMMON_PININPUT:
						module = new PinPad(this);
						break;
					case COMMON_DEVICEMANAGER:
						module = new Manager(this);
						break;
					default:
						return null;
				}
				modules.put(type, module);
			}
			return module;
		}

		@Override
		public boolean isAlive() {
			return alive;
		}

		@Override
		public void destroy() {
			alive = false;
		}

		/** The reader dropped the link. */
		void linkLost() {
			if (alive) {
				alive = false;
				closeListener.onEvent(new ConnectionCloseEvent(), null);
			}
		}
	}

	/** The PIN pad: sends the PIN input request and reports the answer through its handler. */
	static final class PinPad extends AbstractModule implements PinInput {
		PinPad(DeviceService service) {
			super(service);
		}

		@Override
		public void startPinInputWithNonBlock(int maxLength, long timeout, TimeUnit unit, DeviceEventListener<PinInputEvent> listener) {
			final PinInputRequest request = new PinInputRequest(maxLength, (int) unit.toSeconds(timeout));
			sendAsync(request, unit.toSeconds(timeout) + 3, TimeUnit.SECONDS, listener, new ResponseEvents.EventFactory() {
				@Override
				public DeviceEvent createEvent(CommandResponse response) {
					return request.getHandler().onResponse(response);
				}
			});
		}

		@Override
		public void cancelPinInput() {
			execute(new ModuleRequest());
		}

		@Override
		public String getExModuleType() {
			return null;
		}

		@Override
		public ModuleType getStandardModuleType() {
			return ModuleType.COMMON_PININPUT;
		}

		@Override
		public boolean isStandardModule() {
			return true;
		}
	}

	/** Device management: reset ends whatever the reader is waiting for. */
	static final class Manager extends AbstractModule implements DeviceManager {
		Manager(DeviceService service) {
			super(service);
		}

		@Override
		public void reset() {
			execute(new ModuleRequest());
		}

		@Override
		public String getExModuleType() {
			return null;
		}

		@Override
		public ModuleType getStandardModuleType() {
			return ModuleType.COMMON_DEVICEMANAGER;
		}

		@Override
		public boolean isStandardModule() {
			return true;
		}
	}
}
