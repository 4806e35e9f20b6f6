/*
 * Sends a list of tags under code 0x1C 0x04 and offers the reply's data decoded either as an
 * EmvTransInfo or as an EmvCardInfo. The tag list goes out exactly as the caller gives it, while
 * the reply is decoded through the static TLV packager.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.BytesType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x04 }, response = TagsQueryCommand.TagsQueryResult.class)
public class TagsQueryCommand extends AbstractCommand {

	private static TlvPackager codec = new DefaultTlvPackager();

	@CommandField(name = "交易相关标签列表对象", index = 0, maxLen = 1024, type = BytesType.class)
	private byte[] tagList;

	public TagsQueryCommand(byte[] tagList) {
		super();
		this.tagList = tagList;
	}

	@ResponseEntity
	public static final class TagsQueryResult extends AbstractResponse {

		@CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
		private byte[] data;

		public EmvTransInfo getTransInfo() {
			return codec.unpack(data, EmvTransInfo.class);
		}
		
		/**
		 * Decodes the same reply bytes as getTransInfo, but into a different type. The caller
		 * chooses which view fits the tags it asked for.
		 */
		public EmvCardInfo getCardInfo() {
			return codec.unpack(data, EmvCardInfo.class);
		}

	}

}
