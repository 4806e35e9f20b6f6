/*
 * Sends a QpbocPackage, packed as TLV, under code 0x1C 0x08 and exposes the reply's transaction
 * data decoded as an EmvTransInfo. One static packager handles both the outgoing and the incoming
 * direction.
 */
package com.newland.me.request.emv;

import com.newland.me.emv.QpbocPackage;
import com.newland.me.request.codec.BytesType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1C, 0x08 }, response = QpbocCommand.QpbocResult.class)
public class QpbocCommand extends AbstractCommand {

    private static final TlvPackager codec = new DefaultTlvPackager();

    @CommandField(name = "标签数据", index = 0, maxLen = 1024, type = BytesType.class)
    private byte[] tagData;

    public QpbocCommand(QpbocPackage request) {
        this.tagData = codec.pack(request);
    }

    @ResponseEntity
    public static class QpbocResult extends AbstractResponse {

        @CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
        private byte[] data;

        /**
         * Decodes the raw reply bytes at the time of the call rather than when the reply arrives.
         */
        public EmvTransInfo getTransInfo() {
            return codec.unpack(data, EmvTransInfo.class);
        }

    }

}
