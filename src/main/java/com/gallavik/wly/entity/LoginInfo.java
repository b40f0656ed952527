/*
 * Holds one nested entity of nine string fields, among them uname, uid, pword, token, session_id
 * and baname, with plain accessors and no validation or conversion. Each getter returns exactly
 * what the matching setter stored, or null if that setter was never called.
 */
package com.gallavik.wly.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable {


    /**
     * Stays null until setEntity is called, so callers must check getEntity() before reading any
     * inner field or they get a NullPointerException.
     */
    private entity entity;

    public entity getEntity() {
        return entity;
    }

    public void setEntity(entity entity) {
        this.entity = entity;
    }

    /**
     * It is static so it can be created without an outer LoginInfo. It must also be Serializable,
     * or serializing the wrapper fails with NotSerializableException on this field.
     */
    public static class entity implements Serializable {

        private String uname;
        private String uid;
        private String pword;
        private String baid;
        private String token;
        private String park_status;
        private String session_id;
        private String msg;
        private String baname;


        /**
         * Prints all nine fields in declaration order, each wrapped in single quotes. An unset
         * field appears as 'null' because string concatenation renders a null reference that way,
         * for example uid='null'.
         */
        @Override
        public String toString() {
            return "entity{" +
                    "uname='" + uname + '\'' +
                    ", uid='" + uid + '\'' +
                    ", pword='" + pword + '\'' +
                    ", baid='" + baid + '\'' +
                    ", token='" + token + '\'' +
                    ", park_status='" + park_status + '\'' +
                    ", session_id='" + session_id + '\'' +
                    ", msg='" + msg + '\'' +
                    ", baname='" + baname + '\'' +
                    '}';
        }

        public String getBaname() {
            return baname;
        }

        public void setBaname(String baname) {
            this.baname = baname;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPword() {
            return pword;
        }

        public void setPword(String pword) {
            this.pword = pword;
        }

        public String getBaid() {
            return baid;
        }

        public void setBaid(String baid) {
            this.baid = baid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPark_status() {
            return park_status;
        }

        public void setPark_status(String park_status) {
            this.park_status = park_status;
        }

        public String getSession_id() {
            return session_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }


}
