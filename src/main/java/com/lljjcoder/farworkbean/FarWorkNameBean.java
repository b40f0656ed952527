/*
 * Carries one third-level entry of the farm-work list, a single putname, parcelled as one string
 * and also serializable. toString() returns putname, so that is what the wheel shows.
 */
package com.lljjcoder.farworkbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Input product: the third level of the farm-work list.
 */
public class FarWorkNameBean implements Parcelable, Serializable {
    private String putname;

    public String getPutname() {
        return putname;
    }

    @Override
    public String toString() {
        return putname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.putname);
    }

    public FarWorkNameBean() {
    }

    protected FarWorkNameBean(Parcel in) {
        // Reads back the one string writeToParcel wrote; a new field must be written and read in
        // the same order.
        this.putname = in.readString();
    }

    public static final Parcelable.Creator<FarWorkNameBean> CREATOR = new Parcelable.Creator<FarWorkNameBean>() {
        @Override
        public FarWorkNameBean createFromParcel(Parcel source) {
            return new FarWorkNameBean(source);
        }

        @Override
        public FarWorkNameBean[] newArray(int size) {
            return new FarWorkNameBean[size];
        }
    };
}
