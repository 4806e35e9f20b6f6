// Stand-in for the QQ open SDK (com.tencent.connect.common, not served): the request codes under
// which the QQ app answers a share.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
