/*
 * Builds the farm-work wheels from FarworkParseHelper. Level 0 is the helper's array, level 1 is
 * looked up by the chosen top item's name, and level 2 by that name joined to the chosen middle
 * item's farmingname. initData must run before fill(0), because children() reads the helper's
 * arrays and maps. No starting selection is made, so every wheel opens at its first item.
 */
package com.lljjcoder.citywheel;

import com.lljjcoder.Interface.FarWorkOnCityItemClickListener;
import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkNameBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;

/**
 * Farm-work picker: park type, farm-work type, input product. Its data is listdata when not
 * empty, else the asset farmwork_listinfo.json (see FarworkParseHelper).
 */
public class FarworkPickerView extends WheelPicker {
    private final FarworkParseHelper parseHelper;
    private FarWorkOnCityItemClickListener listener;

    public FarworkPickerView(FarworkConfig config, String listdata) {
        super(config);
        parseHelper = new FarworkParseHelper(config, listdata);
        parseHelper.initData(config.context);
        fill(0);
    }

    public void setOnCityItemClickListener(FarWorkOnCityItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    Object[] children(int level) {
        if (level == 0) {
            return parseHelper.getProvinceBeenArray();
        }
        FarWorkInputBean input = (FarWorkInputBean) selected(0);
        if (input == null) {
            return null;
        }
        if (level == 1) {
            return parseHelper.getPro_CityMap().get(input.getName());
        }
        FarWorkTypeBean type = (FarWorkTypeBean) selected(1);
        // The key is a plain concatenation, so name "A" with farmingname "BC" and name "AB" with
        // "C" share the key "ABC". A key missing from the map gives null and an empty wheel.
        return type == null ? null : parseHelper.getCity_DisMap().get(input.getName() + type.getFarmingname());
    }

    @Override
    void confirm(Object first, Object second, Object third) {
        FarWorkInputBean input = (FarWorkInputBean) first;
        if (config.wheelType == FarworkConfig.WheelType.PRO) {
            listener.onSelected(input);
        } else if (config.wheelType == FarworkConfig.WheelType.PRO_CITY) {
            listener.onSelected(input, (FarWorkTypeBean) second);
        } else {
            listener.onSelected(input, (FarWorkTypeBean) second, (FarWorkNameBean) third);
        }
    }

    @Override
    void cancel() {
        listener.onCancel();
    }
}
