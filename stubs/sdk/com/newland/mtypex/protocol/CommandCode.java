/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The two-byte command code and the class its answer is read into. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandCode {
	byte[] code();

	Class<? extends CommandResponse> response();
}
