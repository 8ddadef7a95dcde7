/*
 * Dialog that hosts a WebView loading a local formula editor page. Java and the page exchange
 * calls through AppUtils.buildJsCall URLs in one direction and the "stub" JavascriptInterface in
 * the other. Once the page loads, t_init runs and then t_load receives the current answer as
 * MathML. The page reports the edited MathML through onGetMathResult, which normalizes it, stores
 * it through DoingHomeworkViewModel.setSubAnswer and dismisses. attach must run before showDialog.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.module.task.ui.viewmodel.PendingSubQuestion;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

public class MathInputDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;

    private ViewGroup container;
    private WebView webView;

    private DoingHomeworkViewModel viewModel;

    /**
     * Centered and full width. The height is the screen's longer side, so the editor fills the
     * screen in either orientation.
     */
    private void configureWindow(){
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attr.height = AppUtils.getScreenMaxSide();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
    }

    /**
     * The interface is registered before loadUrl so the page can reach "stub" as soon as it loads.
     */
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "stub");
        webView.setFocusableInTouchMode(true);
        webView.loadUrl("file:///android_asset/formula/fe.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Initializes the editor and then pushes the answer. This covers a loadFormula
                // call made before the page was ready.
                webView.loadUrl(AppUtils.buildJsCall("t_init", new Object[0]));
                loadFormula();
            }
        });
    }

    /**
     * Only an answer that starts with "<math" is passed through. An empty answer or plain text
     * such as "x+1" loads the empty "<math/>". The page call is posted to the main thread because
     * this public method may be called from elsewhere.
     */
    public void loadFormula(){
        if(dialog == null)
            return;

        PendingSubQuestion pendingSubQuestion = viewModel.getSubQuestionLive().getValue();
        SubQuestion subQuestion = pendingSubQuestion.getSubQuestion();
        int index = pendingSubQuestion.getIndex();
        String answer = subQuestion.getStudentAnswer().get(index);

        final String formula;
        if(!TextUtils.isEmpty(answer)){
            if(answer.startsWith("<math")) {
                formula = answer;
            } else {
                formula = "<math/>";
            }
        } else {
            formula = "<math/>";
        }


        // webView stays null until onCreateDialog runs, so an early call does nothing.
        if(webView != null)
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(AppUtils.buildJsCall("t_load", new Object[]{formula}));
                }
            });
    }

    public void attach(Context context, FragmentManager fragmentManager){
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * show commits its transaction asynchronously, so on the first call the dialog is usually
     * still null and loadFormula returns. onPageFinished then loads the answer. On later calls the
     * reused dialog and page receive the new answer here.
     */
    public void showDialog(){
        super.show(fragmentManager, "mathDialog");
        loadFormula();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if(dialog != null)
            return dialog;
        dialog = new Dialog(context, R.style.dialog_full_screen_theme);
        dialog.setContentView(R.layout.activity_math);
        container = (ViewGroup) dialog.findViewById(R.id.container);
        webView = new WebView(context);
        container.addView(webView);
        viewModel = ViewModelProviders.of(getActivity())
                .get(DoingHomeworkViewModel.class);

        configureWindow();
        initWebView();
        return dialog;
    }

    /**
     * Called by the page off the UI thread, so the work is moved to the main thread. After the
     * MathML namespace attribute is removed, the result counts as empty in three cases: it starts
     * with "<math" and is under 13 characters (e.g. "<math/>", 7 characters), or it matches either
     * exact empty superscript or subscript template. An empty result is stored as the empty
     * string.
     */
    @JavascriptInterface
    public void onGetMathResult(String result) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String answer = result.replace(" xmlns=\"http://www.w3.org/1998/Math/MathML\"", "");
                if ((answer.startsWith("<math")
                        && answer.length() < 13)
                        || (answer.equals("<math><msup><maction actiontype=\"argument\"><mrow/></maction><mrow/></msup></math>"))
                        || answer.equals("<math><msub><maction actiontype=\"argument\"><mrow/></maction><mrow/></msub></math>")) {
                    answer = "";
                }
                Log.i("====_MathDialogFragment", "onGetMathResult: " + answer);
                PendingSubQuestion pendingSubQuestion = viewModel.getSubQuestionLive().getValue();
                viewModel.setSubAnswer(pendingSubQuestion.getIndex(), answer);
                dismiss();
            }
        });
    }

    @JavascriptInterface
    public void onLog(String message) {
        Log.i("====_MathDialogFragment", "onLog: " + message);
    }
}
