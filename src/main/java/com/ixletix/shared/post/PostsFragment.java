/*
 * Shows a searchable, filterable list of prayer posts and handles the actions a user can take on
 * each one: pray, edit, delete, report, share and opening an author's list. Every on-screen change
 * ends in adapter.refresh, which reloads the list with an optional search text and the filter last
 * chosen in the sort popup. Server actions go through CommManager when the network is up; when it
 * is down, or a request fails, the action is recorded locally through PostsManager or RealmManager
 * instead. Request callbacks post their UI work through baseHandler. A broadcast receiver is
 * registered when the view is created and unregistered when it is destroyed, and it also triggers
 * a refresh.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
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
 * Implements View.OnClickListener only to receive taps on the sort title; onClick ignores every
 * other view id.
 */
public class PostsFragment extends BaseFragment implements View.OnClickListener {

    private TextView sortTitle;
    private RecyclerViewEmptySupport recyclerView;
    MenuItem itemSearch;
    private Menu prayMenu;
    private PopupMenu popupSortMenu;
    /**
     * These ids serve as both item ids and ordering in the per-post popup menu, so each must be
     * unique within one popup; the sort popup uses its own 1..3 ids separately.
     */
    private static int ACTION_EDIT=1,ACTION_DELETE=2,ACTION_REPORT=3;
    private PostsAdapter adapter;
    private SearchView mSearchView;

    private View rootView;

    /**
     * A public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process restart.
     */
    public PostsFragment(){

    }
    /**
     * No arguments bundle is set, so the fragment needs no saved state to rebuild itself.
     */
    public static Fragment newInstance() {

        Fragment fragment = new PostsFragment();
        return fragment;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {Logger.e(" Enter Post page ");
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_posts, null, false);
        }
        // Returning true consumes every touch on the root, so taps do not fall through to views
        // lying beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The toolbar must become the activity's action bar before setHasOptionsMenu, or
        // onCreateOptionsMenu would have no bar to populate; the default title is hidden.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);

        sortTitle = (TextView) rootView.findViewById(R.id.sort_title);
        sortTitle.setOnClickListener(this);

        // The RecyclerView shows empty_layout itself whenever the adapter has no items.
        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_layout));
        // A staggered grid with one span lays the posts out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));

        // create an adapter
        adapter = new PostsAdapter(getContext());
        // Loads the list with no search text before the adapter is attached, so the first layout
        // already has data; the listener routes item taps back to this fragment.
        adapter.refresh(null);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        setupReceiver();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments' menus before inflating, so icons from another
        // screen do not linger.
        menu.clear();
        inflater.inflate(R.menu.pray_wall_menu, menu);
        prayMenu = menu;
        itemSearch = prayMenu.findItem(R.id.action_search);
        mSearchView = (SearchView) itemSearch.getActionView();
        MenuItem addItem = prayMenu.findItem(R.id.action_new);
        // Declared final because the search listeners below capture it to dim and restore the add
        // icon.
        final Drawable addIdrawable = addItem.getIcon();
        Drawable searchIdrawableIdrawable = itemSearch.getIcon();
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

        closeButton.setColorFilter(getResources().getColor(R.color.tintColor), PorterDuff.Mode.SRC_ATOP);
        if (searchIdrawableIdrawable != null) {
            // mutate gives this icon its own state, so tinting it does not recolour other uses of
            // the same drawable resource.
            searchIdrawableIdrawable.mutate();
            searchIdrawableIdrawable.setColorFilter(getResources().getColor(R.color.tintColor), PorterDuff.Mode.SRC_ATOP);
        }
        if (addIdrawable != null) {
            addIdrawable.mutate();
            addIdrawable.setColorFilter(getResources().getColor(R.color.tintColor), PorterDuff.Mode.SRC_ATOP);
        }

        // disable the add action while searching
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addIdrawable != null) {
                    addIdrawable.mutate();
                    addIdrawable.setColorFilter(getResources().getColor(R.color.colorBtnDisabled), PorterDuff.Mode.SRC_ATOP);
                    addItem.setEnabled(false);
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView, since filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null) {
                    // Each keystroke reloads the list with the current text, so clearing the field
                    // reloads with an empty query.
                    adapter.refresh(newText);
                }
                return false;
            }

        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onQueryTextChange with an empty string, which reloads
                // the unfiltered list.
                searchEditText.setText("");// handle the close button click
            }
        });

        // Both callbacks return true so the search view is allowed to expand and collapse.
        itemSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search puts back the normal tint and re-enables the add item that
                // the search click listener disabled.
                Logger.d("mSearchView Posts onMenuItemActionCollapse isActionViewExpanded:"+itemSearch.isActionViewExpanded());
                if(addIdrawable != null) {
                    addIdrawable.mutate();
                    addIdrawable.setColorFilter(getResources().getColor(R.color.tintColor), PorterDuff.Mode.SRC_ATOP);
                    addItem.setEnabled(true);
                }

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * True while the search field is open; itemSearch is assigned in onCreateOptionsMenu.
     */
    public boolean isShowSearchView() {
        return itemSearch.isActionViewExpanded();
    }
    /**
     * Collapsing here runs onMenuItemActionCollapse, which also re-enables the add item.
     */
    public void searchViewActionCollapse() {
        if (itemSearch != null) {
            itemSearch.collapseActionView();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the new-post editor sliding in from the bottom; every item, handled or not, still
        // goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_new:
                ((MainActivity) getActivity()).addFragment(new PostsEditFragment(), R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void cancelSearch() {
        Logger.d("mSearchView EntryCount: " + getActivity().getSupportFragmentManager().getBackStackEntryCount());

        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().getBackStackEntryCount();
        }
    }
    /**
     * The listener is attached once, while showFilterPopup rebuilds the items on every opening; id
     * 2 selects my prayers, id 3 prayed posts, and any other id all posts.
     */
    private void initFilterPopup(){
        popupSortMenu = new PopupMenu(getContext(),sortTitle);
        popupSortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int selectId = item.getItemId();
                if(adapter != null) {
                    // The filter is stored in the adapter, then the list reloads with no search
                    // text under the new filter.
                    adapter.setFilter(selectId);
                    adapter.refresh(null);
                }
                if(selectId == 2){
                    sortTitle.setText(String.format(getString(R.string.Post_myPrayersMenu)));
                }else if(selectId == 3){
                    sortTitle.setText(String.format(getString(R.string.Post_prayedMenu)));
                }else{
                    sortTitle.setText(String.format(getString(R.string.Post_allPrayersMenu)));
                }
                return true;
            }
        });
    }
    private void showFilterPopup(){
        if(popupSortMenu == null){
            initFilterPopup();
        }
        // Rebuilt on each opening so the counts are current; for example, if getCountMyPrayers
        // returns 4, the second item reads the my-prayers label followed by " (4)".
        popupSortMenu.getMenu().clear();
        popupSortMenu.getMenu().add(1, 1, 1, String.format("%s", getString(R.string.Post_allPrayersMenu)));
        popupSortMenu.getMenu().add(1, 2, 2, String.format("%s (%d)", getString(R.string.Post_myPrayersMenu), PostsManager.shared().getCountMyPrayers()));
        popupSortMenu.getMenu().add(1, 3, 3, String.format("%s (%d)", getString(R.string.Post_prayedMenu), PostsManager.shared().getCountMePrayed()));

        popupSortMenu.show();
    }

    /**
     * Posts by others get only a report item; the user's own posts get edit and delete, and each
     * id leads to its confirm or edit screen.
     */
    private void showActionMore(View btn,String itemId,boolean isMineItem){
        PopupMenu actionMenu = new PopupMenu(getContext(),btn);
        if( !isMineItem){
            actionMenu.getMenu().add(1, ACTION_REPORT, ACTION_REPORT, getString(R.string.Post_report));
            actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == ACTION_REPORT) {
                        showReportConfirm(itemId);
                        return true;
                    }
                    return false;
                }
            });
        }else{
            actionMenu.getMenu().add(1, ACTION_EDIT, ACTION_EDIT, getString(R.string.Common_edit));
            actionMenu.getMenu().add(1, ACTION_DELETE, ACTION_DELETE, getString(R.string.Common_delete));
            actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int selectId = item.getItemId();
                    if (selectId == ACTION_EDIT) {
                        showEditPray(itemId);
                        return true;
                    }else
                        if(selectId == ACTION_DELETE){
                            showDeletedConfirm(itemId);
                            return true;
                        }else{
                            return false;
                        }
                }
            });
        }

        actionMenu.show();
    }

    /**
     * Delete sits on the negative button and cancel on the positive one, which closes the dialog
     * with no action; alertDialog is a field shared with showReportConfirm.
     */
    private void showDeletedConfirm(String itemId){
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Post_deletePostConfirmMessage))
                .setNegativeButton(getString(R.string.Common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePosts(itemId);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();
    }
    private void showReportConfirm(String itemId){
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.Post_reportPostConfirmMessage))
                .setNegativeButton(getString(R.string.Post_reportAbuse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportPosts(itemId);
                    }
                })
                .setPositiveButton(getString(R.string.Common_cancel), null)
                .create();
        alertDialog.show();

    }
    /**
     * The editor receives the post id so it opens that post for editing rather than a new one.
     */
    private void showEditPray(String itemID){
        ((MainActivity) getActivity()).addFragment(PostsEditFragment.newInstance(itemID));

    }
    private void deletePosts(String itemID){
        // With no network the deletion is recorded locally and the loading dialog closes at once.
        showLoadingDialog();
        if(!CommManager.getInstance().isNetWorkConnect()){
            PostsManager.shared().saveDeleteStatus(itemID);
            dismissLoadingDialog();
            return;
        }
        // Online, the dialog is closed in onEnd through baseHandler so it runs on the main thread;
        // a failed request records the deletion locally, the same as the offline path.
        CommManager.getInstance().deletePosts(itemID, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object result) {

            }

            @Override
            public void onEnd(Request request) {
                baseHandler.post(()-> dismissLoadingDialog());

            }

            @Override
            public void onFail(Request request, RequestError error) {
                PostsManager.shared().saveDeleteStatus(itemID);

            }
        });
    }
    private void reportPosts(String itemID){
        // Offline, the report is stored locally and the success message is shown right away, just
        // as when online.
        if(!CommManager.getInstance().isNetWorkConnect()){
            PostsManager.shared().saveReportStatus(itemID);
            Toast.makeText(getActivity(), getString(R.string.Post_reportSuccessMessage),Toast.LENGTH_LONG).show();
            return;
        }

        CommManager.getInstance().reportPosts(itemID, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object result) {

            }

            @Override
            public void onEnd(Request request) {
                // onEnd shows the success toast whether the request succeeded or failed, and
                // isAdded keeps it from running once the fragment is detached.
                baseHandler.post(()-> {
                    if(isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.Post_reportSuccessMessage), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFail(Request request, RequestError error) {

                // A failed report is stored locally, matching the offline path.
                PostsManager.shared().saveReportStatus(itemID);
            }
        });
    }
    /**
     * Routes each adapter callback for a single post to the matching method of this fragment.
     */
    private PostsAdapter.paryWallListener adapterListener  = new PostsAdapter.paryWallListener() {


        @Override
        public void onStartPrayClick(String posId) {
            clickToPray(posId);
        }

        @Override
        public void onActionMore(View v, String itemId,boolean isMineItem) {
            showActionMore(v, itemId,isMineItem);
        }

        @Override
        public void onAuthorClick(String posId,String authorName) {
            showAuthorList(posId,authorName);
        }

        @Override
        public void onShareClick(String title, String shareUrl) {
            shareOnOtherSocialMedia(title, shareUrl);
        }
    };
    private void shareOnOtherSocialMedia(String title,String shareUrl){
        // Finds every activity that accepts plain-text ACTION_SEND and builds one explicit intent
        // for each app that is not excluded.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                // The match is on lowercase substrings of the package name, so any package
                // containing one of these strings is skipped.
                if (packageName.toLowerCase().contains("com.android.nfc") || packageName.toLowerCase().contains("com.google.android.apps.docs") || packageName.toLowerCase().contains("com.microsoft.skydrive") || packageName.toLowerCase().contains("com.android.bluetooth") || packageName.toLowerCase().contains("com.tagstand.writer")) {
                    continue;
                }
                Intent targetedShareIntent = new Intent();
                targetedShareIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));

                targetedShareIntent.setAction(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.setPackage(packageName);
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                targetedShareIntents.add(targetedShareIntent);
            }
            Logger.d("shareOnOtherSocialMedia show load end ");
            if (!targetedShareIntents.isEmpty()) {
                // The first intent becomes the chooser's base and the rest go in
                // EXTRA_INITIAL_INTENTS; removing it first keeps it from appearing twice, so with
                // three remaining apps one is the base and two are extras.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.Common_shareTo)); // set chooser title
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                startActivity(chooserIntent);
            } else {
                Logger.e("Error", "No Apps can perform your task");
            }
        }
    }
    /** call send pray to server */
    private void clickToPray(String posid){
        // The loading dialog opens before the id is checked and is closed by the callbacks below.
        showLoadingDialog();
        if(posid != null) {
            // Offline, the prayer is saved locally with flag false, and the dialog closes and the
            // list reloads on the main thread after the save.
            if (!CommManager.getInstance().isNetWorkConnect()) {
                RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(posid, false, new RealmManager.OnBasicCallback() {
                    @Override
                    public void onSuccess() {
                        baseHandler.post(() -> {
                            dismissLoadingDialog();
                            if (adapter != null) {
                                adapter.refresh(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(DIException ex) {
                        dismissLoadingDialog();
                    }
                });

                return;
            }
            // Online, a successful send fetches the post again before reloading, onEnd always
            // closes the dialog, and a failure falls back to the same local save.
            CommManager.getInstance().sendPostsPray(posid, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object result) {
                    fetchServerData(posid);
                }


                @Override
                public void onEnd(Request request) {
                    baseHandler.post(() -> dismissLoadingDialog());
                }

                @Override
                public void onFail(Request request, RequestError error) {
                    RealmManager.getInstance().saveOrUpdateMePostsPrayedItem(posid, false, new RealmManager.OnBasicCallback() {
                        @Override
                        public void onSuccess() {
                            baseHandler.post(() -> {
                                if (adapter != null) {
                                    adapter.refresh(null);
                                }
                            });
                        }

                        @Override
                        public void onFailure(DIException ex) {
                        }
                    });
                }
            });
        }
    }
    /**called after the user prays for an item, to refresh the list with the latest server data*/
    private void fetchServerData(String postsId){
        // The fetched result is not read here; on success the list reloads from the adapter's own
        // source, and only while the fragment is attached.
        if(postsId != null){
            CommManager.getInstance().getPostsItem(postsId, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onSuccess(Request request, Object result) {
                    baseHandler.post(()-> {
                        if(isAdded()) {
                            if (adapter != null) {
                                adapter.refresh(null);
                            }
                        }
                    });
                }

                @Override
                public void onEnd(Request request) {

                }

                @Override
                public void onFail(Request request, RequestError error) {

                }
            });
        }
    }


    private void showAuthorList(String authorName,String posID){
        ((MainActivity) getActivity()).addFragment(PostsAuthorFragment.newInstance(authorName,posID));
    }

    @Override
    public void onClick(View v) {
        // Only the sort title is handled; it opens the filter popup.
        if(v.getId() == R.id.sort_title){
            showFilterPopup();
        }
    }


    /**
     * Listens for the posts-saved action and reloads the list on the main thread through
     * baseHandler.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.ixletix.beads.save.posts")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {adapter.refresh(null);
                    }
                    }
                });
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setupReceiver in onCreateView, so the receiver is registered only while this
        // fragment's view exists.
        getActivity().unregisterReceiver(receiver);
    }
    private void setupReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixletix.beads.save.posts");
        getActivity().registerReceiver(receiver, intentFilter);
    }
}
