/*
 * One page of news items (or of the ids of news the user prayed for) and the page count.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.News;

import java.util.List;

public class NewsListResponse {
    private List<News> data;
    private int page, pages;

    public List<News> getData() {
        return data;
    }

    public int getPages() {
        return pages;
    }
}
