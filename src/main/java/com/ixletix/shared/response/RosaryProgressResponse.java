/*
 * Holds one completion flag each for the joyful, luminous, sorrowful and glorious rosary sets,
 * each readable and writable. The getters use the get prefix, not is, and each flag is false until
 * it is set.
 */
package com.ixletix.shared.response;

public class RosaryProgressResponse {
    private boolean glorious, sorrowful, luminous, joyful;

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
}
