/*
 * Gives code outside an activity a way to reach the activity's base-class implementations, which
 * only the subclass itself can invoke through super, and to obtain the activity as a Context
 * through getSelf.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

/**
 * 为了给原生非support包的Activity提供调原生方法而开发
 */
public interface IActivityForSuper {

    void superAttachBaseContext(Context newBase);

    Object superGetSystemService(@NonNull String name);

    LayoutInflater superGetLayoutInflater();

    FragmentManager superGetFragmentManager();

    Context getSelf();
}
