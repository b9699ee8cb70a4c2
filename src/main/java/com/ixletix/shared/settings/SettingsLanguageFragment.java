/*
 * Lets the user pick the app language from five radio buttons and stores each pick in
 * DIPreference. onCreateView builds the toolbar, records the language in effect as lastLang and
 * checks the matching button. Every change of the checked button writes the chosen code and sets
 * the static langChanged flag by comparing lastLang with the current locale language. The back
 * button reads that flag: if nothing changed it goes back normally, and if the language changed it
 * clears the whole back stack and recreates the activity.
 */
package com.ixletix.shared.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.main.MainActivity;

public class SettingsLanguageFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private View rootView;

    private RadioGroup radioGroup;
    private String lastLang;
    public SettingsLanguageFragment() {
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
            rootView = inflater.inflate(R.layout.fragment_settings_language, container, false);
        }
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getBackIcon());
        // Without a support action bar the fragment schedules its own removal, after the toolbar
        // setup above has already run.
        if (((MainActivity)getActivity()).getSupportActionBar() == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (langChanged) {
                    // Clear the whole back stack and recreate so the new language is applied everywhere
                    FragmentActivity activity = getActivity();
                    FragmentManager.BackStackEntry first = activity.getSupportFragmentManager().getBackStackEntryAt(0);
                    // Popping inclusively to the first entry's id empties the whole stack, which
                    // needs at least one back-stack entry to exist.
                    activity.getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Runs the pop now, so recreate() starts from an empty back stack rather than
                    // a pending one.
                    activity.getSupportFragmentManager().executePendingTransactions();
                    activity.recreate();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        radioGroup = rootView.findViewById(R.id.radio_group);
        // The listener is attached before setRadioCheck, so the initial check also goes through
        // onCheckedChanged, which stores the shown language and recomputes langChanged.
        radioGroup.setOnCheckedChangeListener(this);

        lastLang = DIApplication.getInstance().getAppLocaleLanguage();
        setRadioCheck();
        return rootView;
    }

    /**
     * Static, so one value is shared by every instance for the life of the process, and
     * isLanguageChanged lets other classes read it.
     */
    private static boolean langChanged = false;
    public static boolean isLanguageChanged() {
        return langChanged;
    }
    private void setRadioCheck() {
        // An empty language falls back to English
        switch(lastLang) {
            case "en":
            case "":
                radioGroup.check(R.id.radio_lang_en);
                break;
            case "es":
                radioGroup.check(R.id.radio_lang_es);
                break;
            case "pt":
                radioGroup.check(R.id.radio_lang_pt);
                break;
            case "it":
                radioGroup.check(R.id.radio_lang_it);
                break;
            case "fr":
                radioGroup.check(R.id.radio_lang_fr);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only the five known button ids store a language; any other id leaves the preference as
        // it was.
        switch (i) {
            case R.id.radio_lang_en:
                DIPreference.getInstance().setAppLanguage("en");
                break;
            case R.id.radio_lang_es:
                DIPreference.getInstance().setAppLanguage("es");
                break;
            case R.id.radio_lang_pt:
                DIPreference.getInstance().setAppLanguage("pt");
                break;
            case R.id.radio_lang_it:
                DIPreference.getInstance().setAppLanguage("it");
                break;
            case R.id.radio_lang_fr:
                DIPreference.getInstance().setAppLanguage("fr");
                break;
        }
        // Example: if the screen opened with "es", picking French gives true, and picking Spanish
        // again gives false, so going back skips the recreate.
        langChanged = !lastLang.equals(DIApplication.getInstance().getAppLocaleLanguage());
    }
}
