/*
 * Question-type list from the server, with lookup maps built on first use for naming types by id
 * and for sorting type keys within a subject. Keys are item ids as strings. compare and
 * getComparator share a per-subject map built from data, while getName uses a separate map
 * covering all subjects. Neither map is rebuilt, so changes to data after first use are not
 * reflected.
 */
package edu.evbetra.main.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QestionType extends BaseResponse{

    public List<Item> data;

    /**
     * Items sort by their order field, lowest first.
     */
    public static class Item implements Comparable<Item>{
        public int id;
        public int order;
        public int subjectid;
        public int template;
        public String name;
        public boolean selected;
        @Override
        public int compareTo(@NonNull Item another) {
            // The subtraction gives the sign, so order 3 against order 5 yields -2.
            return order - another.order;
        }
    }

    /**
     * Maps subjectid to a map from id string to item. It stays null until compare first needs it.
     */
    private Map<Integer, Map<String, Item>> __subject_map;

    /**
     * "choice" 类型排在最前，其余按该科目题型的 order 排序
     */
    public int compare(int subjectid, String x, String y) {
        // Keys are item ids as strings. "choice" sorts before everything else. A key with no item
        // for this subject sorts after any known key. Two known keys compare by their items'
        // order; equal orders, and keys unknown to both, fall back to the string order. Equal
        // strings give 0.
        int rst = 0;
        // The do/while(false) loop lets each case break out with rst already set.
        do {
            if (TextUtils.equals(x, y)) break;
            // The default of 1 covers the case where y is choice, so x sorts after it.
            rst = 1;
            if (x.equals("choice")) {
                rst = -1;
                break;
            }
            if (y.equals("choice")) break;

            // Built only once x and y differ and neither one is choice.
            prepareSubjectMap();

            Map<String, Item> type_map = __subject_map.get(subjectid);
            if (type_map == null) {
                rst = x.compareTo(y);
                break;
            }
            Item item0 = type_map.get(x);
            if (item0 == null) {
                rst = type_map.get(y) == null ? x.compareTo(y) : 1;
                break;
            }

            Item item1 = type_map.get(y);
            if (item1 == null) {
                rst = -1;
                break;
            }
            // Example: ids 7 (order 2) and 9 (order 5) give 2 - 5 = -3, so 7 sorts first. With
            // equal orders the string order decides, and 10 sorts before 9.
            rst = item0.compareTo(item1);
            if (rst == 0) rst = x.compareTo(y);
        } while (false);
        return rst;
    }

    private void prepareSubjectMap() {
        if (__subject_map == null) {
            __subject_map = new HashMap<>();
            // Each item goes into its own subject's map, and a repeated id within a subject keeps
            // the last item.
            for (Item i : data) {
                Map<String, Item> m = __subject_map.get(i.subjectid);
                if (m == null) {
                    m = new HashMap<>();
                    __subject_map.put(i.subjectid, m);
                }
                m.put("" + i.id, i);
            }
        }
    }

    /**
     * Maps id string to item across all subjects, kept in a TreeMap ordered by id string. It stays
     * null until getName first runs.
     */
    private Map<String, Item> __name_map;

    private void parseNameMap() {
        if (__name_map == null) {
            __name_map = new TreeMap<>();
            // Null data leaves the map empty, so every id falls back to itself.
            if (data != null) {
                for (Item i : data) {
                    // An id shared by several subjects keeps the last matching item in data.
                    __name_map.put("" + i.id, i);
                }
            }
        }
    }

    /**
     * Returns the type's name, or the id itself when no item matches.
     */
    public String getName(String id) {
        parseNameMap();
        // The "" + id concatenation turns a null argument into the key "null".
        Item i = __name_map.get("" + id);
        return i != null ? i.name : id;
    }

    /**
     * Binds subjectId so the pairwise compare can be passed to sorting routines.
     */
    public Comparator<String> getComparator(final int subjectId) {
        return new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return QestionType.this.compare(subjectId, lhs, rhs);
            }
        };
    }
}
