/*
 * Realm-stored asset with a url and a type. The url is the primary key, so Realm holds at most one
 * row per url.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Assets extends RealmObject{
    @PrimaryKey
    private String url;
    private String type;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public Assets(){

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
