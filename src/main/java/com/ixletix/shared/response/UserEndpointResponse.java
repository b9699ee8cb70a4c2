/*
 * Which server region serves the user: the country code and the endpoint name.
 */
package com.ixletix.shared.response;

public class UserEndpointResponse {
    private String country;
    private String endpoint;

    public String getCountry() {
        return country;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
