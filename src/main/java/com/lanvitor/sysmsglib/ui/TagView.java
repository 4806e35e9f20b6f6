/*
 * Inflates one tag cell for a TagSelectDropdownWindow option and sets the option's label as its
 * text once, at construction. The window adds getCompleteView to a row and uses the inner TextView
 * from getEffectView for touch handling, selection state and text size.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;

public class TagView {

    private Context mContext;
    private View view;
    private TextView tv_tag;

    private TagSelectDropdownWindow.Option option;

    public TagView(Context context, TagSelectDropdownWindow.Option option) {
        this.mContext = context;
        this.option = option;
        initView();
    }

    private void initView(){

        view = LayoutInflater.from(mContext).inflate(R.layout.msgsdk_item_tag_filter, null);
        tv_tag = (TextView) view.findViewById(R.id.tv_tag);

        // The label is copied only here. Later changes to option.label do not update the text.
        tv_tag.setText(option.label);
    }

    public TagSelectDropdownWindow.Option getOption() {
        return option;
    }

    public String getLabel() {
        return option.label;
    }

    public View getCompleteView() {
        return view;
    }

    public TextView getEffectView() {
        return tv_tag;
    }
}
