/*
 * Builds the code 0x1C 0x01 command for CA public key operations, sending an operation byte plus a
 * TLV-packed CAPublicKey. fromRid sends 0x01 with only the RID set. fromRidIndex sends 0x03 with
 * the RID and the index, and fromRidKey sends 0x02 with the caller's full key. The two lookup
 * forms start from an empty key made by reflection, because the key type has no public
 * constructor.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.ByteType;
import com.newland.me.request.codec.BytesType;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.lang.reflect.Constructor;

@CommandCode(code = { 0x1C, 0x01 }, response = CaKeyCommand.CaKeyResponse.class)
public class CaKeyCommand extends AbstractCommand {
	private static final TlvPackager codec = new DefaultTlvPackager();
	@CommandField(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, type = ByteType.class)
	private int opCode;
	@CommandField(name = "参数", index = 1, maxLen = 1024, type = BytesType.class)
	private byte[] data;

	// Stores both values as given; nothing checks that opCode matches the data it is paired with.
	protected CaKeyCommand(int opCode, byte[] data) {
		super();
		this.opCode = opCode;
		this.data = data;
	}

	public static CaKeyCommand fromRid(byte[] rid) {
		CAPublicKey publicKey = newCaKey();
		publicKey.setRid(rid);
		return new CaKeyCommand(0x01, codec.pack(publicKey));
	}

	public static CaKeyCommand fromRidIndex(byte[] rid, int index) {
		CAPublicKey publicKey = newCaKey();
		publicKey.setRid(rid);
		publicKey.setIndex(index);
		byte[] data = codec.pack(publicKey);
		return new CaKeyCommand(0x03, data);
	}

	// Sets the RID on the caller's own key object, so the caller sees the changed RID after this
	// returns.
	public static CaKeyCommand fromRidKey(byte[] rid, CAPublicKey publicKey) {
		publicKey.setRid(rid);
		byte[] data = codec.pack(publicKey);
		return new CaKeyCommand(0x02, data);
	}

	// CAPublicKey has no public constructor
	private static CAPublicKey newCaKey() {
		try {
			Constructor<CAPublicKey> declaredConstructor = CAPublicKey.class.getDeclaredConstructor();
			// Required because the constructor is not public; any reflection failure becomes a
			// DeviceInvokeException below.
			declaredConstructor.setAccessible(true);
			return declaredConstructor.newInstance();
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
		}
	}

	@ResponseEntity
	public static final class CaKeyResponse extends AbstractResponse {

	}

}
