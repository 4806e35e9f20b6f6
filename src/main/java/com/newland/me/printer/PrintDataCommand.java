/*
 * Builds the print-data request under code 0x1b 0x50 from a sub-code byte, MAC mode, key index,
 * working key, eight MAC bytes and up to 1024 data bytes. The PrintContext and String constructors
 * route through applyContext, the String one with PrintContext.defaultContext(). The boolean
 * constructor writes the no-MAC values itself and chooses the sub-code.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.BytesType;
import com.newland.me.protocol.codec.ByteType;
import com.newland.me.protocol.codec.TrackModeType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.Alignment;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@CommandEntity(code = {0x1b, 0x50}, responseClass = PrintDataCommand.PrintDataResponse.class)
public class PrintDataCommand extends AbstractCommand {

    @InstructionField(name = "", index = 0, maxLength = 1, minLength = 1, codec = TrackModeType.class)
    private byte commandCode;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = TrackModeType.class)
    private byte macMode;

    // Index 4 places the MAC bytes after keyIndex (2) and workingKey (3) even though the field is
    // declared earlier; exactly 8 bytes, right-aligned.
    @InstructionField(name = "MAC DATA", index = 4, maxLength = 8, minLength = 8, align = Alignment.RIGHT, codec = BytesType.class)
    private byte[] macData;

    @InstructionField(name = "", index = 2, maxLength = 1, minLength = 1, codec = ByteType.class)
    private int keyIndex;

    // No minLength is set, so the empty array used when no MAC applies is an allowed length; at
    // most 24 bytes.
    @InstructionField(name = "工作密钥(密文)", index = 3, maxLength = 24, codec = BytesType.class)
    private byte[] workingKey;

    @InstructionField(name = "Data", index = 5, maxLength = 1024, codec = BytesType.class)
    private byte[] data;

    public PrintDataCommand(PrintContext printContext, byte[] data) {
        commandCode = 0x5a;
        applyContext(printContext);
        this.data = data;
    }

    public PrintDataCommand(String data) {
        commandCode = 0x5a;
        applyContext(PrintContext.defaultContext());
        // An UnsupportedEncodingException from encoding the text is rethrown unchecked as
        // DeviceRTException with code -105, keeping the original as cause.
        try {
            this.data = data.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw new DeviceRTException(-105, e.getMessage(), e);
        }
    }

    public PrintDataCommand(boolean CRLF, byte[] data) {
        // true gives sub-code 0x4D and false gives 0x5a, the value the other two constructors
        // always use.
        commandCode = CRLF ? (byte) 0x4D : (byte) 0x5a;
        macMode = (byte) 0xff;
        macData = new byte[8];
        Arrays.fill(macData, (byte) 0xff);
        keyIndex = 0;
        workingKey = new byte[0];
        this.data = data;
    }

    // MAC_NONE sets mode 0xff, eight 0xff MAC bytes, key index 0 and an empty key, the same values
    // as the boolean constructor. MAC_X99 sets mode 0x00 and takes the MAC data, key index and key
    // bytes from the context. Any other algorithm throws UnsupportedOperationException naming it.
    private void applyContext(PrintContext printContext) {
        if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
            this.macMode = (byte) 0xff;
            this.macData = new byte[8];
            Arrays.fill(this.macData, (byte) 0xff);
            this.keyIndex = 0;
            this.workingKey = new byte[0];
        } else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
            this.macMode = 0x00;
            this.macData = printContext.getMacData();
            this.keyIndex = printContext.getWorkingKey().getIndex();
            this.workingKey = printContext.getWorkingKey().getWk();
        } else {
            throw new UnsupportedOperationException("not support mac algorithm:" + printContext.getAlgorithm());
        }
    }

    @ResponseEntity
    public static class PrintDataResponse extends AbstractResponse {

    }

}
