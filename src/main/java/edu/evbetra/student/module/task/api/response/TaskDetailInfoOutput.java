/*
 * Parsed task detail response that converts into a Homework2. convert first calls
 * reorderQuestions, which sorts the question-type keys of questions with the login-time
 * QuestionType comparator and orders each type's entries by the ids getOrder pulls out of
 * questionlist. Each type map then goes to parseChoice for the choice key or parseOther otherwise;
 * both round-trip raw values through Gson into typed results before QuestionFactory builds
 * Question objects. The nested classes are Serializable data holders.
 */
package edu.evbetra.student.module.task.api.response;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.AppState;
import edu.evbetra.student.module.knowledge.entity.Booktext;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Converter;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.api.input.SubjectHomeworkInput;
import edu.evbetra.student.module.task.entity.ChoiceResult;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.UniversalResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskDetailInfoOutput extends BaseResponse implements
                                                       Converter<Homework2>,
                                                       Serializable
{
    public static class AudioResult implements Serializable
    {
        public int                spendtime;
        public ArrayList<ArrayList<ReadAudio>> voice_list;
    }

    public static class Result implements Serializable
    {
        public ResultBean result;
    }

    public static class ResultBean implements Serializable
    {
        public static class ResultsBean implements Serializable
        {
            public double c;

            /**
             * r and s are raw ArrayLists, so their element types are fixed only by what is parsed
             * into them.
             */
            public ArrayList r;

            public ArrayList s;

            public int tcs;

            public List<PicAndVoiceItem> writeprocess;
        }

        public int                id;
        public int                tc;
        public double             tcr;
        public int                time;
        public int                hassubjective;
        public Object             wkps;
        public List<ResultsBean> results;
    }

    public static class TaskDetailInfo implements Serializable
    {
        /**
         * Private and reachable only through weakPointList, which returns this same list
         * reference.
         */
        private List<WeakPoint> currweakknowledgepoint;

        public String             deliver_time;

        public String             description;

        public long               deliverid;

        public String             resource_knowledge_desc;

        public String             resource_name;

        public double             student_last_correctratio;

        public double             class_correctratio_avg;
        public double             class_spendtime_avg;

        public double             student_correctratio;

        public int                total_error;

        public int                correct_num;

        public double             student_spendtime;

        public String             start_time;

        public String             finish_time;

        public double             suggestspendtime;

        @SubjectHomeworkInput.FinishType
        public int finished;

        public List<Booktext>    booktext_list;

        public List<Sgttaglist> sgttaglist_data;

        public List<WeakPoint> weakPointList()
        {
            return currweakknowledgepoint;
        }
    }

    public static class WeakPoint implements Serializable
    {
        public int    count;
        public String id;
        public String name;
    }

    /**
     * Kept as an untyped Object; it is read only by getOrder, which serializes it back to JSON to
     * find ids.
     */
    public Object                        questionlist;
    /**
     * Maps a question-type key to a map of question id to the raw parsed question;
     * reorderQuestions reads it.
     */
    private HashMap<String, HashMap<String, Object>> questions;

    public long                          resourceid;

    public AudioResult                   result;

    public TaskDetailInfo                task_detail_info;

    public Integer                       task_type;

    public ArrayList<VideoInfo>          videoobjlist;

    /**
     * Boxed Integers, so unlike the int fields these stay null until assigned.
     */
    public Integer                       couldtry;                      // 1:可以提交,0：不可提交
    public Integer                       couldview;                     // 1:可以查看答案,0:不可查看
    public Integer                       subject_id;

    /**
     * Turns each entry value into a ChoiceResult and then a Question through QuestionFactory, in
     * the map's iteration order; a null map gives an empty list.
     */
    @NonNull
    private ArrayList<Question> parseChoice(final Map<String, Object> choices)
    {
        final ArrayList<Question> questions = new ArrayList<Question>();
        if ( choices != null )
        {
            final Gson gson = new Gson();
            for ( final Map.Entry<String, Object> turn : choices.entrySet() )
            {
                // The value is untyped, so it is written to JSON and parsed again as ChoiceResult
                // to get typed fields.
                final ChoiceResult choiceResult = gson.fromJson( gson.toJson( turn.getValue() ),
                                                                 ChoiceResult.class );
                final Question question = QuestionFactory.fromChoiceResult( choiceResult );
                questions.add( question );
            }
        }
        return questions;
    }

    /**
     * Same round trip as parseChoice, but each value becomes a UniversalResult; only values are
     * used, keys are ignored.
     */
    private ArrayList<Question> parseOther(final Map<String, Object> theOthers)
    {
        final ArrayList<Question> questions = new ArrayList<Question>();
        if ( theOthers != null )
        {
            final Gson gson = new Gson();
            for ( final Object turn : theOthers.values() )
            {
                final String json = gson.toJson( turn );
                final UniversalResult result = gson.fromJson( json, UniversalResult.class );
                questions.add( QuestionFactory.fromUniversalResult( result ) );
            }
        }
        return questions;
    }

    /**
     * The objects arguments are not used; question order is the key order of reorderQuestions,
     * then each type's id order, so all questions of the first-ranked type come before the next
     * type's.
     */
    @Override
    public Homework2 convert(final Object... objects)
    {

        final Map<String, ? extends Map> reorder = reorderQuestions();
        final ArrayList<Question> questions = new ArrayList<Question>();
        for ( final Map.Entry<String, ? extends Map> turn : reorder.entrySet() )
        {
            // Only the exact key choice goes to parseChoice; every other key goes to parseOther.
            if ( TextUtils.equals( turn.getKey(), "choice" ) )
            {
                questions.addAll( parseChoice( turn.getValue() ) );
            }
            else
            {
                questions.addAll( parseOther( turn.getValue() ) );
            }
        }
        final Homework2 homework = new Homework2();
        homework.setQuestions( questions );
        return homework;
    }

    /**
     * Serializes questionlist to JSON and collects, in order of appearance, every number that
     * follows an "id": key at any nesting depth; a null questionlist yields an empty list.
     */
    @NonNull
    public List<String> getOrder()
    {
        final List<String> orders = new ArrayList<String>();

        final java.lang.String value = new Gson().toJson( questionlist );
        // The pattern allows a fraction and an exponent because a double-valued id prints as 12.0
        // or 1.2345678E7, and it expects no space after the colon, as in Gson's compact output.
        final Pattern compile = Pattern.compile( "\"id\":(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)" );
        final Matcher matcher = compile.matcher( value );
        while ( matcher.find() )
        {
            // BigDecimal reads both forms and toBigInteger drops the fraction: 12.0 gives 12 and
            // 1.2345678E7 gives 12345678.
            orders.add( new BigDecimal( matcher.group( 1 ) ).toBigInteger().toString() );
        }
        return orders;
    }

    public HashMap<String, HashMap<String, Object>> getQuestions()
    {
        return questions;
    }

    /**
     * Needs a login response in AppState, since it reads its questionType before anything else;
     * with null questions it returns an empty map.
     */
    @NonNull
    public Map<String, ? extends Map> reorderQuestions()
    {
        final QuestionType questionType = AppState.getLoginResponse().questionType;
        // The TreeMap sorts type keys with the subject's comparator; keys the comparator ranks
        // equal share one entry, keeping the last value put.
        final TreeMap<String, Map> result = new TreeMap<String, Map>(
            questionType.getComparator(subject_id) );
        if ( questions != null )
        {
            final List<String> order = getOrder();
            for ( final Map.Entry<String, HashMap<String, Object>> turn : questions.entrySet() )
            {
                final String key = turn.getKey();
                final HashMap<String, Object> value = turn.getValue();
                final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
                // Walks the global id order, so each type keeps its questions in questionlist
                // order; ids absent from that order are dropped.
                for ( final String id : order )
                {
                    // The order list spans every type, so this check keeps other types' ids out
                    // instead of adding them with null values.
                    if ( value.containsKey( id ) )
                    {
                        map.put( id, value.get( id ) );
                    }
                }
                result.put( key, map );
            }
        }
        return result;
    }
}
