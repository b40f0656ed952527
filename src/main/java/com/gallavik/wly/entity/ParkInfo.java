/*
 * Pairs an errorcode string with a nested data object of twelve string fields prefixed ba_, user_
 * and dic_. The two outer fields are set independently, so a code can be present while data is
 * null, or the reverse. No value is parsed, so identifiers and the phone number stay as text.
 */
package com.gallavik.wly.entity;

import java.io.Serializable;

public class ParkInfo implements Serializable {

    /**
     * The field and its type share the name data. Java tells them apart by position, with the type
     * in declarations and the field in expressions.
     */
    private data data;
    /**
     * Kept as a string, so callers compare codes with equals rather than numeric checks.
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
     * It is static and Serializable so the outer ParkInfo can be serialized with it. A nested
     * value that was not serializable would make writing the outer object throw
     * NotSerializableException.
     */
    public static class data implements Serializable {

        private String ba_id;
        private String ba_areaname;
        private String ba_address;
        private String ba_work;
        private String ba_name;
        private String ba_info;
        private String ba_aptpic;
        private String user_name;
        private String user_phone;
        private String user_id;
        private String dic_id;
        private String dic_info;

        /**
         * The dic_ accessors come before the ba_ ones but behave the same way, as plain reads and
         * writes with no checks.
         */
        public String getDic_id() {
            return dic_id;
        }

        public void setDic_id(String dic_id) {
            this.dic_id = dic_id;
        }

        public String getDic_info() {
            return dic_info;
        }

        public void setDic_info(String dic_info) {
            this.dic_info = dic_info;
        }

        public String getBa_id() {
            return ba_id;
        }

        public void setBa_id(String ba_id) {
            this.ba_id = ba_id;
        }

        public String getBa_areaname() {
            return ba_areaname;
        }

        public void setBa_areaname(String ba_areaname) {
            this.ba_areaname = ba_areaname;
        }

        public String getBa_address() {
            return ba_address;
        }

        public void setBa_address(String ba_address) {
            this.ba_address = ba_address;
        }

        public String getBa_work() {
            return ba_work;
        }

        public void setBa_work(String ba_work) {
            this.ba_work = ba_work;
        }

        public String getBa_name() {
            return ba_name;
        }

        public void setBa_name(String ba_name) {
            this.ba_name = ba_name;
        }

        public String getBa_info() {
            return ba_info;
        }

        public void setBa_info(String ba_info) {
            this.ba_info = ba_info;
        }

        public String getBa_aptpic() {
            return ba_aptpic;
        }

        public void setBa_aptpic(String ba_aptpic) {
            this.ba_aptpic = ba_aptpic;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /**
         * Prints dic_id and dic_info first, then the ba_ fields, then the user_ fields, which is
         * not the declaration order. Unset fields print as null inside the quotes, for example
         * dic_id='null'.
         */
        @Override
        public String toString() {
            return "data{" +
                    "dic_id='" + dic_id + '\'' +
                    ", dic_info='" + dic_info + '\'' +
                    ", ba_id='" + ba_id + '\'' +
                    ", ba_areaname='" + ba_areaname + '\'' +
                    ", ba_address='" + ba_address + '\'' +
                    ", ba_work='" + ba_work + '\'' +
                    ", ba_name='" + ba_name + '\'' +
                    ", ba_info='" + ba_info + '\'' +
                    ", ba_aptpic='" + ba_aptpic + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", user_phone='" + user_phone + '\'' +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }
}
