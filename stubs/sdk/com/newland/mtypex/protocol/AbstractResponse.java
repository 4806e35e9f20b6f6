/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

public abstract class AbstractResponse extends CommandResponse {
}
