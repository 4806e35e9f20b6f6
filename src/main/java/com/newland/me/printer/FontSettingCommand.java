/*
 * Builds a font setting request sent under the two-byte code 0x1b 0x53. The constructor stores a
 * LiteralType, a FontSettingScope and a FontType, and each is written as one byte through its own
 * nested ResponseType codec at indexes 0, 1 and 2. The reply is mapped to FontSettingResponse,
 * which declares no fields of its own.
 */
package com.newland.me.printer;

import com.newland.me.protocol.codec.ResponseType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;

@CommandEntity(code = {0x1b, 0x53}, responseClass = FontSettingCommand.FontSettingResponse.class)
public class FontSettingCommand extends AbstractCommand {

    // Each of the three nested codec classes binds one enum class to ResponseType with an empty
    // byte table, and one annotated field below names it as its codec.
    public static class LiteralTypeType extends ResponseType {
        public LiteralTypeType() {
            super(LiteralType.class, new byte[][]{});
        }
    }

    public static class FontSettingScopeType extends ResponseType {
        public FontSettingScopeType() {
            super(FontSettingScope.class, new byte[][]{});
        }
    }

    public static class FontTypeType extends ResponseType {
        public FontTypeType() {
            super(FontType.class, new byte[][]{});
        }
    }

    // All three fields are fixed at exactly one byte, because minLength and maxLength are both 1.
    @InstructionField(name = "中文/西文标识", index = 0, maxLength = 1, minLength = 1, codec = LiteralTypeType.class)
    private LiteralType literalType;

    @InstructionField(name = "", index = 1, maxLength = 1, minLength = 1, codec = FontSettingScopeType.class)
    private FontSettingScope fontSettingScope;

    @InstructionField(name = "", index = 2, maxLength = 1, minLength = 1, codec = FontTypeType.class)
    private FontType fontType;

    public FontSettingCommand(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType) {
        this.literalType = literalType;
        this.fontSettingScope = fontSettingScope;
        this.fontType = fontType;
    }

    @ResponseEntity
    public static class FontSettingResponse extends AbstractResponse {

    }

}
