/*
 * Wraps one page of the news list and exposes it through PagedList. A paged loader can then take
 * the page's items and decide whether to request another page.
 */
package edu.evbetra.student.module.news.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.PagingItem;
import edu.evbetra.student.utils.PagedList;

import java.util.ArrayList;
import java.util.List;

public class MessageListInfo extends BaseResponse implements PagedList<NewsItem> {
    public PagingItem paging;
    public String category_name;
    public List<NewsItem> data;
    public List<NewsItem> top_news_list;

    @Override
    public List<NewsItem> getList() {
        // Copies only the items in data into a new list; top_news_list is left out. data must not
        // be null here.
        ArrayList<NewsItem> list = new ArrayList<>();
        list.addAll(data);
        return list;
    }

    @Override
    public boolean hashMore() {
        // Reports another page only if paging allows it and this page came back full. For example,
        // with perPage 10, a page of 7 items ends the list even when paging says there is more.
        return paging.hashMore() && data.size() == paging.perPage;
    }
}
