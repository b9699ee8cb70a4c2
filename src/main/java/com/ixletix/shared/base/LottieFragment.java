/*
 * Full-screen fragment that shows a BlockchainView animation and starts it one second after its
 * view is created. It consumes every touch so views beneath it receive none.
 */
package com.ixletix.shared.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixletix.R;
import com.ixletix.shared.view.BlockchainView;

public class LottieFragment extends BaseFragment {

    private View rootView;
    private BlockchainView blockchainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottie, null, false);
        }
        blockchainView = (BlockchainView) rootView.findViewById(R.id.lottieview);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        blockchainView.setVisibility(View.VISIBLE);
        // The completion callback does nothing, so finishing the animation doesn't close this
        // fragment.
        blockchainView.setListener(new BlockchainView.blockchainListener() {
            @Override
            public void complete() {
            }
        });
        blockchainView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The start is delayed by 1000 ms on baseHandler; blockchainView is already set, because
        // onCreateView runs before this.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blockchainView.startLottiView();
            }
        }, 1000);

    }

}
