/*
 * Sends a record name and up to 1024 bytes of content to the device, and decodes the device's
 * one-byte reply into a StorageResult. The nested WriteResultType defines that reply decoding, and
 * UpdateRecord uses it as well.
 */
package com.newland.me.command.storage;

import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.ResponseType;
import com.newland.me.command.field.StringType;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(code = {-63, 3}, responseClass = WriteRecord.WriteRecordResponse.class)
public class WriteRecord extends com.newland.mtypex.command.AbstractCommand {
    @InstructionField(name = "记录名", index = 0, maxLen = 12, fieldType = StringType.class)
    private String recordName;
    @InstructionField(name = "记录内容", index = 1, maxLen = 1024, fieldType = BytesType.class)
    private byte[] content;

    public WriteRecord(String recordName, byte[] content) {
        this.recordName = recordName;
        this.content = content;
    }

    @ResponseEntity
    public static class WriteRecordResponse extends com.newland.mtypex.protocol.AbstractResponse {
        @InstructionField(name = "执行结果", index = 0, maxLen = 1, fixedLen = 1, fieldType = WriteResultType.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }

    // Gives ResponseType the StorageResult type together with three one-byte codes: 0, 1 and 2.
    // Each code is a single byte to match the fixedLen 1 of every result field that uses this
    // type.
    public static class WriteResultType extends ResponseType {
        public WriteResultType() {
            super(StorageResult.class, new byte[][]{{0}, {1}, {2}});
        }
    }
}
