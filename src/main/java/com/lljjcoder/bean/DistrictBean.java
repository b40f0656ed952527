package com.lljjcoder.bean;

public class DistrictBean {
    private String name;

    @Override
    public String toString() {
        return name;
    }
}
