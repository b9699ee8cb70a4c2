/*
 * Callback pair for an asynchronous fetch: one typed result or a DIException.
 */
package com.ixletix.shared.listener;

import jalrivan.com.core.util.DIException;

public interface OnFetchListener<T> {
    void onSuccess(T result);

    void onFailure(DIException exception);
}
