/*
 * Checks how CommentAdapter and CommentAdapter2 order comments when items are set: hot comments go
 * first by thumbs, and the rest keep the order given. For CommentAdapter2 it also binds each row
 * and reads the title shown over the hot group and over the first latest comment. The tests need
 * no server and build their comments in memory.
 */
package edu.evbetra.student.module.news.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Comment;

/** Comments with more than six thumbs up, at most six of them, go first, the most liked first. */
@RunWith(RobolectricTestRunner.class)
public class HotCommentsTest {

    @BeforeClass
    public static void soLoaderInTestMode() {
        // Runs before any adapter is created, so SoLoader is in test mode for the whole class.
        SoLoader.setInTestMode();
    }

    /** Comments 1, 2, 3... with the given thumbs up counts. */
    private static List<Comment> withThumbs(int... thumbs) {
        List<Comment> list = new ArrayList<>();
        for (int i = 0; i < thumbs.length; i++) {
            Comment c = new Comment();
            // Ids start at 1, so id n has the n-th thumbs count.
            c.comment_id = i + 1;
            c.content = "评论" + (i + 1);
            c.thumb_up = thumbs[i];
            list.add(c);
        }
        return list;
    }

    private static List<Long> order(List<Comment> comments) {
        List<Long> ids = new ArrayList<>();
        for (Comment c : comments) ids.add(c.comment_id);
        return ids;
    }

    /** The section title each row of the lesson comment list shows ("" for none). */
    private static List<String> titles(CommentAdapter2 adapter) {
        // The parent only gives the created views a context and layout parameters.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for each position, which assumes every row
            // uses that layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.tv_title);
            // A hidden title counts as "", so only visible section titles are listed.
            titles.add(title.getVisibility() == View.VISIBLE ? title.getText().toString() : "");
        }
        return titles;
    }

    @Test
    public void hotCommentsGoFirstUnderTheirOwnTitle() {
        CommentAdapter article = new CommentAdapter(null);
        CommentAdapter2 lesson = new CommentAdapter2(null);

        article.setItems(withThumbs(3, 10, 6, 8, 7));
        lesson.setItems(withThumbs(3, 10, 6, 8, 7));
        // Thumbs 10, 8 and 7 exceed six and go first, highest first, giving ids 2, 4 and 5. Ids 1
        // and 3, with 3 and 6 thumbs, follow in the order given.
        assertEquals(Arrays.asList(2L, 4L, 5L, 1L, 3L), order(article.getItems()));
        assertEquals(Arrays.asList(2L, 4L, 5L, 1L, 3L), order(lesson.getItems()));
        assertEquals(Arrays.asList("热门评论", "", "", "最新评论", ""), titles(lesson));

        // six at most; the others keep the server's order
        article.setItems(withThumbs(7, 8, 9, 10, 11, 12, 13, 1));
        // Seven comments exceed six. The top six by thumbs, 13 down to 8, are ids 7 down to 2. Id
        // 1 (7 thumbs) and id 8 (1 thumb) follow in the order given.
        assertEquals(Arrays.asList(7L, 6L, 5L, 4L, 3L, 2L, 1L, 8L), order(article.getItems()));

        lesson.setItems(withThumbs(6, 2));
        // Six thumbs is not more than six, so there are no hot comments and the list opens with
        // the latest title.
        assertEquals(Arrays.asList("最新评论", ""), titles(lesson));
    }
}
