/*
 * Shows the main menu: four instrument buttons and a settings button, all handled by this
 * fragment's onClick. The host must be a MainActivity, held in activity from onAttach until
 * onDetach and used to open the next screen. Once the view exists, every direct child of the root
 * that is an ImageButton, TextView or FrameLayout fades in at the same time. The running animation
 * is kept in disposable and disposed when the view is destroyed, along with the click listeners.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.utils.ViewAnimationKt;
import com.velrifen.FunnyTunes.utils.customView.SquareImageView;
import com.velrifen.FunnyTunes.view.mainView.MainActivity;
import com.velrifen.FunnyTunes.view.mainView.fragments.AdFragment;
import com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.SettingsFragment;
import com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment.SubmenuFragment;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

public class MenuFragment extends AdFragment implements View.OnClickListener {
    private static final String TAG = "MenuFragment";
    MainActivity activity;
    /**
     * Set only when at least one child was animated, so it can still be null in onDestroyView.
     */
    Disposable disposable;
    SquareImageView ibSettings;
    ImageButton ibKey, ibString, ibWind, ibPerc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        ibKey = view.findViewById(R.id.ibKeys);
        ibKey.setOnClickListener(this);
        ibString = view.findViewById(R.id.ibString);
        ibString.setOnClickListener(this);
        ibWind = view.findViewById(R.id.ibWind);
        ibWind.setOnClickListener(this);
        ibPerc = view.findViewById(R.id.ibPercussion);
        ibPerc.setOnClickListener(this);
        ibSettings = view.findViewById(R.id.ibSettings);
        ibSettings.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the view from onCreateView; if that was null there is nothing to
        // animate.
        if (getView() == null) {
            return;
        }
        Log.d(TAG, "getChildCount = " + ((ViewGroup) getView()).getChildCount());
        Completable animationProcess = null;
        // Only direct children of the root are visited, and the root must be a ViewGroup for the
        // cast to work; views nested inside a FrameLayout fade with their container.
        for (int i = 0; i < ((ViewGroup) getView()).getChildCount(); i++) {
            View v = ((ViewGroup) getView()).getChildAt(i);
            if (v instanceof ImageButton
                    || v instanceof TextView
                    || v instanceof FrameLayout) {
                // The first match starts the chain and later matches are merged into it, so all
                // fades run together. With children a, b and c the result is
                // fadeIn(a).mergeWith(fadeIn(b)).mergeWith(fadeIn(c)), which completes when all
                // three do.
                if (animationProcess == null) {
                    animationProcess = ViewAnimationKt.fadeIn(v);
                } else {
                    animationProcess = animationProcess.mergeWith(ViewAnimationKt.fadeIn(v));
                }
            }
        }
        // Still null when no child matched, and then nothing is subscribed.
        if (animationProcess != null) {
            disposable = animationProcess.subscribe();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibSettings) {
            SettingsFragment settingsFragment = new SettingsFragment();
            activity.launchFragment(settingsFragment, true, true);
        } else {
            // Any view other than the settings button is treated as an instrument, named by its
            // content description; a null description makes toString throw.
            String instrument = v.getContentDescription().toString();
            Log.d(TAG, "Selected instrument: " + instrument);
            SubmenuFragment submenuFragment = SubmenuFragment.newInstance(instrument);
            // Unlike the settings call, this passes false as the third launchFragment argument.
            activity.launchFragment(submenuFragment, true, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listeners drops the buttons' references to this fragment.
        ibKey.setOnClickListener(null);
        ibString.setOnClickListener(null);
        ibWind.setOnClickListener(null);
        ibPerc.setOnClickListener(null);
        ibSettings.setOnClickListener(null);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
