/*
 * Shows prayer-post search results in a one-column list and handles the actions the list adapter
 * reports for each post: praying, sharing, editing, deleting, reporting and opening an author's
 * posts. Taps come in through adapterListener, which sends each one to a private handler. Network
 * actions go through CommManager, and when there is no connection or a request fails they are
 * stored locally through RealmManager or PostsManager instead. The list reloads when the host
 * calls query with a keyword, and again when a "save posts" broadcast arrives. onCreateView must
 * run before query or setFilter can reach the adapter, and the receiver it registers is removed in
 * onDestroyView.
 */
package com.ixletix.shared.post;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.PostsAdapter;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.RecyclerViewEmptySupport;

import jalrivan.com.core.util.DIException;

import java.util.ArrayList;
import java.util.List;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class PostsSearchResultFragment extends BaseFragment {
    private RelativeLayout searchLayout;
    private RecyclerViewEmptySupport searchRecyclerview;
    /**
     * These ids also serve as the menu order in showActionMore, so edit (1) is listed above delete
     * (2).
     */
    private static int ACTION_EDIT = 1;
    private static int ACTION_DELETE = 2;
    private static int ACTION_REPORT = 3;
    /**
     * Static, so every instance shares one filter value, and it outlives the view; a value set
     * before onCreateView is handed to the new adapter there.
     */
    private static int filter = 1;
    private PostsAdapter adapter;
    View root;
    private String keyword;

    /**
     * Always stores the value in the static field; it is pushed to a live adapter only if one
     * exists, and otherwise waits for the next onCreateView.
     */
    public void setFilter(int filter) {
        Logger.d("PostsAdapter PostsSearchResultFragment filter: " + filter);
        PostsSearchResultFragment.filter = filter;
        if (adapter != null) {
            adapter.setFilter(filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_search_result, container, false);

        // Returning true consumes every touch on the root, so taps on empty areas don't fall
        // through to views stacked beneath this fragment.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //list item
        adapter = new PostsAdapter(getContext());
        adapter.setListener(adapterListener);
        // Re-applies the filter here because a new adapter is built each time the view is created.
        adapter.setFilter(filter);

        searchRecyclerview = (RecyclerViewEmptySupport) root.findViewById(R.id.search_recyclerview);
        searchRecyclerview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Span count 1 with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, gives a
        // plain single-column vertical list.
        StaggeredGridLayoutManager recyclerViewLayoutManager
                = new StaggeredGridLayoutManager(1, 1);
        searchRecyclerview.setLayoutManager(recyclerViewLayoutManager);
        searchRecyclerview.setAdapter(adapter);

        // RecyclerViewEmptySupport switches to empty_layout when the adapter has no rows.
        searchRecyclerview.setEmptyView(root.findViewById(R.id.empty_layout));
        //Divider line between rows
        DividerItemDecoration itemDecoration = new DividerItemDecoration(searchRecyclerview.getContext(), recyclerViewLayoutManager.getOrientation());
        searchRecyclerview.addItemDecoration(itemDecoration);
        // searchLayout is the container that hideSearchRecyclerview and showSearchRecyclerview
        // toggle; both return early while it is still null before onCreateView.
        searchLayout = (RelativeLayout) root.findViewById(R.id.search_layout);

        // Registration happens on every view creation and is paired with the unregister in
        // onDestroyView.
        setupReceiver();

        return root;
    }

    public void hideSearchRecyclerview() {
        if (searchLayout == null) {
            return;
        }
        searchLayout.setVisibility(View.GONE);
    }

    public void showSearchRecyclerview() {
        if (searchLayout == null) {
            return;
        }
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The keyword is saved only when an adapter exists, so a call made before onCreateView is
     * dropped completely and the broadcast receiver will later re-query with the old keyword.
     */
    public void query(String keyword) {
        if (adapter != null) {
            this.keyword = keyword;
            adapter.refresh(keyword);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Single entry point for adapter row events; each callback only forwards its arguments to the
     * matching private method below.
     */
    private PostsAdapter.paryWallListener adapterListener = new PostsAdapter.paryWallListener() {


        @Override
        public void onStartPrayClick(String postId) {
            clickToPray(postId);
        }


        @Override
        public void onShareClick(String subject, String content) {
            shareOnOtherSocialMedia(subject, content);
        }


        @Override
        public void onActionMore(View view, String postsId, boolean isOwner) {
            showActionMore(view, postsId, isOwner);
        }

        @Override
        public void onAuthorClick(String accountId, String name) {
            showAuthorList(accountId, name);
        }
    };

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by MainActivity or the cast
     * throws ClassCastException.
     */
    private void showAuthorList(String accountId, String name) {
        MainActivity activity = (MainActivity) getActivity();
        activity.addFragment(PostsAuthorFragment.newInstance(accountId, name));

    }


    /**
     * Two paths. Offline, the prayed state is written to Realm and the list is refreshed once the
     * write succeeds. Online, the pray request is sent; on success the post is fetched again, on
     * failure it falls back to the same Realm write.
     */
    private void clickToPray(final String posid) {
        showLoadingDialog();
        if (posid == null) {
            return;
        }

        // In this branch the Realm success callback both dismisses the loading dialog and
        // refreshes the list; the failure callback only dismisses it.
        if (!CommManager.getInstance().isNetWorkConnect()) {
            RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(posid, false, new RealmManager.OnBasicCallback() {
                @Override
                public void onSuccess() {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            if (adapter != null) {
                                adapter.refresh(null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(DIException e) {
                    dismissLoadingDialog();
                }
            });

            return;
        }

        // In this branch the loading dialog is dismissed only in onEnd, not in the success or
        // failure handlers.
        CommManager.getInstance().sendPostsPray(posid, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {
                // Success by itself doesn't refresh the list; fetchServerData refreshes it after
                // the post is loaded again.
                fetchServerData(posid);
            }

            @Override
            public void onFail(Request request, RequestError error) {
                // Same Realm write as the offline path, with false as the second argument, so a
                // failed request still leaves a local record.
                RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(posid, false, new RealmManager.OnBasicCallback() {
                    @Override
                    public void onSuccess() {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.refresh(null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(DIException e) {

                    }
                });
            }

            @Override
            public void onEnd(Request request) {
                // UI work from request callbacks is posted through baseHandler rather than run on
                // the callback's own thread.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }


    /**
     * Builds one explicit ACTION_SEND intent for each app that can share plain text, skipping a
     * fixed set of packages, then opens a chooser limited to those apps.
     */
    private void shareOnOtherSocialMedia(String subject, String content) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);

        // If nothing resolves, the method returns without building a chooser or logging anything.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;

                // A package is skipped when its lower-cased name contains any listed substring, so
                // a partial match such as a longer package name beginning with
                // "com.android.bluetooth" is also excluded.
                if (!packageName.toLowerCase().contains("com.android.nfc") &&
                        !packageName.toLowerCase().contains("com.google.android.apps.docs") &&
                        !packageName.toLowerCase().contains("com.microsoft.skydrive") &&
                        !packageName.toLowerCase().contains("com.android.bluetooth") &&
                        !packageName.toLowerCase().contains("com.tagstand.writer")
                        ) {

                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage(packageName);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    targetShareIntents.add(intent);
                }
            }
            Logger.d("shareOnOtherSocialMedia show load end ");
            if (!targetShareIntents.isEmpty()) {
                // The first remaining intent is the chooser's base target and the rest go in as
                // initial intents. For example, with three eligible apps, one is removed as the
                // base and the other two are added as extras.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.Common_shareTo));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                Logger.e("Error", "No Apps can perform your task");
            }
        }
    }


    /**
     * The menu depends on ownership: other users' posts get only Report, while the owner gets Edit
     * and Delete. Each branch installs its own click listener that handles only the ids it added.
     */
    private void showActionMore(View view, final String postsId, boolean isOwner) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        if (!isOwner) {
            // Group 1, with the action id used as both the item id and the order.
            popup.getMenu().add(1, ACTION_REPORT, ACTION_REPORT, getString(R.string.Post_report));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == ACTION_REPORT) {
                        showReportConfirm(postsId);
                        return true;
                    }
                    return false;
                }
            });
        } else {

            popup.getMenu().add(1, ACTION_EDIT, ACTION_EDIT, getString(R.string.Common_edit));
            popup.getMenu().add(1, ACTION_DELETE, ACTION_DELETE, getString(R.string.Common_delete));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == ACTION_EDIT) {
                        showEditPray(postsId);
                        return true;
                    } else if (item.getItemId() == ACTION_DELETE) {
                        showDeletedConfirm(postsId);
                        return true;
                    }
                    return false;
                }
            });
        }
        popup.show();
    }


    private void showDeletedConfirm(final String postsId) {
        // The negative button runs the delete and the positive button is Cancel with a null
        // listener, which only closes the dialog. The built dialog is stored in alertDialog before
        // it is shown.
        alertDialog = new AlertDialog.Builder(this.getContext())
                .setMessage(getString(R.string.Post_deletePostConfirmMessage))
                .setNegativeButton(getString(R.string.Common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePosts(postsId);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null).create();
        alertDialog.show();
    }

    private void showReportConfirm(final String postsId) {
        alertDialog = new AlertDialog.Builder(this.getContext())
                .setMessage(getString(R.string.Post_reportPostConfirmMessage))
                .setNegativeButton(getString(R.string.Post_report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportPosts(postsId);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null).create();
        alertDialog.show();
    }

    /**
     * Opens the edit screen for this post on top of the current fragment, using the same
     * MainActivity cast as showAuthorList.
     */
    private void showEditPray(String postId) {
        MainActivity activity = (MainActivity) getActivity();
        activity.addFragment(PostsEditFragment.newInstance(postId));
    }

    /**
     * The loading dialog opens first and every path closes it: directly when offline, or from
     * onEnd after the request.
     */
    private void deletePosts(final String postsId) {
        showLoadingDialog();

        // Offline, the deletion is only recorded through PostsManager and no network call is made.
        if (!CommManager.getInstance().isNetWorkConnect()) {
            PostsManager.shared().saveDeleteStatus(postsId);
            dismissLoadingDialog();
            return;
        }

        // A successful delete doesn't refresh the list here; only a failure records the delete
        // status locally.
        CommManager.getInstance().deletePosts(postsId, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {

            }

            @Override
            public void onFail(Request request, RequestError error) {
                PostsManager.shared().saveDeleteStatus(postsId);
            }

            @Override
            public void onEnd(Request request) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        });

    }

    /**
     * Unlike deletePosts, no loading dialog is shown. The offline path records the report locally
     * and shows the toast straight away.
     */
    private void reportPosts(final String postsId) {
        if (!CommManager.getInstance().isNetWorkConnect()) {
            PostsManager.shared().saveReportStatus(postsId);
            Toast.makeText(getActivity(), "Report success", Toast.LENGTH_LONG).show();
            return;
        }
        CommManager.getInstance().reportPosts(postsId, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {

            }

            @Override
            public void onFail(Request request, RequestError error) {
                // A failed request records the report locally, the same way the offline path does.
                PostsManager.shared().saveReportStatus(postsId);
            }

            @Override
            public void onEnd(Request request) {
                // The toast is posted from onEnd, so the success and failure handlers themselves
                // show nothing.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Report success", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * Reloads a single post by id and then refreshes the whole list; nothing happens on failure.
     */
    private void fetchServerData(String postsId) {
        if (postsId == null) return;
        CommManager.getInstance().getPostsItem(postsId, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object object) {
                // Passes null to refresh instead of the stored keyword, the same call clickToPray
                // makes after its Realm writes.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.refresh(null);
                        }
                    }
                });

            }

            @Override
            public void onFail(Request request, RequestError error) {
            }

            @Override
            public void onEnd(Request request) {
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses getActivity() on the assumption that the fragment is still attached; if the
        // receiver was never registered, Android throws IllegalArgumentException here.
        getActivity().unregisterReceiver(receiver);
    }

    private void setupReceiver() {
        IntentFilter filter = new IntentFilter();
        // This action string must match the one checked in onReceive, or the receiver will never
        // re-query.
        filter.addAction("com.ixletix.beads.save.posts");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Field-initialised, so one receiver instance is shared by setupReceiver and onDestroyView,
     * which keeps register and unregister paired.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts query(keyword) through baseHandler, repeating the last search; if the keyword
            // was never set, null is passed to the adapter.
            if (intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.posts")) {
                baseHandler.post(new Runnable() {
                    public void run() {
                        query(keyword);
                    }
                });
            }
        }
    };


}
