/*
 * Fetches one stored record's content from the device. The command sends the record name, a
 * four-byte record number and two search-field strings in index order 0 to 3. The response hands
 * the content back as raw bytes of up to 1024. It shares the first code byte, -63, with the other
 * record commands, and the second byte, 5, selects this one.
 */
package com.newland.me.command.storage;

import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.IntType;
import com.newland.me.command.field.StringType;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(code = {-63, 5}, responseClass = QueryRecord.QueryRecordResponse.class)
public class QueryRecord extends com.newland.mtypex.command.AbstractCommand {
    @InstructionField(name = "记录名", index = 0, maxLen = 12, fieldType = StringType.class)
    private String recordName;
    @InstructionField(name = "记录号", index = 1, maxLen = 4, fixedLen = 4, fieldType = IntType.class)
    private int recordNo;
    @InstructionField(name = "检索字段1", index = 2, maxLen = 32, fieldType = StringType.class)
    private String searchField1;
    @InstructionField(name = "检索字段2", index = 3, maxLen = 32, fieldType = StringType.class)
    private String searchField2;

    // Stores the four arguments as given, and the length limits in the field annotations are not
    // checked here.
    public QueryRecord(String recordName, int recordNo, String searchField1, String searchField2) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.searchField1 = searchField1;
        this.searchField2 = searchField2;
    }

    @ResponseEntity
    public static class QueryRecordResponse extends com.newland.mtypex.protocol.AbstractResponse {
        @InstructionField(name = "记录内容", index = 4, maxLen = 1024, fieldType = BytesType.class)
        private byte[] content;

        public byte[] getContent() {
            return content;
        }
    }
}
