/*
 * Maps a weak-point history: paging and count fields, a list of weak points in the order the
 * server sends them, and a list of grades.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class StatsGetWeakHistoryOutput extends BaseResponse {


    /**
     * order_weak : [{"id":"409","name":"指数函数的运算","count":"2"},{"id":"411","name":"加速度度","count":"1"},{"id":"539","name":"含参数超几何分布的综合","count":"1"},{"id":"684","name":"向量的数量积","count":"1"},{"id":"686","name":"平面向量的坐标表示及其运算","count":"1"},{"id":"687","name":"向量共线的条件与轴对称","count":"1"},{"id":"717","name":"平面向量加法第二武器","count":"1"},{"id":"719","name":"平面向量的基本定理","count":"1"},{"id":"853","name":"与球有关的接切问题与截面问题","count":"1"},{"id":"960","name":"空间几何体","count":"1"},{"id":"964","name":"点线面难题","count":"1"},{"id":"965","name":"平面与平面基本性质","count":"1"},{"id":"978","name":"线面关系问题归类","count":"1"},{"id":"1026","name":"平面直角坐标系","count":"1"},{"id":"1049","name":"指数函数的单调性","count":"1"}]
     * grade_list : [{"id":"41","name":"高中"},{"id":"1","name":"初中"}]
     * page_count : 1
     * couldview : 1
     * couldtry : 0
     * weak_count : 80
    */

    public int page_count;
    /**
     * couldview and couldtry are ints, 1 and 0 in the sample, not booleans, so test them against a
     * number.
     */
    public int couldview;
    public int couldtry;
    /**
     * 80 in the sample while order_weak holds 15 entries, so this is not the length of that list.
     */
    public int weak_count;
    /**
     * id : 409
     * name : 指数函数的运算
     * count : 2
     */

    public List<OrderWeak> order_weak;
    /**
     * id : 41
     * name : 高中
     */

    public List<GradeList> grade_list;

    public static class OrderWeak {
        /**
         * OrderWeak.id is a String while GradeList.id is an int, though the sample quotes both, so
         * ids from the two lists cannot be compared directly.
         */
        public String id;
        public String name;
        public int count;
    }

    public static class GradeList {
        public int id;
        public String name;
    }
}
