/*
 * Holds one image path or URL for the image picker, exactly as given.
 */
package com.gallavik.imgshow;

public class ImageBean implements ImageShowPickerBean {
    private final String url;

    public ImageBean(String url) {
        this.url = url;
    }

    @Override
    public String getImageShowPickerUrl() {
        return url;
    }
}
