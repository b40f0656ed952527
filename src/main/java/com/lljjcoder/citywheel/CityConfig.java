/*
 * Adds a starting province, city and district to the shared picker settings. Its Builder hands the
 * base builder a CityConfig, so every setter, inherited or its own, writes into that one object,
 * and build() returns it.
 */
package com.lljjcoder.citywheel;

import android.content.Context;

/**
 * A picker config that also names the province, city and district the wheels start at.
 */
public class CityConfig extends FarworkConfig {
    String province;
    String city;
    String district;

    CityConfig(Context context) {
        super(context);
    }

    public static class Builder extends FarworkConfig.Builder<Builder> {

        public Builder(Context context) {
            // Passing a CityConfig here is what makes the casts in the setters and in build()
            // hold.
            super(new CityConfig(context));
        }

        public Builder province(String province) {
            ((CityConfig) config).province = province;
            return this;
        }

        public Builder city(String city) {
            ((CityConfig) config).city = city;
            return this;
        }

        public Builder district(String district) {
            ((CityConfig) config).district = district;
            return this;
        }

        @Override
        public CityConfig build() {
            return (CityConfig) config;
        }
    }
}
