/*
 * Contract for mapping each home State to a new fragment and to that fragment's class name.
 */
package edu.evbetra.student.module.main.ui;

import android.support.v4.app.Fragment;

import java.util.Collection;

/**
 * Description : 首页不同模块切换的工厂类
 */
interface FragmentFactory {
    Fragment createFragment(State newState);

    Collection<String> getClassNames();

    String getClassName(State state);
}
