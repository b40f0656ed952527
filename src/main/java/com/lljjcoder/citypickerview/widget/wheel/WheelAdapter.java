package com.lljjcoder.citypickerview.widget.wheel;

/**
 * 滚轮适配器
 * Wheel adapter interface
 *
 */
public interface WheelAdapter {
    /**
     * 获取项目数的适配器
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 根据项目索引获取项目的适配器
     * item从0到item - 1
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * 最长项目的适配器
     * （可选）判断最大项目长度，默认为-1，这意味着计算长度
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}
