/*
 * Declares an empty device command under code 0x1D 0x08 whose reply has no fields; CardReadCommand
 * returns a new one as its related command.
 */
package com.newland.me.request;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandCode;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandCode(code = { 0x1D, 0x08 } ,response = ModuleRequest.ModuleResponse.class)
public class ModuleRequest extends AbstractCommand {
	
	@ResponseEntity
	public static final class ModuleResponse extends AbstractResponse{
		
	}

}
