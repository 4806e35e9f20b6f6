/*
 * Sends a raw operation byte and parameter bytes under code 0x1C 0x01, the same code CaKeyCommand
 * uses, with no TLV packing. The caller must supply the parameter bytes already encoded. The reply
 * has no fields.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.ByteType;
import com.newland.me.request.codec.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x01 }, response = OperationRequest.OperationResponse.class)
public class OperationRequest extends AbstractCommand {
	@CommandField(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, type = ByteType.class)
	private int opCode;
	@CommandField(name = "参数", index = 1, maxLen = 1024, type = BytesType.class)
	private byte[] data;

	public OperationRequest(int opCode, byte[] data) {
		super();
		this.opCode = opCode;
		this.data = data;
	}

	@ResponseEntity
	public static final class OperationResponse extends AbstractResponse {

	}

}
