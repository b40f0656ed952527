/*
 * Wraps a single nested entity that carries an error code string and a list of FarWorkInputBean
 * items, reached as getEntity().getFarm().
 */
package com.gallavik.wly.entity;

import com.lljjcoder.farworkbean.FarWorkInputBean;

import java.io.Serializable;
import java.util.List;

public class FarmworkInfo implements Serializable {


    private entity entity;

    public FarmworkInfo.entity getEntity() {
        return entity;
    }

    public void setEntity(FarmworkInfo.entity entity) {
        this.entity = entity;
    }

    /**
     * The nested class is Serializable as well, because serializing the outer object writes this
     * field too. setFarm stores the list reference it is given.
     */
    public static class entity implements Serializable {

        private String errorcode;
        private List<FarWorkInputBean> farm;

        public String getErrorcode() {
            return errorcode;
        }

        public void setErrorcode(String errorcode) {
            this.errorcode = errorcode;
        }

        public List<FarWorkInputBean> getFarm() {
            return farm;
        }

        public void setFarm(List<FarWorkInputBean> farm) {
            this.farm = farm;
        }


    }
}
