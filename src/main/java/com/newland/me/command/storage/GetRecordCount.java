/*
 * Asks the device for the number of records stored under a name. The command carries the record
 * name as its only field, and the response carries the count as a four-byte unsigned integer held
 * in an int.
 */
package com.newland.me.command.storage;

import com.newland.me.command.field.StringType;
import com.newland.me.command.field.UnsignedIntType;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@com.newland.mtypex.protocol.CommandEntity(code = {-63, 2}, responseClass = GetRecordCount.GetRecordCountResponse.class)
public class GetRecordCount extends com.newland.mtypex.command.AbstractCommand {
    @InstructionField(name = "记录名", index = 0, maxLen = 12, fieldType = StringType.class)
    private String recordName;

    public GetRecordCount(String recordName) {
        this.recordName = recordName;
    }

    @ResponseEntity
    public static class GetRecordCountResponse extends com.newland.mtypex.protocol.AbstractResponse {
        /**
         * The count is declared as exactly four bytes with UnsignedIntType, but it is stored in a
         * Java int.
         */
        @InstructionField(name = "记录数", index = 0, maxLen = 4, fixedLen = 4, fieldType = UnsignedIntType.class)
        private int count;

        public int getCount() {
            return count;
        }
    }
}
