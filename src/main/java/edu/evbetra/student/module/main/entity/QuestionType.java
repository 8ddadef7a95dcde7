/*
 * Wraps a list of question-type items and answers lookups and orderings over it through two caches
 * built lazily. parseNameMap indexes each item by its id as a string. prepareSubjectMap groups
 * items by subjectid and then by id string. Each cache is built on first use and kept, so calling
 * setData after a lookup leaves the caches on the old list. compare and getComparator order type
 * ids within one subject, putting "choice" first and then following each Item's order field.
 */
package edu.evbetra.student.module.main.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import edu.evbetra.student.view.StaticsPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuestionType extends BaseResponse {

    public List<Item> data;

    private Map<String,Item> __name_map;
    private Map<Integer,Map<String,Item>> __subject_map;

    public QuestionType(List<Item> items){
        this.data = items;
    }

    /**
     * Null data just leaves the map empty. TreeMap keys sort as strings, so "10" comes before "9".
     */
    private void parseNameMap() {
        if(__name_map == null){
            __name_map = new TreeMap<>();
            if(data != null){
                for(Item bean:data){
                    __name_map.put(bean.id+"",bean);
                }
            }
        }
    }

    private void prepareSubjectMap(){
        if(__subject_map == null){
            __subject_map = new HashMap<>();
            // Unlike parseNameMap, this loop needs data to be non-null. An item with the same
            // subject and id as an earlier one replaces it.
            for(Item item:data){
                if(__subject_map.get(item.subjectid)==null){
                    __subject_map.put(item.subjectid,new HashMap<String, Item>());
                }
                __subject_map.get(item.subjectid).put(item.id+"",item);
            }
        }
    }

    /**
     * Never returns 0, because equal strings give 1. o1 must be non-null unless o2 is also null.
     * Ids missing from the subject's map sort after known ones. Example: compare(s, "choice", "7")
     * is -1 before any lookup; with ids 3 (order 2) and 7 (order 5) it gives 2 - 5 = -3.
     */
    public int compare(int subjectid,String o1,String o2){
        if(TextUtils.equals(o1,o2)){
            return 1;
        }else if(o1.equals("choice")){// 选择题排在所有类型的前面
            return -1;
        }else if(o2.equals("choice")){// 选择题排在所有类型的前面
            return 1;
        }
        prepareSubjectMap();
        // subjectid is autoboxed to match the Integer keys. An unknown subject falls back to an
        // empty map, so o1 counts as missing and the result is 1.
        Map<String,Item> sdata = __subject_map.get(subjectid);
        if(sdata == null){
            sdata = Collections.emptyMap();
        }
        Item o1i = sdata.get(o1);
        if(o1i == null){
            return 1;
        }
        Item o2i = sdata.get(o2);
        if(o2i == null){
            return -1;
        }
        return o1i.compareTo(o2i);
    }

    public Comparator<String> getComparator(int subjectid){
        return new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return QuestionType.this.compare(subjectid,o1,o2);
            }
        };
    }

    public List<Item> getData() {
        return data;
    }

    /**
     * Values come out in HashMap order, not sorted by order, and the copy cannot be modified. An
     * unknown subject gives an empty list.
     */
    public List<Item> getItems(int subjectId) {
        prepareSubjectMap();
        ArrayList<Item> itemList = new ArrayList<>();
        if (__subject_map.get(subjectId)!=null) {
            itemList.addAll(__subject_map.get(subjectId).values());
        }
        return Collections.unmodifiableList(itemList);
    }

    /**
     * Returns the id itself when no item has it.
     */
    public String getName(String id){
        parseNameMap();
        Item bean = __name_map.get(id+"");
        return bean!=null?bean.name:id;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    public static class Item implements StaticsPopup.NamedItem, Comparable<Item> {

        public int id;

        /** 科目Id */
        public int subjectid;

        /** 题型名字 */
        public String name;

        /** 题型模板 */
        public int template;

        public int order;

        public boolean selected;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int compareTo(@NonNull Item o) {
            // Turns a tie into 1, so two items with order 4 never compare equal.
            int ret = order - o.order;
            return ret==0?1:ret;
        }
    }

}
