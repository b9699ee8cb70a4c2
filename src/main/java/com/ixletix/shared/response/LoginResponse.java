/*
 * Reply to a login or PIN resend: the user id and whether the PIN went out by SMS ("true").
 */
package com.ixletix.shared.response;

public class LoginResponse {
    private String id;
    private String sms;

    public String getId() {
        return id;
    }

    public String getSms() {
        return sms;
    }
}
