package com.lljjcoder.citypickerview.widget;

/**
 * 自定义View的控制类，可以实现可显示性，
 */
public interface CanShow {
    /**
     * 显示
     */
    void show();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 是否隐藏和显示
     *
     * @return
     */
    boolean isShow();

    /**
     * 设置样式类型
     *
     * @param type
     */
    void setType(int type);
}
