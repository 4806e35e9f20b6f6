/*
 * A titled text field for the share form: it shows preset content and a title-based hint, and on
 * intercept it sends the typed text under the title to the chain, or stops the chain with an error
 * when the field is empty.
 */
package com.lanvitor.watchdog.service.share.delegate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;
import com.lanvitor.watchdog.R;

public class ShareInputDelegate implements ShareDelegate {

    private String mTitle;//编辑框的title
    private String mContent;//编辑框的默认内容
    private EditText contentEt;
    private TextView titleTxt;

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void buildContentView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_layout_common_et, parent, false);
        contentEt = view.findViewById(R.id.common_et);
        titleTxt = view.findViewById(R.id.common_et_title);
        // setContent and setTitle take effect only if called before this; the cursor is placed
        // after the preset text.
        if (!TextUtils.isEmpty(mContent)) {
            contentEt.setText(mContent);
            contentEt.setSelection(mContent.length());
        }
        if (!TextUtils.isEmpty(mTitle)) {
            contentEt.setHint("请输入" + mTitle);
            titleTxt.setText(mTitle + ":");
        }
        parent.addView(view);
    }

    @Override
    public void intercept(ShareDelegateChain chain) {
        // Requires buildContentView to have run first, since that sets contentEt.
        String content = contentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            chain.onError(getTitle() + "未填写");
            return;
        } else {
            chain.onProgress(getTitle() + "收集中");
            // The bean uses mTitle as it is, while the messages fall back to a default word
            // through getTitle.
            MarkDownEditBean bean = new MarkDownEditBean.Builder<>()
                    .title(mTitle)
                    .data(content)
                    .build();
            chain.next(bean);
        }
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    private String getTitle() {
        return TextUtils.isEmpty(mTitle) ? "文字" : mTitle;
    }

}
