/*
 * A prayer-wall post with its author; localStatus (local only) marks changes made offline that
 * still have to reach the server.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Posts extends RealmObject {
    /**
     * The Realm primary key: saving a post whose id is already stored updates that post instead of
     * duplicating it.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String content;
    private String created_at;
    private String updated_at;
    private int praying_count;
    /**
     * The meaning of each value is not defined in this class; the default is 0.
     */
    private int localStatus;
    /**
     * A link to another Realm object rather than a copy of it.
     */
    private Author author;

    public Posts() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getPraying_count() {
        return praying_count;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    /**
     * Returns an unmanaged copy with every field, including created_at, which has a setter but no
     * getter.
     */
    public Posts cloneData() {
        Posts item = new Posts();
        item.id = id;
        item.title = title;
        item.content = content;
        item.created_at = created_at;
        item.updated_at = updated_at;
        item.praying_count = praying_count;
        item.localStatus = localStatus;
        // The author is copied through its own cloneData, so the copy does not share the managed
        // Author object; a missing author stays null.
        item.author = author == null ? null : author.cloneData();
        return item;
    }
}
