// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): an authorization asked of
// Douyin for some scopes, and the code it answers with.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
    }

    public static class Response extends BaseResp {
        public String authCode;
    }
}
