/*
 * Shows the signed-in user's prayer records as a single-column list grouped by day. When the view
 * is created, it wires the toolbar back button and an empty-state view, gives the adapter the
 * shared prayList, and then loads all of the user's Mindfulnesses rows, newest first. Only rows
 * whose mode is "pray" are kept. A synthetic "Title" row holding the start of that day is inserted
 * before the first entry of each day, so the adapter receives headers and entries interleaved in
 * one list.
 */
package com.ixletix.shared.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.FaithAllRecordsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class FaithAllRecordsFragment extends BaseFragment {
    private RecyclerViewEmptySupport recyclerView;
    private FaithAllRecordsAdapter adapter;

    private View rootView;

    /**
     * Holds headers and cloned pray entries in display order; the adapter is given this same list
     * before and after loading.
     */
    private List<Mindfulnesses> prayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class may supply the view; the layout is inflated only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_faith_all_records, container, false);
        }


        // Returning true consumes every touch on the root, so touches do not reach views stacked
        // beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        adapter = new FaithAllRecordsAdapter(getContext());

        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A staggered grid with a single span lays items out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        adapter.setList(prayList);

        initData();
        return rootView;
    }


    private void initData() {
        RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "start_time", Sort.DESCENDING, new RealmManager.OnFetchCallback<Mindfulnesses>() {
            @Override
            public void onSuccess(final List<Mindfulnesses> mindfulnesses) {
                prayList.clear();
                for (Mindfulnesses pray : mindfulnesses) {
                    // The null check on mode comes first, so rows without a mode are skipped
                    // instead of throwing.
                    if (pray.getMode() != null && pray.getMode().equals("pray")) {
                        // a "Title" entry is inserted whenever a new day begins
                        if (prayList.size() == 0) {
                            Mindfulnesses title = new Mindfulnesses();
                            title.setMode("Title");
                            title.setStart_time(DateHelper.shared().getDateBegin(pray.getStart_time()));
                            prayList.add(title);
                        } else {
                            // Results arrive in descending start_time order, so a day-begin
                            // earlier than that of the last added row marks a new day. For
                            // example, rows at 10:00 and 08:00 on one day and 21:00 on the day
                            // before yield Title, 10:00, 08:00, Title, 21:00.
                            long lastTitleDatetime = DateHelper.shared().getDateBegin(prayList.get(prayList.size() - 1).getStart_time()).getTime();
                            if (DateHelper.shared().getDateBegin(pray.getStart_time()).getTime() < lastTitleDatetime) {
                                Mindfulnesses title = new Mindfulnesses();
                                title.setMode("Title");
                                title.setStart_time(DateHelper.shared().getDateBegin(pray.getStart_time()));
                                prayList.add(title);
                            }
                        }
                        prayList.add(pray.cloneData());
                    }
                }
                // Handing the filled list to the adapter again lets it show the loaded rows.
                adapter.setList(prayList);
            }

            @Override
            public void onFailure() {


            }
        });
    }
}
