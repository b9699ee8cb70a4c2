/*
 * A prayer-wall post the user prayed for; isSyncServer is false until the server has recorded it.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class PostsMePrayed extends RealmObject {
    private String postsId;
    private String userId;
    private boolean isSyncServer;

    public PostsMePrayed() {
    }

    public String getPostsId() {
        return postsId;
    }

    public void setPostsId(String postsId) {
        this.postsId = postsId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSyncServer(boolean syncServer) {
        isSyncServer = syncServer;
    }
}
