/*
 * Displays news search results as a vertical list with dividers and opens an item's content page
 * when it is tapped. The enclosing news tab drives it: query forwards a keyword to the adapter,
 * and the show and hide methods toggle the result layout. All three are null-guarded, so they do
 * nothing if called before onCreateView has run.
 */
package com.ixletix.shared.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.NewsSearchAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

public class NewsSearchResultFragment extends BaseFragment {
    View root;
    private RecyclerViewEmptySupport searchRecyclerview;
    private NewsSearchAdapter searchAdapter;
    private RelativeLayout searchLayout;
    private TextView txvSearchEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated against the container without attaching, so the fragment manager adds it to the
        // hierarchy.
        root = inflater.inflate(R.layout.fragment_search_result, container, false);
        // Consumes touches so they do not reach views beneath the results.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        searchAdapter = new NewsSearchAdapter(getContext());
        searchAdapter.setListener(onSearchItemClick);

        searchRecyclerview = (RecyclerViewEmptySupport) root.findViewById(R.id.search_recyclerview);
        searchRecyclerview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchRecyclerview.setEmptyView(root.findViewById(R.id.empty_layout));

        // A single span in a vertical staggered grid lays the items out as one column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        searchRecyclerview.setLayoutManager(layoutManager);
        searchRecyclerview.setAdapter(searchAdapter);

        // The divider follows the layout manager's vertical orientation, so it draws lines between
        // rows.
        DividerItemDecoration divider = new DividerItemDecoration(
                searchRecyclerview.getContext(),
                layoutManager.getOrientation());
        searchRecyclerview.addItemDecoration(divider);

        searchLayout = (RelativeLayout) root.findViewById(R.id.search_layout);
        return root;
    }

    public void hideSearchRecyclerview() {
        if (null != searchLayout) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    public void showSearchRecyclerview() {
        if (null != searchLayout) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    public void query(String keyword) {
        if(null != searchAdapter) {
            searchAdapter.refresh(keyword);
        }

    }

    NewsSearchAdapter.Listener onSearchItemClick = new NewsSearchAdapter.Listener() {
        // Assumes the activity's current tab fragment is a NewsFragment; any other type makes this
        // cast throw. Its search focus is cleared before the content page is pushed. Unlike
        // NewsFragment's item clicks, no title is passed.
        @Override
        public void newsClick(String newsId) {
            ((NewsFragment)((MainActivity)getActivity()).getTabFragment()).clearFocus();
            ((MainActivity)getActivity())
                    .addFragment(NewsContentFragment.newInstance(newsId));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
