/*
 * Maps wrong-question statistics and makes them Parcelable. writeToParcel writes the four ints and
 * then the double, the Parcel constructor reads them back in the same order, and Android calls
 * CREATOR to rebuild instances. Only these five fields are written; anything inherited from
 * BaseResponse does not cross a parcel.
 */
package edu.evbetra.student.module.me.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * {"correct_num":"5","classmate_num":"12","rank_num":"2","uncorrect_num":"2","correct_rate":3.33333333333}
 */
public class StudentFailedQuestionOutput extends BaseResponse implements Parcelable{

    public int correct_num;

    public int classmate_num;

    public int rank_num;

    public int uncorrect_num;

    /**
     * The sample sends 3.33333333333, so this field is a double, unlike the counts above it.
     */
    public double correct_rate;

    public StudentFailedQuestionOutput() {
    }

    protected StudentFailedQuestionOutput(Parcel in) {
        correct_num = in.readInt();
        classmate_num = in.readInt();
        rank_num = in.readInt();
        uncorrect_num = in.readInt();
        // Reads must follow writeToParcel exactly. Swapping two readInt calls would quietly swap
        // values, and dropping one would make the double read from the wrong bytes.
        correct_rate = in.readDouble();
    }

    public static final Creator<StudentFailedQuestionOutput> CREATOR = new Creator<StudentFailedQuestionOutput>() {
        @Override
        public StudentFailedQuestionOutput createFromParcel(Parcel in) {
            return new StudentFailedQuestionOutput(in);
        }

        @Override
        public StudentFailedQuestionOutput[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the Parcelable machinery to
            // fill.
            return new StudentFailedQuestionOutput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(correct_num);
        dest.writeInt(classmate_num);
        dest.writeInt(rank_num);
        dest.writeInt(uncorrect_num);
        dest.writeDouble(correct_rate);
    }
}
