/*
 * Builds the settings screen from an XML preference resource and wires four entries: background
 * music, language, buying premium and the animation chooser. Each entry reports to the host
 * MainActivity, which is held from onAttach until onDetach. Changing the language stores the new
 * value and then asks the host to reload. Because the fragment implements PremiumUpgradeListener
 * and hands itself to the host when a purchase starts, onPremiumUpgrade can hide the buy entry
 * once the upgrade succeeds.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.utils.BillingManagerHelper;
import com.velrifen.FunnyTunes.utils.PremiumUtils;
import com.velrifen.FunnyTunes.view.mainView.MainActivity;
import com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.animationPreference.AnimationFragment;

public class SettingsFragment extends PreferenceFragmentCompat implements BillingManagerHelper.PremiumUpgradeListener {
    private static final String TAG = "SettingsFragmentPref";
    private MainActivity activity;
    final String appPackageName = "com.velrifen.ispeak" + "&hl=en";

    private ImageButton btnISpeak;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.setting_preference);
        // With readAgain false, the XML defaults are written to the default shared preferences
        // only on the first call, so later calls do not overwrite what the user chose.
        PreferenceManager.setDefaultValues(getContext(), R.xml.setting_preference, false);

        // Must run after addPreferencesFromResource, because every findPreference lookup in the
        // init methods depends on the loaded hierarchy.
        initFields();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageButton backBtn = view.findViewById(R.id.ibBack);
        // The preference layout must contain a view with id ibBack, or the listener call throws.
        backBtn.setOnClickListener(v -> activity.onBackPressed());
    }

    public void initFields() {
        initMusicPreference();
        initLanguagePreference();
        initPayPreference();
        initAnimationPreference();
    }

    private void initMusicPreference() {
        CheckBoxPreference musicPreference = findPreference(getString(R.string.music_preference_key));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An absent key counts as true, so music starts enabled.
        musicPreference.setChecked(preferences.getBoolean(getString(R.string.music_preference_key), true));
        Log.d(TAG, "initMusicPreference: musicPreference.isChecked(): " + musicPreference.isChecked());
        musicPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(TAG, "OnPreferenceChangeListener: newValue: " + newValue);
                Log.d(TAG, "OnPreferenceChangeListener: musicPreference.isChecked(): " + musicPreference.isChecked());
                ((CheckBoxPreference) preference).setChecked((Boolean) newValue);

                // The host is called after the checkbox already holds the new value; returning
                // true lets the preference store it.
                activity.playBackgroundMusic(false);
                return true;
            }
        });
    }

    private void initLanguagePreference() {
        ListPreference languagePreference = findPreference(getString(R.string.language_preference_key));

        // getEntry is null when the stored value matches no entry, for example when nothing is
        // stored yet, so the first entry is chosen and saved.
        if (languagePreference.getEntry() == null) {
            languagePreference.setValueIndex(0);
        }

        // The summary shows the readable entry, not the stored value.
        languagePreference.setSummary(languagePreference.getEntry());

        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary((String) newValue);
                // Setting and storing the value first lets getEntry return the matching label and
                // means the value is saved before updateLanguage asks the host to reload.
                languagePreference.setValue(newValue.toString());
                preference.setSummary(languagePreference.getEntry());
                updateLanguage();
                return true;
            }
        });

    }

    private void initPayPreference() {
        Preference payPreference = findPreference(getString(R.string.buy_premium_preference_key));
        Log.d(TAG, "PremiumUtils.isPremium() = " + PremiumUtils.isPremium());
        // Premium users never see the buy entry; for everyone else it stays visible until
        // onPremiumUpgrade hides it.
        if (PremiumUtils.isPremium()) {
            payPreference.setVisible(false);
        } else {
            payPreference.setVisible(true);
            payPreference.setOnPreferenceClickListener(preference -> {
                if (activity != null) {
                    // Passing this fragment as the listener is what lets the host call
                    // onPremiumUpgrade later.
                    activity.onUpgradeApp(this);
                }
                return true;
            });
        }
    }

    private void initAnimationPreference(){
        Preference animationPreference = findPreference(getString(R.string.flying_animation_preference_key));
        Log.d(TAG, "animationPreference: " + animationPreference);
        animationPreference.setOnPreferenceClickListener(preference -> {
            Log.d(TAG, "onclick: ");
            AnimationFragment animationFragment = new AnimationFragment();
            activity.launchFragment(animationFragment, true, true);
            return true;
        });
    }

    private void updateLanguage() {
        Log.d(TAG, "---->updateLanguage: ");
        // Skipped if the fragment is already detached.
        if (activity != null) {
            activity.reloadActivity();
        }
        Log.d(TAG, "updateLanguage<----");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (btnISpeak != null) {
            btnISpeak.setOnClickListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    @Override
    public void onPremiumUpgrade() {
        Log.d(TAG, "onPremiumUpgrade");
        // The preference is looked up again rather than kept from initPayPreference.
        Preference payPreference = findPreference(getString(R.string.buy_premium_preference_key));
        payPreference.setVisible(false);
    }

}
