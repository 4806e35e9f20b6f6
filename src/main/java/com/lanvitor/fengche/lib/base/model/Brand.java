package com.lanvitor.fengche.lib.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the brand, series or model lists: its code and name, the group title and index
 * letter it is listed under, the model year (models only) and the initial letter "c" that the
 * synced-platform lists send.
 */
public class Brand implements Parcelable {
    private String code;
    private String name;
    private String title;
    private String year;
    private char c;
    private char index;

    public Brand() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected Brand(Parcel in) {
        code = in.readString();
        name = in.readString();
        title = in.readString();
        year = in.readString();
        // The chars travel as ints and are cast back here.
        c = (char) in.readInt();
        index = (char) in.readInt();
    }

    /**
     * Lets a Brand be put into Intents and Bundles.
     */
    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    /**
     * No setter, so this value only ever comes from a response or a parcel.
     */
    public char getC() {
        return c;
    }

    public char getIndex() {
        return index;
    }

    public void setIndex(char index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(year);
        // Each char widens to an int; the constructor casts it back.
        dest.writeInt(c);
        dest.writeInt(index);
    }
}
