/*
 * Wraps a nested entity of three strings, errorcode, uploadToken and expireSeconds, each stored
 * and returned unchanged.
 */
package com.gallavik.wly.entity;

import java.io.Serializable;

public class TokenInfo implements Serializable {


    private entity entity;

    public entity getEntity() {
        return entity;
    }

    public void setEntity(entity entity) {
        this.entity = entity;
    }

    public static class entity implements Serializable {

        private String errorcode;
        private String uploadToken;
        /**
         * expireSeconds is kept as text, so using it as a number means parsing it.
         * Integer.parseInt("3600") gives 3600, while null or non-digit text throws
         * NumberFormatException.
         */
        private String expireSeconds;

        public String getErrorcode() {
            return errorcode;
        }

        public void setErrorcode(String errorcode) {
            this.errorcode = errorcode;
        }

        public String getUploadToken() {
            return uploadToken;
        }

        public void setUploadToken(String uploadToken) {
            this.uploadToken = uploadToken;
        }

        public String getExpireSeconds() {
            return expireSeconds;
        }

        public void setExpireSeconds(String expireSeconds) {
            this.expireSeconds = expireSeconds;
        }
    }
}
