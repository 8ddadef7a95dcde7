/*
 * Maps each home tab State to its fragment, with PaperListFragment on the homework tab.
 * createFragment instantiates through a switch, and the two name getters read a separate
 * State-to-canonical-name map. Any state added to one side must be added to the other, or lookups
 * give an exception or null.
 */
package edu.evbetra.student.module.main.ui;

import android.support.v4.app.Fragment;

import edu.evbetra.student.module.knowledge.ui.KnowledgeFragment;
import edu.evbetra.student.module.me.ui.MeFragment;
import edu.evbetra.student.module.news.ui.NewsListFragment;
import edu.evbetra.student.module.task.ui.PaperListFragment;

import java.util.Collection;
import java.util.HashMap;

class HomeFragmentFactory implements FragmentFactory {

    /**
     * The anonymous HashMap subclass is filled once per factory instance. Its values come back in
     * no defined order.
     */
    private final HashMap<State, String> stateClassNames = new HashMap<State, String>() {{
        put(State.HOMEWORK, PaperListFragment.class.getCanonicalName());
        put(State.KNOWLEDGE, KnowledgeFragment.class.getCanonicalName());
        put(State.NEWS, NewsListFragment.class.getCanonicalName());
        put(State.ME, MeFragment.class.getCanonicalName());
    }};

    @Override
    public Fragment createFragment(State newState) {
        Fragment newFragment;
        switch (newState) {
            case HOMEWORK:
                newFragment = PaperListFragment.newInstance();
                break;
            case KNOWLEDGE:
                newFragment = KnowledgeFragment.newInstance();
                break;
            case NEWS:
                newFragment = NewsListFragment.newInstance();
                break;
            case ME:
                newFragment = MeFragment.newInstance();
                break;
            default:
                // An uncovered state fails here, whereas getClassName returns null for it.
                throw new RuntimeException("no fragment for state " + newState);
        }
        return newFragment;
    }

    @Override
    public Collection<String> getClassNames() {
        // This is the map's values view, so callers see the same backing map.
        return stateClassNames.values();
    }

    @Override
    public String getClassName(State newState) {
        return stateClassNames.get(newState);
    }
}
