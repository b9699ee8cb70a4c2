/*
 * Lists every stored pope prayer-intention article (newest first) in one column; tapping one opens
 * its content page. The list is reloaded whenever the save-daily-news broadcast arrives. The
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.ixletix.shared.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.NewsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

public class NewsMoreArticlesFragment extends BaseFragment {
    private View rootView;
    /**
     * Created in onCreateView; the receiver refreshes it, so a broadcast is only acted on while a
     * view exists.
     */
    private NewsAdapter adapter;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this one action, so this check passes for every delivered
            // intent.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.daily.news")) {
                // The refresh is posted to baseHandler, and isAdded is checked when the runnable
                // actually runs, because the fragment may have been detached between the broadcast
                // and that moment.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            adapter.refresh();
                        }
                    }
                });
            }
        }
    };

    public static Fragment newInstance() {
        return new NewsMoreArticlesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from BaseFragment if it supplies one; otherwise the list layout is
        // inflated with no parent, so its root layout params are not applied.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_faith_all_records, null, false);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The title is resolved once and captured by the click listener, so each opened article
        // shows the same heading as this list.
        final String title = ChangeLanguageHelper.getStringById(R.string.News_popePrayerIntentionsTitle);
        adapter = new NewsAdapter(getContext());
        // The cast requires the hosting activity to be MainActivity; any other host would throw
        // ClassCastException on the first tap.
        adapter.setListener(new NewsAdapter.Listener() {
            @Override
            public void newsClick(String newsId) {
                ((MainActivity) getActivity()).addFragment(NewsContentFragment.newInstance(newsId, title));
            }
        });

        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The toolbar field is inherited from BaseFragment.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.save.daily.news");
        // Registered on the activity once per view creation; the matching unregister in
        // onDestroyView keeps each registration paired, so a recreated view does not register
        // twice.
        getActivity().registerReceiver(receiver, intentFilter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity is still attached during onDestroyView, so getActivity() is non-null at
        // this point.
        getActivity().unregisterReceiver(receiver);
    }
}
