// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served by the Maven registries).
// The app names it only as a class literal: the wallet's PayMethodUtil.isAlipaySdkExist() probes
// whether the class loads. Nothing else of the SDK is called, so nothing else is here.
package com.alipay.sdk.app;

public class PayTask {
}
