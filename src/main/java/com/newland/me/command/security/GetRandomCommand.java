package com.newland.me.command.security;

import com.newland.me.command.field.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Asks the security module for 8 random bytes; command code 0x1A 0x02.
 */
@CommandEntity(code = {0x1A, 0x02}, responseClass = GetRandomCommand.GetRandomResponse.class)
public class GetRandomCommand extends AbstractCommand {

    @ResponseEntity
    public static class GetRandomResponse extends AbstractResponse {
        /**
         * maxLen and fixedLen are both 8, so this field is declared as exactly eight bytes.
         */
        @InstructionField(name = "随机数", index = 0, maxLen = 8, fixedLen = 8, fieldType = BytesType.class)
        private byte[] random;

        /**
         * Returns the stored array itself, so a caller that changes it also changes the response.
         */
        public byte[] getRandom() {
            return random;
        }
    }
}
