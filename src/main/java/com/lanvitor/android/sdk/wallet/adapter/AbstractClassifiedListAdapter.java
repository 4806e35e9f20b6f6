/*
 * Base ListView adapter for grouped lists with section headers, a selection highlight and optional
 * row icons. Subclasses turn raw items into ClassifiedItem rows through initClassifiedItemList,
 * which runs in the constructor and again in updateListView. getSectionForPosition derives an
 * integer key from each row's catalog, and getView shows a header only on the first row whose key
 * matches, so rows of one catalog must be adjacent. A row tap stores selectedPos, calls the
 * onItemClick hook, then the OnSelectListener, and redraws the list.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.ClassifiedItem;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.util.List;

/**
 * 传入的数据一定要根据顺序排序好，ui显示即根据这个顺序
 */
public abstract class AbstractClassifiedListAdapter<T> extends BaseAdapter implements SectionIndexer, android.view.View.OnClickListener {
    /**
     * Passing this as entry shows the right arrow on every row; the default entry of -1 hides it.
     */
    public static final int PROV_CITY_ENTRY = 0;
    protected Context mContext;
    private List<ClassifiedItem<T>> classifiedItemList = null;
    private int entry = -1;
    private OnSelectListener<ClassifiedItem> selectListener;
    private DisplayImageOptions displayImageOptions;
    /**
     * Index of the highlighted row; -1 means no row is selected.
     */
    protected int selectedPos = -1;

    public AbstractClassifiedListAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent)
                .showImageForEmptyUri(R.color.transparent)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageOnFail(R.color.transparent)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // This abstract call runs inside the base constructor, before any subclass field
        // initialisers, so an implementation must not rely on its own instance fields here.
        this.classifiedItemList = initClassifiedItemList(list);

    }

    public AbstractClassifiedListAdapter(Context context, List<T> items,
                                         int entry) {
        this(context, items);
        this.entry = entry;
    }


    public void setOnSelectListener(OnSelectListener<ClassifiedItem> selectedListener) {
        this.selectListener = selectedListener;
    }

    /**
     * Must return rows already in display order, with rows of the same catalog next to each other,
     * because headers are placed by first occurrence only.
     */
    protected abstract List<ClassifiedItem<T>> initClassifiedItemList(List<T> list);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ClassifiedItem<T> item = (ClassifiedItem<T>) classifiedItemList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_item_classified_list, parent, false);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
            viewHolder.rl_catalog = convertView.findViewById(R.id.rl_catalog);
            viewHolder.label_bottom_line = convertView.findViewById(R.id.label_bottom_line);
            viewHolder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);

            viewHolder.root = convertView.findViewById(R.id.root);
            convertView.setTag(viewHolder);

            // The row view is its own click target; the ViewHolder in its tag carries the bound
            // item and position to onClick.
            convertView.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 取得当前位置根据名字首字母获取到的索引
        int section = getSectionForPosition(position);
        // 用索引取得首次出现该索引的位置，与当前位置比较，判断是否应该显示分类
        if (position == getPositionForSection(section)) {
            viewHolder.rl_catalog.setVisibility(View.VISIBLE);
            viewHolder.tv_catalog.setText(item.getCatalog());
            viewHolder.tv_catalog.setText(item.getCatalog());
            // A leading "#" is stripped from catalogs longer than one character, so "#A" shows as
            // "A", while a lone "#" is shown as is.
            if (item.getCatalog().startsWith("#") && item.getCatalog().length() > 1) {
                viewHolder.tv_catalog.setText(item.getCatalog().substring(1));
            } else {
                viewHolder.tv_catalog.setText(item.getCatalog());
            }
        } else {
            viewHolder.rl_catalog.setVisibility(View.GONE);
        }

        viewHolder.tv_label.setText(item.getLabel());
        if (StringUtils.isBlank(item.getSummary())) {
            viewHolder.tv_summary.setVisibility(View.GONE);
        } else {
            viewHolder.tv_summary.setText(item.getSummary());
            viewHolder.tv_summary.setVisibility(View.VISIBLE);
        }
        // The icon is hidden for a blank URL, or for one ending in "null" or "/", since such a URL
        // has no file name; otherwise ImageLoader fetches it with the transparent placeholders set
        // up in the constructor.
        if (StringUtils.isBlank(item.getIconUrl())||item.getIconUrl().endsWith("null")||item.getIconUrl().endsWith("/")) {
            viewHolder.iv_icon.setVisibility(View.GONE);
        } else {
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getIconUrl(), viewHolder.iv_icon, displayImageOptions);
        }

        // 当前section中最后一项不显示分隔线
        if (position < getCount() - 1) {
            if (getSectionForPosition(position + 1) == section) {
                viewHolder.label_bottom_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.label_bottom_line.setVisibility(View.GONE);
            }
        }
        // Position and item are stored on the holder on every bind because recycled views change
        // rows; onClick reads them from here.
        viewHolder.citem = item;
        viewHolder.pos = position;
        viewHolder.root.setSelected(position == selectedPos);

        if (entry == PROV_CITY_ENTRY) {
            viewHolder.iv_right.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_right.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return classifiedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return classifiedItemList.size();
    }


    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose catalog produces the given key, or -1. A
        // blank catalog matches only key 35, a one-character catalog its uppercased char code, and
        // a longer catalog the sum of its uppercased char codes, e.g. "AB" gives 65 + 66 = 131.
        for (int i = 0; i < getCount(); i++) {
            String catalog = classifiedItemList.get(i).getCatalog();
            if (StringUtils.isBlank(catalog)) {
                if (35 == section) {
                    return i;
                }
            } else {
                char firstChar = catalog.toUpperCase().charAt(0);
                if (catalog.length() > 1) {
                    int firstChars = 0;
                    for (int j = 0; j < catalog.length(); j++) {
                        firstChars += catalog.toUpperCase().charAt(j);
                    }
                    if (firstChars == section) {
                        return i;
                    }
                } else {
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Produces the key that getPositionForSection searches for: 0 for a blank catalog, the raw
        // char code for a single character, or the uppercase sum for longer text. Different
        // catalogs can share a key, e.g. "AD" and "BC" both sum to 133, and they then share one
        // header.
        String catalog = classifiedItemList.get(position).getCatalog();
        if (StringUtils.isBlank(catalog)) {
            return 0;
        }
        if (catalog.length() > 1) {
            int firstChars = 0;
            for (int j = 0; j < catalog.length(); j++) {
                firstChars += catalog.toUpperCase().charAt(j);
            }
            return firstChars;
        }
        return catalog.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public final void onClick(View v) {
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The selection is recorded before the hook and the listener run, and notifyDataSetChanged
        // at the end redraws the highlight on the new row.
        selectedPos = viewHolder.pos;
        onItemClick(v, viewHolder.citem);
        if (selectListener != null) {
            // The listener receives the row's label and value, its position and the ClassifiedItem
            // itself.
            selectListener.onSelected(getItemFromView(v).getLabel(), getItemFromView(v).getValue(), viewHolder.pos, getItemFromView(v));
        }

        notifyDataSetChanged();
    }


    protected ClassifiedItem getItemFromView(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        return viewHolder.citem;
    }

    /**
     * Subclass hook, called before the OnSelectListener; the default does nothing.
     */
    protected void onItemClick(View v, ClassifiedItem citem) {

    }

    /**
     * ListView重设样式的数据
     */
    public final void updateListView(List<T> list) {
        // The selection is cleared because positions from the old list do not refer to the same
        // rows in the new one.
        selectedPos = -1;
        this.classifiedItemList = initClassifiedItemList(list);
        notifyDataSetChanged();
    }



    static final class ViewHolder {
        ImageView iv_icon;
        ImageView iv_right;
        TextView tv_label;
        TextView tv_catalog;
        TextView tv_summary;
        /**
         * 分类主视图
         */
        View rl_catalog;
        View root;
        ClassifiedItem citem;
        int pos;

        /**
         * 列表项的底部分割线，每个组别最后一项不显示
         */
        View label_bottom_line;
    }

    /**
     * Lets callers preselect a row from outside; redrawing applies the highlight at once.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;

        notifyDataSetChanged();
    }
}
