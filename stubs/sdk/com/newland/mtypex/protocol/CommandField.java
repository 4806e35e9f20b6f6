/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A field sent in index order, encoded by the codec in type. It has a fixed length when fixedLen
 * (or minLength equal to maxLength) is set, else a length prefix; maxLen and maxLength are the
 * two spellings of the upper bound.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandField {
	String name() default "";

	int index();

	int maxLen() default 0;

	int fixedLen() default 0;

	int maxLength() default 0;

	int minLength() default 0;

	Class<?> type();
}
