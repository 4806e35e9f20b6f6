/*
 * Describes a record layout to the device under a name. It gives the length of each record and,
 * for each of two search fields, where that field starts within a record and how many bytes it
 * spans. All five numbers are declared as two-byte fields. The response class declares no fields
 * of its own.
 */
package com.newland.me.command.storage;

import com.newland.me.command.field.ShortType;
import com.newland.me.command.field.StringType;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(code = {-63, 1}, responseClass = SearchRecord.SearchRecordResponse.class)
public class SearchRecord extends com.newland.mtypex.command.AbstractCommand {
    @InstructionField(name = "记录名", index = 0, maxLen = 12, fieldType = StringType.class)
    private String recordName;
    @InstructionField(name = "每条记录长度", index = 1, maxLen = 2, fixedLen = 2, fieldType = ShortType.class)
    private int recordLength;
    @InstructionField(name = "检索字段 1 偏移", index = 2, maxLen = 2, fixedLen = 2, fieldType = ShortType.class)
    private int searchOffset1;
    @InstructionField(name = "检索字段 1 的长度", index = 3, maxLen = 2, fixedLen = 2, fieldType = ShortType.class)
    private int searchLength1;
    @InstructionField(name = "检索字段 2 偏移", index = 4, maxLen = 2, fixedLen = 2, fieldType = ShortType.class)
    private int searchOffset2;
    @InstructionField(name = "检索字段 2 的长度", index = 5, maxLen = 2, fixedLen = 2, fieldType = ShortType.class)
    private int searchLength2;

    // The values are held as ints, but each field is declared two bytes wide. A record length of
    // 256, for example, already needs both bytes. The constructor itself does no range check.
    public SearchRecord(String recordName, int recordLength, int searchOffset1, int searchLength1, int searchOffset2, int searchLength2) {
        this.recordName = recordName;
        this.recordLength = recordLength;
        this.searchOffset1 = searchOffset1;
        this.searchLength1 = searchLength1;
        this.searchOffset2 = searchOffset2;
        this.searchLength2 = searchLength2;
    }

    @ResponseEntity
    public static class SearchRecordResponse extends com.newland.mtypex.protocol.AbstractResponse {
    }
}
