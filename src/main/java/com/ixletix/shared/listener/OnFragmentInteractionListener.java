/*
 * Callback through which a fragment hands its host a Uri and an optional Bundle.
 */
package com.ixletix.shared.listener;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri, @Nullable Bundle bundle);
}
