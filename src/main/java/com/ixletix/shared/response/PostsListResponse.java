/*
 * One page of prayer-wall posts (or of the ids of posts the user prayed for), its number and the page count.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.Posts;

import java.util.List;

public class PostsListResponse {
    private List<Posts> data;
    private int page, pages;

    public List<Posts> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }
}
