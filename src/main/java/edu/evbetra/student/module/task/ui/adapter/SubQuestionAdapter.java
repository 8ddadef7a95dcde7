/*
 * Renders a student's per-sub-question answer results in WebViews, with solution-process steps
 * shown in a five-column grid. create picks AppSubQuestionAdapter when callType is exactly app and
 * WebSubQuestionAdapter otherwise, then sets the shared StudentOneQuestionInfo and the showAnswer
 * flag. Both variants wrap each q_result in a full HTML page through loadHtml. That page loads
 * MathJax only when the HTML holds a <math tag, and hides answer markup when showAnswer is false.
 * Binding also copies each item's ratio into the shared questionInfo before building the row's
 * ProcessAdapter.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SubQuestionAdapter<VH extends RecyclerView.ViewHolder>
        extends BaseRecyclerAdapter<SubQuestionResult, VH> {

    /**
     * Shared by every row and written on each bind; it must be set before binding, as create does,
     * or the ratio assignment throws a NullPointerException.
     */
    protected StudentOneQuestionInfo questionInfo;
    /**
     * False hides .hidden_answer elements and adds hide_answer.js. True makes the web variant
     * remove the guard paragraph and render the right-answer table.
     */
    protected boolean showAnswer;

    /**
     * Chooses the row layout by q_type: 1 shows the student's answer HTML, 2 shows the label plus
     * a right-answer table when answers are on, and any other value shows only the label.
     */
    protected static class WebSubQuestionAdapter extends SubQuestionAdapter {

        static class WebItemHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public WebView answerWebView;
            public WebView rightAnswerWebView;
            public RecyclerView processList;

            public WebItemHolder(View itemView) {
                super(itemView);
                answerWebView = (WebView) itemView.findViewById(R.id.student_answer);
                processList = (RecyclerView) itemView.findViewById(R.id.rv_process);
                label = (TextView) itemView.findViewById(R.id.tv_label);
                rightAnswerWebView = (WebView) itemView.findViewById(R.id.right_answer);
            }
        }

        public WebSubQuestionAdapter(Collection<SubQuestionResult> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_student_anser_paper;
        }

        protected WebItemHolder createItemHolder(View view) {
            return new WebItemHolder(view);
        }

        protected void loadHtml(WebView answerWebView, String html, boolean contains, boolean showAnswer) {
            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE HTML><html>");
            sb.append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
            if (!showAnswer) {
                sb.append(" <style>.hidden_answer {display: none;}</style>");
            }
            if (contains) {
                sb.append("<script type=\"text/javascript\" async src=\"../mathjax/MathJax.js?config=MML_CHTML\"></script>")
                        .append("</head>");
            }
            sb.append("<body>")
                    .append(HomeworkUtils.tryDecode(html, 0));

            // The hiding script is appended after the content, so the answer markup is already in
            // the document when the script runs.
            if (!showAnswer) {
                sb.append("<script type=\"text/javascript\" src=\"hide_answer.js\"></script>");
            }

            final String content = sb.append("</body>")
                    .append("</html>")
                    .toString();
            answerWebView.loadDataWithBaseURL("file:///android_asset/formula/",
                    content, "text/html", "utf-8", null);
        }

        // 每两个 <th> 单元格取第二个，各自放入表格的一行
        private String buildAnswerTable(String answer) {
            StringBuilder sb = new StringBuilder();
            sb.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
            // The pattern is non-greedy and has no DOTALL, so each match ends at the first </th>
            // and cannot span a line break. Worked example: cells A, B, C, D give rows for B and
            // D; three cells give only B; no cells give an empty table.
            Pattern pattern = Pattern.compile("(<th.*?</th>)");
            Matcher matcher = pattern.matcher(answer);
            // count toggles 0, 1, 0, 1 across matches, and a row is written only when count was 1.
            int count = 0;
            while (matcher.find()) {
                if (count != 0) {
                    sb.append("<tr>")
                            .append(matcher.group())
                            .append(" </tr>");
                }
                if (count == 0) {
                    count = 1;
                } else {
                    count = 0;
                }
            }
            return sb.append("</table>").toString();
        }

        public void bindItem(WebItemHolder holder, int pos) {
            final Context context = holder.itemView.getContext();
            final SubQuestionResult item = (SubQuestionResult) items.get(pos);
            if (item.q_type == 1) {
                holder.label.setVisibility(View.GONE);
                holder.answerWebView.setVisibility(View.VISIBLE);
                if (showAnswer) {
                    // 显示答案时去掉 right_label_guard 段落
                    Pattern pattern = Pattern.compile("(.*)(<p>.*right_label_guard.*?</p>)(.*)", Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(item.q_result);
                    // The greedy first group combined with DOTALL makes one find span the whole
                    // string and cut out one matching paragraph. The result is written back into
                    // item.q_result, so the item itself changes and a later rebind can remove
                    // another such paragraph.
                    while (matcher.find()) {
                        item.q_result = matcher.group(1) + matcher.group(3);
                    }
                }
                // The <math check runs on the edited HTML and decides whether MathJax is loaded;
                // q_result must not be null here.
                loadHtml(holder.answerWebView, item.q_result, item.q_result.contains("<math"), showAnswer);
            } else if (item.q_type == 2) {
                holder.answerWebView.setVisibility(View.GONE);

                holder.label.setVisibility(View.VISIBLE);
                // rightAnswerWebView is loaded only when answers are on; its MathJax check uses
                // the untransformed q_result rather than the built table.
                if (showAnswer) {
                    String html = buildAnswerTable(item.q_result);
                    loadHtml(holder.rightAnswerWebView, html, item.q_result.contains("<math"), showAnswer);
                }
            } else {
                holder.answerWebView.setVisibility(View.GONE);

                holder.label.setVisibility(View.VISIBLE);
            }
            // Each bind copies this item's ratio into the questionInfo given to ProcessAdapter, which
            // keeps it for this row's clicks.
            questionInfo.ratio = item.ratio;
            // An empty process list hides the grid; otherwise a fresh five-column
            // GridLayoutManager and ProcessAdapter are set on each bind.
            if (AppUtils.isEmpty(item.q_process)) {
                holder.processList.setVisibility(View.GONE);
            } else {
                holder.processList.setVisibility(View.VISIBLE);
                holder.processList.setLayoutManager(new GridLayoutManager(context, 5));
                holder.processList.setAdapter(new ProcessAdapter(context, item.q_process, questionInfo));
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView) {
            return createItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((WebItemHolder) holder, position);
        }
    }

    /**
     * Uses one layout for every item: the student's answer HTML plus the process grid, with no
     * q_type branching, no label and no right-answer view.
     */
    private static class AppSubQuestionAdapter extends SubQuestionAdapter {

        static class AppItemHolder extends RecyclerView.ViewHolder {
            public WebView answerWebView;
            public RecyclerView processList;

            public AppItemHolder(View itemView) {
                super(itemView);
                answerWebView = (WebView) itemView.findViewById(R.id.student_answer);
                processList = (RecyclerView) itemView.findViewById(R.id.rv_process);
            }
        }

        public AppSubQuestionAdapter(Collection<SubQuestionResult> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_student_anser_result;
        }

        protected AppItemHolder createItemHolder(View view) {
            return new AppItemHolder(view);
        }

        /**
         * Builds the same page as WebSubQuestionAdapter.loadHtml, using the same asset base URL.
         */
        protected void loadHtml(WebView answerWebView, String html, boolean contains, boolean showAnswer) {
            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE HTML><html>");
            sb.append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
            if (!showAnswer) {
                sb.append(" <style>.hidden_answer {display: none;}</style>");
            }
            if (contains) {
                sb.append("<script type=\"text/javascript\" async src=\"../mathjax/MathJax.js?config=MML_CHTML\"></script>")
                        .append("</head>");
            }
            sb.append("<body>")
                    .append(HomeworkUtils.tryDecode(html, 0));

            if (!showAnswer) {
                sb.append("<script type=\"text/javascript\" src=\"hide_answer.js\"></script>");
            }

            final String content = sb.append("</body>")
                    .append("</html>")
                    .toString();
            answerWebView.loadDataWithBaseURL("file:///android_asset/formula/",
                    content, "text/html", "utf-8", null);
        }

        public void bindItem(AppItemHolder holder, int pos) {
            final Context context = holder.itemView.getContext();
            final SubQuestionResult item = (SubQuestionResult) items.get(pos);
            // q_result is rendered as-is, without removing the right_label_guard paragraph that
            // the web variant strips.
            loadHtml(holder.answerWebView, item.q_result, item.q_result.contains("<math"), showAnswer);

            // As in the web variant, questionInfo.ratio takes this item's ratio just before the
            // ProcessAdapter receives questionInfo.
            questionInfo.ratio = item.ratio;
            if (AppUtils.isEmpty(item.q_process)) {
                holder.processList.setVisibility(View.GONE);
            } else {
                holder.processList.setVisibility(View.VISIBLE);
                holder.processList.setLayoutManager(new GridLayoutManager(context, 5));
                holder.processList.setAdapter(new ProcessAdapter(context, item.q_process, questionInfo));
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView) {
            return createItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppItemHolder) holder, position);
        }
    }


    public SubQuestionAdapter(Collection<SubQuestionResult> items) {
        super(items);
    }

    /**
     * callType is compared with TextUtils.equals, so null or any value other than app yields the
     * web variant; hasResult becomes showAnswer.
     */
    public static SubQuestionAdapter create(Collection<SubQuestionResult> items,
                                            StudentOneQuestionInfo oneQuestionInfo, boolean hasResult, String callType) {
        SubQuestionAdapter adapter;
        if (TextUtils.equals("app", callType)) {
            adapter = new AppSubQuestionAdapter(items);
        } else {
            adapter = new WebSubQuestionAdapter(items);
        }
        adapter.setQuestionInfo(oneQuestionInfo);
        adapter.setShowAnswer(hasResult);
        return adapter;
    }

    public void setQuestionInfo(StudentOneQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }
}
