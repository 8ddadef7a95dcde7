/*
 * Maps a wrong-question summary: counts, the student's rank, and a ranked list whose JSON key
 * uncorrect_num_list_sorted is bound to numList.
 */
package edu.evbetra.student.module.me.api.response;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Item;

import java.util.List;

public class FailedQuestionHomeInfo extends BaseResponse {

    public int uncorrect_num;
    public int correct_num;
    public int rank_num;

    @SerializedName("uncorrect_num_list_sorted")
    public List<Bean> numList;

    public static class Bean implements Item {
        public int rank;
        public String student_name;
        public int num;

        @Override
        public long id() {
            // Every Bean reports id 0, so id() cannot tell entries apart; use rank or list
            // position to tell them apart.
            return 0;
        }

        @Override
        public String name() {
            return student_name;
        }

        @Override
        public long count() {
            // Widens the int num to the long that the Item interface expects.
            return num;
        }

        public int getRank() {
            return rank;
        }
    }
}
