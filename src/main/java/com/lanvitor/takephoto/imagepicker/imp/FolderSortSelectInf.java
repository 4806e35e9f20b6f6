package com.lanvitor.takephoto.imagepicker.imp;

import android.widget.AdapterView;
import android.view.View;

/**
 * A folder was chosen in the folder list; position 0 is "all pictures".
 */
public interface FolderSortSelectInf {
    /**
     * Same arguments as AdapterView.OnItemClickListener.onItemClick.
     */
    void folderSelect(AdapterView<?> parent, View view, int position, long id);
}
