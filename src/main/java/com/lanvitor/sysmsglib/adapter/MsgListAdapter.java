/*
 * Binds a list of message entities to list rows, using registered item types to pick and fill each
 * row's layout. The first type whose match accepts a message gives that row's view type, which is
 * its index in the registration list; one extra slot past the end is kept for messages no type
 * accepts. Bound rows get title, body and footer click handlers that dispatch either the body link
 * or the footer link, trying the other one if the first is absent. They also get a touch listener
 * that highlights the row while pressed. Following a link or clicking an item first marks the
 * message read: it sets a local flag, refreshes the list, sends an asynchronous mark request, and
 * may log a card event. SysMsgSdk's link-compatibility flag decides whether the temporary link
 * fields or the regular ones are used.
 */
package com.lanvitor.sysmsglib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.adapter.itemtype.BlockType.BlockNoBottomReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.BlockType.BlockNoBottomType;
import com.lanvitor.sysmsglib.adapter.itemtype.BlockType.BlockReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.BlockType.BlockType;
import com.lanvitor.sysmsglib.adapter.itemtype.ItemListType.ItemListNoBottomReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.ItemListType.ItemListNoBottomType;
import com.lanvitor.sysmsglib.adapter.itemtype.ItemListType.ItemListReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.ItemListType.ItemListType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType.PicBlockNoBottomReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType.PicBlockNoBottomType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType.PicBlockReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicBlockType.PicBlockType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicItemListSingleType.PicItemListSingleReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicItemListSingleType.PicItemListSingleType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicItemListType.PicItemListReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicItemListType.PicItemListType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicTextType.PicTextNoBottomReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicTextType.PicTextNoBottomType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicTextType.PicTextReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.PicTextType.PicTextType;
import com.lanvitor.sysmsglib.adapter.itemtype.TextType.TextNoBottomReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.TextType.TextNoBottomType;
import com.lanvitor.sysmsglib.adapter.itemtype.TextType.TextReadType;
import com.lanvitor.sysmsglib.adapter.itemtype.TextType.TextType;
import com.lanvitor.sysmsglib.adapter.itemtype.TipType.TipType;
import com.lanvitor.sysmsglib.adapter.itemtype.UnknownType;
import com.lanvitor.sysmsglib.adapter.itemtype.ViewHolder.BaseViewHolder;
import com.lanvitor.sysmsglib.entity.CardEntity;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.network.ServiceAccessor;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

public class MsgListAdapter extends BaseAdapter {

    final String TAG = "MsgListAdapter";
    Context mContext;
    List<MsgEntity> msgList;
    /**
     * Kept out of itemTypes so it never competes in matching; it serves only the view type equal
     * to itemTypes.size().
     */
    private AbstractType unknownType;
    /**
     * Order matters: a type's index is both its matching priority and its view type number, so
     * reordering changes which layout handles a message.
     */
    private List<AbstractType> itemTypes;

    public MsgListAdapter(Context context, List<MsgEntity> msgList) {
        itemTypes = new ArrayList<>();
        this.mContext = context;
        // The caller's list object is read directly, so changes to it need notifyDataSetChanged
        // before the list redraws.
        this.msgList = msgList;
        registerItemTypes();
    }

    /**
     * Registers 25 built-in types, so TipType sits at index 24. Custom types come after them, so a
     * built-in that matches a message wins over any custom type that also matches it.
     */
    private void registerItemTypes() {
        itemTypes.add(new TextType());
        itemTypes.add(new TextReadType());
        itemTypes.add(new TextNoBottomType());
        itemTypes.add(new TextNoBottomReadType());

        itemTypes.add(new PicTextType());
        itemTypes.add(new PicTextReadType());
        itemTypes.add(new PicTextNoBottomType());
        itemTypes.add(new PicTextNoBottomReadType());

        itemTypes.add(new BlockType());
        itemTypes.add(new BlockReadType());
        itemTypes.add(new BlockNoBottomType());
        itemTypes.add(new BlockNoBottomReadType());

        itemTypes.add(new ItemListType());
        itemTypes.add(new ItemListReadType());
        itemTypes.add(new ItemListNoBottomType());
        itemTypes.add(new ItemListNoBottomReadType());

        itemTypes.add(new PicBlockType());
        itemTypes.add(new PicBlockReadType());
        itemTypes.add(new PicBlockNoBottomType());
        itemTypes.add(new PicBlockNoBottomReadType());

        itemTypes.add(new PicItemListSingleType());
        itemTypes.add(new PicItemListSingleReadType());
        itemTypes.add(new PicItemListType());
        itemTypes.add(new PicItemListReadType());

        itemTypes.add(new TipType());

        // extensible support
        List<AbstractType> customTypeList = SysMsgSdk.getMsgSDKListener().getCustomTypeList();
        // A null or empty custom list adds nothing, and the type count stays at 25.
        if (null != customTypeList && customTypeList.size() > 0) {
            itemTypes.addAll(customTypeList);
        }

        // must be the last
        unknownType = new UnknownType();
    }

    // 展示type类型
    @Override
    public int getItemViewType(int position) {
        MsgEntity msg = msgList.get(position);
        int typeIndex = 0;
        // Linear scan in registration order, returning the first match. With two custom types, an
        // unmatched message falls through and gets view type 27.
        for (typeIndex = 0; typeIndex < itemTypes.size(); typeIndex++) {
            if (itemTypes.get(typeIndex).match(msg)) {
                return typeIndex;
            }
        }
        return itemTypes.size();
    }

    @Override
    public int getViewTypeCount() {
        // The +1 reserves the unknown slot. It must agree with getItemViewType returning
        // itemTypes.size(), or the list would get a view type outside its declared range.
        return itemTypes.size() + 1;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; click handling uses the entity captured in getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final MsgEntity msg = msgList.get(position);
        int viewType = getItemViewType(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType < itemTypes.size()) {
            // NORMAL TYPE
            AbstractType type = itemTypes.get(viewType);
            // The list only hands back recycled views that were built for the same view type, so a
            // non-null convertView already has this type's layout.
            if (convertView == null) {
                convertView = type.generateConvertView(inflater, parent);
            }
            // The cast relies on the type's generated view carrying a BaseViewHolder as its tag.
            BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
            type.handleData(holder, msg, parent.getContext(), position);

            // Listeners are set again on every bind because recycled views would otherwise keep
            // closures over an earlier row's message. Title and body try the body link first and
            // then the footer link.
            if (holder.title != null) {
                holder.title.setOnTouchListener(new OnChildTouchListener(convertView));
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!handleBodyLink(msg)) {
                            handleFooterLink(msg);
                        }
                    }
                });
            }

            if (holder.body != null) {
                holder.body.setOnTouchListener(new OnChildTouchListener(convertView));
                holder.body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!handleBodyLink(msg)) {
                            handleFooterLink(msg);
                        }
                    }
                });
            }
            if (holder.footer != null) {
                holder.footer.setOnTouchListener(new OnChildTouchListener(convertView));
                // The footer reverses the order: it tries its own link first and then the body
                // link.
                holder.footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!handleFooterLink(msg)) {
                            handleBodyLink(msg);
                        }
                    }
                });
            }
            // Runs after the shared listeners are attached to the holder's views.
            type.afterBasicInitial(mContext, holder, convertView, msg, position);
            // The type instance is shared by all rows of this view type, so this listener is
            // replaced on each bind. It marks the message passed to it, not the one captured here.
            type.setOnItemClickListener(new AbstractType.OnItemClickListener() {
                @Override
                public void onItemClick(View view, MsgEntity msg) {
                    markRead(msg);
                }
            });
            return convertView;

        } else {
            // UNKNOWN TYPE
            if (convertView == null) {
                convertView = unknownType.generateConvertView(inflater, parent);
            }
            BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
            unknownType.handleData(holder, msg, parent.getContext(), position);
            // Rows of unrecognised messages show no link handling; any tap asks the SDK listener
            // to open its upgrade flow.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SysMsgSdk.getMsgSDKListener() != null) {
                        SysMsgSdk.getMsgSDKListener().onJumpToUpgrade(mContext);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Marks the message read before checking for a link. Returns true only when a protocol was
     * dispatched, which is what lets the caller fall back to the footer link.
     */
    private boolean handleBodyLink(MsgEntity msg) {
        markRead(msg);
        if (SysMsgSdk.getMsgSDKListener() == null) {
            return false;
        }

        // In compatibility mode only bodyLinkTemporary is consulted. For example, if it is blank
        // and bodyLink is set, this returns false and bodyLink is not used.
        if (SysMsgSdk.getLinkCompatibility()) { // 兼容模式
            if (!StringUtils.isBlank(msg.cardDef.bodyLinkTemporary)) {
                SysMsgSdk.getMsgSDKListener().onHandleProtocol(mContext,
                        msg.cardDef.bodyLinkTemporary);
                // A trace event is logged only for messages that carry a non-blank traceId.
                if (!StringUtils.isBlank(msg.traceId)) {
                    SysMsgSdk.getMsgSDKListener().onLog(mContext, msg.traceId, null);
                }
                return true;
            }
        } else if (!StringUtils.isBlank(msg.cardDef.bodyLink)) {
            SysMsgSdk.getMsgSDKListener().onHandleProtocol(mContext, msg.cardDef.bodyLink);
            if (!StringUtils.isBlank(msg.traceId)) {
                SysMsgSdk.getMsgSDKListener().onLog(mContext, msg.traceId, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors handleBodyLink for the footer. A null footer returns false, and compatibility mode
     * reads only footer.linkTemporary.
     */
    private boolean handleFooterLink(MsgEntity msg) {
        markRead(msg);
        if (SysMsgSdk.getMsgSDKListener() == null) {
            return false;
        }

        if (SysMsgSdk.getLinkCompatibility()) { // 兼容模式
            // 判断链接是否为空
            if (msg.cardDef.footer != null && !StringUtils.isBlank(msg.cardDef.footer.linkTemporary)) {
                SysMsgSdk.getMsgSDKListener().onHandleProtocol(mContext,
                        msg.cardDef.footer.linkTemporary);
                if (!StringUtils.isBlank(msg.traceId)) {
                    SysMsgSdk.getMsgSDKListener().onLog(mContext, msg.traceId, null);
                }
                return true;
            }
        } else if (msg.cardDef.footer != null && !StringUtils.isBlank(msg.cardDef.footer.link)) {
            SysMsgSdk.getMsgSDKListener().onHandleProtocol(mContext, msg.cardDef.footer.link);
            if (!StringUtils.isBlank(msg.traceId)) {
                SysMsgSdk.getMsgSDKListener().onLog(mContext, msg.traceId, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Called from both link handlers and item clicks. When a handler falls back to the other one,
     * this runs twice, but the isClick flag limits the network request to the first call.
     */
    private void markRead(MsgEntity msg) {
        if (msg == null) {
            return;
        }
        if (!msg.isClick) {
            // The flag is set and the list refreshed before the request completes, so rows redraw
            // at once. The flag stays set whichever way the request ends.
            msg.isClick = true;
            notifyDataSetChanged();
            String appName = Sdk.getHostInfo().getAppName();
            ServiceAccessor.getSysMsgService().markMessage(SysMsgSdk.getMsgSDKListener().getUserId(), msg.messageId, appName, null, null, true).enqueue(new Callback<StdResponse<Void>>() {
                @Override
                public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                }

                @Override
                public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                    // Business failures carry a response whose message is logged; other failures
                    // only print their stack trace. Successful responses need no handling.
                    if (t instanceof BizFailureException) {
                        BizFailureException sEx = (BizFailureException) t;
                        StdResponse<Void> response = (StdResponse<Void>) sEx
                                .getBizDataCast();
                        String errMsg = response.getMsg();
                        Log.e(TAG, errMsg);
                    } else {
                        t.printStackTrace();
                    }

                }
            });
        }

        // This logging part runs on every call, read or not, but stops early when the card or its
        // footer is null, even if a body link exists.
        CardEntity card = msg.cardDef;
        if (card == null) {
            return;
        }
        CardEntity.Footer footer = card.footer;
        String mainLink = card.bodyLink;
        if (footer == null) {
            return;
        }
        String areaLink = footer.link;
        // Picks the link to log with null checks only: bodyLink if non-null, otherwise
        // footer.link, otherwise footer.linkTemporary. For example, a null bodyLink and a null
        // footer.link give linkTemporary.
        if (mainLink == null) {
            if (areaLink == null) {
                areaLink = footer.linkTemporary;
            }
        } else {
            areaLink = mainLink;
        }
        Map<String, String> map = new HashMap<>();
        map.put("receiver_id", msg.userId);
        map.put("protocol", areaLink);
        map.put("name", card.title);
        // The card event is logged only when the host app name equals this fixed name.
        if (TextUtils.equals(Sdk.getHostInfo().getAppName(), "cheniu")) {
            SysMsgSdk.getMsgSDKListener().onLog(mContext, "CHENIU_MESSAGE_SYSTEM_CARD", map);
        }
    }

    /**
     * Highlights the row while a child view is pressed. It does this by keeping every ancestor
     * from intercepting the gesture until the finger moves vertically by more than DISTANCE
     * pixels, at which point the list can scroll again. It returns true for every event, so clicks
     * fire only through the explicit performClick on ACTION_UP.
     */
    public static class OnChildTouchListener implements View.OnTouchListener {
        private final float DISTANCE = 2f;
        private View parentView;
        private float originY;

        public OnChildTouchListener(View view) {
            this.parentView = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.parentView.setSelected(false);
                allowParentsInterceptTouchEvent(v.getParent());
                v.performClick();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                originY = event.getY();
                this.parentView.setSelected(true);
                disallowParentsInterceptTouchEvent(v.getParent());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Example: a press at y=100 stays selected at y=101.5 but is released at y=102.5.
                // Once an ancestor intercepts, the child normally gets ACTION_CANCEL rather than
                // ACTION_UP, so no click fires.
                if (Math.abs(event.getY() - originY) > DISTANCE) {
                    this.parentView.setSelected(false);
                    allowParentsInterceptTouchEvent(v.getParent());
                }
            }
            return true;
        }

        /**
         * Recurses up the parent chain until getParent returns null, so every ancestor receives
         * the request, not just the nearest one.
         */
        private void disallowParentsInterceptTouchEvent(ViewParent parentView) {
            if (parentView == null) {
                return;
            }
            parentView.requestDisallowInterceptTouchEvent(true);
            disallowParentsInterceptTouchEvent(parentView.getParent());
        }

        private void allowParentsInterceptTouchEvent(ViewParent parentView) {
            if (parentView == null) {
                return;
            }
            parentView.requestDisallowInterceptTouchEvent(false);
            allowParentsInterceptTouchEvent(parentView.getParent());
        }
    }
}
