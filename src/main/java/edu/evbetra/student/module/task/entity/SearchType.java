/*
 * Bit flags for search filters. The low six bits select a status and the next five select a
 * category, so one int can carry both.
 */
package edu.evbetra.student.module.task.entity;

public @interface SearchType {

    //过滤标志位
    int CATALOG_MASK = 0x0000_07c0;
    /**
     * STAUTS_MASK (0x3f) covers SEARCH_ALL through SEARCH_PARENT_PUBLISH, and CATALOG_MASK (0x7c0)
     * covers the five SEARCH_C flags.
     */
    int STAUTS_MASK  = 0x0000_003f;

    int SEARCH_ALL = 0x00000001;
    int SEARCH_WAIT_FINISH = 0x00000002;
    int SEARCH_WAIT_PARENT_CHECK = 0x00000004;
    int SEARCH_WAIT_CORRECT = 0x00000008;
    int SEARCH_ALREADY_CORRECT = 0x00000010;
    int SEARCH_PARENT_PUBLISH = 0x00000020;

    //分类标志位
    int SEARCH_C_ALL = 0x00000040;
    int SEARCH_C_NORMAL = 0x00000080;
    int SEARCH_C_PREVIEW = 0x00000100;
    int SEARCH_C_CLASS = 0x00000200;
    int SEARCH_C_LESSION = 0x00000400;

}
