/*
 * Sends an AccountInfoPackage, packed into TLV bytes, under code 0x1C 0x05. When asked, it decodes
 * the reply's single byte field back into an EmvTransInfo through the same static packager.
 */
package com.newland.me.request.emv;

import com.newland.me.emv.AccountInfoPackage;
import com.newland.me.request.codec.BytesType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x05 }, response = AccountInfoCommand.AccountInfoResult.class)
public class AccountInfoCommand extends AbstractCommand {

	// Shared by the constructor and the nested result. It is static so that getTransInfo can reach
	// it without a command instance.
	private static TlvPackager codec = new DefaultTlvPackager();

	@CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
	private byte[] data;

	public AccountInfoCommand(AccountInfoPackage request) {
		byte[] raw = codec.pack(request);
		this.data = raw;
	}

	@ResponseEntity
	public static final class AccountInfoResult extends AbstractResponse {

		/**
		 * This is the reply field at index 0, at most 1024 bytes. It stays raw until getTransInfo
		 * decodes it.
		 */
		@CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
		private byte[] data;

		public EmvTransInfo getTransInfo() {
			return codec.unpack(data, EmvTransInfo.class);
		}

	}

}
