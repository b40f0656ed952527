package com.lljjcoder.citylist.bean;

/**
 * A site of assets/sitelist.json.
 */
public class CityInfoBean {
    private String fistLetter;
    private String name;
    private String id;
    private int sort;
    private String username;
    private String phone;
    private String addres;

    public void setFistLetter(String fistLetter) {
        this.fistLetter = fistLetter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }
}
