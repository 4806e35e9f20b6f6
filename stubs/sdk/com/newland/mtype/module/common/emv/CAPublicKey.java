/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** A certification authority public key, known by RID and index. */
public class CAPublicKey extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x9f06)
	private byte[] rid;
	@EmvTagDefined(tag = 0x9f22)
	private int index;

	private CAPublicKey() {
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
