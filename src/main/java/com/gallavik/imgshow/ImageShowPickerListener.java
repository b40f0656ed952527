/*
 * Click callbacks from ImageShowPickerView; each remainNum is maxNum minus the current number of
 * images.
 */
package com.gallavik.imgshow;

import java.util.List;

public interface ImageShowPickerListener {
    void addOnClickListener(int remainNum);

    void picOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum);

    void delOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum);
}
