/*
 * The signed-in user's profile as the server sends it (JSON keys = field names); isSyncServer
 * is local only and tells whether the server has the latest copy.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class User extends RealmObject {
    /**
     * The Realm primary key: saving a user with an existing id replaces that stored profile.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String gender;
    /**
     * Kept as text exactly as received; no date parsing happens in this class.
     */
    private String birthday;
    private String avatar_url;
    private String bio;
    /**
     * Height and weight default to 0 when the server omits them, so 0 can mean unset.
     */
    private float height;
    private float weight;
    /**
     * Has no JSON counterpart from the server, so a freshly parsed user has it false until code
     * sets it.
     */
    private boolean isSyncServer;

    public User() {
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Bio has no setter, so it only changes through JSON parsing or cloneData.
     */
    public String getBio() {
        return bio;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isSyncServer() {
        return isSyncServer;
    }

    public void setSyncServer(boolean syncServer) {
        isSyncServer = syncServer;
    }

    /**
     * Copies every field, including the local isSyncServer flag, into an unmanaged object that can
     * be edited without a write transaction.
     */
    public User cloneData() {
        User item = new User();
        item.id = id;
        item.name = name;
        item.gender = gender;
        item.birthday = birthday;
        item.avatar_url = avatar_url;
        item.bio = bio;
        item.height = height;
        item.weight = weight;
        item.isSyncServer = isSyncServer;
        return item;
    }
}
