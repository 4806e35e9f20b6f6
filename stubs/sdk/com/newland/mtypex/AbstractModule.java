/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.Module;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.DeviceCommand;

import java.util.concurrent.TimeUnit;

public abstract class AbstractModule implements Module {
	private final DeviceService service;

	public AbstractModule(DeviceService service) {
		this.service = service;
	}

	protected Device getOwner() {
		return service.getOwner();
	}

	protected CommandResponse execute(DeviceCommand command) {
		return execute(command, 30, TimeUnit.SECONDS);
	}

	protected CommandResponse execute(DeviceCommand command, long timeout, TimeUnit unit) {
		return checkResponse(service.execute(command, timeout, unit));
	}

	/** Returns the answer when the device carried the command out, else throws its failure. */
	protected CommandResponse checkResponse(CommandResponse response) {
		Exception error = response.getException();
		if (error instanceof RuntimeException) {
			throw (RuntimeException) error;
		} else if (error != null) {
			throw new DeviceRTException(-1, error.getMessage(), error);
		}
		if (response.getStatus() == CommandResponse.STATUS_TIMEOUT) {
			throw new ProcessTimeoutException("device timed out");
		}
		if (response.getStatus() != CommandResponse.STATUS_OK) {
			throw new DeviceRTException(response.getStatus(), "device refused the command");
		}
		return response;
	}

	/** Runs the command on its own thread and hands the listener the event the factory makes of the answer. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected void sendAsync(final DeviceCommand command, final long timeout, final TimeUnit unit,
			final DeviceEventListener listener, final ResponseEvents.EventFactory factory) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommandResponse response;
				try {
					response = service.execute(command, timeout, unit);
				} catch (Exception e) {
					response = new CommandResponse();
					response.setException(e);
				}
				final DeviceEvent event = factory.createEvent(response);
				final Handler handler = listener.getUIHandler();
				if (handler == null) {
					listener.onEvent(event, null);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onEvent(event, handler);
						}
					});
				}
			}
		}, "device-async").start();
	}
}
