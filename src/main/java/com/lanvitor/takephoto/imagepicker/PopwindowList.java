package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.imagepicker.imp.FolderSortSelectInf;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list of the picker; its first row is "all pictures", then one row per folder.
 */
public class PopwindowList extends PopupWindow {
    private final FolderAdapter mAdapter;

    public PopwindowList(Context context, List<Folder> folders, final FolderSortSelectInf selectInf) {
        // Covers the whole window. The black background with 0x88 alpha dims the screen behind the
        // list.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.takephoto_folder_list, null, false);
        mAdapter = new FolderAdapter(context);
        mAdapter.setFolders(folders);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the "all pictures" row, so folder i of the list given is at
                // position i + 1.
                selectInf.folderSelect(parent, view, position, id);
            }
        });
        setContentView(listView);
        // Focusable so the window takes the back key and touches outside it.
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setFocusable(true);
    }

    public void notifyList(List<Folder> folders) {
        mAdapter.setFolders(folders);
    }

    private static class FolderAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<Folder> mItems = new ArrayList<>();

        FolderAdapter(Context context) {
            mContext = context;
        }

        /**
         * Rebuilds every row. The "all pictures" row joins the folders' items in the given order,
         * and its cover is the first of them, or none when there are no items. Every folder must
         * have a non-null item list.
         */
        void setFolders(List<Folder> folders) {
            mItems.clear();
            Folder all = Folder.newFolder();
            all.setName("所有图片");
            List<ImageItem> images = new ArrayList<>();
            for (Folder folder : folders) {
                images.addAll(folder.getImageItems());
            }
            all.setImageItems(images);
            all.setCover(images.isEmpty() ? null : images.get(0));
            mItems.add(all);
            mItems.addAll(folders);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Folder getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.takephoto_folder_item, parent, false);
            }
            // Shows the name with the count of items, e.g. "Camera(12)".
            Folder folder = getItem(position);
            ((TextView) view.findViewById(R.id.tv_folder_name)).setText(folder.getName() + "(" + folder.getImageItems().size() + ")");
            if (folder.getCover() != null) {
                GlidePresenter.loadPic(mContext, (ImageView) view.findViewById(R.id.iv_folder_cover), folder.getCover().localPath);
            }
            return view;
        }
    }
}
