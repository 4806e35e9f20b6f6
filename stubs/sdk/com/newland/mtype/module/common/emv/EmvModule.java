/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;

import java.util.Set;

public interface EmvModule extends Module {
	void addAID(AIDConfig config);

	void addCAPublicKey(byte[] rid, CAPublicKey key);

	void clearAllAID();

	void clearAllCAPublicKey(byte[] rid);

	void deleteAID(byte[] aid);

	void deleteCAPublicKey(byte[] rid, int index);

	EmvCardInfo getAccountInfo(Set<Integer> tags);

	EmvTransController getEmvTransController(EmvControllerListener listener);

	EmvTagRef getSystemSupportTagRef(int tag);

	void setOnlinePinConfig(OnlinePinConfig config);

	void setTrmnlParams(TerminalConfig config);
}
