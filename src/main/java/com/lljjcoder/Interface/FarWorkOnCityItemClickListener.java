/*
 * Base class of callbacks for a picker that selects input, type and name beans. Every method has
 * an empty body, so a subclass overrides only the overloads and cancel hook it needs.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkNameBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;

public abstract class FarWorkOnCityItemClickListener {

    /**
     * 当列表被选中时回调该方法
     */
    public void onSelected(FarWorkInputBean inputInfoBean) {
    }

    public void onSelected(FarWorkInputBean inputInfoBean , FarWorkTypeBean typeInfoBean) {
    }

    /**
     * The three-level overload, which receives all three selected beans and does nothing unless
     * overridden.
     */
    public void onSelected(FarWorkInputBean inputInfoBean , FarWorkTypeBean typeInfoBean , FarWorkNameBean nameInfoBean) {
    }


    /**
     * 当Pick控件消失回调该方法
     */
    public void onCancel() {
    }
}
