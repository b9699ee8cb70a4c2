/*
 * A news item the user prayed for; isSyncServer is false until the server has recorded it.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class NewsMePrayed extends RealmObject {
    private String newsId;
    private String userId;
    private boolean isSyncServer;

    public NewsMePrayed() {
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSyncServer(boolean syncServer) {
        isSyncServer = syncServer;
    }
}
