/*
 * Reply to a PIN or social sign-in check: the user id and the auth token for later calls.
 */
package com.ixletix.shared.response;

public class VerifyResponse {
    private String id;
    private String auth_token;

    public String getId() {
        return id;
    }

    public String getAuth_token() {
        return auth_token;
    }
}
