package com.lanvitor.plugincenter.engine_lib.entity.request;

import com.lanvitor.plugincenter.engine_lib.entity.DingMsgContentBean;

import java.util.List;

/**
 * The body of POST v1/send/enterprise/push: who gets the notice, and the message.
 */
public class NoticeRequestBean {

    private List<String> mobileList;
    private DingMsgContentBean msgContent;
    private String msgType;

    /**
     * One shared instance: every build returns the same object, and later setters change it.
     */
    public static class Builder {
        private final NoticeRequestBean bean = new NoticeRequestBean();

        public Builder mobileList(List<String> mobileList) {
            bean.mobileList = mobileList;
            return this;
        }

        public Builder msgContent(DingMsgContentBean msgContent) {
            bean.msgContent = msgContent;
            return this;
        }

        public Builder msgType(String msgType) {
            bean.msgType = msgType;
            return this;
        }

        public NoticeRequestBean build() {
            return bean;
        }
    }
}
