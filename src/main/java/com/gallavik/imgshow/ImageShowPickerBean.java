/*
 * Supplies the path or URL that Loader.displayImage draws for one picker image.
 */
package com.gallavik.imgshow;

public interface ImageShowPickerBean {
    String getImageShowPickerUrl();
}
