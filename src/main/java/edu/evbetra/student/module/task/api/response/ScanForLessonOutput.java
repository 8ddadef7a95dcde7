/*
 * Data holder for a lesson fetched by scan: text fields, type and share codes, two tag lists and a
 * tags bean, plus a toString that lists each field.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Sgttaglist;

import java.util.List;

public class ScanForLessonOutput extends BaseResponse
{


    public String create_time;

    public Object desc;   //json对象

    public String knowledgedesc;

    public String name;

    public String quizcontent;

    public int quiztype;
    /**
     * 1	代表该课程为官方课程
     * 2	代表该课程为付费课程
     * 3	代表该课程为公开课程
     * 0	不公开课程
     */
    public int sharedstatus;

    public int subjectid;

    /**
     * lessontype and lessonType are separate fields; Java names are case sensitive, so each holds
     * its own value and toString prints both.
     */
    public int lessontype;

    public int lessonType;

    public int showview;

    /**
     * sgttaglist holds Sgttaglist objects, while sgttaglist_name holds the grade, version, volume
     * and tag name strings in SgttaglistNameBean form.
     */
    public List<Sgttaglist> sgttaglist;
    public List<SgttaglistNameBean> sgttaglist_name;
    public TagsBean tags;

    /**
     * Unlike the outer class, both nested beans keep private fields behind getters and setters,
     * and neither overrides toString.
     */
    public static class TagsBean
    {
        private String customtags;
        private String knowledgetreeidvalue;

        public String getCustomtags()
        {
            return customtags;
        }

        public void setCustomtags(String customtags)
        {
            this.customtags = customtags;
        }

        public String getKnowledgetreeidvalue()
        {
            return knowledgetreeidvalue;
        }

        public void setKnowledgetreeidvalue(String knowledgetreeidvalue)
        {
            this.knowledgetreeidvalue = knowledgetreeidvalue;
        }
    }

    public static class SgttaglistNameBean
    {
        private String grade_name;
        private List<String> sgttag_string;
        private String ver_name;
        private String vol_name;

        public String getGrade_name()
        {
            return grade_name;
        }

        public List<String> getSgttag_string()
        {
            return sgttag_string;
        }

        public String getVer_name()
        {
            return ver_name;
        }

        public String getVol_name()
        {
            return vol_name;
        }

        public void setGrade_name(String grade_name)
        {
            this.grade_name = grade_name;
        }

        public void setSgttag_string(List<String> sgttag_string)
        {
            this.sgttag_string = sgttag_string;
        }

        public void setVer_name(String ver_name)
        {
            this.ver_name = ver_name;
        }

        public void setVol_name(String vol_name)
        {
            this.vol_name = vol_name;
        }
    }

    /**
     * Prints fields in a fixed order that differs from their declaration order; string fields are
     * wrapped in single quotes, and a null field prints as null.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "ScanForLessonOutput{" );
        // tags and each sgttaglist_name entry print in Object's default class-name and hash form,
        // since their classes have no toString.
        sb.append( "tags=" ).append( tags );
        sb.append( ", subjectid=" ).append( subjectid );
        sb.append( ", sharedstatus=" ).append( sharedstatus );
        sb.append( ", create_time='" ).append( create_time ).append( '\'' );
        sb.append( ", knowledgedesc='" ).append( knowledgedesc ).append( '\'' );
        sb.append( ", lessontype=" ).append( lessontype );
        // desc is an Object, so it prints through whatever toString its runtime type has.
        sb.append( ", desc=" ).append( desc );
        sb.append( ", quiztype=" ).append( quiztype );
        sb.append( ", name='" ).append( name ).append( '\'' );
        sb.append( ", showview=" ).append( showview );
        sb.append( ", quizcontent='" ).append( quizcontent ).append( '\'' );
        sb.append( ", lessonType=" ).append( lessonType );
        sb.append( ", sgttaglist_name=" ).append( sgttaglist_name );
        sb.append( ", sgttaglist=" ).append( sgttaglist );
        sb.append( '}' );
        return sb.toString();
    }
}
