/*
 * Plain key and value pair, both starting as empty strings.
 */
package com.lanvitor.networkplugin.data;

public class HttpParam {
    public String key = "";
    public String value = "";
}
