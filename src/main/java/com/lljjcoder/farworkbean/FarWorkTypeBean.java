/*
 * A middle-level record: a named, identified farm-work type with an int kind and a list of named
 * operations, which can be passed between Android components either as a Parcelable or as a
 * Serializable. Parceling writes and reads the four fields in one fixed order.
 */
package com.lljjcoder.farworkbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Farm work type bean
 */
public class FarWorkTypeBean implements Parcelable, Serializable {
    /**
     * Used by the parse helper as part of its map keys and returned by toString.
     */
    private String farmingname;
    private String farmingid;
    private int farmeworktype;
    private ArrayList<FarWorkNameBean> operation;

    public String getFarmingname() {
        return farmingname;
    }

    public void setFarmingname(String farmingname) {
        this.farmingname = farmingname;
    }

    public String getFarmingid() {
        return farmingid;
    }

    public void setFarmingid(String farmingid) {
        this.farmingid = farmingid;
    }

    public ArrayList<FarWorkNameBean> getOperation() {
        return operation;
    }

    public void setOperation(ArrayList<FarWorkNameBean> operation) {
        this.operation = operation;
    }

    public int getFarmeworktype() {
        return farmeworktype;
    }

    public void setFarmeworktype(int farmeworktype) {
        this.farmeworktype = farmeworktype;
    }

    @Override
    public String toString() {
        // Returns the name alone, or null when it is unset.
        return farmingname;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor to match would misread every
        // later field.
        dest.writeString(this.farmingname);
        dest.writeString(this.farmingid);
        // Written in the same order the Parcel constructor reads them
        dest.writeValue(this.farmeworktype);
        dest.writeList(this.operation);
    }

    public FarWorkTypeBean() {
    }

    protected FarWorkTypeBean(Parcel in) {
        this.farmingname = in.readString();
        this.farmingid = in.readString();
        // readValue returns the int boxed; the cast to Integer unboxes it into the field.
        this.farmeworktype = (Integer) in.readValue(Integer.class.getClassLoader());
        // A new list is always created before reading, so operation is never null after
        // unparceling.
        this.operation = new ArrayList<FarWorkNameBean>();
        in.readList(this.operation, FarWorkNameBean.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel and
     * to create typed arrays.
     */
    public static final Parcelable.Creator<FarWorkTypeBean> CREATOR = new Parcelable.Creator<FarWorkTypeBean>() {
        @Override
        public FarWorkTypeBean createFromParcel(Parcel source) {
            return new FarWorkTypeBean(source);
        }

        @Override
        public FarWorkTypeBean[] newArray(int size) {
            return new FarWorkTypeBean[size];
        }
    };
}
