/*
 * Builds the answer view for a sub-question and keeps weak references to built views keyed by
 * question, sub-question index and type, so a view still in use is reused and refreshed instead of
 * recreated. The caller-supplied qtype 1 always selects the default view; otherwise the
 * sub-question's own type picks a choice, next or math view.
 */
package edu.evbetra.student.utils;

import android.content.Context;

import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.view.AnswerView;
import edu.evbetra.student.view.ChoiceAnswerView;
import edu.evbetra.student.view.DefaultAnswerView;
import edu.evbetra.student.view.MathAnswerView;
import edu.evbetra.student.view.NextAnswerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class QuestionViewFactory implements SubQuestionViewFactory {
    private Context context;
    /**
     * Weak values let views be garbage-collected once nothing else holds them; a cleared entry
     * then leads to a fresh view under the same key.
     */
    Map<Long, WeakReference<AnswerView>> viewCache;

    public QuestionViewFactory(Context context) {
        this.context = context;

        viewCache = new HashMap<>();
    }

    /**
     * Packs the three values by shifting and OR-ing; question 2, sub-question 3 and qtype 1 give
     * (1<<24)|(2<<16)|3 = 16908291.
     */
    private long buildCacheKey(int question, int subQuestion, long qtype) {
        long key = 0;
        key |= (qtype & 0x000000000000ffffL) << 24;
        key |= (question & 0xffff) << 16;
        key |= (subQuestion & 0xffff);
        return key;
    }

    private boolean hasNoOptions(SubQuestion subQuestion) {
        return subQuestion.getOpts() == null || subQuestion.getOpts().size() == 0;
    }

    @Override
    public AnswerView createSubQuestionView(SubQuestion subQuestion,
                                            int question, int subQuestionIndex, long qtype) {
        AnswerView view = null;

        long key = buildCacheKey(question, subQuestionIndex, qtype);
        WeakReference<AnswerView> ref = viewCache.get(key);
        if (ref != null && ref.get() != null) {
            view = ref.get();
            // A reused view is updated again so it reflects the current data.
            view.update();
        } else {
            if (qtype == 1) {
                view = new DefaultAnswerView(context, subQuestion);
                view.update();
                viewCache.put(key, new WeakReference<AnswerView>(view));
            } else {
                // Sub-question types other than 1, 2 and 3 match no case, so null is returned and
                // nothing is cached.
                switch (subQuestion.getQtype()) {
                    case 1:
                        // A type-1 sub-question without options gets a next-style view instead of
                        // choices; null and empty option lists count alike.
                        if (hasNoOptions(subQuestion)) {
                            view = new NextAnswerView(context, subQuestion);
                        } else {
                            view = new ChoiceAnswerView(context, subQuestion);
                        }
                        view.update();
                        viewCache.put(key, new WeakReference<AnswerView>(view));
                        break;
                    case 2:
                        view = new MathAnswerView(context, subQuestion);
                        view.update();
                        viewCache.put(key, new WeakReference<AnswerView>(view));
                        break;
                    case 3:
                        view = new MathAnswerView(context, subQuestion);
                        view.update();
                        viewCache.put(key, new WeakReference<AnswerView>(view));
                        break;
                }
            }
        }
        return view;
    }
}
