/*
 * Shows one comment in a full-width dialog with its replies, a thumbs-up control and a reply box,
 * and posts replies and thumb changes through a CommentService. onCreateDialog builds the dialog
 * once, wraps its views in ReplyDialogViews and calls bind, which fills the views and installs
 * every click handler. replyType and replyTargetId record who the next reply goes to: bind and a
 * tap on the name point them at the comment, a tap on a reply row points them at that reply, and
 * sendReply reads them. After a reply is sent, the comment is fetched again, stored, reported to
 * the listener and bound again.
 */
package edu.evbetra.student.module.news.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.CommentService;
import edu.evbetra.student.module.news.ui.adapter.CommentActionListener;
import edu.evbetra.student.module.news.ui.adapter.ReplyAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.SafeDialogFragment;

import java.text.SimpleDateFormat;

/**
 * Dialog showing one comment, its replies and an input box. The setters are chained before
 * showDialog. setActivity must come first, because showDialog uses the fragment manager it stores
 * and building the dialog uses its context.
 */
public class CommentReplyDialog extends SafeDialogFragment {

    private FragmentManager fragmentManager;
    private Context context;
    private Comment comment;
    private Dialog dialog;
    private ReplyDialogViews views;
    /**
     * Adapter position of the comment in the caller's list, handed back unchanged in every
     * refreshComment call so the caller can update that row.
     */
    private int position;

    /**
     * Created in onCreateDialog, so bind's delayed scrolls run on the thread that built the
     * dialog.
     */
    private Handler handler;

    /**
     * Reply mode read by sendReply and reset to 2 on every bind; ReplySubmitTask gives the meaning
     * of 2 and 3.
     */
    private int replyType;
    /**
     * Holds a comment_id when replyType is 2 and a reply_id when it is 3.
     */
    private long replyTargetId;

    private CommentService commentService;

    /**
     * Run from onDismiss after the keyboard is hidden, however the dialog was closed.
     */
    private Runnable dismissCallback;
    private CommentActionListener listener;

    public CommentReplyDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    public CommentReplyDialog setActivity(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    public CommentReplyDialog setComment(Comment comment) {
        this.comment = comment;
        return this;
    }

    public CommentReplyDialog setCommentService(CommentService commentService) {
        this.commentService = commentService;
        return this;
    }

    public CommentReplyDialog setListener(CommentActionListener listener) {
        this.listener = listener;
        return this;
    }

    public CommentReplyDialog setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    public void showDialog() {
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog, views and handler are built only on the first call. Later calls return the
        // same instance, so bind is not repeated here and the views keep their listeners and
        // adapter.
        if (dialog == null) {
            // Needs context, so setActivity must already have run.
            dialog = new Dialog(context, R.style.anim_activity);
            dialog.setContentView(R.layout.dialog_reply_to_comment);
            views = new ReplyDialogViews(dialog);
            handler = new Handler();
            views.bind();
            setupWindow();
        }
        return dialog;
    }

    private void setupWindow() {
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lp.height = AppUtils.getScreenMaxSide();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads views.inputView, so the views must have been built in onCreateDialog before any
        // dismiss.
        hideKeyboard();
        if (dismissCallback != null) dismissCallback.run();
        super.onDismiss(dialog);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // isActive() with no argument reports whether any view is the input method's current
        // target; when none is, there is nothing to hide.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(views.inputView.getWindowToken(), 0);
        }
    }

    /**
     * Holds the dialog's views and its behaviour: binding the comment, sending replies, fetching
     * the comment again and handling thumbs-up taps. As an inner class it reads and writes the
     * outer dialog's comment, reply target, position and listener directly.
     */
    public class ReplyDialogViews {
        public SimpleDraweeView avatarView;
        public TextView nameView;

        public TextView timeView;

        public ImageView thumbIcon;

        public TextView thumbCountView;
        public TextView contentView;

        public RecyclerView repliesView;
        public TextView sendView;

        public EditText inputView;
        public View closeView;

        public NestedScrollView scrollView;

        public ReplyDialogViews(Dialog dialog) {
            avatarView = (SimpleDraweeView) dialog.findViewById (R.id.sv_image);
            nameView = (TextView) dialog.findViewById(R.id.tv_name);
            timeView = (TextView) dialog.findViewById(R.id.tv_time);
            thumbIcon = (ImageView) dialog.findViewById(R.id.iv_thumb);
            thumbCountView = (TextView) dialog.findViewById(R.id.tv_thumb);
            contentView = (TextView) dialog.findViewById(R.id.tv_comment_content);
            repliesView = (RecyclerView) dialog.findViewById(R.id.rv_reply);
            sendView = (TextView) dialog.findViewById(R.id.tv_send);
            inputView = (EditText) dialog.findViewById(R.id.et_recommend);
            closeView = dialog.findViewById(R.id.iv_quit);
            scrollView = (NestedScrollView)dialog.findViewById(R.id.scroll_view);
        }

        private void sendReply() {
            // Whitespace-only input counts as empty, so it shows a toast and sends nothing.
            String content = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(CommentReplyDialog.this.context,
                        R.string.resource_search_input);
                return;
            }
            // Captures replyType and replyTargetId as they are now, so the target picked by the
            // last tap on the name or on a reply row is the one posted to.
            new ReplySubmitTask(replyType, commentService,
                    replyTargetId, content, output -> {
                // On success the box is cleared and given the default hint, the keyboard is hidden
                // and the comment is fetched again so the new reply shows.
                inputView.setText("");
                inputView.setHint(getString(R.string.resource_put_commend));
                hideKeyboard();
                loadComment();
            }, error -> {
                // On failure only the hint is reset, and the typed text stays in the box.
                inputView.setHint(getString(R.string.resource_put_commend));
            }).send();
        }

        private void loadComment() {
            // Fetches by the id of the comment held now. A failed fetch is ignored, and the dialog
            // keeps showing the old data.
            commentService.fetchComment(comment.comment_id, output -> {
                // Resolves to the dialog's setComment, which replaces the stored comment before
                // bind reads it.
                setComment(output.data);
                listener.refreshComment(position, output.data);
                // Binding again resets the reply target to the comment itself. Because the adapter
                // already exists, it also scrolls to the bottom.
                bind();
            }, error -> {
            });
        }

        /**
         * Fills every view from the dialog's current comment and installs fresh click listeners,
         * so each handler captures the comment of this call. Called once from onCreateDialog and
         * again after each fetch.
         */
        public void bind() {
            final Comment comment = CommentReplyDialog.this.comment;
            final Context context = CommentReplyDialog.this.context;
            // Each bind starts out replying to the comment itself.
            replyType = 2;
            replyTargetId = CommentReplyDialog.this.comment.comment_id;

            final ReplyDialogViews self = this;

            nameView.setText(comment.realname);

            // Tapping the author's name switches the target back from a reply to the comment.
            nameView.setOnClickListener(v -> {
                replyType = 2;
                replyTargetId = CommentReplyDialog.this.comment.comment_id;
                inputView.setHint(context.getString(R.string.reply_to, comment.realname));
            });

            final String avatar = comment.avatar_url;
            if (!TextUtils.isEmpty(avatar)) {
                avatarView.setImageURI(Uri.parse(avatar));
            }
            else {
                avatarView.setImageURI(Uri.parse("res://" + AppUtils.getAppPackageName() + "/2131231189"));
            }
            contentView.setText(comment.content);
            // create_time is parsed with milliseconds and a literal T. The view shows month-day,
            // two spaces, then hour:minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat sdfOut = new SimpleDateFormat("MM-dd  HH:mm");
            try {
                // A missing or unparsable time is swallowed, and the view keeps whatever text it
                // had before.
                timeView.setText(sdfOut.format(sdf.parse(comment.create_time)));
            } catch (Exception ignore) {}
            final RecyclerView repliesView = this.repliesView;
            LinearLayoutManager linearLayoutManage = new LinearLayoutManager(context);
            // The adapter exists only from the second bind on, which tells the first display apart
            // from a refresh.
            if (repliesView.getAdapter() == null) {
                ReplyAdapter adapter = new ReplyAdapter(comment,
                        CommentReplyDialog.this.context);
                // Tapping a reply row makes that reply the target of the next send.
                adapter.setReplyCallback(reply -> {
                    replyType = 3;
                    replyTargetId = reply.reply_id;
                    self.inputView.setHint(
                            context.getString(R.string.reply_to, reply.realname));
                });
                repliesView.setLayoutManager(linearLayoutManage);
                // The list sits inside the NestedScrollView, and the NestedScrollView does the
                // scrolling.
                repliesView.setNestedScrollingEnabled(false);
                repliesView.setAdapter(adapter);
                // On first display the page is moved to the top. The 24 ms delayed post makes the
                // scroll run after this bind has returned.
                handler.postDelayed(() -> self.scrollView.scrollTo(0, 0), 24);
            }
            else {
                final ReplyAdapter adapter = (ReplyAdapter) repliesView.getAdapter();
                // A refresh reuses the adapter with the new comment, then scrolls to the end of
                // the scroll view's first child.
                adapter.setComment(comment);
                handler.postDelayed(
                        () -> self.scrollView.scrollTo(0, self.scrollView.getChildAt(0).getHeight()),
                        24);
            }
            // Concatenation turns the int count into text; an int passed to setText would be read
            // as a resource id.
            thumbCountView.setText(comment.thumb_up + "");
            // A thumb_self of 0 means no thumbs-up from the user, and revoke_thumb_icon is shown
            // in that case.
            thumbIcon.setBackgroundResource((comment.thumb_self == 0) ?
                    R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
            thumbIcon.setOnClickListener(v -> {
                // Chooses add or revoke from thumb_self at tap time. State, icon and count change
                // only in the success callback, so a failed call leaves the view as it was. For
                // example, 4 thumbs with thumb_self 0 become 5 with thumb_self 1 once addThumb
                // succeeds.
                if (comment.thumb_self == 0) {
                    commentService.addThumb(comment.comment_id, (res) -> {
                        comment.thumb_self = 1;
                        comment.thumb_up = comment.thumb_up + 1;
                        thumbIcon.setBackgroundResource(R.drawable.comment_thumb_icon);
                        thumbCountView.setText("" + comment.thumb_up);
                        // Reports the changed comment so the caller's row at position matches the
                        // dialog.
                        listener.refreshComment(position, comment);
                    }, (err) -> {
                    });
                }
                else {
                    commentService.revokeThumb(comment.comment_id,(res) -> {
                        comment.thumb_self = 0;
                        comment.thumb_up = comment.thumb_up - 1;
                        thumbIcon.setBackgroundResource(R.drawable.revoke_thumb_icon);
                        thumbCountView.setText("" + comment.thumb_up);
                        listener.refreshComment(position, comment);
                    },(err) -> {
                    });
                }
            });
            sendView.setOnClickListener(v -> sendReply());
            closeView.setOnClickListener(v -> dismiss());
        }
    }

    /**
     * Snapshot of one reply request. Type, target and text are fixed when it is built, so later
     * taps cannot change a reply already under way.
     */
    private static class ReplySubmitTask {
        private final int type;
        private final CommentService service;
        private final long targetId;
        private final String content;
        private final Callback<SetCommentOutput> success;
        private final Callback<Throwable> error;

        ReplySubmitTask(int type, CommentService service, long targetId, String content,
            Callback<SetCommentOutput> success, Callback<Throwable> error) {
            this.type = type;
            this.service = service;
            this.targetId = targetId;
            this.content = content;
            this.success = success;
            this.error = error;
        }

        // Type 2 replies to the comment itself, type 3 to one of its replies.
        void send() {
            if (type == 2) {
                service.replyToComment(content, targetId, success, error);
            }
            else if (type == 3) {
                service.replyToReply(content, targetId, success, error);
            }
            else {
                // Any type other than 2 or 3 throws before any service call is made.
                throw new RuntimeException("no support reply type");
            }
        }
    }
}
