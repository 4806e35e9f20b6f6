/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Same as CommandField, with the codec in fieldType. */
@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionField {
	String name() default "";

	int index();

	int maxLen() default 0;

	int fixedLen() default 0;

	Class<?> fieldType();
}
