/*
 * Base class of callbacks for province, city and district selection. All four methods are empty
 * defaults, so a subclass overrides only the ones it needs.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /**
     * 当列表被选中时回调该方法
     */
    public void onSelected(ProvinceBean province) {
    }

    public void onSelected(ProvinceBean province, CityBean city) {
    }

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }


    /**
     * 当Pick控件消失回调该方法
     */
    public void onCancel() {
    }
}
