package com.lanvitor.sysmsglib.entity;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

/**
 * {
 * "title": "标题",
 * "bodyPicture": "WWW.baidu.com",
 * "titleVice": "副标题",
 * "titleViceRight": "右侧副标题",
 * "bodyText": "正文",
 * "bodyLink": "string",
 * "bodyLinkTemporary": "www.google.com",
 * "bodyList": [
 * {
 * "text": "链接小文本",
 * "link": "string",
 * "linkTemporary": "www.google.com",
 * "bodyListText": {
 * "listText": "详情",
 * "listTextTemporary": "详情"
 * }
 * },
 * {
 * "text": "链接小文本",
 * "link": "string",
 * "linkTemporary": "www.google.com",
 * "bodymsgListText": {//服务器端做
 * "listText": "详情",
 * "listTextTemporary": "详情"
 * }
 * }
 * ],
 * "bodyBlock": [
 * {
 * "text": "链接小文本",
 * "link": "string",
 * "linkTemporary": "www.google.com",
 * "bodyListText": {
 * "listText": "详情",
 * "listTextTemporary": "详情"
 * }
 * },
 * {
 * "text": "链接小文本",
 * "link": "string",
 * "linkTemporary": "www.google.com",
 * "bodymsgListText": {//服务器端做
 * "listText": "详情",
 * "listTextTemporary": "详情"
 * }
 * }
 * ],
 * "linkBtn": {
 * "editLink": {
 * "text": "编辑线索",
 * "color": "",
 * "link": "string"
 * },
 * "recordLink": {
 * "text": "添加跟进记录",
 * "color": "",
 * "link": "string"
 * },
 * "chatLink": {
 * "text": "沟通",
 * "color": "",
 * "link": "string"
 * }
 * },
 * "isShowFooter": true,
 * "footer": {
 * "text": "底部OK了",
 * "color": "",
 * "link": "string"
 * },
 * "cardType": "string"
 * }
 */

public final class CardEntity implements Serializable {

    /**
     * Button entry used as the value type of the linkBtn map, keyed by names such as editLink,
     * recordLink and chatLink in the JSON sample above.
     */
    public static class LinkBtn {
        public String text;
        public String color;
        public String link;
    }

    /**
     * Footer of a card. It can be replaced or patched from a dynamic footer request whose full URL
     * is held in __dyValue.getURL.
     */
    public static final class Footer implements Serializable {
        public String text;
        public String color;
        public String link;
        public String linkTemporary;

        public String __type;
        public __DyValue __dyValue;//"动态底部请求参数"

        public static class __DyValue implements Serializable {
            public String getURL;//"动态底部请求参数"
        }

        /**
         * @param footer 用此 footer 中不为 null 的值 覆盖
         */
        public void overWriteNotNullFields(@Nullable Footer footer) {
            if (footer == null) {
                return;
            }

            if (footer.text != null) {
                this.text = footer.text;
            }

            if (footer.color != null) {
                this.color = footer.color;
            }
            if (footer.link != null) {
                this.link = footer.link;
            }
            if (footer.linkTemporary != null) {
                this.linkTemporary = footer.linkTemporary;
            }
            if (footer.__type != null) {
                this.__type = footer.__type;
            }
            // When the incoming footer has a __dyValue, its object replaces ours, so the getURL
            // copy below only writes into that same object.
            if (footer.__dyValue != null) {
                this.__dyValue = footer.__dyValue;
            }

            // With no incoming __dyValue, every plain field has already been merged, so nothing is
            // left to do.
            if (footer.__dyValue == null) {
                return;
            } else {
                if (footer.__dyValue.getURL != null) {
                    // Creates a holder on demand so a non-null getURL is never lost when this
                    // footer had no __dyValue.
                    if (this.__dyValue == null) {
                        this.__dyValue = new __DyValue();
                    }
                    this.__dyValue.getURL = footer.__dyValue.getURL;
                }
            }
        }
    }

    public String title;

    public String titleVice;
    public String titleViceRight;
    public String bodyPicture;
    public String bodyText;
    public String bodyLink;
    public String bodyLinkTemporary;

    /**
     * Each list or block entry is an untyped map, because entries can carry either bodyListText or
     * bodymsgListText.
     */
    public Map<String, Object>[] bodyList;
    public Map<String, Object>[] bodyBlock;
    public Map<String, CardEntity.LinkBtn> linkBtn;

    /**
     * Defaults to false when the JSON omits it, so the footer stays hidden unless the server sets
     * it.
     */
    public boolean isShowFooter;
    public Footer footer;
    public String cardType;

}
