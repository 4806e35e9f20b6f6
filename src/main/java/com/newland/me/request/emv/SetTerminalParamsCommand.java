/*
 * Packs a TerminalConfig into TLV bytes and sends them under code 0x1C 0x03; the reply has no
 * fields. TagDataRequest uses the same code but takes bytes the caller has already encoded.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.BytesType;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x03 }, response = SetTerminalParamsCommand.TerminalConfigResponse.class)
public class SetTerminalParamsCommand extends AbstractCommand {
	private static final TlvPackager codec = new DefaultTlvPackager();
	@CommandField(name = "标签数据", index = 0, maxLen = 1024, type = BytesType.class)
	private byte[] data;

	public SetTerminalParamsCommand(TerminalConfig terminalConfig) {
		super();
		// The whole config is encoded at construction, so later changes to terminalConfig do not
		// alter the bytes held for sending.
		this.data = codec.pack(terminalConfig);
	}

	@ResponseEntity
	public static final class TerminalConfigResponse extends AbstractResponse {

	}

}
