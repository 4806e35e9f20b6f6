package com.lanvitor.fengche.lib.base.interfaces;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.adapter.BrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.ModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SeriesAdapter;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;

/**
 * The brand, series and model picker: the screen hands its lists and widgets to the presenter.
 */
public interface ICarBrand {

    /**
     * Three lists side by side: brands, the series of the chosen brand, and the models of the
     * chosen series, each with its own adapter.
     */
    interface View {
        RecyclerView getRvBrandView();

        RecyclerView getRvSeriesView();

        RecyclerView getRvModleView();

        BrandAdapter getAdapterBrand();

        SeriesAdapter getAdapterSeries();

        ModelAdapter getAdapterModel();

        TextView getTipLetter();

        BaseIndexBar getIndexBar();

        EmptyLayout getEmptyView();

        TextView getTvTitleView();

        /**
         * Called with the presenter that drives these views.
         */
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();
    }
}
