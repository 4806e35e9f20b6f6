/*
 * Turns a list of edit beans into one Markdown string. Each titled bean becomes a level-four
 * heading ending in a colon, and string data follows on the same line. List data becomes image
 * links. Beans with null data are dropped entirely, including their title.
 */
package com.lanvitor.plugincenter.engine_lib.util;

import android.text.TextUtils;

import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;

import java.util.List;

public class MarkDownParser {
    public static String parse(List<MarkDownEditBean> mdBeans) {
        // Null or empty input yields an empty string.
        if (mdBeans == null || mdBeans.isEmpty()) {
            return "";
        }

        StringBuilder mdBuilder = new StringBuilder();

        for (MarkDownEditBean bean : mdBeans) {
            String title = bean.getTitle();
            Object data = bean.getData();
            if (data == null) {
                continue;
            }
            if (!TextUtils.isEmpty(title)) {
                // A heading starts on a new line when the previous content, such as an image link,
                // did not end with one.
                if (mdBuilder.length() > 0 && mdBuilder.charAt(mdBuilder.length() - 1) != '\n') {
                    mdBuilder.append("\n");
                }
                mdBuilder.append("#### ");
                mdBuilder.append(title);
                mdBuilder.append(":");
            }

            // Example: title Desc with data hi appends "#### Desc:hi" plus a newline; empty text
            // adds nothing after the colon.
            if (data instanceof String) {
                String text = (String) data;
                if (!TextUtils.isEmpty(text)) {
                    mdBuilder.append(text);
                    mdBuilder.append("\n");
                }
            }
            if (data instanceof List) {
                List dataList = (List) data;
                for (Object dataObj : dataList) {
                    // Non-string entries are skipped; each string becomes a newline followed by an
                    // image link with empty alt text and no trailing newline.
                    if (!(dataObj instanceof String)) {
                        continue;
                    }
                    mdBuilder.append("\n");
                    mdBuilder.append("![](");
                    mdBuilder.append((String) dataObj);
                    mdBuilder.append(")");

                }
            }
        }

        return mdBuilder.toString();
    }
}
