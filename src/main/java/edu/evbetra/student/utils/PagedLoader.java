/*
 * Walks a paged API through the PageIterator contract. requestRefresh clears the end flag and
 * rewinds the shared PageInput, next advances it and fetches, and markEnd records when no further
 * page exists. Subclasses supply only request, which receives the same mutable PageInput on every
 * call.
 */
package edu.evbetra.student.utils;

import android.support.annotation.CallSuper;

import edu.evbetra.student.module.main.api.input.PageInput;
import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.Observable;

public abstract class PagedLoader<T extends BaseResponse & PagedList> implements PageIterator<T> {

    /**
     * Set only by markEnd; hasNext reports its inverse, so iteration does not stop until some
     * caller marks the end.
     */
    private boolean finished;

    private final PageInput pageInput;

    public PagedLoader(PageInput pageInput) {
        this.pageInput = pageInput;
    }

    /**
     * Overrides have to call this method so the end flag and page number are reset before the
     * first request.
     */
    @Override
    @CallSuper
    public Observable<T> requestRefresh(){
        finished = false;
        pageInput.resetPage();
        return request(pageInput);
    }

    protected abstract Observable<T> request(PageInput pageInput);

    @Override
    public void markEnd(boolean isEnd){
        finished = isEnd;
    }

    /**
     * Advances the page before requesting, so the first call after a refresh asks for the page
     * after the reset one.
     */
    public Observable<T> loadNextPage() {
        pageInput.nextPage();
        return request(pageInput);
    }

    public PageInput getPageInput() {
        return pageInput;
    }

    @Override
    public boolean hasNext() {
        return !finished;
    }

    @Override
    public Observable<T> next() {
        return loadNextPage();
    }

}
