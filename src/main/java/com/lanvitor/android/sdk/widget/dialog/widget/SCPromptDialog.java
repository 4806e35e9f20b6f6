/*
 * Prompt dialog that puts a caller-supplied content view inside a shared frame with a close
 * button. The frame is inflated once in the constructor and handed back from onCreateView, while
 * setupView connects the close button. The size setters change the container's layout params, and
 * a bottom-button listener, when set, takes over from the default dismiss on close.
 */
package com.lanvitor.android.sdk.widget.dialog.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.widget.R;
import com.lanvitor.android.sdk.widget.dialog.listener.OnButtonClickListener;
import com.lanvitor.android.sdk.widget.dialog.widget.base.SCCBaseDialog;

public class SCPromptDialog extends SCCBaseDialog {

	private View dialogView;
	private FrameLayout container;
	private View closeButton;
	private final View contentView;
	private OnButtonClickListener bottomButtononClickListener;

	public SCPromptDialog(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		// Inflated without a parent, so the dialog base class decides where this view is attached.
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.widget_dialog_prompt, null, false);
		container = (FrameLayout) dialogView.findViewById(R.id.top_container);
		// The content view must not already have a parent, or addView throws an
		// IllegalStateException.
		container.addView(contentView);
		closeButton = dialogView.findViewById(R.id.dialog_close);
	}

	public SCPromptDialog(Context context, int contentViewLayoutRes) {
		// Inflating with a null root drops the layout_width and layout_height attributes on the
		// content layout's root, so the container falls back to default sizing; use the size
		// setters to control the dimensions instead.
		this(context, LayoutInflater.from(context).inflate(contentViewLayoutRes, null, false));
	}

	@Override
	public View onCreateView() {
		return dialogView;
	}

	@Override
	public void setupView() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A listener replaces the default behavior completely, so the dialog stays open
				// unless the listener dismisses it.
				if (bottomButtononClickListener != null) {
					bottomButtononClickListener.onButtonClick();
				} else {
					dismiss();
				}
			}
		});

	}

	/**
	 * Mutates the existing params in place; the params object comes from inflation of the prompt
	 * layout, so it is not null.
	 */
	public void setContentWidth(int width) {
		container.getLayoutParams().width = width;
	}

	public void setContentHeight(int height) {
		container.getLayoutParams().height = height;
	}

	public void setBottomButtononClickListener(OnButtonClickListener buttonClickListener) {
		this.bottomButtononClickListener = buttonClickListener;
	}

	public View getContentView() {
		return contentView;
	}
}
