package com.lljjcoder.citypickerview.widget.wheel;

/**
 * 滚动滚轮监听
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用的回调方法
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时调用的回调方法
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
