/*
 * Sends a SecondIssuanceRequest, packed into TLV bytes by the shared static packager, under code
 * 0x1C 0x06. The reply's single byte field holds TLV data, which getTransInfo decodes into an
 * EmvTransInfo each time it is called.
 */
package com.newland.me.request.emv;

import com.newland.me.request.codec.BytesType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.codec.tlv.packager.DefaultTlvPackager;
import com.newland.mtypex.codec.tlv.packager.TlvPackager;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = {0x1C, 0x06}, response = SecondIssuanceCommand.SecondIssuanceResult.class)
public class SecondIssuanceCommand extends AbstractCommand {

    // Read both by the constructor and by the nested result's getTransInfo.
    private static TlvPackager codec = new DefaultTlvPackager();

    @CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
    private byte[] data;

    public SecondIssuanceCommand(SecondIssuanceRequest request) {
        // Packing happens once, here, so the command holds only the resulting bytes, up to the
        // field's maxLen of 1024.
        this.data = codec.pack(request);
    }

    @ResponseEntity
    public static final class SecondIssuanceResult extends AbstractResponse {

        @CommandField(name = "交易相关数据", index = 0, maxLen = 1024, type = BytesType.class)
        private byte[] data;

        public EmvTransInfo getTransInfo() {
            return codec.unpack(data, EmvTransInfo.class);
        }

    }
}
