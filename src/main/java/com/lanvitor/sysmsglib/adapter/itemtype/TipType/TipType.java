/*
 * Renders "tip" cards whose body text can contain ${key} placeholders. handleHintTypeCard swaps
 * each placeholder that has an entry in the card's linkBtn map for that entry's text. That text is
 * drawn in the entry's colour and, when tapped, passes its link to the SDK listener. Placeholders
 * with no entry stay as literal text. handleData puts the result in the title view and enables
 * link movement so the spans receive taps.
 */
package com.lanvitor.sysmsglib.adapter.itemtype.TipType;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.CardEntity;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TipType extends AbstractType {
    @LayoutRes
    protected int layoutId = R.layout.msgsdk_type_tip;

    @Override
    public View generateConvertView(LayoutInflater inflater, View convertView) {
        View view = inflater.inflate(layoutId, null);
        BaseViewHolder type = new BaseViewHolder();
        handleViewHolder(type, view);
        return view;
    }

    @Override
    public boolean match(MsgEntity msg) {
        String cardType = msg.cardDef.cardType;
        // Matches only the exact, case-sensitive card type "tip".
        if (cardType.equals("tip")) {
            return true;
        }
        return false;
    }

    @Override
    public void handleData(BaseViewHolder holder, MsgEntity msg, Context context, int position) {
        super.handleData(holder, msg, context, position);
        holder.tv_time.setText(msg.timeDisplay);

        SpannableStringBuilder spannableStringBuilder = handleHintTypeCard(msg.cardDef);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan
        // instances. A transparent highlight stops the link background from flashing on press.
        holder.tv_title.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_title.setHighlightColor(Color.TRANSPARENT);
        holder.tv_title.setText(spannableStringBuilder);

    }

    /**
     * Builds the styled text in a single left-to-right pass over the matches. For example,
     * bodyText "Tap ${go} now" with linkBtn go = {text "here", color "#FF0000"} yields "Tap here
     * now", where "here" is red and clickable. With a null bodyText the result is empty.
     */
    static SpannableStringBuilder handleHintTypeCard(CardEntity entity) {
        String text = entity.bodyText;
        if (text == null) {
            text = "";
        }
        // A null map becomes an empty one, so every lookup returns null and all placeholders stay
        // literal.
        final Map<String, CardEntity.LinkBtn> linkBtnMap = entity.linkBtn == null ? Collections.<String, CardEntity.LinkBtn>emptyMap() : entity.linkBtn;

        // The key must be one or more word characters; \w already includes the underscore. Text
        // such as "${a-b}" or "${}" never matches and is copied unchanged.
        Matcher matcher = Pattern.compile("\\$\\{([\\w_]+?)\\}").matcher(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Tracks the end of the previous match, i.e. where the next stretch of plain text starts.
        int i = 0;
        while (matcher.find()) {
            String key = matcher.group(1);
            // Copies the plain text between the previous match and this placeholder.
            ssb.append(text.substring(i, matcher.start(0)));
            final CardEntity.LinkBtn linkBtn = linkBtnMap.get(key);
            if (linkBtn != null) {
                SpannableString spannableString = new SpannableString(linkBtn.text);
                // Color.parseColor throws on a null or malformed colour string, so such a colour
                // falls back to blue instead of stopping the whole text.
                int linkColor = Color.BLUE;
                // A null or empty colour skips parsing and keeps blue.
                if (linkBtn.color != null && linkBtn.color.length() > 0) {
                    try {
                        linkColor = Color.parseColor(linkBtn.color);
                    } catch (IllegalArgumentException e) {
                        linkColor = Color.BLUE;
                    }
                }
                ClickableSpan clickableSpan = new TipClickableSpan(linkColor) {
                    @Override
                    public void onClick(View widget) {
                        // The link is read when tapped, with the context taken from the tapped
                        // view.
                        SysMsgSdk.getMsgSDKListener().onHandleProtocol(widget.getContext(), linkBtn.link);
                    }
                };
                // The span covers the whole link text. The exclusive end keeps text appended after
                // it out of the clickable range.
                spannableString.setSpan(clickableSpan, 0, linkBtn.text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(spannableString);
            } else {
                // Keeps the full "${key}" text when no button exists for that key.
                ssb.append(matcher.group(0));
            }

            i = matcher.end(0);
        }
        // Appends whatever follows the last match; with no matches this is the whole text.
        ssb.append(text.substring(i));
        return ssb;
    }
}
