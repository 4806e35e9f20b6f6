package com.lanvitor.fengche.lib.base.interfaces.base;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.adapter.SyncCarBrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarSeriesAdapter;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;

/**
 * The picker of another platform's brands, series and models.
 */
public interface ISyncCarBrand {

    /**
     * Mirrors ICarBrand.View with the synced-platform adapters; every list request to that
     * platform also names the platform.
     */
    interface View {
        RecyclerView getRvBrandView();

        RecyclerView getRvSeriesView();

        RecyclerView getRvModleView();

        SyncCarBrandAdapter getAdapterBrand();

        SyncCarSeriesAdapter getAdapterSeries();

        SyncCarModelAdapter getAdapterModel();

        TextView getTipLetter();

        BaseIndexBar getIndexBar();

        EmptyLayout getEmptyView();

        TextView getTvTitleView();

        /**
         * Called with the presenter that drives these views.
         */
        void setPresenter(Presenter presenter);
    }

    /**
     * Called once the views are ready.
     */
    interface Presenter {
        void start();
    }
}
