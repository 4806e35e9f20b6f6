/*
 * Sends caller-supplied tag bytes as they are under code 0x1C 0x03, the code
 * SetTerminalParamsCommand uses after packing a TerminalConfig. Nothing here encodes or checks the
 * bytes, and the reply has no fields.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x03 }, response = TagDataRequest.TagDataResponse.class)
public class TagDataRequest extends AbstractCommand {
	@CommandField(name = "标签数据", index = 0, maxLen = 1024, type = BytesType.class)
	private byte[] tagData;

	public TagDataRequest(byte[] tagData) {
		super();
		this.tagData = tagData;
	}

	@ResponseEntity
	public static final class TagDataResponse extends AbstractResponse {

	}

}
