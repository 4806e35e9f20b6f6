/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a response class. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseEntity {
}
