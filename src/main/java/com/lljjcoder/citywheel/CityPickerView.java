/*
 * Loads the whole province tree from a JSON asset with Gson, then lets WheelPicker fill the three
 * wheels, asking children() for each level in turn. The starting names are matched top-down,
 * because each select() looks only at the items its level holds at that moment. On confirm, the
 * selected beans go to the listener overload that matches the wheel type.
 */
package com.lljjcoder.citywheel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.utils.utils;

import java.util.ArrayList;

/**
 * Province, city and district picker on the asset citypicker_data.json, opened at the
 * config's province, city and district.
 */
public class CityPickerView extends WheelPicker {
    private final ArrayList<ProvinceBean> provinces;
    private OnCityItemClickListener listener;

    public CityPickerView(CityConfig config) {
        super(config);
        provinces = new Gson().fromJson(utils.getJson(config.context, "citypicker_data.json"),
                new TypeToken<ArrayList<ProvinceBean>>() {
                }.getType());
        fill(0);
        select(0, config.province);
        select(1, config.city);
        select(2, config.district);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    Object[] children(int level) {
        if (level == 0) {
            return provinces.toArray();
        }
        // Lower levels depend on the selection above. With nothing there, for example a province
        // whose city list is empty, the level gets null and so stays empty.
        Object parent = selected(level - 1);
        if (parent == null) {
            return null;
        }
        return level == 1 ? ((ProvinceBean) parent).getCityList().toArray()
                : ((CityBean) parent).getDistrictList().toArray();
    }

    @Override
    void confirm(Object first, Object second, Object third) {
        // The casts follow the levels: first is a ProvinceBean, second a CityBean, third a
        // DistrictBean.
        ProvinceBean province = (ProvinceBean) first;
        if (config.wheelType == FarworkConfig.WheelType.PRO) {
            listener.onSelected(province);
        } else if (config.wheelType == FarworkConfig.WheelType.PRO_CITY) {
            listener.onSelected(province, (CityBean) second);
        } else {
            listener.onSelected(province, (CityBean) second, (DistrictBean) third);
        }
    }

    @Override
    void cancel() {
        listener.onCancel();
    }
}
