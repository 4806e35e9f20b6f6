/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** An application the reader's EMV kernel accepts. */
public class AIDConfig extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x9f06)
	private byte[] aid;

	private AIDConfig() {
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}
}
