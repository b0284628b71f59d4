package com.norronor.library_amap.ui.map.widget;

/**
 * Builder 基类接口
 */
public interface IBuilder<T> {

    /**
     * 对外的构造方法
     */
    T build();
}
