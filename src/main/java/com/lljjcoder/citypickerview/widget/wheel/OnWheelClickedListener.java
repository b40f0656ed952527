package com.lljjcoder.citypickerview.widget.wheel;

/**
 * 滚轮点击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 当单击该项时调用回调方法
     * Callback method to be invoked when item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
