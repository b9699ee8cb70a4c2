/*
 * Provides the form for creating a new post or editing an existing one, depending on whether
 * newInstance received a post id. In edit mode, the post is fetched from Realm, the cloneData
 * result is kept in posts, and the two fields are filled from it. A text watcher keeps the save
 * button enabled only when both fields are non-empty and, when editing, differ from the loaded
 * values. savePosts sends a create or an update through CommManager, or records it through
 * PostsManager when offline or on failure, and then pops the back stack. checkExitSave lets the
 * host ask whether leaving needs a confirmation dialog.
 */
package com.ixletix.shared.post;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.Posts;
import com.ixletix.shared.realm.RealmManager;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * Acts as the click listener for the save button.
 */
public class PostsEditFragment extends BaseFragment implements View.OnClickListener {

    // views
    private View rootView;
    private Button btnSave;
    private EditText editTitle;
    private EditText editContent;

    // data
    private String postsId;
    /**
     * Holds the cloneData result for the fetched record. savePosts writes the new title and
     * content into this object. It stays null in create mode.
     */
    private Posts posts;

    public PostsEditFragment() {
        // Required empty public constructor
    }

    /**
     * A null postsId puts the form in create mode.
     */
    public static Fragment newInstance(String postsId) {
        PostsEditFragment fragment = new PostsEditFragment();
        fragment.postsId = postsId;
        Bundle args = new Bundle();
        args.putString("postsId", postsId);
        fragment.setArguments(args);
        return fragment;
    }

    // Fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postsId = getArguments().getString("postsId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_posts_update, null, false);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // view layout
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);
        // Together with onCreateOptionsMenu clearing the menu, this leaves the toolbar with no
        // menu items.
        setHasOptionsMenu(true);
        btnSave = (Button) rootView.findViewById(R.id.btn_post);
        editTitle = (EditText) rootView.findViewById(R.id.edit_title);
        editContent = (EditText) rootView.findViewById(R.id.edit_content);

        // listener
        btnSave.setOnClickListener(this);

        // load view
        if (postsId != null) {
            // The title and button label change only in edit mode. Create mode keeps the layout's
            // defaults.
            toolbar.setTitle(getString(R.string.Post_editPrayer));
            fetchLocalData();
            btnSave.setText(getString(R.string.Common_save));
        }
        // update when change any field
        btnSave.setEnabled(checkFieldIsChange());
        editTitle.addTextChangedListener(textWatcher);
        editContent.addTextChangedListener(textWatcher);

        return rootView;
    }

    // load data
    private void fetchLocalData() {
        if (postsId != null) {
            // Looks the post up by its "id" field. A null result or a failure leaves posts null
            // and the fields empty.
            RealmManager.getInstance().fetchItem(Posts.class, "id", postsId, new RealmManager.OnSingleFetchCallback<Posts>() {
                @Override
                public void onSuccess(Posts posts) {
                    if (posts != null) {
                        PostsEditFragment.this.posts = posts.cloneData();
                        refreshView();
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    private void refreshView() {
        if (posts != null) {
            editTitle.setText(posts.getTitle());
            editContent.setText(posts.getContent());
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit in either field.
            btnSave.setEnabled(checkFieldIsChange());
        }
    };

    /**
     * Empty content or an empty title always disables saving. In edit mode, saving is allowed only
     * when something changed. For example, loaded "A"/"B" with fields "A"/"B2" returns true, while
     * "A"/"B" returns false. In create mode, any two non-empty fields are enough.
     */
    private boolean checkFieldIsChange() {
        if (editContent.getText().toString().isEmpty()) return false;
        if (editTitle.getText().toString().isEmpty()) return false;

        // existing post: enabled only when title or content changed
        if (posts != null) {
            boolean isTitleChange = !posts.getTitle().equals(editTitle.getText().toString());
            boolean isContentChange = !posts.getContent().equals(editContent.getText().toString());
            return isTitleChange || isContentChange;
        } else {
            return postsId == null;
        }
    }

    // save data
    private void savePosts() {
        // Read once here so the callbacks below queue exactly the text that was submitted.
        final String title = editTitle.getText().toString();
        final String content = editContent.getText().toString();

        showLoadingDialog();
        // new create
        if (postsId == null) {
            if (!CommManager.getInstance().isNetWorkConnect()) {
                // Offline, a create is queued and the screen closes as if it had succeeded.
                PostsManager.shared().saveCreateStatus(title, content);
                dismissLoadingDialog();
                getActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            CommManager.getInstance().createPosts(title, content, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {}

                @Override
                public void onSuccess(Request request, Object response) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                dismissLoadingDialog();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                }

                @Override
                public void onFail(Request request, RequestError error) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    dismissLoadingDialog();
                                    // This error code opens the force-logout dialog and the draft
                                    // is not queued. Any other failure queues the create and
                                    // closes the screen.
                                    if (error.getErrorCode().equalsIgnoreCase("201000")) {
                                        showForceLogoutDialogMessage();
                                    } else {
                                        PostsManager.shared().saveCreateStatus(title, content);
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }

                                } else if (!error.getErrorCode().equalsIgnoreCase("201000")) {
                                    PostsManager.shared().saveCreateStatus(title, content);
                                }
                            }
                        });
                }

                @Override
                public void onEnd(Request request) {
                }
            });
        } else { // modify data
            if (posts != null) {
                // Only fields that differ are written back to the loaded post.
                if (!posts.getTitle().equals(title)) {
                    posts.setTitle(title);
                }
                if (!posts.getContent().equals(content)) {
                    posts.setContent(content);
                }
            }

            if (!CommManager.getInstance().isNetWorkConnect()) {
                // Offline, the modified post is queued for a later update.
                PostsManager.shared().saveUpdateStatus(posts);
                dismissLoadingDialog();
                getActivity().getSupportFragmentManager().popBackStack();
                return;
            }

            CommManager.getInstance().updatePosts(posts, new Request.RequestListener() {
                @Override
                public void onStart(Request request) {}

                @Override
                public void onSuccess(Request request, Object response) {

                }

                @Override
                public void onFail(Request request, RequestError error) {
                    // A failed update is queued the same way. onEnd then closes the screen after
                    // either outcome.
                    PostsManager.shared().saveUpdateStatus(posts);
                }

                @Override
                public void onEnd(Request request) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                dismissLoadingDialog();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true when it has shown a dialog, meaning the caller should not close the screen
     * itself. The dialog appears only in edit mode with unsaved changes: Save and Close calls
     * savePosts, Close Without Save pops the back stack, and Cancel only closes the dialog.
     */
    public boolean checkExitSave() {
        if (postsId != null && btnSave.isEnabled()) {
            alertDialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.Common_saveChangesBeforeClose))
                    .setNeutralButton(getString(R.string.Common_saveAndClose), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePosts();
                        }
                    })
                    .setNegativeButton(getString(R.string.Common_closeWithoutSave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    })
                    .setPositiveButton(getString(R.string.Common_cancel), null)
                    .create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    // override toolbar action menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before the base class sees it, so no items inherited from the activity
        // appear.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // listener
    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if (v.getId() == com.ixletix.R.id.btn_post) {
            savePosts();
        }
    }
}
