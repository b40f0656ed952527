/*
 * Loads a JSON list of farm-work inputs, each holding typed entries that each hold named
 * operations, and indexes it three levels deep. initData must run before the getters return
 * anything useful. It picks a bundled asset name from the config's wheel type and info type,
 * unless a non-empty listdata string was passed. It then parses the JSON with Gson and records the
 * first item of each level as the default selection. Only in PRO_CITY and PRO_CITY_DIS modes does
 * it also fill the name-keyed maps and the nested lists, which the getters hand out as the same
 * live objects.
 */
package com.lljjcoder.citywheel;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkNameBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;
import com.lljjcoder.utils.utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择器数据
 */

public class FarworkParseHelper {

    /**
     * Read only in initData, to choose the asset name and to decide whether the maps and nested
     * lists get filled.
     */
    private FarworkConfig config;

    /**
     * Top level of the parsed JSON; initData replaces it on each run, and the getter returns this
     * same list, not a copy.
     */
    private ArrayList<FarWorkInputBean> mProvinceBeanArrayList = new ArrayList<>();

    /**
     * One entry per province in province order, but only in PRO_CITY and PRO_CITY_DIS modes; stays
     * null until initData parses a non-empty list.
     */
    private ArrayList<ArrayList<FarWorkTypeBean>> mCityBeanArrayList;

    /**
     * Per province, one list per typed entry holding that entry's operations; an inner list is
     * null when the JSON gave none.
     */
    private ArrayList<ArrayList<ArrayList<FarWorkNameBean>>> mDistrictBeanArrayList;

    /**
     * Holds the same items as the province list, in the same order, once initData has sized it.
     */
    private FarWorkInputBean[] mProvinceBeenArray;
    /**
     * Default selection, taken from the first item of each level; a level that is null or empty
     * leaves its default and all deeper defaults unchanged.
     */
    private FarWorkInputBean mProvinceBean;
    private FarWorkTypeBean mCityBean;
    private FarWorkNameBean mDistrictBean;

    /**
     * Keyed by province name; none of the maps is ever cleared, so a second initData run adds to
     * them or overwrites earlier keys.
     */
    private Map<String, FarWorkTypeBean[]> mPro_CityMap = new HashMap<>();
    /**
     * Keyed by province name plus type name joined with no separator, e.g. "A" and "B" give "AB".
     */
    private Map<String, FarWorkNameBean[]> mCity_DisMap = new HashMap<>();
    /**
     * Keyed by province name, type name and the operation's putname joined, e.g. "A", "B", "C"
     * give "ABC"; a later operation with the same joined key replaces the earlier one.
     */
    private Map<String, FarWorkNameBean> mDisMap = new HashMap<>();

    /**
     * Asset read when no listdata is supplied; initData always overwrites this before reading.
     */
    private String cityJsonDataType = "farmwork_listinfo.json";
    private final String listdata;

    /**
     * Only stores the arguments; nothing is parsed until initData runs.
     */
    public FarworkParseHelper(FarworkConfig config, String listdata) {
        this.config = config;
        this.listdata = listdata;
    }

    public ArrayList<FarWorkInputBean> getProvinceBeanArrayList() {
        return mProvinceBeanArrayList;
    }

    public void setProvinceBeanArrayList(ArrayList<FarWorkInputBean> provinceBeanArrayList) {
        mProvinceBeanArrayList = provinceBeanArrayList;
    }

    public ArrayList<ArrayList<FarWorkTypeBean>> getCityBeanArrayList() {
        return mCityBeanArrayList;
    }

    public void setCityBeanArrayList(ArrayList<ArrayList<FarWorkTypeBean>> cityBeanArrayList) {
        mCityBeanArrayList = cityBeanArrayList;
    }

    public ArrayList<ArrayList<ArrayList<FarWorkNameBean>>> getDistrictBeanArrayList() {
        return mDistrictBeanArrayList;
    }

    public void setDistrictBeanArrayList(ArrayList<ArrayList<ArrayList<FarWorkNameBean>>> districtBeanArrayList) {
        mDistrictBeanArrayList = districtBeanArrayList;
    }

    public FarWorkInputBean[] getProvinceBeenArray() {
        return mProvinceBeenArray;
    }

    public void setProvinceBeenArray(FarWorkInputBean[] provinceBeenArray) {
        mProvinceBeenArray = provinceBeenArray;
    }

    public FarWorkInputBean getProvinceBean() {
        return mProvinceBean;
    }

    public void setProvinceBean(FarWorkInputBean provinceBean) {
        mProvinceBean = provinceBean;
    }

    public FarWorkTypeBean getCityBean() {
        return mCityBean;
    }

    public void setCityBean(FarWorkTypeBean cityBean) {
        mCityBean = cityBean;
    }

    public FarWorkNameBean getDistrictBean() {
        return mDistrictBean;
    }

    public void setDistrictBean(FarWorkNameBean districtBean) {
        mDistrictBean = districtBean;
    }

    public Map<String, FarWorkTypeBean[]> getPro_CityMap() {
        return mPro_CityMap;
    }

    public void setPro_CityMap(Map<String, FarWorkTypeBean[]> pro_CityMap) {
        mPro_CityMap = pro_CityMap;
    }

    public Map<String, FarWorkNameBean[]> getCity_DisMap() {
        return mCity_DisMap;
    }

    public void setCity_DisMap(Map<String, FarWorkNameBean[]> city_DisMap) {
        mCity_DisMap = city_DisMap;
    }

    public Map<String, FarWorkNameBean> getDisMap() {
        return mDisMap;
    }

    public void setDisMap(Map<String, FarWorkNameBean> disMap) {
        mDisMap = disMap;
    }

    /**
     * Initialization data
     *
     */
    public void initData(Context context) {
        // The two wheel-type branches differ only in the non-DETAIL asset; DETAIL picks the same
        // file in both.
        if(config.getWheelType() == FarworkConfig.WheelType.PRO){
            if(config.getCityInfoType() == FarworkConfig.CityInfoType.DETAIL){
                cityJsonDataType = "simple_cities_pro_city_dis.json";
            } else {
                cityJsonDataType = "simple_cities_pro.json";
            }

        } else {
            if(config.getCityInfoType() == FarworkConfig.CityInfoType.DETAIL){
                cityJsonDataType = "simple_cities_pro_city_dis.json";
            } else {
                cityJsonDataType = "farmwork_listinfo.json";
            }
        }

        String cityJson;
        // A non-null, non-empty listdata takes precedence, so the asset chosen above is then never
        // read.
        if (null != listdata && !"".equals(listdata)) {
            cityJson = this.listdata;
        } else {
            cityJson = utils.getJson(context, cityJsonDataType);
        }

        // Initialized Province data
        Type type = new TypeToken<ArrayList<FarWorkInputBean>>() {
        }.getType();
        // The TypeToken keeps the generic element type so Gson builds FarWorkInputBean objects for
        // each element.
        mProvinceBeanArrayList = new Gson().fromJson(cityJson, type);
        // A null or empty result returns early, leaving the nested lists, the province array and
        // the defaults as they were.
        if (mProvinceBeanArrayList == null || mProvinceBeanArrayList.isEmpty()) {
            return;
        }
        // The size is only a capacity; both lists start empty and gain one entry per province in
        // the loop below.
        mCityBeanArrayList = new ArrayList<>(mProvinceBeanArrayList.size());
        mDistrictBeanArrayList = new ArrayList<>(mProvinceBeanArrayList.size());

        // Gets the initialization data of city and region
        if (mProvinceBeanArrayList == null || mProvinceBeanArrayList.isEmpty()) {

        } else {
            mProvinceBean = mProvinceBeanArrayList.get(0);

            List<FarWorkTypeBean> cityList = mProvinceBean.getOperation();

            if (cityList == null || cityList.isEmpty()) {
                // 一般不会为空
            } else {
                if (cityList.size() > 0) {
                    mCityBean = cityList.get(0);
                    List<FarWorkNameBean> districtList = mCityBean.getOperation();

                    if (districtList == null || districtList.isEmpty()) {
                    } else {
                        if (districtList.size() > 0) {
                            mDistrictBean = districtList.get(0);
                        }
                    }
                }
            }
        }

        // Filled for every province, whatever the wheel type.
        mProvinceBeenArray = new FarWorkInputBean[mProvinceBeanArrayList.size()];

        // When you choose to load all region data, if any,
        // the populated Map initializes the Province cityList collection by default
        for (int p = 0; p < mProvinceBeanArrayList.size(); p++) {
            FarWorkInputBean itemProvince = mProvinceBeanArrayList.get(p);
            // When you choose to load all region data, if any,
            // the populated Map initializes the Province cityList collection by default
            if (config.getWheelType() == FarworkConfig.WheelType.PRO_CITY || config.getWheelType() == FarworkConfig.WheelType.PRO_CITY_DIS) {
                // A province with no operation list is taken as an empty one.
                ArrayList<FarWorkTypeBean> cityList = itemProvince.getOperation();
                if (cityList == null) {
                    cityList = new ArrayList<>();
                }

                FarWorkTypeBean[] cityNames = new FarWorkTypeBean[cityList.size()];
                /* When you choose to load both city and district, the cityList, Map, and Map collections included in the populated city object are populated,
                 * and if so, the corresponding district data is populated to the Map and Map collections*/
                for (int j = 0; j < cityList.size(); j++) {
                    // Stored before the null check so a type entry without operations still
                    // appears in cityNames and in mPro_CityMap.
                    cityNames[j] = cityList.get(j);
                    List<FarWorkNameBean> districtList = cityList.get(j).getOperation();
                    // An entry with a null list gets no mCity_DisMap entry; the province's
                    // later entries are still read.
                    if (districtList == null) {
                        continue;
                    }
                    FarWorkNameBean[] distrinctArray = new FarWorkNameBean[districtList.size()];

                    for (int k = 0; k < districtList.size(); k++) {
                        FarWorkNameBean districtModel = districtList.get(k);
                        // Logs once per operation, not once per province.
                        Log.d("@@@@@@@@@@@itemProvince", itemProvince.getName());
                        // When you choose to load both city and district, the cityList, Map, and Map collections included in the populated city object are populated,
                        // and if so, the corresponding district data is populated to the Map and Map collections
                        mDisMap.put(itemProvince.getName()+cityNames[j].getFarmingname()+districtList.get(k).getPutname(), districtModel);

                        distrinctArray[k] = districtModel;
                    }
                    // Reached only for entries with a non-null list, so an empty list maps to a
                    // zero-length array.
                    mCity_DisMap.put(itemProvince.getName() + cityNames[j].getFarmingname(), distrinctArray);

                }

                mPro_CityMap.put(itemProvince.getName(), cityNames);
                // Adds the province's own list, or the fresh empty one if it had none.
                mCityBeanArrayList.add(cityList);

                ArrayList<ArrayList<FarWorkNameBean>> array2DistrictLists = new ArrayList<>(cityList.size());
                for (int c = 0; c < cityList.size(); c++) {
                    FarWorkTypeBean cityBean = cityList.get(c);

                    // Adds getOperation() as is, so a null list becomes a null element here while
                    // index c still matches type entry c.
                    array2DistrictLists.add(cityBean.getOperation());
                }
                mDistrictBeanArrayList.add(array2DistrictLists);
            }

            // Set after the mode check so the array is complete even when the maps stay empty.
            mProvinceBeenArray[p] = itemProvince;
        }
    }


}
