/*
 * Request input that keeps a page number, starting at 1, and adds it to every map built by
 * toMap(keys, values).
 */
package edu.evbetra.student.module.main.api.input;

import edu.evbetra.student.module.main.entity.PageSupport;

import java.util.Map;

public abstract class PageInput extends BaseInput implements PageSupport {
    public static final int DEFAULT_PAGE = 1;

    public int page = DEFAULT_PAGE;

    @Override
    public int currentPage() {
        return this.page;
    }

    @Override
    public int nextPage() {
        return ++this.page;
    }

    @Override
    public int previousPage() {
        // No lower bound is applied, so calling this at page 1 returns 0.
        return --this.page;
    }

    @Override
    public void resetPage() {
        this.page = DEFAULT_PAGE;
    }

    @Override
    public Map toMap(String[] keys, Object[] values) {
        // Copies both arrays with one extra slot and puts "page" last, so a caller key named
        // "page" is overwritten. values must be at least as long as keys.
        String[] k = new String[keys.length + 1];
        Object[] v = new Object[values.length + 1];
        for (int i = 0, n = keys.length; i < n; ++i) {
            k[i] = keys[i];
            v[i] = values[i];
        }
        k[keys.length] = "page";
        v[keys.length] = this.page;
        return super.toMap(k, v);
    }
}
