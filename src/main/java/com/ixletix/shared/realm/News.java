/*
 * A news item: a pope prayer intention (source_type pray_with_pope) or a daily prayer
 * (daily_prayer) for one day (source_date, yyyy-MM-dd) and language, with its pictures and media.
 */
package com.ixletix.shared.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class News extends RealmObject {
    /**
     * As the Realm primary key, ids are unique. Saving an item whose id already exists through
     * Realm's insert-or-update calls replaces the stored item instead of adding a second one.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String content;
    private String lang;
    private String source_type;
    private String source_date;
    private String source_url;
    private String published_at;
    /**
     * The only field with a setter, so it can be changed locally after the item is loaded.
     */
    private int praying_count;
    private RealmList<Images> images;
    private RealmList<Assets> source_assets;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public News() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSourceType() {
        return source_type;
    }

    public String getSourceDate() {
        return source_date;
    }

    public String getSourceUrl() {
        return source_url;
    }

    public int getPraying_count() {
        return praying_count;
    }

    public void setPraying_count(int praying_count) {
        this.praying_count = praying_count;
    }

    public RealmList<Images> getImages() {
        return images;
    }

    public RealmList<Assets> getSourceAssets() {
        return source_assets;
    }

    /**
     * new News() gives an object that is not managed by Realm, so the copy's scalar fields stay
     * readable after the Realm closes and can be changed outside a write transaction.
     */
    public News cloneData() {
        News item = new News();
        item.id = id;
        item.title = title;
        item.content = content;
        item.lang = lang;
        item.source_type = source_type;
        item.source_date = source_date;
        item.source_url = source_url;
        item.published_at = published_at;
        item.praying_count = praying_count;
        if (images != null) {
            item.images = new RealmList<>();
            // The lists are new, but their elements are the same objects as in the source. If the
            // source is managed, those elements remain managed and tied to their Realm. A null
            // list stays null in the copy.
            item.images.addAll(images);
        }
        if (source_assets != null) {
            item.source_assets = new RealmList<>();
            item.source_assets.addAll(source_assets);
        }
        return item;
    }
}
