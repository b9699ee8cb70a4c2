/*
 * Shows the signed-in user's profile: name, email, avatar and a list of the latest mindfulness
 * records. Records are read from Realm once when the view is built. The user is read from Realm
 * 200 ms after each resume and again whenever the user-info refresh broadcast arrives, and both
 * paths end in refresh(), which fills the header. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it lives as long as the view. The edit button and the list
 * footer open further screens through MainActivity.addFragment.
 */
package com.ixletix.shared.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.SettingProfilePrayAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.FaithAllRecordsFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.RecyclerViewEmptySupport;
import com.squareup.picasso.Picasso;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class SettingsProfileFragment extends BaseFragment {

    private View rootView;
    /**
     * Items handed to the adapter: up to five cloned records, plus one footer item when more
     * records exist.
     */
    private List<Mindfulnesses> list = new ArrayList<>();

    ImageView mAvator;
    TextView userNameTxv;
    TextView userEmailTxv;
    private Button editBtn;

    RecyclerViewEmptySupport recyclerView;
    SettingProfilePrayAdapter adapter;
    /**
     * Clone of the user from the last successful Realm fetch. It stays null until a fetch
     * succeeds, and refresh() leaves the header untouched while it is null.
     */
    private User user;

    public SettingsProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_profile, container, false);
        }
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


        mAvator = rootView.findViewById(R.id.imgv_avatar);
        userNameTxv = rootView.findViewById(R.id.username_txv);
        userEmailTxv = rootView.findViewById(R.id.useremail_txv);
        editBtn = rootView.findViewById(R.id.btn_edit);
        editBtn.setOnClickListener(onEditClick);
        // The adapter is created before the list is wired up, because initData later hands it the
        // records.
        adapter = new SettingProfilePrayAdapter(getContext());

        recyclerView = rootView.findViewById(R.id.recyclerview);

        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        toolbar = rootView.findViewById(R.id.toolbar);
        // If the action bar is missing, the call throws, and the catch leaves the toolbar without
        // that setting.
        try {
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e) { }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Registered once per view; onDestroyView unregisters the same receiver object.
        setupReceiver();
        toolbar.setNavigationIcon(getBackIcon());


        initData();
        // Requests the current user's info with the stored auth token and a null listener, so
        // nothing here waits on the reply.
        CommManager.getInstance().getMeInfoRequest(DIPreference.getInstance().getUserAuthToken(), null);

        // The email comes from preferences, not from the fetched User, so it shows even before the
        // Realm fetch ends.
        userEmailTxv.setText(DIPreference.getInstance().getUserEmail());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserInfo runs 200 ms after each resume through baseHandler, so every resume reloads
        // the user.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserInfo();
            }
        }, 200);
    }

    private void getUserInfo() {
        RealmManager.getInstance().fetchFirstItem(User.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
            @Override
            public void onSuccess(User data) {
                // refresh() is called directly here, while the broadcast path posts it to
                // baseHandler.
                user = data.cloneData();
                refresh();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void refresh() {
        // Callbacks can arrive after the fragment has left its activity, and this guard keeps them
        // away from detached views.
        if (!isAdded()) {
            return;
        }
        if (user != null) {
            userNameTxv.setText(user.getName());

            // A null or empty avatar URL leaves the image view as it is.
            if (user.getAvatar_url() != null && !user.getAvatar_url().isEmpty()) {
                // stableKey makes the URL's path alone the cache key, so URLs that differ only in
                // host or query share one cached image. The placeholder shows until loading ends.
                Picasso.with(getContext()).load(user.getAvatar_url()).stableKey(Uri.parse(user.getAvatar_url()).getPath()).placeholder(R.drawable.placeholder_profile_picture).into(mAvator);
                Logger.d("Me Profile getAvatar_url "+user.getAvatar_url());
            }
        }
    }

    private void initData() {

        // Fetches the current user's records with the newest start_time first, so the loop below
        // keeps the latest ones.
        RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "start_time", Sort.DESCENDING, new RealmManager.OnFetchCallback<Mindfulnesses>() {
            @Override
            public void onSuccess(List<Mindfulnesses> data) {
                // Cleared first, so a repeated success does not stack old and new records.
                list.clear();
                // Show at most the five latest records
                for (Mindfulnesses mRecord : data) {
                    list.add(mRecord.cloneData());
                    // Example: 8 records give 5 cloned items plus the footer, 6 in all, while
                    // exactly 5 records give 5 items and no footer.
                    if (list.size() >= 5) {
                        break;
                    }
                }
                // Append a footer entry that opens the full list
                if (data.size() > 5) {
                    // The footer is a blank record marked with mode "Footer" and carrying the
                    // show-all text as its lectionary.
                    Mindfulnesses blankRecord = new Mindfulnesses();
                    blankRecord.setMode("Footer");
                    blankRecord.setLectionary(getString(R.string.Common_showAllData));
                    list.add(blankRecord);
                }

                // showAllData posts the opening of FaithAllRecordsFragment to baseHandler instead
                // of adding it directly.
                adapter.refresh(list, new SettingProfilePrayAdapter.onResultListener() {
                    @Override
                    public void showAllData() {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity)getActivity()).addFragment(new FaithAllRecordsFragment());
                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });


    }

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action checked in receiver.onReceive.
        intentFilter.addAction("com.ixletix.user.info.refresh");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Opens SettingsProfileHealthFragment and passes the bottom slide animations for all four
     * transitions.
     */
    View.OnClickListener onEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity)getActivity()).addFragment(new SettingsProfileHealthFragment(), R.anim.enter_from_bottom,R.anim.exit_to_bottom, R.anim.enter_from_bottom,R.anim.exit_to_bottom);
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and any other action is ignored.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.user.info.refresh")) {
                RealmManager.getInstance().fetchFirstItem(User.class, "id", DIPreference.getInstance().getUserId(), new RealmManager.OnSingleFetchCallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        user = data.cloneData();

                        // refresh is posted through baseHandler here rather than called directly.
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    };
}
