package com.lanvitor.android.sdk.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A React Native module and the host keys it uses, read from the assets' *.rnjson files ({"name", "hosts"}).
 */
public class ModuleHost implements Parcelable {
    private String name;
    private List<String> hosts;

    public ModuleHost() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, then hosts. Change both
     * together.
     */
    protected ModuleHost(Parcel in) {
        name = in.readString();
        hosts = in.createStringArrayList();
    }

    public String getName() {
        return name;
    }

    public List<String> getHosts() {
        return hosts;
    }

    /**
     * The given list is kept as is, not copied.
     */
    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    /**
     * The hosts list is copied, so changing the copy's hosts leaves this one untouched. A null
     * list stays null.
     */
    public ModuleHost copy() {
        ModuleHost copy = new ModuleHost();
        copy.name = name;
        copy.hosts = hosts == null ? null : new ArrayList<>(hosts);
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeStringList(hosts);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor.
        return 0;
    }

    public static final Creator<ModuleHost> CREATOR = new Creator<ModuleHost>() {
        @Override
        public ModuleHost createFromParcel(Parcel in) {
            return new ModuleHost(in);
        }

        @Override
        public ModuleHost[] newArray(int size) {
            return new ModuleHost[size];
        }
    };
}
