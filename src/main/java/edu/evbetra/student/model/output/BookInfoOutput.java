/*
 * Turns a textbook-options response into BookInfos. The four lists of string pairs (version,
 * subject, grade and volume) each become a list of IdAndName, where element 0 of a pair is the id
 * and element 1 is the name. convert ignores its params and runs the same mapping on this object.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.model.BookInfos;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.IdAndName;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取教材回包
 * 
 */
public class BookInfoOutput extends BaseResponse implements Converter<BookInfos> {
    
    public List<List<String>> version_list;
    public List<List<String>> subject_list;
    public List<List<String>> grade_list;
    public List<List<String>> vol_list;
    
    @Override
    public BookInfos convert(Object... params) {
        return pharse(this);
    }
    
    /**
     * Creates fresh, empty lists for all four categories before filling them, so a category whose
     * list is empty still ends up as an empty list rather than null. Each inner list must hold at
     * least two strings; anything after the second is ignored. A null outer list throws before any
     * BookInfos is returned.
     */
    private BookInfos pharse(BookInfoOutput output) {
        BookInfos bookInfos = new BookInfos();
        
        bookInfos.versions = new ArrayList<IdAndName>();
        bookInfos.grades = new ArrayList<IdAndName>();
        bookInfos.subjects = new ArrayList<IdAndName>();
        bookInfos.parts = new ArrayList<IdAndName>();
        
        for (int i = 0; i < output.version_list.size(); i++) {
            IdAndName version = new IdAndName();
            // Example: the pair ["3", "Grade 3"] becomes an IdAndName with id "3" and name "Grade
            // 3". The entries keep the order of the response.
            version.id = output.version_list.get(i).get(0);
            version.name = output.version_list.get(i).get(1);
            bookInfos.versions.add(version);
        }
        
        for (int i = 0; i < output.subject_list.size(); i++) {
            IdAndName subject = new IdAndName();
            subject.id = output.subject_list.get(i).get(0);
            subject.name = output.subject_list.get(i).get(1);
            bookInfos.subjects.add(subject);
        }
        
        for (int i = 0; i < output.grade_list.size(); i++) {
            IdAndName grade = new IdAndName();
            grade.id = output.grade_list.get(i).get(0);
            grade.name = output.grade_list.get(i).get(1);
            bookInfos.grades.add(grade);
        }
        
        // vol_list fills bookInfos.parts; no field of BookInfos carries the vol name.
        for (int i = 0; i < output.vol_list.size(); i++) {
            IdAndName part = new IdAndName();
            part.id = output.vol_list.get(i).get(0);
            part.name = output.vol_list.get(i).get(1);
            bookInfos.parts.add(part);
        }
        return bookInfos;
    }
}
