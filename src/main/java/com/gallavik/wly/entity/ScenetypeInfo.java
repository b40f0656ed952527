package com.gallavik.wly.entity;

import java.util.List;

public class ScenetypeInfo {
    private List<SceneData> data;

    public List<SceneData> getData() {
        return data;
    }

    public static class SceneData {
        public String dic_id;
        public String dic_info;
    }
}
