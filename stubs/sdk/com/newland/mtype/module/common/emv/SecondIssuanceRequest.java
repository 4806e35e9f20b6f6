/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

/** The issuer's answer to an online request, handed back to the card. */
public class SecondIssuanceRequest extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x8a)
	private String authorisationResponseCode;
	@EmvTagDefined(tag = 0x91)
	private byte[] issuerAuthenticationData;
	@EmvTagDefined(tag = 0x71)
	private byte[] issuerScriptTemplate1;
	@EmvTagDefined(tag = 0x72)
	private byte[] issuerScriptTemplate2;

	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
		this.issuerScriptTemplate1 = issuerScriptTemplate1;
	}

	public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
	}
}
