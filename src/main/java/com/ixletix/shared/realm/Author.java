/*
 * Realm-stored author with an id, name and avatar url, keyed by id, plus a method that copies it.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Author extends RealmObject{
    @PrimaryKey
    private String id;
    private String name;
    private String avatar_url;

    public Author(){
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Builds a new, unmanaged Author and copies the three fields through the getters. The copy can
     * still be read after the source row is deleted, and its setters never write to Realm.
     */
    public Author cloneData() {
        Author item = new Author();
        item.setId(getId());
        item.setName(getName());
        item.setAvatar_url(getAvatar_url());
        return item;
    }
}
