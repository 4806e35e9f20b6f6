package com.lanvitor.sysmsglib;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvitor.sysmsglib.adapter.RecentMsgListAdapter;
import com.lanvitor.sysmsglib.entity.TypeEntity;
import com.lanvitor.sysmsglib.util.SPUtil;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message types with their latest message and unread count. It shows the last list it saved,
 * then the server's, which it saves; it loads again when shown and when a message arrives, and
 * tells the host the total unread count. A tap opens the type's link, or else its message list,
 * after the click interceptors had their say.
 */
public class RecentMsgListFragment extends Fragment implements SysMsgSdk.SysMsgReceivedListener,
        RecentMsgListAdapter.OnMsgClickListener {
    /**
     * The same key names the intent extra of RecentMsgListActivity and this fragment's argument.
     */
    static final String ARG_TYPE_CODE = "typeCode";

    private final List<TypeEntity> types = new ArrayList<>();
    private RecentMsgListAdapter adapter;

    static RecentMsgListFragment newInstance(String typeCode) {
        RecentMsgListFragment fragment = new RecentMsgListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE_CODE, typeCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list saved last time is shown at once, so the screen is not empty while the server
        // answers.
        List<TypeEntity> saved = SPUtil.getRecentMsgList(getContext());
        // The field outlives the view, and onCreateView runs again when the view is rebuilt, so
        // entries would double without the clear.
        types.clear();
        if (saved != null) {
            types.addAll(saved);
        }
        // The adapter keeps this same list, so the later clear, addAll and notifyDataSetChanged
        // are what refresh the rows.
        adapter = new RecentMsgListAdapter(types);
        adapter.setOnMsgClickListener(this);
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop keeps a hidden fragment from reloading on
        // every arriving message.
        SysMsgSdk.addSysMsgReceivedListener(this);
        load();
    }

    @Override
    public void onStop() {
        SysMsgSdk.removeReceivedListener(this);
        super.onStop();
    }

    @Override
    public void onMessageReceived() {
        load();
    }

    private void load() {
        // No arguments or no code means all types.
        String typeCode = getArguments() == null ? null : getArguments().getString(ARG_TYPE_CODE);
        SysMsgSdk.getTypesData(typeCode, null, new SysMsgSdk.MsgTypesCallback() {
            @Override
            public void onGetTypesDataSuccess(TypeEntity[] list) {
                // The answer can come after the fragment was detached, when getContext is null and
                // nothing is shown.
                if (!isAdded()) {
                    return;
                }
                types.clear();
                int unread = 0;
                if (list != null) {
                    types.addAll(Arrays.asList(list));
                    for (TypeEntity type : list) {
                        // Negative counts add nothing: counts 3, -1 and 2 give a badge of 5.
                        unread += Math.max(type.unReadCount, 0);
                    }
                }
                // An empty answer is saved too, so the next start shows an empty list rather than
                // stale types.
                SPUtil.setRecentMsgList(getContext(), types);
                adapter.notifyDataSetChanged();
                SysMsgSdk.getMsgSDKListener().onUpdateBadge(unread);
            }

            @Override
            public void onGetTypesDataFail(String msg) {
            }
        });
    }

    @Override
    public void onRecentMsgItemClick(View view, TypeEntity entity) {
        // Interceptors run in order, each receiving the entity the previous one returned; null
        // from any of them ends the click with nothing opened.
        for (SysMsgSdk.Interceptor interceptor : SysMsgSdk.getRecentMessageItemClickInterceptors()) {
            entity = interceptor.intercept(entity.link, entity);
            if (entity == null) {
                return;
            }
        }
        // A null, empty or whitespace-only link opens the type's message list instead.
        if (!StringUtils.isBlank(entity.link)) {
            SysMsgSdk.getMsgSDKListener().onHandleProtocol(view.getContext(), entity.link);
        } else {
            SysMsgSdk.openMsgList(view.getContext(), entity.code, entity.name, true);
        }
    }
}
