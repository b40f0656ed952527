/*
 * Parses the text that utils.getJson returns for sitelist.json into CityInfoBean objects, one for
 * each element of the top-level sites array, in array order. Each bean takes only the keys its
 * element has, so a missing key leaves the bean's default value.
 */
package com.lljjcoder.citylist.utils;

import android.content.Context;

import com.lljjcoder.citylist.bean.CityInfoBean;
import com.lljjcoder.utils.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteUtils {


    private static String cityInfo = null;

    public static List<CityInfoBean> getCityList(Context context){
        String cityInfo = utils.getJson(context, "sitelist.json");
        List<CityInfoBean> citys = new ArrayList<CityInfoBean>();
        try {
            // Text that is not a JSON object, or that has no sites array, throws here and yields
            // an empty list.
            JSONObject json = new JSONObject(cityInfo);
            JSONArray sites = json.getJSONArray("sites");
            for (int j = 0; j < sites.length(); j++) {
                CityInfoBean cityInfoBean = new CityInfoBean();
                JSONObject city = (JSONObject)sites.get(j);
                if(city.has("fistLetter")){
                    cityInfoBean.setFistLetter(city.getString("fistLetter"));
                }if(city.has("name")){
                    cityInfoBean.setName(city.getString("name"));
                }
                if(city.has("id")){
                    cityInfoBean.setId(city.getString("id"));
                }
                if(city.has("sort")){
                    // A value that cannot be read as an int throws, which ends the loop and keeps
                    // only the beans built before it.
                    cityInfoBean.setSort(city.getInt("sort"));
                }
                if(city.has("username")){
                    cityInfoBean.setUsername(city.getString("username"));
                }
                if(city.has("phone")){
                    cityInfoBean.setPhone(city.getString("phone"));
                }
                if(city.has("addres")){
                    cityInfoBean.setAddres(city.getString("addres"));
                }

                citys.add(cityInfoBean);
            }
        } catch (JSONException e) {
            // The error is only printed, so callers get a shorter or empty list instead of a
            // failure.
            e.printStackTrace();
        }

        return citys;
    }

}
