/*
 * Carries one top-level entry of the farm-work list: its name and the FarWorkTypeBean list under
 * it. It can travel in a Parcel or through Java serialization. toString() returns the name, which
 * the wheel shows and WheelPicker.select() matches against.
 */
package com.lljjcoder.farworkbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Park type: the first level of the farm-work list.
 */
public class FarWorkInputBean implements Parcelable, Serializable {
    private String name;
    private ArrayList<FarWorkTypeBean> operation;

    public String getName() {
        return name;
    }

    public ArrayList<FarWorkTypeBean> getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the fields back in this same order, name then list, so the
        // two must change together.
        dest.writeString(this.name);
        dest.writeList(this.operation);
    }

    public FarWorkInputBean() {
    }

    protected FarWorkInputBean(Parcel in) {
        this.name = in.readString();
        this.operation = new ArrayList<FarWorkTypeBean>();
        // The class loader lets readList rebuild the parcelled FarWorkTypeBean elements.
        in.readList(this.operation, FarWorkTypeBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FarWorkInputBean> CREATOR = new Parcelable.Creator<FarWorkInputBean>() {
        @Override
        public FarWorkInputBean createFromParcel(Parcel source) {
            return new FarWorkInputBean(source);
        }

        @Override
        public FarWorkInputBean[] newArray(int size) {
            return new FarWorkInputBean[size];
        }
    };
}
