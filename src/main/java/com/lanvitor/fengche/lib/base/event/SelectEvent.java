/*
 * Holds a brand, series and model choice, each a Brand, and flattens them into a Parcel so the
 * three travel together, for example inside an Intent or Bundle.
 */
package com.lanvitor.fengche.lib.base.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvitor.fengche.lib.base.model.Brand;

public class SelectEvent implements Parcelable {
    private Brand mBrand;
    private Brand series;
    private Brand model;

    public SelectEvent() {
    }

    /**
     * Reads the values in the same order writeToParcel writes them, brand then series then model;
     * if the two orders differ, values land in the wrong fields.
     */
    protected SelectEvent(Parcel in) {
        mBrand = in.readParcelable(Brand.class.getClassLoader());
        series = in.readParcelable(Brand.class.getClassLoader());
        model = in.readParcelable(Brand.class.getClassLoader());
    }

    public static final Creator<SelectEvent> CREATOR = new Creator<SelectEvent>() {
        @Override
        public SelectEvent createFromParcel(Parcel in) {
            return new SelectEvent(in);
        }

        @Override
        public SelectEvent[] newArray(int size) {
            return new SelectEvent[size];
        }
    };

    public Brand getBrand() {
        return mBrand;
    }

    public void setBrand(Brand brand) {
        mBrand = brand;
    }

    public Brand getSeries() {
        return series;
    }

    public void setSeries(Brand series) {
        this.series = series;
    }

    public Brand getModel() {
        return model;
    }

    public void setModel(Brand model) {
        this.model = model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null marker and read back as null, so an unset part of the
        // selection survives the round trip.
        dest.writeParcelable(mBrand, flags);
        dest.writeParcelable(series, flags);
        dest.writeParcelable(model, flags);
    }
}
