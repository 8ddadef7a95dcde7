/*
 * Renders question stems and graded answers as HTML strings, and turns loosely typed grading
 * results into SubQuestionResult objects. fixUnderlineAt and buildQuestionHtmlWithIndex work on
 * question text alone: the first turns blank underlines into underscores, and the second appends
 * numbered sub-question titles and options parsed from a JSON list of QuestionAnswer.
 * buildResultList and buildPaperResultList take the answer key in queryAnswer and a result made of
 * nested lists and maps. For each sub-question they call getCorrectAnswers and then
 * padAnswerLists, so the key, the student answers and the right/wrong flags line up by index
 * before any HTML is written. Every method is static and no field is ever written, so calls need
 * no set order, but the result builders change the student lists inside the result they are given.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.Constants;
import edu.evbetra.library.R;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.QuestionAnswer;
import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.library.model.VoiceItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and one constant, so nothing here keeps state between calls.
 */
public class HtmlUtils2 {
    /**
     * An empty span hidden with display:none. It is written where a correct-answer label would go
     * when answers are hidden or an index is blank, so the markup keeps its place without showing
     * text. Its length still counts toward the len totals used for row counts.
     */
    private static final String ANSWER_UNHAVE_SPAN = "<span class=\"display_no_answer\" style=\"display:none;\"></span>";

    /**
     * Parses through Double, so "2" and "2.0" both give 2 and "2.7" gives 2, because intValue
     * drops the fraction. Text that is not a number, including an empty string, is logged and
     * yields 0. Only NumberFormatException is caught, so a null argument is not handled here.
     */
    private static int toInt(String string) {
        int result = 0;

        try {
            result = Double.valueOf(string).intValue();
        } catch (NumberFormatException e) {
            Log.e("====_HtmlUtils", String.format("convert %s to int failed", string));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Appends one option label and returns its length, so callers can add it to their running
     * character count. With allowEmpty false the label is Constants.letters[index], and an index
     * outside that array throws; with true the given default is written instead. Every call in
     * this class passes false.
     */
    private static int appendOptionLabel(boolean allowEmpty, String defaultLabel, StringBuilder builder, int index) {
        String answer = allowEmpty ? defaultLabel : Constants.letters[index];
        builder.append(answer);
        return answer.length();
    }

    /**
     * Scans html from offset onward and handles one underlined segment per call, then calls itself
     * just past that segment until no underline is left. A "<u><u>" pair is looked for first and,
     * when present anywhere in the rest, wins over a single "<u>" that comes before it. Start with
     * offset 0 to process the whole string; offset must lie within 0..html.length() or substring
     * throws. Example: "a<u>&nbsp;</u>b<u>x</u>" gives head "a" and underline "_", then resumes at
     * 2, keeps "<u>x</u>" because it has text, and returns "a_b<u>x</u>".
     */
    public static String fixUnderlineAt(String html, int offset) {
        String head = html.substring(0, offset);
        String tail = html.substring(offset);

        boolean doubleUnderline = true;
        // end is the first closing tag counted from the start of tail, not from begin, so the
        // first closing tag is expected to follow the first opening tag; otherwise the substring
        // below gets a start past its end and throws.
        int begin = tail.indexOf("<u><u>");
        int end = tail.indexOf("</u></u>");

        if (begin < 0) {
            doubleUnderline = false;
            begin = tail.indexOf("<u>");
            end = tail.indexOf("</u>");
        }

        String newHtml;
        // No underline remains, so the string is returned whole and the recursion stops here.
        if (begin < 0) {
            newHtml = head + tail;
        } else {
            // Text before the opening tag moves into head, so head always ends exactly where the
            // underlined segment begins.
            head += tail.substring(0, begin);
            String underline; // underlined part, tags included
            String text; // underlined part without tags
            if (doubleUnderline) {
                // 8 is the length of "</u></u>", so the cut takes in the whole closing pair.
                underline = tail.substring(begin, end + 8);
                tail = tail.substring(end + 8);
                text = underline.replace("<u><u>", "").replace("</u></u>", "");
            } else {
                // 4 is the length of "</u>", so the cut takes in the closing tag.
                underline = tail.substring(begin, end + 4);
                tail = tail.substring(end + 4);
                text = underline.replace("<u>", "").replace("</u>", "");
            }

            // a blank underline is turned into visible underscores
            if (TextUtils.isEmpty(text.replace("&nbsp;", "").trim())) {
                // Example: "<u>&nbsp;&nbsp;</u>" becomes "__". The tags are dropped, and plain
                // spaces mixed in are kept as they are.
                underline = text.replace("&nbsp;", "_");
            }

            newHtml = head + underline + tail;
            // Resumes after the rewritten segment, whose length may have changed, so the same tags
            // are not found again. Each call consumes one segment, so the recursion depth grows
            // with the number of underlined segments.
            newHtml = fixUnderlineAt(newHtml, head.length() + underline.length());
        }
        return newHtml;
    }

    /**
     * Passes 0 as the index, so titled sub-questions are numbered by their position in the list.
     */
    public static String buildQuestionHtml(String question_stem, String queryAnswer) {
        return buildQuestionHtmlWithIndex(question_stem, queryAnswer, 0);
    }

    /**
     * Returns the stem with every sub-question in queryAnswer appended; an empty or null
     * queryAnswer leaves the stem as it is. When j is not 0, j + 1 replaces the position-based
     * number of every titled sub-question; untitled choice items keep i + 1.
     */
    public static String buildQuestionHtmlWithIndex(String question_stem, String queryAnswer, int j) {
        StringBuilder builder = new StringBuilder(question_stem);

        if (!TextUtils.isEmpty(queryAnswer)) {
            List<QuestionAnswer> answers = null;
            Gson g = new Gson();
            try {
                // The anonymous TypeToken subclass keeps the element type List<QuestionAnswer>,
                // which a plain List.class would lose to erasure, so Gson builds QuestionAnswer
                // objects rather than maps.
                Type listType = new TypeToken<List<QuestionAnswer>>() {
                }.getType();
                answers = g.fromJson(queryAnswer, listType);
            } catch (Exception e) {
                // Any parse error is swallowed and treated as an empty list, so malformed JSON
                // yields the bare stem.
                answers = new ArrayList<>();
            }

            for (int i = 0; i < answers.size(); i++) {
                QuestionAnswer answer = answers.get(i);
                // An untitled choice item (qtype 1) gets its number and all its options on one
                // line, each option followed by &nbsp;. Example: i = 0 with opts ["x", "y"]
                // appends "<br>(1). &nbsp;", then Constants.letters[0] + ". x&nbsp;" and
                // Constants.letters[1] + ". y&nbsp;", then a closing <br>.
                if (1 == answer.qtype && TextUtils.isEmpty(answer.subcontent.title)) {
                    builder.append("<br>").append("(").append(i + 1).append("). ").append("&nbsp;");
                    List<String> opts = answer.subcontent.opts;
                    if (opts != null) {
                        for (int k = 0; k < opts.size(); k++) {
                            builder.append(Constants.letters[k]).append(". ").append(opts.get(k)).append("&nbsp;");
                        }
                        // The trailing break is written only when options exist.
                        builder.append("<br>");
                    }
                } else {
                    if (!TextUtils.isEmpty(answer.subcontent.title)) {
                        // With j = 3 every titled item is numbered "(4)" whatever its position;
                        // with j = 0 the third item is "(3)".
                        builder.append("<br>").append("(").append(j == 0 ? i + 1 : j + 1).append("). ").append(answer.subcontent.title);
                    }
                    List<String> opts = answer.subcontent.opts;
                    if (opts != null) {
                        // Here each option goes on its own line, unlike the inline layout above;
                        // an untitled item that is not a choice gets its options but no number.
                        for (int k = 0; k < opts.size(); k++) {
                            builder.append("<br>").append(Constants.letters[k]).append(". ").append(opts.get(k));
                        }
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Builds SubQuestionResult objects from an answer key and a grading result, and returns an
     * empty list when result is null. For ans_type "choice", queryAnswer is a list of option
     * indices separated by commas or pipes, and result is a list whose element 1 holds the chosen
     * indices and element 2 the right/wrong flag. Otherwise queryAnswer is JSON for a list of
     * QuestionAnswer and result is a map whose "results" list has one map per sub-question, read
     * for "s", "r", "tcs", "c" and "writeprocess". qtype then picks one shared table (21), one
     * table per sub-question (22) or paragraphs (any other value).
     */
    public static List<SubQuestionResult> buildResultList(Context context, String queryAnswer, Object result, String ans_type, int qtype, int viewtype) {
        // bit 8 of viewtype hides the correct answers, the low 3 bits pick the answer label
        boolean hideAnswer = (viewtype & 8) != 0;
        List<SubQuestionResult> resultList = new ArrayList<>();
        if (null != result) {
            String or = context.getString(R.string.or);
            // Both prefixes end in a hidden span with its own class after the visible label text,
            // so each label reads as before while the markup carries a distinct marker for it.
            String rightpf = context.getString(R.string.question_right_label) + "<span class=\"right_label_guard\" style=\"display: none\"></span>";
            String answerLabel;
            // The low three bits pick the student-side label: 1 gives R.string.my_answer_label, 2
            // gives R.string.children_answer_label, and any other value gives
            // R.string.student_answer_label. Example: viewtype 9 has 9 & 8 = 8, so answers are
            // hidden, and 9 & 7 = 1, so the first label is used.
            switch (viewtype & 7) {
                case 1:
                    answerLabel = context.getString(R.string.my_answer_label);
                    break;
                case 2:
                    answerLabel = context.getString(R.string.children_answer_label);
                    break;
                default:
                    answerLabel = context.getString(R.string.student_answer_label);
                    break;
            }
            String mypf = answerLabel + "<span class=\"my_label_guard\" style=\"display: none\"></span>";
            // These strings are loaded once per call and reused in every branch below.
            String order = context.getString(R.string.question_order);
            String nothave = context.getString(R.string.nothave);

            // ans_type "choice" gives a single SubQuestionResult built from the flat index list;
            // any other value goes to the per-sub-question branches.
            if ("choice".equals(ans_type)) {
                // 只有一道选择题；或者选择题放在这里判断
                StringBuilder rignt_answer_Builder = new StringBuilder();
                // Pipes become commas so "0|2" and "0,2" split the same way; an empty string still
                // splits into one empty entry.
                queryAnswer = queryAnswer.replace("|", ",");
                String[] rightIndexes = queryAnswer.split(",");
                if (null != rightIndexes) {
                    String myPage_results;
                    SubQuestionResult subQuestionResult = new SubQuestionResult();
                    for (String s : rightIndexes) {
                        // Each entry becomes the label at its index followed by a space, or the
                        // hidden span when the entry is blank or answers are hidden.
                        // has_riht_answer is set once at least one entry exists. Example: "0,2"
                        // gives Constants.letters[0] + " " + Constants.letters[2] + " ".
                        rignt_answer_Builder.append((!TextUtils.isEmpty(s) && !hideAnswer) ? Constants.letters[toInt(s)] : ANSWER_UNHAVE_SPAN).append(" ");
                        subQuestionResult.has_riht_answer = true;
                    }

                    // Element 1 holds the chosen option indices as Double values and element 2
                    // holds the right/wrong Boolean; elements 0 and 3 are not read.
                    ArrayList<Object> re_state = (ArrayList<Object>) result;
                    List<Double> stuts = (ArrayList<Double>) re_state.get(1);
                    List<Map<String, Object>> writeProcesses = new ArrayList<>();
                    boolean isRight = (Boolean) re_state.get(2);
                    // Only a five-element result carries element 4, a map whose "writeprocess"
                    // list is copied into writeProcesses; otherwise the list stays empty and no
                    // process block is written.
                    if (re_state.size() == 5) {
                        Map<String, Object> processEntry = (Map<String, Object>) re_state.get(4);
                        writeProcesses.addAll((ArrayList<Map<String, Object>>) processEntry.get("writeprocess"));
                    }
                    // Each chosen index becomes its label plus a space, and a null or empty list
                    // shows the nothave text instead. Example: [1.0, 3.0] gives
                    // Constants.letters[1] + " " + Constants.letters[3] + " ".
                    if (null != stuts && stuts.size() != 0) {
                        myPage_results = "";
                        for (Double d : stuts) {
                            myPage_results += Constants.letters[d.intValue()] + " ";
                        }

                    } else {
                        myPage_results = nothave;
                    }
                    subQuestionResult.q_process = new ArrayList();
                    // The count starts at 4 for the two answer paragraphs and grows by 3 when the
                    // process header is added below.
                    subQuestionResult.row_num = 4;
                    StringBuilder stringBuilder = new StringBuilder();
                    // The student's answer takes the first colour when isRight is true and the
                    // second when it is false; the correct-answer line always uses the first.
                    stringBuilder.append("<p>").append(mypf).append(": ").append(isRight ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(myPage_results)
                            .append("</span>").append("</p>");
                    stringBuilder.append("<p>").append(rightpf).append(": ")
                            .append("<span style=\"color:#41d3bd\">")
                            .append(rignt_answer_Builder.toString())
                            .append("</span>").append("</p>");
                    // Each writeprocess map becomes a PicAndVoiceItem: img as given,
                    // hasteachermodify converted from Double to int with 0 when missing, and one
                    // VoiceItem per teachervoice map with its url and time. The teachervoice list
                    // is read without a null check, so each process map is expected to carry one,
                    // and time must be a Double or the cast throws.
                    if (writeProcesses.size() > 0) {
                        stringBuilder.append("<p>")
                                .append(context.getString(R.string.resolve_process))
                                .append(": ").append("</p>");
                        subQuestionResult.row_num += 3;
                        for (int k = 0; k < writeProcesses.size(); k++) {
                            // Each item starts from an empty string and a fresh voice list before
                            // img and the flag are filled in from the map.
                            PicAndVoiceItem pa = new PicAndVoiceItem("");
                            pa.teachervoice = new ArrayList();
                            Map<String, Object> writeProcess = writeProcesses.get(k);
                            pa.img = (String) writeProcess.get("img");
                            Object hasteachermodify = writeProcess.get("hasteachermodify");
                            if (hasteachermodify != null) {
                                // A non-null value must be a Double; any other boxed type makes
                                // the cast throw ClassCastException.
                                pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                            } else {
                                pa.hasteachermodify = 0;
                            }
                            List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                    .get("teachervoice");
                            for (int j = 0; j < teacher_voices.size(); j++) {
                                Map<String, Object> t = teacher_voices.get(j);
                                VoiceItem voice = new VoiceItem();
                                voice.url = (String) t.get("url");
                                voice.time = ((Double) t.get("time")).intValue();
                                pa.teachervoice.add(voice);
                            }
                            subQuestionResult.q_process.add(pa);
                        }
                    }
                    // The choice result is all or nothing: ratio is 1.0 when right and 0.0
                    // otherwise, and tcs is fixed at 0.
                    subQuestionResult.ratio = isRight ? 1.0 : 0.0;
                    subQuestionResult.q_result = stringBuilder.toString();
                    subQuestionResult.tcs = 0;
                    subQuestionResult.q_type = 1;
                    resultList.add(subQuestionResult);
                }
            } else {
                SubQuestionResult subQuestionResult;
                Gson gson = new Gson();
                Type listType = new TypeToken<List<QuestionAnswer>>() {
                }.getType();
                // Key item i is paired with element i of re_state in every case below, so the
                // results list needs at least as many entries as the key.
                List<QuestionAnswer> answer = gson.fromJson(queryAnswer, listType);
                Map<String, Object> re_state_map = (Map<String, Object>) result;
                ArrayList<Map> re_state = (ArrayList<Map>) re_state_map.get("results");
                switch (qtype) {
                    // Puts all sub-questions in one table made of blocks five columns wide, each
                    // block having three rows: the numbers, the student's answers and the correct
                    // answers. The rows are built in three separate builders and joined in that
                    // order when a block closes, so one SubQuestionResult covers the whole group.
                    // Example: seven sub-questions give a first block for 1 to 5 and a second for
                    // 6 and 7 plus three empty filler columns.
                    case 21: {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
                        StringBuilder topBuilder = new StringBuilder();
                        StringBuilder answerBuilder = new StringBuilder();
                        StringBuilder analyseBuilder = new StringBuilder();
                        // The first cell of each row carries that row's caption: the order label,
                        // the student label or the correct label. Only the very first header cell
                        // has a fixed 100px width.
                        topBuilder.append("<tr><th align=\"center\" style=\"width:100px;font-weight: normal;border: 1px solid #999999\">").append(order).append("</th>");
                        analyseBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(mypf).append("</th>");
                        answerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(rightpf).append("</th>");
                        subQuestionResult = new SubQuestionResult();
                        subQuestionResult.row_num = 4;
                        for (int i = 0; i < answer.size(); i++) {
                            Map<String, Object> re = (Map<String, Object>) re_state.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            // tcs is overwritten on each pass, so the result keeps the value of
                            // the last sub-question.
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            QuestionAnswer questionAnswer = answer.get(i);
                            // The key is fetched and then padded in place before any cell is
                            // rendered, because the cells below read stuts and rs by index.
                            List<String> correct = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, correct, stuts, rs);

                            String correctresult;
                            if (null != correct && correct.size() != 0) {
                                correctresult = "";
                                for (int x = 0; x < correct.size(); x++) {
                                    // Correct indices are turned into labels and joined with no
                                    // separator, so ["0", "2"] gives Constants.letters[0] +
                                    // Constants.letters[2]; hidden answers give one hidden span
                                    // per entry.
                                    String answerName = hideAnswer ? ANSWER_UNHAVE_SPAN : Constants.letters[toInt(correct.get(x))];
                                    correctresult += answerName;
                                    subQuestionResult.has_riht_answer = true;
                                }
                            } else {
                                correctresult = nothave;
                            }
                            // The fifth column of each block (i = 4, 9, ...) gets the right border
                            // that closes the block.
                            boolean hasRight = (i + 1) % 5 == 0;
                            // Only the cells of the last block get a bottom border. Example with 7
                            // items: 7 / 5 * 5 = 5 and 7 % 5 = 2, so i 0..4 get none and i 5 and 6
                            // get one. With 10 items i below 5 get none and 5..9 get one, and with
                            // 5 items every cell gets one.
                            boolean hasBottom = !(i < (answer.size() / 5) * 5 && (answer.size() % 5 != 0 || i < (answer.size() / 5 - 1) * 5));
                            topBuilder.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999").append(hasRight ? ";border-right: 1px solid #999999" : "")
                                    .append("\">").append(i + 1).append("</th>");
                            answerBuilder.append("<th align=\"center\" style=\"font-weight: normal").append(hasBottom ? ";border-bottom: 1px solid #999999" : "")
                                    .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                    .append("<span style=\"color:#41d3bd\">").append(correctresult).append("</span>").append("</th>");
                            // Each student entry is a list of indices separated by commas or
                            // pipes, shown as joined labels with nothave in place of blanks, so
                            // "1|3" gives Constants.letters[1] + Constants.letters[3]. rs.get(j)
                            // picks the colour of each cell. With no entries the cell shows
                            // nothave in the second colour.
                            if (stuts.size() > 0) {
                                for (int j = 0; j < stuts.size(); j++) {
                                    String[] ssr = stuts.get(j).replace("|", ",").split(",");
                                    String ansres = "";
                                    for (String d : ssr) {
                                        ansres += TextUtils.isEmpty(d) ? nothave : Constants.letters[toInt(d)];
                                    }
                                    boolean bt = rs.get(j);
                                    analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                            .append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">")
                                            .append(ansres)
                                            .append("</span>")
                                            .append("</th>");
                                }
                            } else {
                                analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                        .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                        .append("<span style=\"color:#ff3333\">")
                                        .append(nothave)
                                        .append("</span>")
                                        .append("</th>");
                            }
                            // After the last item of a partial block, empty cells fill the block
                            // to five columns and the last of them carries the right border.
                            // Example: 7 items end at i = 6, and (6 + 1) % 5 = 2, so count = 3
                            // fillers.
                            if ((i + 1) == answer.size() && answer.size() % 5 != 0) {
                                int count = 5 - (i + 1) % 5;
                                for (int j = 0; j < count; j++) {

                                    topBuilder.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">")
                                            .append("</th>");
                                    answerBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(";border-bottom: 1px solid #999999")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">")
                                            .append("</th>");
                                    analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">").append("</th>");
                                }

                            }
                            // A full block is closed and a new one started only when more items
                            // follow; the final block is closed after the loop. The new caption
                            // cells drop their top border, and each added block adds 4 to row_num.
                            if (i > 0 && (i + 1) % 5 == 0 && (i + 1) < answer.size()) {
                                topBuilder.append("</tr>");
                                analyseBuilder.append("</tr>");
                                answerBuilder.append("</tr>");
                                stringBuilder.append(topBuilder).
                                        append(analyseBuilder).
                                        append(answerBuilder);
                                topBuilder = new StringBuilder();
                                analyseBuilder = new StringBuilder();
                                answerBuilder = new StringBuilder();

                                topBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(order).append("</th>");
                                analyseBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(mypf).append("</th>");
                                answerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(rightpf).append("</th>");
                                subQuestionResult.row_num += 4;
                            }
                        }
                        // Closes the last block, full or filled, and ends the table; an empty key
                        // still gives the three caption cells.
                        topBuilder.append("</tr>");
                        analyseBuilder.append("</tr>");
                        answerBuilder.append("</tr>");
                        stringBuilder.append(topBuilder).append(analyseBuilder).append(answerBuilder).append("</table>");
                        subQuestionResult.q_result = stringBuilder.toString();
                        subQuestionResult.q_type = 1;
                        resultList.add(subQuestionResult);

                        break;
                    }
                    case 22:
                        // Gives one SubQuestionResult per sub-question, each a two-column table
                        // with the student's answer for every blank on the left and the correct
                        // one on the right.
                        for (int i = 0; i < answer.size(); i++) {
                            subQuestionResult = new SubQuestionResult();
                            subQuestionResult.q_process = new ArrayList();
                            subQuestionResult.row_num = 2;
                            Map<String, Object> re = (Map<String, Object>) re_state.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) re.get("writeprocess");
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            // tcs and c must be present numbers in each map, or the unboxing
                            // throws; c becomes this sub-question's ratio.
                            subQuestionResult.ratio = ((Number) re.get("c"))
                                    .doubleValue();
                            QuestionAnswer questionAnswer = answer.get(i);

                            List<String> fillAnswer = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, fillAnswer, stuts, rs);

                            // Padded blank entries count here too, so a key padded to a num above
                            // 0 sets the flag.
                            if (fillAnswer.size() > 0) {
                                subQuestionResult.has_riht_answer = true;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
                            // The header row puts the item number before the student label, with
                            // the correct label in the second column.
                            stringBuilder.append("<tr><th align=\"left\" style=\"font-weight: normal\">(").append(i + 1).append(")").append(mypf).append("</th>").append("<th align=\"left\" style=\" font-weight: normal\">").append(rightpf).append("</th></tr>");
                            for (int j = 0; j < fillAnswer.size(); j++) {
                                boolean b = false;
                                // A missing rs entry counts as wrong.
                                if (rs != null && j < rs.size())
                                    b = rs.get(j);
                                // Each row puts circled number j + 1 before each side. The student
                                // text is HTML-encoded and then "$#$" is replaced by the localised
                                // or, while the key text is written as given; a blank side shows
                                // nothave. For items other than qtype 1, padAnswerLists has sized
                                // stuts to match fillAnswer before this index is read.
                                stringBuilder.append("<tr> <th align=\"left\" style=\"font-weight: normal\">")
                                        .append(b ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(Constants.circledNumbers[j + 1]).append(TextUtils.isEmpty(stuts.get(j)) ? nothave :
                                        TextUtils.htmlEncode(stuts.get(j)).replace("$#$", or)).
                                        append("</span>").
                                        append("</th>")
                                        .append("<th align=\"left\" style=\" font-weight: normal\">").
                                        append("<span style=\"color:#41d3bd\">").append(Constants.circledNumbers[j + 1]).append(TextUtils.isEmpty(fillAnswer.get(j)) ? nothave : fillAnswer.get(j))
                                        .append("</span>")
                                        .append("</th></tr>");
                                // The row count uses the longer of the two texts at ten characters
                                // a line, adding 1 to 3 rows, or 2 when the estimate goes past 3.
                                // Example: 25 characters give 25 / 10 + 1 = 3 rows, and 40 give 5,
                                // so 2 are added.
                                int longerLength = (stuts.get(j).length() > fillAnswer.get(j).length()) ? stuts.get(j).length() : fillAnswer.get(j).length();
                                int rows = longerLength / 10 + 1;
                                subQuestionResult.row_num += (rows > 3) ? 2 : rows;
                            }
                            stringBuilder.append("</table>");
                            // writeProcesses is read without a null check here, so each result map
                            // is expected to hold a writeprocess list; a non-empty one adds the
                            // header and 2 rows.
                            if (writeProcesses.size() > 0) {
                                stringBuilder.append("<p>")
                                        .append(context.getString(R.string.resolve_process))
                                        .append(": ").append("</p>");
                                subQuestionResult.row_num += 2;
                                for (int k = 0; k < writeProcesses.size(); k++) {
                                    PicAndVoiceItem pa = new PicAndVoiceItem("");
                                    pa.teachervoice = new ArrayList();
                                    Map<String, Object> writeProcess = writeProcesses.get(k);
                                    pa.img = (String) writeProcess.get("img");

                                    Object hasteachermodify = writeProcess.get("hasteachermodify");
                                    if (hasteachermodify != null) {
                                        pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                                    } else {
                                        pa.hasteachermodify = 0;
                                    }

                                    List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                            .get("teachervoice");
                                    for (int j = 0; j < teacher_voices.size(); j++) {
                                        Map<String, Object> t = teacher_voices.get(j);
                                        VoiceItem voice = new VoiceItem();
                                        voice.url = (String) t.get("url");
                                        voice.time = ((Double) t.get("time")).intValue();
                                        pa.teachervoice.add(voice);
                                    }
                                    subQuestionResult.q_process.add(pa);
                                }
                            }

                            subQuestionResult.q_result = stringBuilder.toString();
                            // Unlike case 21, which fixes q_type at 1, each result here keeps its
                            // own sub-question's qtype.
                            subQuestionResult.q_type = questionAnswer.qtype;
                            resultList.add(subQuestionResult);
                        }
                        break;
                    default:
                        // Gives one SubQuestionResult per sub-question as paragraphs: a numbered
                        // student-answer paragraph, then a correct-answer paragraph and the
                        // process images when those apply. len tracks the length of the text
                        // written and adds rows at fifteen characters a line.
                        for (int i = 0; i < answer.size(); i++) {
                            subQuestionResult = new SubQuestionResult();
                            subQuestionResult.q_process = new ArrayList();
                            subQuestionResult.row_num = 2;
                            Map<String, Object> re = (Map<String, Object>) re_state.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) re.get("writeprocess");
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            subQuestionResult.ratio = ((Number) re.get("c"))
                                    .doubleValue();
                            QuestionAnswer questionAnswer = answer.get(i);

                            List<String> correct = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, correct, stuts, rs);

                            if (correct.size() > 0) {
                                subQuestionResult.has_riht_answer = true;
                            }

                            // len sums the text written for the student's answer and drives the
                            // first row count.
                            int len = 0;

                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<p>").append("(").append(i + 1).append(")").
                                    append(".");
                            stringBuilder.append(mypf).append(": ");

                            // For choice items each student entry is split on commas or pipes, and
                            // every non-blank part is written as its label through
                            // appendOptionLabel, with len growing by the label length. An entry
                            // whose parts are all blank shows nothave, and rs.get(j) picks the
                            // span colour.
                            if (1 == questionAnswer.qtype) {
                                for (int j = 0; j < stuts.size(); j++) {
                                    boolean bt = rs.get(j);
                                    String[] ssr = stuts.get(j).replace("|", ",").split(",");
                                    stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">");
                                    boolean hasSelected = false;
                                    for (String d : ssr) {
                                        if (!TextUtils.isEmpty(d)) {
                                            int index;
                                            try {
                                                index = toInt(d);
                                            } catch (Exception e) {
                                                continue;
                                            }
                                            hasSelected = true;
                                            len += appendOptionLabel(false, ANSWER_UNHAVE_SPAN, stringBuilder, index);
                                        }
                                    }
                                    if (!hasSelected) {
                                        stringBuilder.append(nothave);
                                        len += nothave.length();
                                    }
                                    stringBuilder.append("</span>");
                                }
                                // No entries at all give one nothave in the second colour.
                                if (stuts.size() < 1) {
                                    stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    len += nothave.length();
                                }


                            } else {
                                // A single entry is written without a number, and several entries
                                // each get a circled number and a trailing &nbsp;. "$#$" is
                                // replaced by the localised or before HTML-encoding, a blank or
                                // whitespace-only answer becomes nothave, and a missing rs value
                                // counts as wrong.
                                if (stuts.size() > 0) {
                                    if (stuts.size() < 2) {
                                        boolean bt = rs != null && rs.size() > 0 ? rs.get(0) : false;
                                        String stem = stuts.get(0).replace("$#$", context.getString(R.string.or));
                                        if (TextUtils.isEmpty(stem.trim())) {
                                            stem = nothave;
                                        }
                                        len += stem.length();
                                        stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(TextUtils.htmlEncode(stem)).append("</span>");
                                    } else {
                                        for (int j = 0; j < stuts.size(); j++) {
                                            boolean bt = rs != null && j < rs.size() ? rs.get(j) : false;
                                            String stem = stuts.get(j).replace("$#$", context.getString(R.string.or));
                                            if (TextUtils.isEmpty(stem.trim())) {
                                                stem = nothave;
                                            }
                                            len += stem.length();
                                            stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(Constants.circledNumbers[j + 1]).append(TextUtils.htmlEncode(stem)).append("&nbsp;").append("</span>");
                                        }
                                    }
                                } else {
                                    // With no entries nothave is written, except for qtype 3 items
                                    // that have process images, where nothing follows the label.
                                    if (3 != questionAnswer.qtype) {
                                        stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    } else if (null == writeProcesses || writeProcesses.size() == 0) {
                                        stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    }
                                }
                            }
                            // Example: len 20 gives 20 / 15 + 1 = 2 rows, and len 60 gives 5, so 2
                            // are added.
                            int rows = len / 15 + 1;
                            subQuestionResult.row_num += (rows > 3) ? 2 : rows;
                            // The correct-answer paragraph is skipped only for qtype 3 items with
                            // an empty key. Because padAnswerLists pads keys that are not qtype 1
                            // up to num, that happens only when num is 0 or less and the key came
                            // back empty.
                            if (!(3 == questionAnswer.qtype && correct.size() <= 0)) {
                                stringBuilder.append("</p>").append("<p>").append("&nbsp;&nbsp;&nbsp;&nbsp;").append(rightpf).append(": ");
                                stringBuilder.append("<span style=\"color:#41d3bd\">");
                                // len restarts so the second row count measures only this
                                // paragraph.
                                if (1 == questionAnswer.qtype) {
                                    len = 0;
                                    for (int j = 0; j < correct.size(); j++) {
                                        String answerName = hideAnswer ? ANSWER_UNHAVE_SPAN : Constants.letters[toInt(correct.get(j))];
                                        stringBuilder.append(answerName);
                                        len += answerName.length();
                                    }

                                } else {
                                    // Keys that are not qtype 1: none shows nothave, one is
                                    // written plain, and several get circled numbers, with "$#$"
                                    // replaced by or. len is taken from the text before that
                                    // replacement.
                                    if (correct.size() < 1) {
                                        stringBuilder.append(nothave);
                                        len = nothave.length();
                                    } else if (correct.size() < 2) {
                                        stringBuilder.append(correct.get(0).replace("$#$", context.getString(R.string.or)));
                                        len = correct.get(0).length();
                                    } else {
                                        len = 0;
                                        for (int j = 0; j < correct.size(); j++) {
                                            stringBuilder.append(Constants.circledNumbers[j + 1]).append(correct.get(j).replace("$#$", context.getString(R.string.or))).append("&nbsp;");
                                            len += correct.get(j).length();
                                        }
                                    }
                                }
                                stringBuilder.append("</span>");
                                // The same fifteen-characters-a-line rule, with its cap, is
                                // applied to the correct paragraph.
                                rows = len / 15 + 1;
                                subQuestionResult.row_num += (rows > 3) ? 2 : rows;

                                stringBuilder.append("</p>");
                            }
                            // Process images are always collected when present; the header and its
                            // extra row appear only when the correct-answer paragraph was written.
                            if (writeProcesses.size() > 0) {
                                if (!(3 == questionAnswer.qtype && correct.size() <= 0)) {
                                    stringBuilder.append("<p>")
                                            .append("&nbsp;&nbsp;&nbsp;&nbsp;")
                                            .append(context.getString(R.string.resolve_process))
                                            .append(": ").append("</p>");
                                    subQuestionResult.row_num++;
                                }
                                for (int k = 0; k < writeProcesses.size(); k++) {
                                    PicAndVoiceItem pa = new PicAndVoiceItem("");
                                    pa.teachervoice = new ArrayList();
                                    Map<String, Object> writeProcess = writeProcesses.get(k);
                                    pa.img = (String) writeProcess.get("img");

                                    Object hasteachermodify = writeProcess.get("hasteachermodify");
                                    if (hasteachermodify != null) {
                                        pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                                    } else {
                                        pa.hasteachermodify = 0;
                                    }

                                    List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                            .get("teachervoice");
                                    for (int j = 0; j < teacher_voices.size(); j++) {
                                        Map<String, Object> t = teacher_voices.get(j);
                                        VoiceItem voice = new VoiceItem();
                                        voice.url = (String) t.get("url");
                                        voice.time = ((Double) t.get("time")).intValue();
                                        pa.teachervoice.add(voice);
                                    }
                                    subQuestionResult.q_process.add(pa);
                                }
                            }
                            subQuestionResult.q_result = stringBuilder.toString();
                            subQuestionResult.q_type = questionAnswer.qtype;
                            resultList.add(subQuestionResult);
                        }
                        break;
                }
            }

        }
        return resultList;
    }

    /**
     * Paper variant of the result builder. result is a list of per-sub-question maps, with element
     * i matching key item i, and both a null and an empty list return an empty result. For
     * "choice", queryAnswer is JSON for a list of index strings, and element 0 of result holds
     * "s", "r" and "writeprocess". In case 22 a subject of "paper" drops the circled numbers and
     * nothave on the student side as well as the process header; the other branches build the same
     * kinds of HTML as buildResultList.
     */
    public static List<SubQuestionResult> buildPaperResultList(Context context,
                                                               String queryAnswer, List<Object> result, String ans_type, int qtype, int viewtype, String subject) {
        // bit 8 of viewtype hides the correct answers, the low 3 bits pick the answer label
        boolean hideAnswer = (viewtype & 8) != 0;
        List<SubQuestionResult> resultList = new ArrayList<>();
        if (null != result && result.size() > 0) {
            String or = context.getString(R.string.or);
            String rightpf = context.getString(R.string.question_right_label) + "<span class=\"right_label_guard\" style=\"display: none\"></span>";
            String answerLabel;
            switch (viewtype & 7) {
                case 1:
                    answerLabel = context.getString(R.string.my_answer_label);
                    break;
                case 2:
                    answerLabel = context.getString(R.string.children_answer_label);
                    break;
                default:
                    answerLabel = context.getString(R.string.student_answer_label);
                    break;
            }
            String mypf = answerLabel + "<span class=\"my_label_guard\" style=\"display: none\"></span>";
            String order = context.getString(R.string.question_order);
            String nothave = context.getString(R.string.nothave);
            Gson gson = new Gson();
            // One Gson instance serves both branches of this call.
            if ("choice".equals(ans_type)) {
                // 只有一道选择题；或者选择题放在这里判断
                StringBuilder rignt_answer_Builder = new StringBuilder();
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                // A queryAnswer of JSON null leaves answer null, and then nothing is added to the
                // result.
                List<String> answer = gson.fromJson(queryAnswer, listType);
                if (null != answer) {
                    String myPage_results;
                    SubQuestionResult subQuestionResult = new SubQuestionResult();
                    for (String s : answer) {
                        // Indices are parsed with Double.valueOf, so text that is not a number
                        // throws out of this method instead of mapping to 0 as toInt would.
                        // Example: ["1", ""] gives Constants.letters[1] + " ", then the hidden
                        // span and a space.
                        Double optionIndex = TextUtils.isEmpty(s) ? null : Double.valueOf(s);
                        rignt_answer_Builder.append((TextUtils.isEmpty(s) || hideAnswer) ? ANSWER_UNHAVE_SPAN : Constants.letters[optionIndex.intValue()]).append(" ");
                        subQuestionResult.has_riht_answer = true;
                    }

                    // Only element 0 is read: its "s" list of Double indices, its "r" flags and
                    // its "writeprocess" list.
                    Map<String, Object> re_state_map = (Map<String, Object>) result.get(0);
                    ArrayList<Double> stuts = (ArrayList<Double>) re_state_map
                            .get("s");
                    ArrayList<Boolean> rs = (ArrayList<Boolean>) re_state_map
                            .get("r");
                    List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) re_state_map.get("writeprocess");
                    boolean isRight = false;
                    // Same index-to-label conversion as in buildResultList; an empty or missing s
                    // shows nothave.
                    if (null != stuts && stuts.size() != 0) {
                        myPage_results = "";
                        for (Double d : stuts) {
                            myPage_results += Constants.letters[d.intValue()] + " ";
                        }

                    } else {
                        myPage_results = nothave;
                    }
                    // Correctness comes from the first r flag, so r must hold at least one entry.
                    isRight = rs.get(0);
                    subQuestionResult.q_process = new ArrayList();
                    subQuestionResult.row_num = 4;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("<p>").append(mypf).append(": ").append(isRight ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(myPage_results)
                            .append("</span>").append("</p>");
                    stringBuilder.append("<p>").append(rightpf).append(": ")
                            .append("<span style=\"color:#41d3bd\">")
                            .append(rignt_answer_Builder.toString())
                            .append("</span>").append("</p>");
                    // writeProcesses is used without a null check, so element 0 must carry a
                    // writeprocess list. Each entry becomes a PicAndVoiceItem as in
                    // buildResultList, and the header adds 3 rows.
                    if (writeProcesses.size() > 0) {
                        stringBuilder.append("<p>")
                                .append(context.getString(R.string.resolve_process))
                                .append(": ").append("</p>");
                        subQuestionResult.row_num += 3;
                        for (int k = 0; k < writeProcesses.size(); k++) {
                            PicAndVoiceItem pa = new PicAndVoiceItem("");
                            pa.teachervoice = new ArrayList();
                            Map<String, Object> writeProcess = writeProcesses.get(k);
                            pa.img = (String) writeProcess.get("img");
                            Object hasteachermodify = writeProcess.get("hasteachermodify");
                            if (hasteachermodify != null) {
                                pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                            } else {
                                pa.hasteachermodify = 0;
                            }
                            List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                    .get("teachervoice");
                            for (int j = 0; j < teacher_voices.size(); j++) {
                                Map<String, Object> t = teacher_voices.get(j);
                                VoiceItem voice = new VoiceItem();
                                voice.url = (String) t.get("url");
                                voice.time = ((Double) t.get("time")).intValue();
                                pa.teachervoice.add(voice);
                            }
                            subQuestionResult.q_process.add(pa);
                        }
                    }
                    // The same all-or-nothing ratio and fixed tcs as in the choice branch of
                    // buildResultList.
                    subQuestionResult.ratio = isRight ? 1.0 : 0.0;
                    subQuestionResult.q_result = stringBuilder.toString();
                    subQuestionResult.tcs = 0;
                    subQuestionResult.q_type = 1;
                    resultList.add(subQuestionResult);
                }
            } else {
                SubQuestionResult subQuestionResult;
                Type listType = new TypeToken<List<QuestionAnswer>>() {
                }.getType();
                // Result element i is paired with key item i in every case below.
                List<QuestionAnswer> answer = gson.fromJson(queryAnswer, listType);
                switch (qtype) {
                    // The same five-column block table as in buildResultList: caption, student and
                    // correct rows per block, fillers for a last partial block, and bottom borders
                    // only on the last block.
                    case 21: {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
                        StringBuilder topBuilder = new StringBuilder();
                        StringBuilder answerBuilder = new StringBuilder();
                        StringBuilder analyseBuilder = new StringBuilder();
                        topBuilder.append("<tr><th align=\"center\" style=\"width:100px;font-weight: normal;border: 1px solid #999999\">").append(order).append("</th>");
                        analyseBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(mypf).append("</th>");
                        answerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(rightpf).append("</th>");
                        subQuestionResult = new SubQuestionResult();
                        subQuestionResult.row_num = 4;
                        for (int i = 0; i < answer.size(); i++) {
                            Map<String, Object> re = (Map<String, Object>) result.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            // tcs ends up holding the last sub-question's value.
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            QuestionAnswer questionAnswer = answer.get(i);
                            List<String> correct = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, correct, stuts, rs);

                            String correctresult;
                            if (null != correct && correct.size() != 0) {
                                correctresult = "";
                                for (int x = 0; x < correct.size(); x++) {
                                    String answerName = hideAnswer ? ANSWER_UNHAVE_SPAN : Constants.letters[toInt(correct.get(x))];
                                    correctresult += answerName;
                                    subQuestionResult.has_riht_answer = true;
                                }
                            } else {
                                correctresult = nothave;
                            }
                            boolean hasRight = (i + 1) % 5 == 0;
                            // Example with 12 items: 12 / 5 * 5 = 10 and 12 % 5 = 2, so i 0..9 get
                            // no bottom border and i 10 and 11 get one.
                            boolean hasBottom = !(i < (answer.size() / 5) * 5 && (answer.size() % 5 != 0 || i < (answer.size() / 5 - 1) * 5));
                            topBuilder.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999").append(hasRight ? ";border-right: 1px solid #999999" : "")
                                    .append("\">").append(i + 1).append("</th>");
                            answerBuilder.append("<th align=\"center\" style=\"font-weight: normal").append(hasBottom ? ";border-bottom: 1px solid #999999" : "")
                                    .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                    .append("<span style=\"color:#41d3bd\">").append(correctresult).append("</span>").append("</th>");
                            if (stuts.size() > 0) {
                                for (int j = 0; j < stuts.size(); j++) {
                                    String[] ssr = stuts.get(j).replace("|", ",").split(",");
                                    String ansres = "";
                                    for (String d : ssr) {
                                        ansres += TextUtils.isEmpty(d) ? nothave : Constants.letters[toInt(d)];
                                    }
                                    boolean bt = rs.get(j);
                                    analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                            .append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">")
                                            .append(ansres)
                                            .append("</span>")
                                            .append("</th>");
                                }
                            } else {
                                analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                        .append(hasRight ? ";border-right: 1px solid #999999" : "").append("\">")
                                        .append("<span style=\"color:#ff3333\">")
                                        .append(nothave)
                                        .append("</span>")
                                        .append("</th>");
                            }
                            if ((i + 1) == answer.size() && answer.size() % 5 != 0) {
                                // Example: 12 items end at i = 11, and 12 % 5 = 2, so count = 3
                                // empty cells.
                                int count = 5 - (i + 1) % 5;
                                for (int j = 0; j < count; j++) {

                                    topBuilder.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">")
                                            .append("</th>");
                                    answerBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(";border-bottom: 1px solid #999999")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">")
                                            .append("</th>");
                                    analyseBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                            .append(((j + 1) == count) ? ";border-right: 1px solid #999999" : "")
                                            .append("\">").append("</th>");
                                }

                            }
                            // With 12 items, blocks close at i = 4 and i = 9 and each adds 4 rows;
                            // the block ending at i = 11 is closed after the loop.
                            if (i > 0 && (i + 1) % 5 == 0 && (i + 1) < answer.size()) {
                                topBuilder.append("</tr>");
                                analyseBuilder.append("</tr>");
                                answerBuilder.append("</tr>");
                                stringBuilder.append(topBuilder).
                                        append(analyseBuilder).
                                        append(answerBuilder);
                                topBuilder = new StringBuilder();
                                analyseBuilder = new StringBuilder();
                                answerBuilder = new StringBuilder();

                                topBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(order).append("</th>");
                                analyseBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(mypf).append("</th>");
                                answerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(rightpf).append("</th>");
                                subQuestionResult.row_num += 4;
                            }
                        }
                        topBuilder.append("</tr>");
                        analyseBuilder.append("</tr>");
                        answerBuilder.append("</tr>");
                        stringBuilder.append(topBuilder).append(analyseBuilder).append(answerBuilder).append("</table>");
                        subQuestionResult.q_result = stringBuilder.toString();
                        subQuestionResult.q_type = 1;
                        resultList.add(subQuestionResult);

                        break;
                    }
                    case 22:
                        // One table per sub-question as in buildResultList, with a subject switch
                        // on the student column.
                        for (int i = 0; i < answer.size(); i++) {
                            subQuestionResult = new SubQuestionResult();
                            subQuestionResult.q_process = new ArrayList();
                            subQuestionResult.row_num = 2;
                            Map<String, Object> re = (Map<String, Object>) result.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) re.get("writeprocess");
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            subQuestionResult.ratio = ((Number) re.get("c"))
                                    .doubleValue();
                            QuestionAnswer questionAnswer = answer.get(i);
                            List<String> fillAnswer = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, fillAnswer, stuts, rs);

                            if (fillAnswer.size() > 0) {
                                subQuestionResult.has_riht_answer = true;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
                            stringBuilder.append("<tr><th align=\"left\" style=\"font-weight: normal\">(")
                                    .append(i + 1)
                                    .append(")")
                                    .append(mypf)
                                    .append("</th>")
                                    .append("<th align=\"left\" style=\" font-weight: normal\">")
                                    .append(rightpf)
                                    .append("</th></tr>");
                            for (int j = 0; j < fillAnswer.size(); j++) {
                                boolean b = false;
                                if (rs != null && j < rs.size())
                                    b = rs.get(j);
                                // Cells get a width of 50%. When subject is "paper", the student
                                // side has no circled number and a blank answer is left empty
                                // instead of showing nothave; the key side keeps its circled
                                // number in its own span.
                                stringBuilder.append("<tr> ")
                                        .append("<th align=\"left\" width=\"50%\" style=\"font-weight: normal\">")
                                        .append(b ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">")
                                        .append("paper".equals(subject) ? "" : Constants.circledNumbers[j + 1])
                                        .append(TextUtils.isEmpty(stuts.get(j)) ? "paper".equals(subject) ? "" : nothave : TextUtils.htmlEncode(stuts.get(j)).replace("$#$", or))
                                        .append("</span>")
                                        .append("</th>")
                                        .append("<th align=\"left\" width=\"50%\" style=\" font-weight: normal\">")
                                        .append("<span style=\"color:#41d3bd\">")
                                        .append("<span>")
                                        .append(Constants.circledNumbers[j + 1]).append("</span>")
                                        .append(TextUtils.isEmpty(fillAnswer.get(j)) ? nothave : fillAnswer.get(j))
                                        .append("</span>")
                                        .append("</th></tr>");
                                // The same ten-characters-a-line count and cap as in
                                // buildResultList.
                                int longerLength = (stuts.get(j).length() > fillAnswer.get(j).length()) ? stuts.get(j).length() : fillAnswer.get(j).length();
                                int rows = longerLength / 10 + 1;
                                subQuestionResult.row_num += (rows > 3) ? 2 : rows;
                            }
                            stringBuilder.append("</table>");
                            if (writeProcesses.size() > 0) {
                                // For the paper subject the header and its 2 rows are left out,
                                // but the images are still collected.
                                if (!"paper".equals(subject)) {
                                    stringBuilder.append("<p>")
                                            .append(context.getString(R.string.resolve_process))
                                            .append(": ").append("</p>");
                                    subQuestionResult.row_num += 2;
                                }
                                for (int k = 0; k < writeProcesses.size(); k++) {
                                    PicAndVoiceItem pa = new PicAndVoiceItem("");
                                    pa.teachervoice = new ArrayList();
                                    Map<String, Object> writeProcess = writeProcesses.get(k);
                                    pa.img = (String) writeProcess.get("img");
                                    Object hasteachermodify = writeProcess.get("hasteachermodify");
                                    if (hasteachermodify != null) {
                                        pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                                    } else {
                                        pa.hasteachermodify = 0;
                                    }
                                    List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                            .get("teachervoice");
                                    for (int j = 0; j < teacher_voices.size(); j++) {
                                        Map<String, Object> t = teacher_voices.get(j);
                                        VoiceItem voice = new VoiceItem();
                                        voice.url = (String) t.get("url");
                                        voice.time = ((Double) t.get("time")).intValue();
                                        pa.teachervoice.add(voice);
                                    }
                                    subQuestionResult.q_process.add(pa);
                                }
                            }
                            subQuestionResult.q_result = stringBuilder.toString();
                            subQuestionResult.q_type = questionAnswer.qtype;
                            resultList.add(subQuestionResult);
                        }
                        break;
                    default:
                        // Paragraph layout, per sub-question, as in the default case of
                        // buildResultList.
                        for (int i = 0; i < answer.size(); i++) {
                            subQuestionResult = new SubQuestionResult();
                            subQuestionResult.q_process = new ArrayList();
                            subQuestionResult.row_num = 2;
                            Map<String, Object> re = (Map<String, Object>) result.get(i);
                            ArrayList<String> stuts = (ArrayList<String>) re.get("s");
                            ArrayList<Boolean> rs = (ArrayList<Boolean>) re.get("r");
                            List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) re.get("writeprocess");
                            subQuestionResult.tcs = ((Number) re.get("tcs")).intValue();
                            subQuestionResult.ratio = ((Number) re.get("c"))
                                    .doubleValue();
                            QuestionAnswer questionAnswer = answer.get(i);

                            List<String> correct = getCorrectAnswers(hideAnswer, ANSWER_UNHAVE_SPAN, questionAnswer, stuts);
                            padAnswerLists(questionAnswer.qtype, questionAnswer.num, correct, stuts, rs);

                            if (correct.size() > 0) {
                                subQuestionResult.has_riht_answer = true;
                            }

                            int len = 0;

                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<p>").append("(").append(i + 1).append(")").
                                    append(".");
                            stringBuilder.append(mypf).append(": ");

                            // Choice items: each part of each entry is written as its label, and
                            // an entry with only blank parts shows nothave.
                            if (1 == questionAnswer.qtype) {
                                for (int j = 0; j < stuts.size(); j++) {
                                    boolean bt = rs.get(j);
                                    String[] ssr = stuts.get(j).replace("|", ",").split(",");
                                    stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">");
                                    boolean hasSelected = false;
                                    for (String d : ssr) {
                                        if (!TextUtils.isEmpty(d)) {
                                            int index;
                                            try {
                                                index = toInt(d);
                                            } catch (Exception e) {
                                                continue;
                                            }
                                            hasSelected = true;
                                            len += appendOptionLabel(false, ANSWER_UNHAVE_SPAN, stringBuilder, index);
                                        }
                                    }
                                    if (!hasSelected) {
                                        stringBuilder.append(nothave);
                                        len += nothave.length();
                                    }
                                    stringBuilder.append("</span>");
                                }
                                if (stuts.size() < 1) {
                                    stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    len += nothave.length();
                                }


                            } else {
                                if (stuts.size() > 0) {
                                    if (stuts.size() < 2) {
                                        // A single answer has no circled number, and a missing r
                                        // entry counts as wrong.
                                        boolean bt = rs != null && rs.size() > 0 ? rs.get(0) : false;
                                        String stem = stuts.get(0).replace("$#$", context.getString(R.string.or));
                                        if (TextUtils.isEmpty(stem.trim())) {
                                            stem = nothave;
                                        }
                                        len += stem.length();
                                        stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(TextUtils.htmlEncode(stem)).append("</span>");
                                    } else {
                                        for (int j = 0; j < stuts.size(); j++) {
                                            boolean bt = rs != null && j < rs.size() ? rs.get(j) : false;
                                            String stem = stuts.get(j).replace("$#$", context.getString(R.string.or));
                                            if (TextUtils.isEmpty(stem.trim())) {
                                                stem = nothave;
                                            }
                                            len += stem.length();
                                            stringBuilder.append(bt ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">").append(Constants.circledNumbers[j + 1]).append(TextUtils.htmlEncode(stem)).append("&nbsp;").append("</span>");
                                        }
                                    }
                                } else {
                                    if (3 != questionAnswer.qtype) {
                                        stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    } else if (null == writeProcesses || writeProcesses.size() == 0) {
                                        stringBuilder.append("<span style=\"color:#ff3333\">").append(nothave).append("</span>");
                                    }
                                }
                            }
                            // Example: len 31 gives 31 / 15 + 1 = 3 rows.
                            int rows = len / 15 + 1;
                            subQuestionResult.row_num += (rows > 3) ? 2 : rows;
                            // The student paragraph is closed here, before the check, so it is
                            // closed whether or not the correct-answer paragraph follows.
                            stringBuilder.append("</p>");
                            if (!(3 == questionAnswer.qtype && correct.size() <= 0)) {
                                stringBuilder.append("<p>").append("&nbsp;&nbsp;&nbsp;&nbsp;").append(rightpf).append(": ");
                                stringBuilder.append("<span style=\"color:#41d3bd\">");
                                if (1 == questionAnswer.qtype) {
                                    len = 0;
                                    for (int j = 0; j < correct.size(); j++) {
                                        // Each key entry is parsed on its own. An unparsable one,
                                        // such as the blank entry padAnswerLists adds to an empty
                                        // choice key, is logged and skipped, so only parsable
                                        // entries appear, and len counts only those.
                                        try {
                                            Double index = Double.valueOf(correct.get(j));
                                            String answerName = hideAnswer ? ANSWER_UNHAVE_SPAN : Constants.letters[index.intValue()];
                                            len += answerName.length();
                                            stringBuilder.append(answerName);
                                        } catch (Exception e) {
                                            Log.e("====_", "cannot convert double for  " + correct.get(j));
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    if (correct.size() < 1) {
                                        stringBuilder.append(nothave);
                                        len = nothave.length();
                                    } else if (correct.size() < 2) {
                                        // A single key answer is written plain with "$#$" replaced
                                        // by or, and len comes from the text before that
                                        // replacement.
                                        stringBuilder.append(correct.get(0).replace("$#$", context.getString(R.string.or)));
                                        len = correct.get(0).length();
                                    } else {
                                        len = 0;
                                        for (int j = 0; j < correct.size(); j++) {
                                            stringBuilder.append(Constants.circledNumbers[j + 1]).append(correct.get(j).replace("$#$", context.getString(R.string.or))).append("&nbsp;");
                                            len += correct.get(j).length();
                                        }
                                    }
                                }
                                stringBuilder.append("</span>");
                                rows = len / 15 + 1;
                                subQuestionResult.row_num += (rows > 3) ? 2 : rows;

                                stringBuilder.append("</p>");
                            }
                            // The header and its row need the correct-answer paragraph to have
                            // been written; the images are collected whenever present.
                            if (writeProcesses.size() > 0) {
                                if (!(3 == questionAnswer.qtype && correct.size() <= 0)) {
                                    stringBuilder.append("<p>")
                                            .append("&nbsp;&nbsp;&nbsp;&nbsp;")
                                            .append(context.getString(R.string.resolve_process))
                                            .append(": ").append("</p>");
                                    subQuestionResult.row_num++;
                                }

                                for (int k = 0; k < writeProcesses.size(); k++) {
                                    PicAndVoiceItem pa = new PicAndVoiceItem("");
                                    pa.teachervoice = new ArrayList();
                                    Map<String, Object> writeProcess = writeProcesses.get(k);
                                    pa.img = (String) writeProcess.get("img");
                                    Object hasteachermodify = writeProcess.get("hasteachermodify");
                                    if (hasteachermodify != null) {
                                        pa.hasteachermodify = ((Double) hasteachermodify).intValue();
                                    } else {
                                        pa.hasteachermodify = 0;
                                    }
                                    List<Map<String, Object>> teacher_voices = (ArrayList<Map<String, Object>>) writeProcess
                                            .get("teachervoice");
                                    for (int j = 0; j < teacher_voices.size(); j++) {
                                        Map<String, Object> t = teacher_voices.get(j);
                                        VoiceItem voice = new VoiceItem();
                                        voice.url = (String) t.get("url");
                                        voice.time = ((Double) t.get("time")).intValue();
                                        pa.teachervoice.add(voice);
                                    }

                                    subQuestionResult.q_process.add(pa);
                                }
                            }
                            subQuestionResult.q_result = stringBuilder.toString();
                            subQuestionResult.q_type = questionAnswer.qtype;
                            resultList.add(subQuestionResult);

                        }
                        break;
                }
            }

        }
        return resultList;
    }

    /**
     * Passes the hidden span when answers are hidden, and null otherwise, together with the
     * student's answers, to the sub-question content. padAnswerLists later adds to the returned
     * list in place, so that list has to accept add calls.
     */
    private static List<String> getCorrectAnswers(boolean hideAnswer, String span,
                                                  QuestionAnswer questionAnswer, List<String> stuts) {
        return questionAnswer.subcontent.getCorrect(hideAnswer ? span : null, stuts);
    }

    /**
     * Aligns the key, the student answers and the right/wrong flags before rendering. For items
     * other than qtype 1 the key is padded with blanks up to num; if stuts or rs then differ from
     * it in size, both are cleared and refilled with blanks and false, which drops the student's
     * answers. Example: num 3, correct ["a"], stuts ["x", "y"] and rs [true, false] give correct
     * ["a", "", ""], three blank stuts and three false flags. The lists are changed in place, so
     * the lists inside the caller's result change too.
     */
    private static void padAnswerLists(int qtype, int num, List<String> correct,
                                       ArrayList<String> stuts, ArrayList<Boolean> rs) {
        // With no key or no student list, nothing is aligned.
        if (correct == null || stuts == null) return;
        // A null rs is replaced only by a local list, so the caller's variable still holds null
        // afterwards.
        if (rs == null) rs = new ArrayList<>();

        int correctCount = correct.size();
        int stutsCount = stuts.size();
        int rsCount = rs.size();

        if (1 != qtype) {
            // No padding happens when num is at or below the current key size.
            for (int correctIdx = correctCount; correctIdx < num; correctIdx++) {
                correct.add("");
            }
            // correctSize is now at least num and at least the original key size.
            int correctSize = correct.size();
            if (correctSize != stutsCount || correctSize != rsCount) {
                stuts.clear();
                rs.clear();
                for (int j = 0; j < correctSize; j++) {
                    stuts.add("");
                    rs.add(false);
                }
            }
        } else {
            // Choice keys are not resized against the student lists; an empty one only gains a
            // single blank entry.
            if (correctCount == 0) {
                correct.add("");
            }
        }
    }
}
