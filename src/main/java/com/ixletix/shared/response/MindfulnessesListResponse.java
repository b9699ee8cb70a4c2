/*
 * One page of the user's prayer and reading sessions.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.Mindfulnesses;

import java.util.List;

public class MindfulnessesListResponse {
    private List<Mindfulnesses> data;

    public List<Mindfulnesses> getData() {
        return data;
    }
}
