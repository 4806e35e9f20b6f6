/*
 * Base class for the message-list item types: a subclass inflates its layout in
 * generateConvertView, fills a BaseViewHolder through handleViewHolder, says through match whether
 * it accepts a message, and fills the views in handleData. The base handleData renders each card
 * footer through a TransformHelper. That helper's Transformable may replace a "dynamic" footer's
 * fields with data fetched from the server, and its HashMap-backed cache is keyed by MsgEntity.
 * The protected helpers read strings, colors and image URLs out of the card's untyped block maps,
 * and they log and skip when the map or the key is missing.
 */
package com.lanvitor.sysmsglib.adapter.itemtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.utils.transformhelper.MapCache;
import com.lanvitor.android.utils.transformhelper.MaxLimitIntegrable;
import com.lanvitor.android.utils.transformhelper.OnProcessListener;
import com.lanvitor.android.utils.transformhelper.TransformHelper;
import com.lanvitor.android.utils.transformhelper.Transformable;
import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.CardEntity;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.network.ServiceAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.ext.bean.StdResponse;

public abstract class AbstractType {

    /**
     * Instance constants, not static, so each subclass object carries its own copy of these
     * message type strings.
     */
    protected final String MSG_TYPE_TEXT = "text";
    protected final String MSG_TYPE_PICTEXT = "picText";
    protected final String MSG_TYPE_BLOCK = "block";
    protected final String MSG_TYPE_ITEMLIST = "itemList";
    protected final String MSG_TYPE_PICBLOCK = "picBlock";
    protected final String MSG_TYPE_PICITEMLIST = "picItemList";

    protected final String MSG_TYPE_TEXT_DOUBLE = "textDoubleClick";
    protected final String MSG_TYPE_PICTEXT_DOUBLE = "picTextDoubleClick";
    protected final String MSG_TYPE_BLOCK_DOUBLE = "blockDoubleClick";

    protected final String MSG_TYPE_TIP = "tip";

    /**
     * Set through setOnItemClickListener and kept for subclasses; nothing in this class calls it.
     */
    protected OnItemClickListener onItemClickListener;

    /**
     * Shared by every item type. RGB_565 stores two bytes per pixel instead of ARGB_8888's four
     * and drops alpha, and resetViewBeforeLoading clears a reused ImageView before the new image
     * arrives.
     */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    /**
     * Built with a limit of 20, the Transformable below and a HashMap cache keyed by MsgEntity, so
     * cache hits depend on MsgEntity's equals and hashCode.
     */
    private TransformHelper<MsgEntity, MsgEntity> mTransformHelper = new TransformHelper<>(
            new MaxLimitIntegrable<>(20),
            new Transformable<MsgEntity, MsgEntity>() {
                @Override
                public MsgEntity[] newOriginDataArray(int size) {
                    return new MsgEntity[size];
                }

                @Override
                public MsgEntity[] onTransform(MsgEntity[] strings) {
                    MsgEntity[] result = new MsgEntity[strings.length];
                    MsgEntity msgEntity;
                    CardEntity cardEntity;
                    CardEntity.Footer footer;
                    String footerType;
                    CardEntity.Footer.__DyValue __dyValue;
                    String getURL;
                    for (int i = 0; i < strings.length; i++) {
                        msgEntity = strings[i];
                        if (msgEntity == null) {
                            result[i] = null;
                            continue;
                        }
                        cardEntity = msgEntity.cardDef;
                        if (cardEntity == null) {
                            result[i] = msgEntity;
                            continue;
                        }
                        footer = cardEntity.footer;
                        if (footer == null) {
                            result[i] = msgEntity;
                            continue;
                        }
                        footerType = footer.__type;
                        __dyValue = footer.__dyValue;
                        if (__dyValue == null) {
                            result[i] = msgEntity;
                            continue;
                        }
                        getURL = __dyValue.getURL;
                        if (getURL == null) {
                            result[i] = msgEntity;
                            continue;
                        }
                        // TextUtils.equals tolerates a null footerType, which then falls to the
                        // else branch.
                        if (TextUtils.equals(footerType, "dynamic") && !TextUtils.isEmpty(getURL)) {
                            try {
                                // execute() is synchronous. An HTTP error status gives a null
                                // body, and the footer then keeps its own fields.
                                StdResponse<CardEntity.Footer> response = ServiceAccessor.getSysMsgService().getDynamicFooter(getURL).execute().body();
                                if (response != null) {
                                    msgEntity.cardDef.footer.overWriteNotNullFields(response.getData());
                                }
                                result[i] = msgEntity;
                            } catch (IOException e) {
                                result[i] = msgEntity;
                            }
                        } else {
                            result[i] = msgEntity;
                        }
                    }
                    return result;
                }
            },
            new MapCache<MsgEntity, MsgEntity>() {
                // A plain HashMap without synchronization; get returns null for an entity that has
                // no entry.
                private final Map<MsgEntity, MsgEntity> mMap = new HashMap<>();

                @Override
                public MsgEntity get(MsgEntity key) {
                    return mMap.get(key);
                }

                @Override
                public MsgEntity put(MsgEntity key, MsgEntity value) {
                    return mMap.put(key, value);
                }
            });

    public abstract View generateConvertView(LayoutInflater inflater, View convertView);

    /**
     * Layouts without a tv_bottom view skip the footer work entirely. Otherwise both callbacks
     * draw the footer from their last MsgEntity argument, so the same TextView is updated with
     * whichever entity each stage hands over.
     */
    public void handleData(final BaseViewHolder holder, final MsgEntity msgEntity, Context context, int position) {

        if (holder.tv_bottom == null) return;

        mTransformHelper.transform(holder.tv_bottom, msgEntity, new OnProcessListener<MsgEntity, MsgEntity>() {
            @Override
            public void onPreProcess(View v, MsgEntity bTemp) {
                setFooter((TextView) v, bTemp);
            }

            @Override
            public void onFinish(View v, MsgEntity aTemp, MsgEntity bTemp) {
                setFooter((TextView) v, bTemp);
            }
        });
    }

    public void afterBasicInitial(Context context, BaseViewHolder holder, View convertView, MsgEntity msgEntity, int position) {
    }

    /**
     * With no card or no footer the TextView is left showing whatever it had before. A color that
     * Color.parseColor rejects, or a null color, is only logged, and the text keeps its current
     * color.
     */
    protected static void setFooter(TextView textView, MsgEntity entity) {
        if (entity.cardDef == null) return;
        if (entity.cardDef.footer == null) return;


        textView.setText(entity.cardDef.footer.text);
        try {
            textView.setTextColor(Color.parseColor(entity.cardDef.footer.color));
        } catch (Exception e) {
            Log.e("SysMsgSdk", "IllegalArgumentException: color can not be parsed as " + entity.cardDef.footer.color);
        }
    }

    /**
     * A view whose id is missing from the inflated layout leaves that holder field null. The tag
     * lets callers get the holder back from the row view.
     */
    protected void handleViewHolder(BaseViewHolder holder, View convertView) {
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.tv_vice_title = (TextView) convertView.findViewById(R.id.tv_vice_title);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
        holder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
        holder.ll_block_container = (LinearLayout) convertView.findViewById(R.id.ll_block_container);

        holder.title = convertView.findViewById(R.id.title);
        holder.body = convertView.findViewById(R.id.body);
        holder.footer = convertView.findViewById(R.id.footer);

        convertView.setTag(holder); // 放入Tag中
    }

    protected void displayCover(String url, ImageView imageView) {
        // Cancelling first stops a slower load for an earlier URL from landing on this recycled
        // ImageView.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
    }

    /**
     * A null map or a missing key only logs and leaves the text unchanged. The value is cast to
     * String, so a non-String value throws ClassCastException.
     */
    protected void setTextWithMapData(Map<String, Object> block, String key, TextView textView) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
            return;
        }

        if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
            return;
        }

        textView.setText((String) block.get(key));
    }

    /**
     * The same color goes to every TextView passed in, so "#FF0000" turns all of them red, and an
     * empty varargs call does nothing. Unlike setFooter, a color that cannot be parsed throws
     * IllegalArgumentException to the caller.
     */
    protected void setTextColorWithMapData(Map<String, Object> block, String key, TextView... textView) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
            return;
        }

        if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
            return;
        }

        int color = Color.parseColor((String) block.get(key));
        for (TextView tv : textView) {
            tv.setTextColor(color);
        }
    }

    protected void displayImageWithMapData(Map<String, Object> block, String key, ImageView imageView) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
            return;
        }

        if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
            return;
        }

        ImageLoader.getInstance().cancelDisplayTask(imageView);
        ImageLoader.getInstance().displayImage((String) block.get(key), imageView, displayOptions);
    }

    /**
     * Needs a non-null cardDef and bodyBlock. Null blocks and blocks without the key are skipped,
     * so three blocks with the second lacking "picture" give a list of two.
     */
    protected List<String> getListStringFromBodyBlock(MsgEntity entity, String key) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < entity.cardDef.bodyBlock.length; i++) {
            Map<String, Object> properties = entity.cardDef.bodyBlock[i];
            if (properties != null && properties.get(key) != null)
                list.add((String) properties.get(key));
        }

        Log.e("size", "" + list.size());

        return list;
    }

    /**
     * Returns null both when the map is null and when the key is absent, so callers cannot tell
     * the two apart.
     */
    protected String getLinkfromBodyList(Map<String, Object> block, String key) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
            return null;
        }

        if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
            return null;
        }

        return (String) block.get(key);
    }

    /**
     * True only for a bodyList of exactly one element; a null bodyList gives false, but a null
     * cardDef still throws.
     */
    protected boolean isBodyListLengthEqualOne(MsgEntity entity) {
        if (entity.cardDef.bodyList == null) return false;
        if (entity.cardDef.bodyList.length != 1) return false;
        return true;
    }

    public abstract boolean match(MsgEntity entity);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MsgEntity entity);
    }
}
