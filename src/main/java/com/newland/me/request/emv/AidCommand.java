/*
 * Builds the code 0x1C 0x02 command that sends an operation byte followed by TLV-packed AID data.
 * Callers pick the operation through the three factories, because the constructor is private.
 * Operation 0x01 sends no data, 0x02 sends a full packed AIDConfig, and 0x03 sends a config
 * holding only the AID.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.ByteType;
import com.newland.me.request.codec.BytesType;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.lang.reflect.Constructor;

@CommandCode(code = { 0x1C, 0x02 }, response = AidCommand.AidResponse.class)
public class AidCommand extends AbstractCommand {
	private static final TlvPackager codec = new DefaultTlvPackager();
	@CommandField(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, type = ByteType.class)
	private int opCode;
	@CommandField(name = "AID数据", index = 1, maxLen = 1024, type = BytesType.class)
	private byte[] aidData;

	private AidCommand(int opCode, byte[] aidData) {
		super();
		this.opCode = opCode;
		this.aidData = aidData;
	}

	// Operation 0x01 sends an empty array rather than null as its data.
	public static AidCommand empty() {
		return new AidCommand(0x01, new byte[0]);
	}

	public static AidCommand fromAidConfig(AIDConfig aidConfig) {
		return new AidCommand(0x02, codec.pack(aidConfig));
	}

	// Wraps the bare AID in an otherwise default AIDConfig, so it goes through the same TLV packer
	// as a full configuration.
	public static AidCommand fromAid(byte[] aid) {
		AIDConfig aidConfig = newAidConfig();
		aidConfig.setAid(aid);
		return new AidCommand(0x03, codec.pack(aidConfig));
	}

	// AIDConfig has no public constructor
	private static AIDConfig newAidConfig() {
		try {
			Constructor<AIDConfig> declaredConstructor = AIDConfig.class.getDeclaredConstructor();
			// Required because the constructor is not public; without it newInstance would throw
			// IllegalAccessException.
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance();
		} catch (Exception e) {
			// Any reflection failure, whether the lookup, the access change or the instantiation,
			// ends up here as a DeviceInvokeException.
			throw new DeviceInvokeException("failed to create new instance of : AIDConfig!");
		}
	}

	@ResponseEntity
	public static final class AidResponse extends AbstractResponse {

	}

}
