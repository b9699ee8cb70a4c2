/*
 * Shows the second intro page: it inflates fragment_intro_page2 when the base Fragment supplies no
 * view, and its root swallows every touch so views underneath never react.
 */
package com.ixletix.shared.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixletix.R;

public class Intro2Fragment extends Fragment {
    /**
     * Reassigned on every onCreateView call, so it always holds the most recently created view.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base androidx Fragment returns a view only when a layout id was given to its
        // constructor; with the default constructor it returns null, so the inflate below runs.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_intro_page2, null, false);
        }
        // Consume touches so they don't reach views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }
}
