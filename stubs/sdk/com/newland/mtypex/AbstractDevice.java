/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtypex.codec.CommandPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.DeviceCommand;

import java.util.concurrent.TimeUnit;

/** A device reached over a link that carries one request frame and gives back one answer frame. */
public abstract class AbstractDevice implements Device, DeviceContext {
	/** Sends a request frame and waits at most timeoutMillis for the answer frame. */
	protected abstract byte[] transmit(byte[] request, long timeoutMillis);

	@Override
	public CommandResponse execute(DeviceCommand command, long timeout, TimeUnit unit) {
		if (command instanceof AbstractCommand) {
			((AbstractCommand) command).setService(this);
		}
		byte[] answer = transmit(CommandPackager.pack(command), unit.toMillis(timeout));
		return CommandPackager.unpackResponse(command.getClass(), answer);
	}

	@Override
	public Device getOwner() {
		return this;
	}
}
