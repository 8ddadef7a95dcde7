/*
 * Shows a subject's wrong questions in a list that loads more when pulled up, requesting their
 * details from the server in batches of at most 20. initData parses the targetlist Intent extra, a
 * JSON array, into one string per element and reverses the order. initViews builds the adapter and
 * a request input from those values. Each call to loadNextBatch joins the next slice back into a
 * JSON array string, stores it in the request input and sends it through ApiClient on an IO
 * thread; results are delivered on the main thread to an ErrorQuestionSubscriber. Rows render the
 * question HTML after swapping underlined blanks for runs of underscores.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.library.view.InnerListView;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.AnswerGridAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.OneSubErrorQuestionInput;
import edu.evbetra.student.model.StuOneSubErrorQuestionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StuOneSubErrorQuestionDetailActivity extends BaseActivity  implements PullToRefreshBase.OnRefreshListener2 {

    int subjectId;
    private String targetList;
    private String subjectName;
    /**
     * One raw JSON string per question, in the reverse of the Intent array's order.
     */
    private List<String> questionJsons;
    PullToRefreshListView listView;
    private OneSubErrorQuestionInput requestInput;
    ErrorQuestionAdapter adapter;
    /**
     * How many entries of questionJsons have already gone into requests; the next batch starts at
     * this index.
     */
    int loadedCount;
    /**
     * Size of the most recent batch, from 0 to 20.
     */
    int batchCount;
    /**
     * While true, onResume does not restart loading from the first batch.
     */
    boolean refreshing;



    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_onesuberror_question;
    }

    @Override
    protected void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.stu_error_question_detail);
        // Only pulling up at the end of the list triggers a load, through onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        adapter = new ErrorQuestionAdapter(getApplicationContext(), new ArrayList<>());
        listView.setAdapter(adapter);
        requestInput = new OneSubErrorQuestionInput();
        // Uses subjectId and targetList from initData, so initData must have run first. targetlist
        // is overwritten by every batch.
        requestInput.subjectid = subjectId;
        requestInput.targetlist = targetList;

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new ErrorDetailBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(subjectName);
    }

    @Override
    protected void initData() {
        refreshing=false;
        subjectId=getIntent().getIntExtra("subject_id",0);
        targetList=getIntent().getStringExtra("targetlist");
        subjectName=getIntent().getStringExtra("subject_name");
        try {
            // A parse failure is caught and ignored, leaving questionJsons as it was.
            JSONArray array = new JSONArray(targetList);
            questionJsons= new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String jsonStr = array.getString(i);
                questionJsons.add(jsonStr);
            }
            // Reversed so the last element of the Intent array is requested first.
            Collections.reverse(questionJsons);

        }catch (Exception e){

        }

    }


    // 每次最多取20道错题组成请求列表
    private void loadNextBatch(OneSubErrorQuestionInput requestInput){
        int total=questionJsons.size();
        // Once every entry has been requested, no request is sent and LoadMoreRunnable is posted
        // after 500 ms. An empty list also ends here, which keeps the comma removal below from
        // running on a bare "[".
        if (total == loadedCount) {
            listView.postDelayed(new LoadMoreRunnable(this), 500);
            return;
        }
        StringBuilder targetBuilder = new StringBuilder();
        targetBuilder.append("[");
        // With 45 questions the batches are 20, 20 and 5, and the fourth call finds loadedCount
        // equal to 45.
        batchCount = total - loadedCount;
        if (batchCount > 20) {
            batchCount = 20;
        }
        int end = loadedCount + batchCount;
        for (int i = loadedCount; i < end; i++) {
            targetBuilder.append(questionJsons.get(i)).append(",");
            // loadedCount advances with each appended entry, so by the time the request is sent it
            // already points past this batch.
            loadedCount++;
        }
        // Drops the trailing comma, turning "[a,b," into "[a,b" before the closing bracket is
        // added.
        targetBuilder.deleteCharAt(targetBuilder.lastIndexOf(","));
        targetBuilder.append("]");
        requestInput.targetlist=targetBuilder.toString();
        this.requestQuestions(requestInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unless refreshing is set, every resume starts over from the first batch.
        if (!refreshing) {
            loadedCount = 0;
            batchCount = 0;
            loadNextBatch(requestInput);
            // Clearing after the request goes out still happens before the new rows arrive.
            // Results are observed on the main thread and cannot be delivered until this method
            // returns.
            adapter.clearDetails();
        }
    }
    private void requestQuestions(OneSubErrorQuestionInput input) {
        showLoadingDialog(R.string.loading);
        ApiClient.getService().getErrorQuestions(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorQuestionSubscriber(this));
    }
    /**
     * 把内容不是纯字母、数字或汉字的<u>下划线</u>替换为按长度折算的"_"字符
     */
    private String replaceUnderlineWithBlanks(String paper) {
        StringBuilder bd=new StringBuilder();
        // Each call looks only at the first <u> and the first </u>; later pairs are handled by the
        // recursive calls.
        int startUnderline = paper.indexOf("<u>");
        int endUnderline=paper.indexOf("</u>");
        // The span length includes the opening tag. In "a<u>(  )</u>b" the tags sit at 1 and 8,
        // giving 7, so 7/6+1 = 2 underscores and the result "a__b".
        int iTextLength=endUnderline-startUnderline;
        String realStr=null;
        if(startUnderline==-1){
            // bd is still empty at this point, so text without <u> is returned unchanged, which
            // ends the recursion.
            paper=(!TextUtils.isEmpty(bd.toString())) ? bd.toString() : paper;
        }else{
            String underlineStr=paper.substring(startUnderline,endUnderline);
            realStr=underlineStr.replace("<u>", "").replace("</u>", "");
            // The pattern needs at least one character, so an empty <u></u> pair fails it and is
            // removed without adding any underscores.
            Pattern p = Pattern.compile("^[a-z0-9A-Z\\u4e00-\\u9fa5]+$");
            Matcher m = p.matcher(realStr);
            String bdStr = "";
            // Underlines holding only letters, digits or CJK characters are kept as markup, and
            // the text after them is processed the same way.
            if (!m.matches()) {
                StringBuilder newBd=new StringBuilder();
                if(!TextUtils.isEmpty(realStr)){
                    for(int i=0;i<iTextLength/6+1;i++){
                        newBd.append("_");
                    }
                }
                bdStr = newBd.toString();
                String beforePaperStr=paper.substring(0,startUnderline);
                String afterPaperStr=paper.substring(endUnderline + 4);
                bd.append(beforePaperStr).append(bdStr).append(afterPaperStr);
                // Recurses on the whole rebuilt text, which now has one <u> pair fewer.
                paper=replaceUnderlineWithBlanks(bd.toString());
            }else{
                paper=paper.substring(0, endUnderline + 4) + replaceUnderlineWithBlanks(paper.substring(endUnderline + 4));
            }
        }
        return paper;
    }
    /**
     * 富文本加载
     */
    private void setRichText(TextView textView, String content){
        // Null or empty content is skipped, so the view keeps whatever text it had before.
        if(!TextUtils.isEmpty(content)) {
            String paper=replaceUnderlineWithBlanks(content);
            // The callback gets the unmodified content along with the target view, while the
            // parser gets the rewritten text.
            CharSequence spanable = HtmlTextParser.fromHtml(paper, new RichTextCallback(this,textView,content), null);
            textView.setText(spanable);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Each pull-up requests the next slice of up to 20 questions.
        loadNextBatch(requestInput);
    }


    class ErrorQuestionAdapter extends BaseAdapter
    {

        private Context context;
        private List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> details;

        public ErrorQuestionAdapter(Context context,List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> details)
        {
            this.context=context;
            this.details=details;
        }


        /**
         * A null result is ignored; otherwise the new rows are added after those already shown.
         */
        public void appendDetails(List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> details){
            if (details != null) {
                this.details.addAll(details);
                this.notifyDataSetChanged();
            }
        }

        public void clearDetails(){
            this.details.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return details==null?0:details.size();
        }

        @Override
        public Object getItem(int position)
        {
            // A null list or a negative position yields a new empty detail instead of a list
            // element.
            return details != null && position >= 0 && position <= details.size() ? details.get(position) :
                    new StuOneSubErrorQuestionInfo.ErrorQuestionDetail();
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ErrorQuestionHolder holder;
            // A fresh row is inflated and its views cached in a holder; a recycled row reuses the
            // holder stored in its tag.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(context).inflate(R.layout.student_item_error_question_detail, null);
                holder =new ErrorQuestionHolder();
                holder.contentView= (TextView) convertView.findViewById(R.id.error_question_content);
                holder.wrongAnswerView= (TextView) convertView.findViewById(R.id.student_wrong_answer);
                holder.rightAnswerView= (TextView) convertView.findViewById(R.id.stu_textview_right_anwser);
                holder.methodView =convertView.findViewById(R.id.method_to_question_tv);
                holder.resultListView= (InnerListView) convertView.findViewById(R.id.error_work_result_listview);
                holder.expandCheckBox= (CheckBox) convertView.findViewById(R.id.work_result_expand);
                convertView.setTag(holder);
            }
            else{
                holder= (ErrorQuestionHolder) convertView.getTag();
            }
            StuOneSubErrorQuestionInfo.ErrorQuestionDetail detail = details.get(position);
            if (detail != null) {
                setRichText(holder.contentView,detail.content);
                ArrayList<AnswerGridAdapter.AnswerItem> items=new ArrayList<>();
                List<AnswerGridAdapter.AnswerItem> difItems=new ArrayList<>();
                // Type 1 shows the correct option letters and hides the per-answer list and its
                // expand control.
                if(1==detail.t){
                    String [] answerIds;
                    String rightAnswer="";
                    // Ids may be separated by "|" or ",". For "0|2" the ids are 0 and 2, and their
                    // OPTION_LETTERS entries are joined in that order.
                    answerIds = detail.answer.replace("|", ",").split(",");
                    for (String answerId : answerIds) {
                        rightAnswer += AppContext.OPTION_LETTERS[Integer.valueOf(answerId)];
                    }
                    holder.rightAnswerView.setText(getString(R.string.error_question_right_answer, rightAnswer));
                    holder.resultListView.setVisibility(View.GONE);
                    // INVISIBLE, unlike GONE, still reserves the checkbox's space in the row.
                    holder.expandCheckBox.setVisibility(View.INVISIBLE);
                }else{
                    Gson gson=new Gson();
                    holder.resultListView.setVisibility(View.VISIBLE);
                    holder.wrongAnswerView.setText(getString(R.string.error_question_error_answer, ""));
                    holder.rightAnswerView.setText(getString(R.string.error_question_right_answer, ""));
                    AnswerGridAdapter resultAdapter = new AnswerGridAdapter(context, items, difItems);
                    holder.resultListView.setAdapter(resultAdapter);
                    // The expand control appears only when difItems holds more than one entry
                    // after the adapter is built, and its listener is given that adapter.
                    if (difItems.size() > 1) {
                        holder.expandCheckBox.setVisibility(View.VISIBLE);
                        holder.expandCheckBox.setOnClickListener(new ExpandClickListener(this, resultAdapter));
                    } else {
                        holder.expandCheckBox.setVisibility(View.INVISIBLE);
                    }
                }
                // A showview of 1 shows the method entry and ties its listener to this detail; any
                // other value hides the entry but keeps its space.
                if(1==detail.showview) {
                    holder.methodView.setVisibility(View.VISIBLE);
                    holder.methodView.setOnClickListener(new MethodClickListener(this,detail));
                }else{
                    holder.methodView.setVisibility(View.INVISIBLE);
                }

            }
            return convertView;
        }
        private class ErrorQuestionHolder{
            public TextView contentView;
            public TextView wrongAnswerView;
            public TextView rightAnswerView;
            public View methodView;
            public InnerListView resultListView;
            public CheckBox expandCheckBox;

        }

    }

}
