package com.lljjcoder.citypickerview.widget;

/**
 * 自定义回调函数，可以替换现有的接口回调，实现{@link #call(Object...)}和{@link #callback(Object...)}
 */
public abstract class XCallbackListener {
    /**
     * 方法调用，跟callback的区别只是有个方法名称区分一下，本质上没有任何区别
     *
     * @param obj
     */
    public void call(Object... obj) {
        // call only forwards to callback, so callers may use either name and subclasses implement
        // callback alone.
        callback(obj);
    }

    /**
     * 常规方法
     *
     * @param obj 可变参数
     */
    protected abstract void callback(Object... obj);

}
