/*
 * Rewrites one stored record. The command carries the record name, a four-byte record number, two
 * search-field strings and up to 1024 bytes of new content, in index order 0 to 4. Its layout is
 * QueryRecord's with the content added at the end. The response decodes a one-byte StorageResult.
 */
package com.newland.me.command.storage;

import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.IntType;
import com.newland.me.command.field.StringType;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(code = {-63, 4}, responseClass = UpdateRecord.UpdateRecordResponse.class)
public class UpdateRecord extends com.newland.mtypex.command.AbstractCommand {
    @InstructionField(name = "记录名", index = 0, maxLen = 12, fieldType = StringType.class)
    private String recordName;
    @InstructionField(name = "记录号", index = 1, maxLen = 4, fixedLen = 4, fieldType = IntType.class)
    private int recordNo;
    @InstructionField(name = "检索字段1", index = 2, maxLen = 32, fieldType = StringType.class)
    private String searchField1;
    @InstructionField(name = "检索字段2", index = 3, maxLen = 32, fieldType = StringType.class)
    private String searchField2;
    @InstructionField(name = "记录内容", index = 4, maxLen = 1024, fieldType = BytesType.class)
    private byte[] content;

    // Keeps the content array reference as passed rather than copying it.
    public UpdateRecord(String recordName, int recordNo, String searchField1, String searchField2, byte[] content) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.searchField1 = searchField1;
        this.searchField2 = searchField2;
        this.content = content;
    }

    @ResponseEntity
    public static class UpdateRecordResponse extends com.newland.mtypex.protocol.AbstractResponse {
        /**
         * Reuses WriteRecord.WriteResultType, so an update result is decoded with the same
         * one-byte codes as a write. Changing those codes in WriteRecord changes both commands.
         */
        @InstructionField(name = "执行结果", index = 0, maxLen = 1, fixedLen = 1, fieldType = WriteRecord.WriteResultType.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }
}
