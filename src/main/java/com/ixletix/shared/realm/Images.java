/*
 * Realm-stored image holding only its url, which is the primary key, so each url can be stored
 * once.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Images extends RealmObject{
    @PrimaryKey
    private String image_url;

    public Images(){

    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

}
