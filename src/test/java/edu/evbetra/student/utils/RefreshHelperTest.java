/*
 * Checks that a loadMore whose request fails does not stop the next loadMore from starting a
 * request. The pager counts its requests: the first fails with an IOException and later ones never
 * answer, so no Page is ever delivered.
 */
package edu.evbetra.student.utils;

import static org.junit.Assert.assertEquals;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.module.main.entity.BaseResponse;
import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class RefreshHelperTest {

    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    static class Page extends BaseResponse implements PagedList<Object> {
        public List<Object> getList() {
            return null;
        }

        public boolean hashMore() {
            return true;
        }
    }

    @Test
    public void aFailedLoadMoreLetsTheNextOneRun() {
        // A one-element array lets the anonymous pager increment the count.
        int[] requests = {0};
        PageIterator<Page> pager = new PageIterator<Page>() {
            public boolean hasNext() {
                return true;
            }

            public Observable<Page> next() {
                // the first page fails on the network, the next one never answers
                return requests[0]++ == 0 ? Observable.error(new IOException("offline")) : Observable.never();
            }

            public void markEnd(boolean forward) {
            }

            public Observable<Page> requestRefresh() {
                return Observable.never();
            }
        };
        RefreshHelper<Page> helper = new RefreshHelper<>(new IRecyclerView(RuntimeEnvironment.getApplication()), null, pager);
        helper.loadMore();
        helper.loadMore();
        // The count reaches 2 only if the second loadMore issued a request after the first one
        // failed.
        assertEquals(2, requests[0]);
    }
}
