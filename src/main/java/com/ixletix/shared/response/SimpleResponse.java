/*
 * A reply that carries only a message ("ok" on success).
 */
package com.ixletix.shared.response;

public class SimpleResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
