/*
 * Turns four lists of two-string rows (grade, subject, version and volume) into a BookInfos made
 * of IdAndName entries. convert ignores its arguments and calls pharse on this object, which reads
 * the four public list fields, so all four must be non-null before convert runs. In each row,
 * element 0 becomes the id and element 1 the name. A row shorter than two throws
 * IndexOutOfBoundsException, and items past the second are ignored.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.BookInfos;
import edu.evbetra.student.module.knowledge.entity.IdAndName;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Converter;

import java.util.ArrayList;
import java.util.List;

public class BookInfoOutput extends BaseResponse implements Converter<BookInfos> {

    /**
     * Each inner list is read by pharse as a row of the form [id, name].
     */
    public List<List<String>> grade_list;
    public List<List<String>> subject_list;
    public List<List<String>> version_list;
    public List<List<String>> vol_list;


    /**
     * Each result list is created fresh, so an empty input list gives an empty list rather than
     * null. vol_list fills the parts field. Example: version_list [["3","A"]] gives versions with
     * one entry whose id is "3" and name is "A".
     */
    private BookInfos pharse(BookInfoOutput bookInfoOutput) {
        BookInfos bookInfos = new BookInfos();
        bookInfos.versions = new ArrayList<>();
        bookInfos.grades = new ArrayList<>();
        bookInfos.subjects = new ArrayList<>();
        bookInfos.parts = new ArrayList<>();
        for (int i = 0; i < bookInfoOutput.version_list.size(); i++) {
            IdAndName v = new IdAndName();
            v.id = bookInfoOutput.version_list.get(i).get(0);
            v.name = bookInfoOutput.version_list.get(i).get(1);
            bookInfos.versions.add(v);
        }
        for (int i = 0; i < bookInfoOutput.subject_list.size(); i++) {
            IdAndName v = new IdAndName();
            v.id = bookInfoOutput.subject_list.get(i).get(0);
            v.name = bookInfoOutput.subject_list.get(i).get(1);
            bookInfos.subjects.add(v);
        }
        for (int i = 0; i < bookInfoOutput.grade_list.size(); i++) {
            IdAndName v = new IdAndName();
            v.id = bookInfoOutput.grade_list.get(i).get(0);
            v.name = bookInfoOutput.grade_list.get(i).get(1);
            bookInfos.grades.add(v);
        }
        for (int i = 0; i < bookInfoOutput.vol_list.size(); i++) {
            IdAndName v = new IdAndName();
            v.id = bookInfoOutput.vol_list.get(i).get(0);
            v.name = bookInfoOutput.vol_list.get(i).get(1);
            bookInfos.parts.add(v);
        }
        return bookInfos;
    }


    @Override
    public BookInfos convert(Object... objs) {
        return pharse(this);
    }
}
