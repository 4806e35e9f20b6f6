/*
 * Hosts one keyboard type: an inflated panel with finish, paste and delete controls above a
 * CustomGridViewGroup of KeyWordView keys. setType fetches the keys and row configs for a type
 * name from KeyboardManager. It then sizes the side controls from the grid's column width, applies
 * spacing and item height, builds the keys and sets this view's own height. Key input comes from
 * touch tracking rather than clicks: a press shows the popup of the key under the finger, moves of
 * half a key or more update it, and on release hidePop reports the key still shown. Paste reports
 * the clipboard text and delete reports "#delete" through the item listener, while finish calls
 * the finish listener.
 */
package com.lanvitor.android.sdk.keyboard.widgit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.keyboard.R;
import com.lanvitor.android.sdk.keyboard.model.KeyboardBean;
import com.lanvitor.android.sdk.keyboard.model.KeyboardManager;
import com.lanvitor.android.sdk.keyboard.model.RowBean;
import com.lanvitor.android.sdk.keyboard.util.ScreenUtil;
import com.lanvitor.android.sdk.stheme.SThemeColorV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个键盘的内容控件
 */

public class KeyBoardView extends LinearLayout {
    /**
     * Type names matched exactly by showView; any other name gets no side-control sizing.
     */
    private static final String VIN_TYPE = "VIN";
    private static final String ID_CARD_TYPE = "IDCard";
    private static final String DATE_TYPE = "Date";
    private static final String PROVINCE_TYPE = "PlateProvince";
    private static final String NUM_LETTER_TYPE = "PlateNumber";

    private Context mContext;

    private CustomGridViewGroup mContentView;  //内容显示区域
    //功能区域
    private View mFinishLL;
    private TextView mCopyTv;
    private View mDeleteLL;
    private OnFinishListener mFinishListener;
    private OnKeyBoardItemClickListener mKeyBoardItemClickListener;

    /**
     * Kept in dp and converted by the grid's setters. showIdCardView and showDateView lower the
     * vertical gap to 5, and setType raises the line height to 49.
     */
    private int mVerticalSpacing = 12;  //上下间隙
    private int mHorizontalSpacing = 5;  //水平间隙
    private int mLineHeight = 44;   //子布局高度高度
    /**
     * Pixel height that setType last requested for this view; zero until a type with rows has been
     * set.
     */
    private int mMaxHeight = 0;  //行数最大的键盘计算最大高度

    private List<KeyWordView> mKeyWordViews = null;
    private List<KeyboardBean> mDataList;
    /**
     * Index into mKeyWordViews of the key whose popup is showing, or -1; hidePop reads it to
     * decide which key was chosen.
     */
    private int mShowPos = -1;
    /**
     * Last touch point at which popups were refreshed, used to throttle MOVE handling.
     */
    private int mOldX = -1; //原来touch 的x
    private int mOldY = -1; //原来touch y

    public KeyBoardView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }


    private void initView(Context context){
        // Inflated without a parent and then added as this layout's only child, filling the width.
        View popContentView = LayoutInflater.from(context).inflate(R.layout.keyboard_pop, null);

        TextView finishTV = (TextView)popContentView.findViewById(R.id.keyboard_finish_tv);
        finishTV.setTextColor(SThemeColorV2.PrimaryTextColor.getColor());
        mFinishLL = popContentView.findViewById(R.id.keyboard_finish_rl);

        finishTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFinishListener!=null){
                    mFinishListener.onFinish();
                }
            }
        });
        mCopyTv = (TextView)popContentView.findViewById(R.id.keyboard_copy_tv);
        mCopyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mKeyBoardItemClickListener != null){
                    // Paste delivers the clipboard's first item text, or an empty string, through
                    // the item listener.
                    mKeyBoardItemClickListener.onClick(v,getCopyValue());
                }
            }
        });
        mDeleteLL = popContentView.findViewById(R.id.keyboard_delete_ll);
        mDeleteLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mKeyBoardItemClickListener != null){
                    mKeyBoardItemClickListener.onClick(v,"#delete");
                }
            }
        });

        mContentView = (CustomGridViewGroup)popContentView.findViewById(R.id.keyboard_content);

        addView(popContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示出不同键盘时需要调用的方法
     * @param type
     */
    public void setType(String type){
        // An empty type, or a type for which KeyboardManager returns no keys or no row config,
        // leaves the current keyboard unchanged.
        if(TextUtils.isEmpty(type)){
            return;
        }
        mDataList = KeyboardManager.getInstance(mContext).getKeyBoardValue(type);
        List<RowBean> rowConfigList = KeyboardManager.getInstance(mContext).getKeyBoardRowValue(type);
        if(mDataList==null){
            return;
        }
        if(rowConfigList==null){
            return;
        }
        if(TextUtils.equals(type,ID_CARD_TYPE) || TextUtils.equals(DATE_TYPE,type)){
            mLineHeight = 49; //键盘高度49
        }
        mContentView.removeAllViews();

        // Rows are set before showView because the side sizing there reads the column width that
        // setRowConfigList derives. showView in turn runs before the spacing setters, since it may
        // lower mVerticalSpacing.
        mContentView.setRowConfigList(rowConfigList);
        //根据不同的长度showView;
        showView(type);

        mContentView.setVerticalSpacing(mVerticalSpacing);
        mContentView.setHorizontalSpacing(mHorizontalSpacing);
        mContentView.setItemHeight(mLineHeight);

        mContentView.removeAllViews();
        mKeyWordViews = new ArrayList<>();
        for(KeyboardBean keyboardBean : mDataList){
            KeyWordView keyWordView = KeyWordView.newKeyWordView(mContext, keyboardBean);
            mContentView.addView(keyWordView);
            mKeyWordViews.add(keyWordView);
            // An empty click listener makes each key clickable; the chosen key is reported from
            // hidePop on touch release instead.
            keyWordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        //获取设置键盘高度
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        }
        //功能区域高度，加上子布局的大小（行列）+ 行列间的间隙
        layoutParams.height = ScreenUtil.dip2px(mContext, mLineHeight * rowConfigList.size() + mVerticalSpacing*(rowConfigList.size()-1) + 54);
        mMaxHeight = layoutParams.height;
        this.setLayoutParams(layoutParams);
    }







    /**
     * Returns the index of the key whose popup is now showing, or -1. With show set, the previous
     * key is hidden if the point has left it. Then the first key whose box contains the point
     * shows a popup sized to its width, and every other key is hidden. Without show, hidePop
     * reports the key at the mShowPos field and hides all keys.
     */
    public int showPop(final int posTemp, List<KeyWordView> keyWordViews, int x,
                       int y, boolean show) {
        int pos = posTemp;
        if(show){
            //判断是否可以显示
            if(pos != -1){
                KeyWordView lastShowView = keyWordViews.get(pos);
                if(!isInScope(lastShowView,x,y)){
                    lastShowView.hidePop();
                    pos = -1;
                }
            }
            boolean hasShow = false;  //只显示一个
            for(int i=0;i<keyWordViews.size();i++){
                KeyWordView key = keyWordViews.get(i);
                int keyWidth = ScreenUtil.getViewWidth(key);
                if(isInScope(key,x,y)){
                    if(!hasShow){
                        key.showPop(keyWidth);
                        pos = i;
                        hasShow = true;
                    }
                }else{
                    key.hidePop();
                }
            }

        }else {
            hidePop();
            pos = -1;
        }
        return pos;
    }

    /**
     * Tests x against the key's window position and width, and y against its position in the
     * parent shifted down by the same fixed 54dp used in setType, plus the key's height. Points on
     * either edge count as inside.
     */
    private boolean isInScope(KeyWordView key, int x,int y){
        int[] location = new int[2];
        key.getLocationInWindow(location);
        int lineHeight = ScreenUtil.getViewHeight(key);
        int keyWidth = ScreenUtil.getViewWidth(key);
        int screenH = ScreenUtil.dip2px(mContext, 54);
        boolean isInY = (y>=(key.getY() +screenH)) && (y<=key.getY() +
                screenH+ lineHeight);
        boolean isInX = (x>=location[0]) && (x<=location[0] +
                keyWidth);
        return isInX && isInY;
    }



    /**
     * 显示键盘
     */
    private void showView(String type) {
        if(TextUtils.equals(type,VIN_TYPE)){
            showVinView();
        }else if(TextUtils.equals(type,ID_CARD_TYPE)){
            showIdCardView();
        }else if(TextUtils.equals(type,DATE_TYPE)){
            showDateView();
        }else if(TextUtils.equals(type,NUM_LETTER_TYPE)){
            showNumLetterView();
        }else if(TextUtils.equals(type,PROVINCE_TYPE)){
            showProvinceView();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // default sits before the MOVE case, but case labels match first, so default only catches
        // actions other than DOWN and MOVE, such as UP or CANCEL; these report and hide the
        // current key.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts from -1 so that showPop searches every key.
                mShowPos = -1;
                mOldX = x;
                mOldY = y;
                mShowPos = showPop(-1,mKeyWordViews,x,y, true);
                break;
            default:
                mShowPos = showPop(mShowPos,mKeyWordViews,x,y, false);
                mOldX = -1;
                mOldY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Popups refresh only after the finger moves half of a 38dp key horizontally or
                // half a line height vertically from the last refresh point; e.g. at density 3
                // that is 57px across.
                if(Math.abs(x-mOldX)>= ScreenUtil.dip2px(mContext, 38)/2 || Math.abs(y-mOldY)>=ScreenUtil.dip2px(mContext, mLineHeight)/2){
                    mShowPos = showPop(mShowPos,mKeyWordViews,x,y, true);
                    mOldX = x;
                    mOldY = y;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            // Release also goes through hidePop, which reports the key at mShowPos before it is
            // reset here.
            case MotionEvent.ACTION_UP:
                hidePop();
                mShowPos = -1;
                mOldX = -1;
                mOldY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Same throttle as in onInterceptTouchEvent but with strict comparisons, so moving
                // exactly half a key does not refresh here.
                if(Math.abs(x - mOldX) > ScreenUtil.dip2px(mContext, 38)/2 || Math.abs(y-mOldY) > ScreenUtil.dip2px(mContext, mLineHeight)/2){
                    mShowPos = showPop(mShowPos,mKeyWordViews,x,y, true);
                    mOldX = x;
                    mOldY = y;
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示车架号键盘
     */
    private void showVinView() {
        mFinishLL.setVisibility(VISIBLE);
        mDeleteLL.setVisibility(VISIBLE);
        mCopyTv.setVisibility(VISIBLE);
        //平分剩下的空间

        int width = mContentView.getMinItemWidth();
        // Delete and paste split what is left after seven keys, a 10dp margin and nine gaps; e.g.
        // with a 91px column at density 3, 1080 - 165 - 7×91 = 278, giving 139px each.
        int remainingSpace = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext,(10+mHorizontalSpacing*9)) - width*7;
        int sideWidth = remainingSpace/2;

        ViewGroup.LayoutParams layoutParams = mDeleteLL.getLayoutParams();
        layoutParams.width = sideWidth;
        mDeleteLL.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams paramsPaste = mCopyTv.getLayoutParams();
        paramsPaste.width = sideWidth;
        mCopyTv.setLayoutParams(paramsPaste);
    }

    /**
     * 显示身份证键盘
     */
    private void showIdCardView() {
        mFinishLL.setVisibility(VISIBLE);
        mDeleteLL.setVisibility(VISIBLE);
        mCopyTv.setVisibility(GONE);

        mVerticalSpacing = 5;
        int width = mContentView.getMinItemWidth();
        // Delete takes all the width left after two keys, two gaps and the margin, and gets the
        // line height as its height.
        int remainingSpace = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext,(mHorizontalSpacing*2+10)) - width*2;
        int sideWidth = remainingSpace;
        //改变delete 尺寸
        ViewGroup.LayoutParams layoutParams = mDeleteLL.getLayoutParams();
        layoutParams.width = sideWidth;
        layoutParams.height = ScreenUtil.dip2px(mContext,mLineHeight);
        mDeleteLL.setLayoutParams(layoutParams);
    }

    /**
     * 显示日期键盘
     */
    private void showDateView() {
        mFinishLL.setVisibility(VISIBLE);
        mDeleteLL.setVisibility(VISIBLE);
        mCopyTv.setVisibility(GONE);

        mVerticalSpacing = 5;
        int width = mContentView.getMinItemWidth();
        // Delete gets half of what one key, two gaps and the margin leave.
        int remainingSpace = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext,(mHorizontalSpacing*2+10)) - width;
        int sideWidth = remainingSpace/2;
        //改变delete 尺寸
        ViewGroup.LayoutParams layoutParams = mDeleteLL.getLayoutParams();
        layoutParams.width = sideWidth;
        layoutParams.height = ScreenUtil.dip2px(mContext,mLineHeight);
        mDeleteLL.setLayoutParams(layoutParams);
    }

    /**
     * 显示省份键盘
     */
    private void showProvinceView() {
        // Only finish is shown; no side control is resized.
        mFinishLL.setVisibility(VISIBLE);
        mDeleteLL.setVisibility(GONE);
        mCopyTv.setVisibility(GONE);
    }

    /**
     * 显示数字字母键盘
     */
    private void showNumLetterView() {
        mFinishLL.setVisibility(VISIBLE);
        mDeleteLL.setVisibility(VISIBLE);
        mCopyTv.setVisibility(GONE);

        int width = mContentView.getMinItemWidth();
        // Delete gets half of what seven keys, eight gaps and the margin leave.
        int remainingSpace = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext,(mHorizontalSpacing*8+10)) - width*7;
        int sideWidth = remainingSpace/2;
        //改变delete 尺寸
        ViewGroup.LayoutParams layoutParams = mDeleteLL.getLayoutParams();
        layoutParams.width = sideWidth;
        mDeleteLL.setLayoutParams(layoutParams);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mFinishListener = onFinishListener;
    }

    public void setOnKeyboardItemClickListener(OnKeyBoardItemClickListener onKeyBoardItemClickListener) {
        mKeyBoardItemClickListener = onKeyBoardItemClickListener;
    }

    public interface OnKeyBoardItemClickListener {
        void onClick(View view, String value);
    }

    public interface OnFinishListener{
        void onFinish();
    }

    /**
     * return the key boards max height for the specific type
     * @return
     */
    public int getMaxHeight(){
        return mMaxHeight;
    }

    /**
     * 获取剪切板的值
     * @return
     */
    private String getCopyValue() {
        // A missing context, service, clip, item or text each yields an empty string, so the paste
        // listener receives either text or "".
        if(mContext == null){
            return "";
        }
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm==null){
            return "";
        }
        ClipData primaryClip = cm.getPrimaryClip();
        if(primaryClip == null || primaryClip.getItemCount() == 0){
            return "";
        }
        ClipData.Item item = primaryClip.getItemAt(0);
        if(item==null || item.getText()==null){
            return "";
        }
        return item.getText().toString();
    }

    /**
     * Requires setType to have built the keys. The key at mShowPos, if set, is reported with its
     * label text unless its KeyboardBean is marked unclickable. mDataList shares indices with
     * mKeyWordViews because both are filled in the same loop. Every key's popup is then hidden.
     */
    public void hidePop() {
        for(int i=0;i<mKeyWordViews.size();i++){
            KeyWordView key = mKeyWordViews.get(i);
            if(mShowPos != -1 && mShowPos == i){
                KeyboardBean keyboardBean = mDataList.get(i);
                if (mKeyBoardItemClickListener != null && !keyboardBean.isUnClickable()) {
                    mKeyBoardItemClickListener.onClick(key, key.getText().toString());
                }
            }
            key.hidePop();
        }
    }
}
