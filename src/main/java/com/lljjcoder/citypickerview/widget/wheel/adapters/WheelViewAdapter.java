package com.lljjcoder.citypickerview.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚动选择器适配器接口。
 */
public interface WheelViewAdapter {
	/**
	 * 在wheel视图中获取项目的数目。
	 * @return视图中的项目个数，>= 0。
	 */
	public int getItemsCount();

	/**
	 * 通过指定的索引获取wheel视图中的项目。
         * 每个视图必须是一个ViewGroup实例
         *
	 * @param index 项目视图索引，>= 0 并且 < item视图得到
	 * @param cachedView 一个缓存视图，如果在滚动之前有一个的话，否则为null
	 * @param parent 视图的父级
	 * @return 指定索引的项的视图。
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 创建一个项目，用于在循环元件中设置空元素。
         *
	 * @param cachedView 一个缓存视图，如果在滚动之前有一个的话，否则为null
	 * @param parent 视图的父级
	 * @return 指定索引的项的视图。
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * 使用指定的观察者注册数据集的观察者
         *
	 * @param observer 要注册的观察者
	 * @see #unregisterDataSetObserver(DataSetObserver)
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册先前通过{@link #registerDataSetObserver}注册的数据集
         *
	 * @param observer 数据集观察员由注册{@link #registerDataSetObserver}
	 * @see #registerDataSetObserver(DataSetObserver)
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
