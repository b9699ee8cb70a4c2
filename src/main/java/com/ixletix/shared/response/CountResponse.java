/*
 * Pairs an id with a praying count, both readable and writable through plain accessors.
 */
package com.ixletix.shared.response;

public class CountResponse {
    private String id;
    private int praying_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPraying_count() {
        return praying_count;
    }

    public void setPraying_count(int praying_count) {
        this.praying_count = praying_count;
    }
}
