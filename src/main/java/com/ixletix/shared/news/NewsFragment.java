/*
 * Shows the news tab: today's date, a horizontal row of pope prayer-intention items and a
 * horizontal row of daily readings, each fed by its own adapter. Tapping an item or one of the two
 * "more" links pushes another fragment through MainActivity.addFragment, so the host activity must
 * be a MainActivity. Both adapters are refreshed on every resume and again whenever the
 * save-daily-news broadcast arrives. The receiver is registered at the end of onCreateView and
 * unregistered in onDestroyView, so those two steps must stay paired.
 */
package com.ixletix.shared.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.NewsAdapter;
import com.ixletix.shared.adapter.NewsDailyReadingAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.post.PostsFragment;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsFragment extends BaseFragment {
    private RecyclerViewEmptySupport recyclerViewPope, recyclerViewDaily;
    private TextView txtMMMd, txtMoreArticles, txtMoreRedings;
    private NewsAdapter popeAdapter;
    private NewsDailyReadingAdapter dailyAdapter;
    private SearchView mSearchView;
    private NewsSearchResultFragment searchResult;
    private View rootView;

    /**
     * Reacts only to the save-daily-news action and moves the refresh onto baseHandler. The
     * isAdded check skips the refresh when the broadcast lands after the fragment has left its
     * activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.daily.news")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()) {
                            if (popeAdapter != null) {
                                popeAdapter.refresh();
                            }
                            if (dailyAdapter != null) {
                                dailyAdapter.refresh();
                            }
                        }
                    }
                });

            }
        }
    };

    public static Fragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(" Enter News page ");
        // BaseFragment may supply the view; the news layout is inflated only when it returns null.
        // Inflating with a null parent gives the root no layout params from the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_news, null, false);

        // Returning true consumes every touch on the root, so taps on empty areas do not fall
        // through to views lying underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        txtMMMd = rootView.findViewById(R.id.txt_MMMd);
        // English month abbreviation plus an unpadded day, whatever the device locale; the fifth
        // of a month ends in "5", not "05".
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        String dateString = formatter.format(new Date());
        txtMMMd.setText(dateString);
        txtMoreArticles = (TextView) rootView.findViewById(R.id.txt_more_articles);
        String str = getString(R.string.News_moreArticles);
        txtMoreArticles.setText(str);
        txtMoreArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreArticles();
            }
        });

        txtMoreRedings = (TextView) rootView.findViewById(R.id.txt_more_readings);
        str = getString(R.string.News_moreReadings);
        txtMoreRedings.setText(str);
        txtMoreRedings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreReadings();
            }
        });

        // Pope items open the content page titled with the prayer-intentions string; daily items
        // below open it with the daily-prayers title and also pass their list position.
        popeAdapter = new NewsAdapter(getContext());
        popeAdapter.setListener(new NewsAdapter.Listener() {
            @Override
            public void newsClick(String newsId) {
                ((MainActivity) getActivity())
                        .addFragment(NewsContentFragment.newInstance(newsId, ChangeLanguageHelper.getStringById(R.string.News_popePrayerIntentionsTitle)));
            }
        });

        dailyAdapter = new NewsDailyReadingAdapter(getContext());
        dailyAdapter.setListener(new NewsDailyReadingAdapter.Listener() {
            @Override
            public void newsClick(String newsId, int position) {
                ((MainActivity) getActivity())
                        .addFragment(NewsContentFragment.newInstance(newsId, ChangeLanguageHelper.getStringById(R.string.News_dailyPrayersTitle), position));
            }
        });

        recyclerViewPope = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview_pope);
        // Both lists are given the same empty_layout view as their empty view.
        recyclerViewPope.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerViewPope.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Horizontal, non-reversed layout, so each list scrolls sideways.
        recyclerViewPope.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPope.setAdapter(popeAdapter);

        recyclerViewDaily = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview_daily);
        recyclerViewDaily.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerViewDaily.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerViewDaily.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewDaily.setAdapter(dailyAdapter);

        // toolbar is inherited from BaseFragment. Making it the action bar and calling
        // setHasOptionsMenu(true) lets this fragment receive onOptionsItemSelected.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text the view restores as it comes back (the fragment not yet resumed) is no search.
                if (!isResumed()) return false;
                if (searchResult == null || !searchResult.isAdded()) {
                    searchResult = new NewsSearchResultFragment();
                    ((MainActivity) getActivity()).addBodyFragment(searchResult);
                }
                searchResult.query(newText);
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (searchResult != null && searchResult.isAdded()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return false;
            }
        });

        // Registered last, after both adapters exist, so a broadcast arriving from now on finds
        // them built.
        setupReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("NewsFragment onResume ");
        // Refreshes both lists each time the tab resumes, in addition to the broadcast-driven
        // refresh.
        if (null != popeAdapter)
            popeAdapter.refresh();
        if (null != dailyAdapter)
            dailyAdapter.refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.news_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_posts) {
            ((MainActivity) getActivity()).replaceTabFragment(PostsFragment.newInstance());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the registration in setupReceiver. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.save.daily.news");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Called by NewsSearchResultFragment before it opens a result. It does nothing while
     * mSearchView is null.
     */
    public void clearFocus() {
        if (null != mSearchView) {
            mSearchView.clearFocus();
        }
    }

    /**
     * Pushes the full article list. Like the other navigation here, it casts the host activity to
     * MainActivity.
     */
    public void onMoreArticles() {
        ((MainActivity) getActivity())
                .addFragment(NewsMoreArticlesFragment.newInstance());
    }

    public void onMoreReadings() {
        ((MainActivity) getActivity())
                .addFragment(NewsMoreReadingsFragment.newInstance());
    }

}
