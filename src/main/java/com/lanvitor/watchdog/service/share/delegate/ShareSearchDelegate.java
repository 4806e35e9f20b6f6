/*
 * Lets the user pick one staff member for a share form, as receiver or sender depending on the
 * search type given at construction. Typing in the search box queries NoticeManager for matching
 * staff, an empty focused box shows the history from NoticeManager.storage(), and picking an entry
 * hides the box and shows the chosen name with a delete icon that restores the box. The choice
 * lives in targetStaffBean; on intercept it is stored as the confirmed staff for this type and,
 * for senders only, added to the chain's data as a bean holding the name. buildContentView must
 * run before any other use, since it sets every view field.
 */
package com.lanvitor.watchdog.service.share.delegate;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.plugincenter.component_lib.recyclerview.adapter.BaseRVAdapter;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;
import com.lanvitor.plugincenter.component_lib.util.SoftKeyBoardUtil;
import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.plugincenter.engine_lib.network.callback.HttpCallback;
import com.lanvitor.plugincenter.engine_lib.notice.NoticeManager;
import com.lanvitor.plugincenter.engine_lib.util.JSONHelper;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.share.item.StaffSearchHistoryItem;
import com.lanvitor.watchdog.service.share.item.StaffSearchItem;

import java.util.ArrayList;
import java.util.List;

public class ShareSearchDelegate implements ShareDelegate {
    /**
     * The annotation limits the constructor argument to these two values; intercept only compares
     * against RECEIVER, so anything else is handled as a sender.
     */
    @StringDef({SearchType.RECEIVER, SearchType.SENDER})
    public @interface SearchType {
        String RECEIVER = "RECEIVER";
        String SENDER = "SENDER";
    }

    private static final String TAG = "ShareSearchDelegate";
    private String mTitle;//编辑框的title
    private String mSearchType;
    private TextView titleTxt;
    private RecyclerView staffRv;
    private EditText searchEt;
    private ProgressBar loadingPb;
    private ViewGroup resultLayer;
    private TextView resultTxt;
    private ImageView resultDelIcon;
    private BaseRVAdapter<BaseItem> searchAdapter;
    /**
     * The chosen staff member; null means nothing is chosen and makes intercept fail.
     */
    private NoticeStaffBean targetStaffBean;
    private Context mContext;

    public ShareSearchDelegate(@SearchType String searchType) {
        this.mSearchType = searchType;
    }

    public NoticeStaffBean getTargetStaffBean() {
        return targetStaffBean;
    }

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void buildContentView(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_layout_common_search, parent, false);
        titleTxt = view.findViewById(R.id.common_search_title);
        searchEt = view.findViewById(R.id.common_search_et);
        resultLayer = view.findViewById(R.id.common_search_result_layer);
        resultTxt = view.findViewById(R.id.common_search_result_txt);
        resultDelIcon = view.findViewById(R.id.common_search_result_del_iv);
        loadingPb = view.findViewById(R.id.common_search_loading);

        staffRv = view.findViewById(R.id.common_search_staffRv);
        staffRv.setLayoutManager(new LinearLayoutManager(mContext));
        searchAdapter = new BaseRVAdapter<>();
        staffRv.setAdapter(searchAdapter);

        initListener();

        parent.addView(view);

        // A staff member previously confirmed for this search type is restored and shown as the
        // current choice, which needs the listeners and views set up above.
        NoticeStaffBean saveStaff = NoticeManager.storage().getConfirmStaff(mSearchType);
        if (saveStaff != null) {
            targetStaffBean = saveStaff;
            onReceiveEditResult();
        }
        if (!TextUtils.isEmpty(mTitle)) {
            searchEt.setHint("请输入" + mTitle);
            titleTxt.setText(mTitle + ":");
        }
    }

    private void initListener() {
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = searchEt.getText().toString();
                    if (TextUtils.isEmpty(searchStr)) {
                        showToastShort(R.string.component_share_et_empty_tip);
                        return false;
                    }
                    // Whitespace-only text such as "  " is rejected too, but the untrimmed text is
                    // what gets searched.
                    if (TextUtils.isEmpty(searchStr.trim())) {
                        showToastShort(R.string.component_share_et_empty_tip);
                        return false;
                    }
                    searchStaff(searchStr);
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Text set while the box lacks focus, such as by setText from code, does not
                // trigger the history or a search.
                if (!searchEt.isFocused()) {
                    return;
                }
                // Clearing the box shows the history; any other edit clears the list and starts a
                // new network search for the full text.
                if (TextUtils.isEmpty(content)) {
                    showHistoryData();
                } else {
                    resetStaffRv();
                    searchStaff(content);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchAdapter.setOnItemViewClickListener(new BaseRVAdapter.OnItemViewClickListener<BaseItem>() {
            @Override
            public void onItemViewClick(BaseItem item, int extra, int id) {
                // A search result is both chosen and passed to saveStaff; a history entry is only
                // chosen.
                switch (item.getViewType()) {
                    case StaffSearchItem.VIEW_TYPE: // 搜索结果项
                        targetStaffBean = ((StaffSearchItem) item).getData();
                        NoticeManager.storage().saveStaff(((StaffSearchItem) item).getData());
                        onReceiveEditResult();
                        break;
                    case StaffSearchHistoryItem.VIEW_TYPE: // 搜索历史项
                        targetStaffBean = ((StaffSearchHistoryItem) item).getData();
                        onReceiveEditResult();
                        break;
                }
            }
        });
        resultDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the choice so intercept fails until a new pick, and shows the empty
                // search box again.
                targetStaffBean = null;
                resultLayer.setVisibility(View.GONE);
                searchEt.setText("");
                searchEt.setVisibility(View.VISIBLE);
            }
        });

        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, mSearchType + " hasFocus=" + hasFocus);
                // Focus on an empty box shows the history, and losing focus hides and clears the
                // list.
                if (hasFocus) {
                    if (TextUtils.isEmpty(searchEt.getText().toString())) {
                        showHistoryData();
                    }
                } else {
                    resetStaffRv();
                }
            }
        });
    }

    @Override
    public void intercept(final ShareDelegateChain chain) {
        if (targetStaffBean == null) {
            chain.onError("请填写" + mTitle);
            return;
        } else {
            // The choice is stored as confirmed for this type before the chain moves on, so
            // buildContentView can restore it through getConfirmStaff.
            NoticeManager.storage().saveConfirmStaff(mSearchType, targetStaffBean);

            // A receiver is stored but not added to the chain's data: next(null) advances without
            // adding a bean, because null beans are not collected.
            if (mSearchType.equals(SearchType.RECEIVER)) {
                //接收人不添加到data中
                chain.next(null);
            } else {
                chain.onProgress(TextUtils.isEmpty(mTitle) ? "文字收集中" : (mTitle + "收集中"));
                // A sender adds a bean holding only the chosen name under mTitle.
                MarkDownEditBean bean = new MarkDownEditBean.Builder<String>()
                        .title(mTitle)
                        .data(targetStaffBean.getName())
                        .build();
                chain.next(bean);
            }
        }
    }

    private void searchStaff(final String searchStr) {
        loadingPb.setVisibility(View.VISIBLE);
        //联网搜索
        NoticeManager.getInstance().getStaffList(searchStr, new HttpCallback<List<NoticeStaffBean>>() {
            @Override
            public void onSucceed(List<NoticeStaffBean> data) {
                // Responses can arrive in any order, so a result is used only when the box still
                // holds exactly searchStr; after typing "a" then "ab", a late "a" response is
                // dropped.
                String currentText = searchEt.getText().toString();
                if (TextUtils.isEmpty(currentText)) {
                    Log.w(TAG, "searchStaff onSucceed but currentText null");
                    return;
                }
                if (!currentText.equals(searchStr)) {
                    Log.w(TAG, "searchStaff onSucceed but currentText =" + currentText + " != searchStr=" + searchStr);
                    return;
                }
                Log.d(TAG, "searchStaff onSucceed data=" + JSONHelper.toJson(data));
                setSearchData(data);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e(TAG, "searchStaff onConfirmFailed errorCode =" + errorCode + " ;errorMsg=" + errorMsg);
                // On failure null is passed, which hides the spinner and leaves the list as it is.
                setSearchData(null);
            }
        });
    }


    /**
     * Hides the spinner first; null or empty data returns early, and otherwise the list is
     * replaced with one result item per staff bean.
     */
    private void setSearchData(List<NoticeStaffBean> data) {
        loadingPb.setVisibility(View.GONE);
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        staffRv.setVisibility(View.VISIBLE);
        List<BaseItem> resultList = new ArrayList<>();
        for (NoticeStaffBean bean : data) {
            resultList.add(new StaffSearchItem(bean));
        }
        searchAdapter.setItemViewList(resultList);

    }

    /**
     * Does nothing while nothing is chosen; otherwise it hides the list and search box, shows the
     * chosen name in the result row and hides the keyboard.
     */
    private void onReceiveEditResult() {
        if (targetStaffBean == null) {
            return;
        }
        resetStaffRv();
        searchEt.setVisibility(View.GONE);
        resultLayer.setVisibility(View.VISIBLE);
        resultTxt.setText(targetStaffBean.getName());
        SoftKeyBoardUtil.hideSoftKeyboard(mContext, searchEt);
    }

    /**
     * Hides and empties the list; it runs on each non-empty edit, on focus loss and after a pick.
     */
    private void resetStaffRv() {
        staffRv.setVisibility(View.GONE);
        searchAdapter.clearAllItemView();
    }

    private void showHistoryData() {
        // Empty stored history returns with the list left as it is; otherwise the list shows one
        // history item per stored staff member.
        List<NoticeStaffBean> dataList = NoticeManager.storage().getStaffList();
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        staffRv.setVisibility(View.VISIBLE);
        List<BaseItem> itemList = new ArrayList<>();
        for (NoticeStaffBean bean : dataList) {
            final StaffSearchHistoryItem staffSearchHistoryItem = new StaffSearchHistoryItem(bean);
            staffSearchHistoryItem.setDelClickListener(new StaffSearchHistoryItem.ActionListener() {
                @Override
                public void delClick(NoticeStaffBean staffBean) {
                    // Deletion removes the staff member from storage, and removes the row from the
                    // adapter by the item captured for it rather than by position.
                    NoticeManager.storage().delStaff(staffBean);
                    searchAdapter.removeItemView(staffSearchHistoryItem);
                }
            });
            itemList.add(staffSearchHistoryItem);
        }
        searchAdapter.setItemViewList(itemList);
    }

    private void showToastShort(@StringRes int strRes) {
        // Resolves the resource with mContext, so buildContentView must have run.
        showToastShort(mContext.getString(strRes));
    }

    private void showToastShort(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }
}
