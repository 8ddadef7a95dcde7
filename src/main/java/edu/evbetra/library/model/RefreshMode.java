package edu.evbetra.library.model;

/**
 * 刷新模式
 */
public @interface RefreshMode {
    /**
     * 正常出现
     */
    int NORMAL = 0x00;

    /**
     * 刷新
     */
    int REFRESH = 0x01;

    /**
     * 加载
     */
    int LOAD_MORE = 0x02;
}
