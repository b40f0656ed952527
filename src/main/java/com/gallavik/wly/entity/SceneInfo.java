/*
 * Holds an errorcode string beside a nested data object of eighteen string fields: the bp_ values
 * plus ba_id, user_id, p_lastparse, auto_code and dic_info. It has the same shape as ParkInfo,
 * with code and data set independently and a nested class that has only accessors and a toString.
 * Nothing is parsed, so numeric-looking values stay text.
 */
package com.gallavik.wly.entity;

import java.io.Serializable;

public class SceneInfo implements Serializable {


    /**
     * Stays null until setData runs, so a call such as getData().getBp_id() needs a null check
     * first.
     */
    private data data;
    /**
     * Independent of data, so setting one never touches the other.
     */
    private String errorcode;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }

    /**
     * It is static, so it can be built alone with new SceneInfo.data(). It is Serializable so that
     * serializing the outer object can also write this field.
     */
    public static class data implements Serializable {

        /**
         * bp_id and ba_id differ by one letter but are separate fields with separate accessors, so
         * setting one never changes the other.
         */
        private String bp_id;
        private String bp_area;
        private String bp_areaname;
        private String ba_id;
        private String bp_code;
        private String bp_create;
        private String bp_info;
        /**
         * This field is named p_lastparse, without the bp_ prefix, and its accessors use exactly
         * that name: getP_lastparse and setP_lastparse.
         */
        private String p_lastparse;
        private String bp_modify;
        private String bp_name;
        private String user_id;
        private String bp_work;
        /**
         * bp_xx and bp_yy are strings, so a caller that needs numbers must parse them and handle
         * null or non-numeric text itself.
         */
        private String bp_xx;
        private String bp_yy;
        private String bp_pic;
        private String bp_del;
        /**
         * auto_code and dic_info have no bp_ prefix but follow the same plain accessor pattern as
         * the other fields.
         */
        private String auto_code;
        private String dic_info;

        public String getBp_id() {
            return bp_id;
        }

        public void setBp_id(String bp_id) {
            this.bp_id = bp_id;
        }

        public String getBp_area() {
            return bp_area;
        }

        public void setBp_area(String bp_area) {
            this.bp_area = bp_area;
        }

        public String getBp_areaname() {
            return bp_areaname;
        }

        public void setBp_areaname(String bp_areaname) {
            this.bp_areaname = bp_areaname;
        }

        public String getBa_id() {
            return ba_id;
        }

        public void setBa_id(String ba_id) {
            this.ba_id = ba_id;
        }

        public String getBp_code() {
            return bp_code;
        }

        public void setBp_code(String bp_code) {
            this.bp_code = bp_code;
        }

        public String getBp_create() {
            return bp_create;
        }

        public void setBp_create(String bp_create) {
            this.bp_create = bp_create;
        }

        public String getBp_info() {
            return bp_info;
        }

        public void setBp_info(String bp_info) {
            this.bp_info = bp_info;
        }

        public String getP_lastparse() {
            return p_lastparse;
        }

        public void setP_lastparse(String p_lastparse) {
            this.p_lastparse = p_lastparse;
        }

        public String getBp_modify() {
            return bp_modify;
        }

        public void setBp_modify(String bp_modify) {
            this.bp_modify = bp_modify;
        }

        public String getBp_name() {
            return bp_name;
        }

        public void setBp_name(String bp_name) {
            this.bp_name = bp_name;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getBp_work() {
            return bp_work;
        }

        public void setBp_work(String bp_work) {
            this.bp_work = bp_work;
        }

        public String getBp_xx() {
            return bp_xx;
        }

        public void setBp_xx(String bp_xx) {
            this.bp_xx = bp_xx;
        }

        public String getBp_yy() {
            return bp_yy;
        }

        public void setBp_yy(String bp_yy) {
            this.bp_yy = bp_yy;
        }

        public String getBp_pic() {
            return bp_pic;
        }

        public void setBp_pic(String bp_pic) {
            this.bp_pic = bp_pic;
        }

        public String getBp_del() {
            return bp_del;
        }

        public void setBp_del(String bp_del) {
            this.bp_del = bp_del;
        }

        public String getAuto_code() {
            return auto_code;
        }

        public void setAuto_code(String auto_code) {
            this.auto_code = auto_code;
        }

        public String getDic_info() {
            return dic_info;
        }

        public void setDic_info(String dic_info) {
            this.dic_info = dic_info;
        }

        /**
         * Lists all eighteen fields in declaration order, each in single quotes. A field that was
         * never set shows as 'null', for example bp_pic='null', because concatenation renders null
         * references that way.
         */
        @Override
        public String toString() {
            return "data{" +
                    "bp_id='" + bp_id + '\'' +
                    ", bp_area='" + bp_area + '\'' +
                    ", bp_areaname='" + bp_areaname + '\'' +
                    ", ba_id='" + ba_id + '\'' +
                    ", bp_code='" + bp_code + '\'' +
                    ", bp_create='" + bp_create + '\'' +
                    ", bp_info='" + bp_info + '\'' +
                    ", p_lastparse='" + p_lastparse + '\'' +
                    ", bp_modify='" + bp_modify + '\'' +
                    ", bp_name='" + bp_name + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", bp_work='" + bp_work + '\'' +
                    ", bp_xx='" + bp_xx + '\'' +
                    ", bp_yy='" + bp_yy + '\'' +
                    ", bp_pic='" + bp_pic + '\'' +
                    ", bp_del='" + bp_del + '\'' +
                    ", auto_code='" + auto_code + '\'' +
                    ", dic_info='" + dic_info + '\'' +
                    '}';
        }
    }
}
