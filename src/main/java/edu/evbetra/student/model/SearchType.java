/*
 * Bit flags for homework searches. The low six bits select task states and are read through
 * STAUTS_MASK. The next three bits select the catalog kind and are read through CATALOG_MASK. One
 * int can therefore carry both, e.g. SEARCH_WAIT_FINISH | SEARCH_C_ONLINE = 0b10000010, which
 * masks back to 0b10 and 0b10000000.
 */
package edu.evbetra.student.model;

public @interface SearchType {
    /**
     * 搜索所有状态
     */
    int SEARCH_ALL = 0b1;

    /**
     * 搜索待完成状态
     */
    int SEARCH_WAIT_FINISH = 0b10;

    /**
     *  家长待批改
     */
    int SEARCH_WAIT_PARENT_CHECK = 0b100;

    /**
     *  待教师批改
     */
    int SEARCH_WAIT_CORRECT = 0b1000;

    /**
     * 已批改
     */
    int SEARCH_ALREADY_CORRECT = 0b10000;

    /**
     * 绿色通道家长布置
     */
    int SEARCH_PARENT_PUBLISH = 0b100000;

    /**
     * 搜索题库状态掩码
     */
    int STAUTS_MASK = 0b111111;

    /**
     * 搜索全部题库
     */
    int SEARCH_C_ALL = 0b1000000;

    /**
     * 搜索在线题库
     */
    int SEARCH_C_ONLINE = 0b10000000;

    /**
     * 搜索纸质题库
     */
    int SEARCH_C_PAPER = 0b100000000;

    /**
     * 搜索题库类型掩码
     */
    int CATALOG_MASK = SEARCH_C_ALL | SEARCH_C_ONLINE | SEARCH_C_PAPER;
}
