/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** Terminal parameters sent to the EMV kernel. */
public class TerminalConfig extends AbstractEmvPackage {
}
