/*
 * Shows one user's posts in a single-column list and lets the viewer share them, pray on them,
 * edit or delete their own posts, or report someone else's. The PostsAdapter is limited to the
 * given user id. Its listener sends taps to showActionMore, shareOnOtherSocialMedia and
 * clickToPray. Every server action first asks CommManager whether the network is connected. When
 * it is not, or when the request fails, the action is recorded through PostsManager or
 * RealmManager instead. Network callbacks post their UI work to baseHandler. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, refreshes the list whenever the
 * posts-saved action arrives.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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

/**
 * Call newInstance, or both setters, before the view is created, because onCreateView reads userId
 * and userName only once.
 */
public class PostsAuthorFragment extends BaseFragment {

    /**
     * Each value is used both as the popup item id and as its display order, so Edit (1) sorts
     * above Delete (2).
     */
    private static int ACTION_EDIT = 1;
    private static int ACTION_DELETE = 2;
    private static int ACTION_REPORT = 3;

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";

    // views
    private View rootView;
    /**
     * Given empty_layout as its empty view in onCreateView.
     */
    private RecyclerViewEmptySupport recyclerView;

    // data
    private String userId;
    /**
     * When this is null, the toolbar keeps the title from the layout.
     */
    private String userName;
    /**
     * Rebuilt on every onCreateView. The callbacks check it for null before calling refresh.
     */
    private PostsAdapter adapter;
    MenuItem itemSearch;

    /**
     * The framework needs a public no-argument constructor. newInstance is how a user id and name
     * are supplied.
     */
    public PostsAuthorFragment() {}

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets the fields through the setters rather than through an arguments Bundle.
     */
    public static Fragment newInstance(String userId, String userName) {
        PostsAuthorFragment fragment = new PostsAuthorFragment();
        fragment.setUserId(userId);
        fragment.setUserName(userName);
        return fragment;
    }

    // Fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(KEY_USER_ID, userId);
            userName = savedInstanceState.getString(KEY_USER_NAME, userName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_USER_ID, userId);
        outState.putString(KEY_USER_NAME, userName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view returned by the base class and inflates the layout only when that view
        // is null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_posts_author, null, false);
        }

        // Returning true consumes every touch on the background, so taps on empty areas do not
        // fall through to views drawn underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // view layout
        toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar back arrow hands control to the activity's back handling, the same as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());
        if (userName != null) {
            toolbar.setTitle(userName);
        }

        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        // One span in vertical orientation gives a single column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new PostsAdapter(getContext());

        // show only this user's posts
        if (userId != null) {
            // When no user id is set, refreshUserId is not called and the adapter keeps its
            // default content.
            adapter.refreshUserId(userId);
        }

        // listener
        adapter.setListener(adapterListener);
        // attach adapter
        recyclerView.setAdapter(adapter);
        // Registered each time a view is created, and paired with the unregister call in
        // onDestroyView.
        setupReceiver();
        return rootView;
    }

    // action selected
    private void showActionMore(View view, String postsId, boolean isAuthor) {
        // Non-authors get only Report. Authors get Edit and Delete. Each click listener returns
        // true only for the ids it handles.
        PopupMenu popup = new PopupMenu(getContext(), view);
        if (!isAuthor) {
            popup.getMenu().add(Menu.FIRST, ACTION_REPORT, ACTION_REPORT, getString(R.string.Post_report));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == ACTION_REPORT) {
                        // show alert
                        showReportConfirm(postsId);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            popup.getMenu().add(Menu.FIRST, ACTION_EDIT, ACTION_EDIT, getString(R.string.Common_edit));
            popup.getMenu().add(Menu.FIRST, ACTION_DELETE, ACTION_DELETE, getString(R.string.Common_delete));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int choice = item.getItemId();
                    if (choice == ACTION_EDIT) {
                        // load edit screen
                        showEditPray(postsId);
                        return true;
                    }

                    if (choice == ACTION_DELETE) {
                        // show alert
                        showDeletedConfirm(postsId);
                        return true;
                    }
                    return false;
                }
            });
        }
        popup.show();
    }

    /**
     * Asks before deleting. The delete action sits on the negative button, and Cancel has a null
     * listener, which only closes the dialog. The dialog is kept in the base class's alertDialog
     * field.
     */
    private void showDeletedConfirm(final String postsId) {
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Post_deletePostConfirmMessage))
                .setNegativeButton(getString(R.string.Common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePosts(postsId);

                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * Same dialog layout as the delete confirm, but the negative button reports the post.
     */
    private void showReportConfirm(final String postsId) {
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Post_reportPostConfirmMessage))
                .setNegativeButton(getString(R.string.Post_report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportPosts(postsId);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();
    }

    /**
     * Casts the host to MainActivity, so this fragment must be shown inside that activity.
     */
    private void showEditPray(final String postsId) {
        ((MainActivity)getActivity()).addFragment(PostsEditFragment.newInstance(postsId));
    }

    /**
     * Offline, the delete is recorded with saveDeleteStatus and the loading dialog closes at once.
     * Online, a failed request records it the same way. onEnd closes the dialog through
     * baseHandler after either outcome.
     */
    private void deletePosts(final String id) {
        showLoadingDialog();
        if (!CommManager.getInstance().isNetWorkConnect()) {
            PostsManager.shared().saveDeleteStatus(id);
            dismissLoadingDialog();
            return;
        }
        CommManager.getInstance().deletePosts(id, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {

            }

            @Override
            public void onFail(Request request, RequestError error) {
                PostsManager.shared().saveDeleteStatus(id);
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
     * Shows no loading dialog. Offline, the report is saved and the success toast appears at once.
     * Online, onFail saves the report, and onEnd shows the same toast after either outcome.
     */
    private void reportPosts(final String id) {
        if (!CommManager.getInstance().isNetWorkConnect()) {
            PostsManager.shared().saveReportStatus(id);
            Toast.makeText(getActivity(), getString(R.string.Post_reportSuccessMessage), Toast.LENGTH_LONG).show();
            return;
        }
        CommManager.getInstance().reportPosts(id, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object response) {

            }

            @Override
            public void onFail(Request request, RequestError error) {
                PostsManager.shared().saveReportStatus(id);
            }

            @Override
            public void onEnd(Request request) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.Post_reportSuccessMessage), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    // share
    private void shareOnOtherSocialMedia(String subject, String body) {
        // Builds one explicit ACTION_SEND intent for each activity that can take plain text.
        // Packages whose lowercased name contains any of the listed substrings are skipped.
        List targetedShareIntents = new ArrayList();
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        List resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        // If no activity resolves at all, nothing is shown and nothing is logged.
        if (!resInfos.isEmpty()) {
            for (Object resInfo1 : resInfos) {
                ResolveInfo resInfo = (ResolveInfo) resInfo1;
                String packageName = resInfo.activityInfo.packageName;
                // Each check lowercases the package name, so the match ignores case.
                if (packageName.toLowerCase().contains("com.android.nfc") ||
                        packageName.toLowerCase().contains("com.google.android.apps.docs") ||
                        packageName.toLowerCase().contains("com.microsoft.skydrive") ||
                        packageName.toLowerCase().contains("com.android.bluetooth") ||
                        packageName.toLowerCase().contains("com.tagstand.writer")) {
                    continue;
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // 3rd party to share
                intent.setPackage(packageName);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                targetedShareIntents.add(intent);
            }
            Logger.d("shareOnOtherSocialMedia show load end ");
            if (!targetedShareIntents.isEmpty()) {
                // select just sharing receiver
                Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), getString(R.string.Common_shareTo));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                // Reached only when every resolved app was filtered out.
                Logger.e("Error", "No Apps can perform your task");
            }
        }
    }

    /**
     * Routes adapter events into this fragment. Taps on the author do nothing on this screen.
     */
    private PostsAdapter.paryWallListener adapterListener = new PostsAdapter.paryWallListener() {

        @Override
        public void onAuthorClick(String userId, String userName) {
        }

        @Override
        public void onShareClick(String pray, String content) {
            shareOnOtherSocialMedia(pray, content);
        }

        @Override
        public void onStartPrayClick(String postId) {
            clickToPray(postId);
        }

        @Override
        public void onActionMore(View anchorView, String postId, boolean isAuthor) {
            showActionMore(anchorView, postId, isAuthor);
        }
    };

    /**
     * The loading dialog opens before the null check. Offline, the prayed item is saved to Realm
     * and the list is refreshed. Online, success leads to fetchServerData, failure saves the same
     * Realm record and refreshes, and onEnd closes the dialog. The isAdded checks stop UI work
     * after the fragment has been detached.
     */
    private void clickToPray(String postId) {
        showLoadingDialog();
        if (postId != null) {
            if (!CommManager.getInstance().isNetWorkConnect()){
                RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(postId, false, new RealmManager.OnBasicCallback() {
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
                    public void onFailure(DIException exception) {
                        dismissLoadingDialog();
                    }
                });
                return;
            }

            CommManager.getInstance().sendPostsPray(postId, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object response) {
                    // Refreshing is left to fetchServerData, which runs only after the server
                    // accepted the prayer.
                    fetchServerData(postId);
                }

                @Override
                public void onFail(Request request, RequestError error) {
                    RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(postId, false, new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {
                            baseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()){
                                        if (adapter != null) adapter.refresh(null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(DIException exception) {
                        }
                    });
                }

                @Override
                public void onEnd(Request request) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Requests the single post from the server. The response object is not read here; on success
     * the adapter is simply refreshed on baseHandler. Failures are ignored.
     */
    private void fetchServerData(String postId) {
        if (postId != null) {
            CommManager.getInstance().getPostsItem(postId, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object response) {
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the one registerReceiver call made by setupReceiver for this view.
        getActivity().unregisterReceiver(receiver);
    }

    private void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is checked again in onReceive.
        intentFilter.addAction("com.ixletix.beads.save.posts");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Any matching broadcast triggers an adapter refresh on baseHandler.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already restricts delivery to this action, so the comparison ignores case
            // only as a second check.
            if ( action.equalsIgnoreCase("com.ixletix.beads.save.posts")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) adapter.refresh(null);
                    }
                });
            }
        }
    };
}
