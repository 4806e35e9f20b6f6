package com.lanvitor.sysmsglib.adapter.itemtype;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * Base of the card families that come in four variants: unread or read (clicked), each with or
 * without the footer. It binds time, title, vice title and body text; read variants draw them grey.
 */
public abstract class CardBaseType extends AbstractType {
    /**
     * The layout every view of this variant is inflated from.
     */
    protected int layoutId;
    protected final boolean read;
    private final boolean noBottom;

    protected CardBaseType(int layoutId, boolean read, boolean noBottom) {
        this.layoutId = layoutId;
        this.read = read;
        this.noBottom = noBottom;
    }

    /**
     * True when the card is one of cardTypes and its clicked and footer state are this variant's.
     */
    protected boolean matchCard(MsgEntity msg, String... cardTypes) {
        // A variant without footer matches only cards whose isShowFooter is false: read=true,
        // noBottom=true matches isClick true with isShowFooter false.
        if (msg.isClick != read || msg.cardDef.isShowFooter == noBottom) {
            return false;
        }
        for (String cardType : cardTypes) {
            if (cardType.equals(msg.cardDef.cardType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        // convertView is never reused here; each call inflates a fresh view.
        View view = inflater.inflate(layoutId, null);
        BaseViewHolder holder = new BaseViewHolder();
        // hideFooter reads the holder from the view's tag, so it must run after handleViewHolder.
        handleViewHolder(holder, view);
        if (noBottom) {
            hideFooter(view);
        }
        return view;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        // Subclasses call this first and then add their own parts.
        super.handleData(holder, msg, context, position);
        holder.tv_time.setText(msg.timeDisplay);
        holder.tv_title.setText(msg.cardDef.title);
        setTextOrHide(holder.tv_vice_title, msg.cardDef.titleVice);
        setTextOrHide(holder.tv_msg, msg.cardDef.bodyText);
        if (read) {
            setReadColor(context, holder.tv_title, holder.tv_msg);
        }
    }

    protected static void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view; the text is still set so nothing from an earlier
        // message stays in it.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    /**
     * Hides the footer of a card view made by handleViewHolder, and drops it from the holder so
     * that neither a footer text nor a footer click is bound.
     */
    public static void hideFooter(View convertView) {
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        // The footer may be absent from the layout, leaving it null in the holder.
        if (holder.footer != null) {
            holder.footer.setVisibility(View.GONE);
        }
        // With these null, binding skips the footer text and footer click.
        holder.footer = null;
        holder.tv_bottom = null;
    }

    public static void setReadColor(Context context, TextView... textViews) {
        // One colour is looked up once and applied to every given view.
        int color = context.getResources().getColor(R.color.stylelib_B3);
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }
}
