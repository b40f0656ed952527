package com.gallavik.wly.entity;

public class VerCodeInfo {
    private entity entity;

    public VerCodeInfo.entity getEntity() {
        return entity;
    }

    public static class entity {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
