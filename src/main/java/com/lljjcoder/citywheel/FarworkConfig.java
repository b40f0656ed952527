/*
 * Holds every setting a WheelPicker reads: title and button colours as colour strings, text size,
 * rows shown, row padding, which wheels cycle and how many wheels show. Builder writes straight
 * into one config object, and build() returns that same object, so a later builder call still
 * changes the built config.
 */
package com.lljjcoder.citywheel;

import android.content.Context;

/**
 * Look and levels of a picker, made with {@link Builder}.
 */
public class FarworkConfig {

    /**
     * WheelPicker compares wheel indexes with the ordinal, so reordering these constants changes
     * how many wheels are shown.
     */
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    public enum CityInfoType {
        BASE, DETAIL
    }

    final Context context;
    String title = "";
    /**
     * WheelPicker passes every colour string to Color.parseColor, so a value must be in a form it
     * accepts, such as "#RRGGBB", or building the picker throws IllegalArgumentException.
     */
    String titleBackgroundColor = "#E9E9E9";
    String titleTextColor = "#585858";
    String textColor = "#2c2c2c";
    String confirTextColor = "#0000FF";
    String cancelTextColor = "#000000";
    int textSize = 18;
    int visibleItems = 5;
    int itemPadding = 5;
    boolean showBackground = true;
    boolean provinceCyclic;
    boolean cityCyclic;
    boolean districtCyclic;
    /**
     * By default all three wheels are shown.
     */
    WheelType wheelType = WheelType.PRO_CITY_DIS;
    CityInfoType cityInfoType = CityInfoType.BASE;

    FarworkConfig(Context context) {
        this.context = context;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public CityInfoType getCityInfoType() {
        return cityInfoType;
    }

    /**
     * B is the builder's own type, so a subclass builder keeps its own methods along the chain.
     */
    public static class Builder<B extends Builder<B>> {
        /**
         * The one config every setter writes into. A subclass passes its own config subtype in
         * through the package-private constructor.
         */
        final FarworkConfig config;

        public Builder(Context context) {
            this(new FarworkConfig(context));
        }

        Builder(FarworkConfig config) {
            this.config = config;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B title(String title) {
            config.title = title;
            return self();
        }

        public B titleBackgroundColor(String color) {
            config.titleBackgroundColor = color;
            return self();
        }

        public B textSize(int textSize) {
            config.textSize = textSize;
            return self();
        }

        public B titleTextColor(String color) {
            config.titleTextColor = color;
            return self();
        }

        public B textColor(String color) {
            config.textColor = color;
            return self();
        }

        public B confirTextColor(String color) {
            config.confirTextColor = color;
            return self();
        }

        public B cancelTextColor(String color) {
            config.cancelTextColor = color;
            return self();
        }

        public B setCityWheelType(WheelType wheelType) {
            config.wheelType = wheelType;
            return self();
        }

        public B showBackground(boolean showBackground) {
            config.showBackground = showBackground;
            return self();
        }

        public B visibleItemsCount(int visibleItems) {
            config.visibleItems = visibleItems;
            return self();
        }

        public B provinceCyclic(boolean cyclic) {
            config.provinceCyclic = cyclic;
            return self();
        }

        public B cityCyclic(boolean cyclic) {
            config.cityCyclic = cyclic;
            return self();
        }

        public B districtCyclic(boolean cyclic) {
            config.districtCyclic = cyclic;
            return self();
        }

        public B itemPadding(int padding) {
            config.itemPadding = padding;
            return self();
        }

        public B setCityInfoType(CityInfoType cityInfoType) {
            config.cityInfoType = cityInfoType;
            return self();
        }

        /**
         * Returns the builder's own object, not a copy, so setters called after build() still
         * change it.
         */
        public FarworkConfig build() {
            return config;
        }
    }
}
