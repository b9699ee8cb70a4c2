/*
 * Which of the four mysteries the user has prayed in the current rosary cycle (id = user id).
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RosaryProgress extends RealmObject {
    @PrimaryKey
    private String id;
    /**
     * All four flags default to false, so a newly created progress object means no mystery has
     * been prayed yet.
     */
    private boolean joyful, luminous, sorrowful, glorious;

    public RosaryProgress() {
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter and setter names use get/set on booleans, while Realm columns follow the field names
     * joyful, luminous, sorrowful and glorious.
     */
    public boolean getJoyful() {
        return joyful;
    }

    public void setJoyful(boolean joyful) {
        this.joyful = joyful;
    }

    public boolean getLuminous() {
        return luminous;
    }

    public void setLuminous(boolean luminous) {
        this.luminous = luminous;
    }

    public boolean getSorrowful() {
        return sorrowful;
    }

    public void setSorrowful(boolean sorrowful) {
        this.sorrowful = sorrowful;
    }

    public boolean getGlorious() {
        return glorious;
    }

    public void setGlorious(boolean glorious) {
        this.glorious = glorious;
    }

    /**
     * Copies all five fields into an object not managed by Realm, so the progress can be read
     * after the Realm instance closes.
     */
    public RosaryProgress cloneData() {
        RosaryProgress item = new RosaryProgress();
        item.id = id;
        item.joyful = joyful;
        item.luminous = luminous;
        item.sorrowful = sorrowful;
        item.glorious = glorious;
        return item;
    }
}
