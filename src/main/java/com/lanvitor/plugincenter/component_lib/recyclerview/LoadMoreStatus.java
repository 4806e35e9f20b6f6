/*
 * Integer codes for a list's load-more state: idle, loading, or finished.
 */
package com.lanvitor.plugincenter.component_lib.recyclerview;

/**
 * 加载更多状态
 */
public @interface LoadMoreStatus {
    int IDLE = 0;
    int LOADING = 1; //加载状态
    int END = 2;     //加载完毕
}
