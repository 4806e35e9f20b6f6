/*
 * Serializable row model used for both title and request rows in the log list, with type selecting
 * the role.
 */
package com.lanvitor.networkplugin.data;

import java.io.Serializable;

public class HttpVO implements Serializable {

    public static int TYPE_TITLE = 0;
    public static int TYPE_CONTENT = 1;
    /*type取0或者1，如果为0那么地位是一级cell否则是二级cell*/
    public int type;
    private boolean expand;
    public String method;
    public String url;
    public String responseTime;
    public String baseUrl;
    public String responseHeader;
    public String responseBody;
    public String requestHeader;
    public String requestParams;
    public String requestBody;
    public int position;
    public String requestTime;

    public HttpVO(int type) {
        this.type = type;
    }

    /**
     * Content rows always report collapsed and setExpand ignores them, so only title rows can hold
     * an expanded state.
     */
    public boolean isExpand() {
        return type == TYPE_TITLE && expand;
    }

    public void setExpand(boolean expand) {
        if (type != TYPE_TITLE) {
            return;
        }
        this.expand = expand;
    }
}
