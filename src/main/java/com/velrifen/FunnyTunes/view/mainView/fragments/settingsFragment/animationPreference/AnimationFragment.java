/*
 * Lets the user choose which flying animations are enabled. The chosen keys are stored as a JSON
 * list in the default shared preferences, and only the notes animation is enabled when nothing is
 * stored yet. The list is read in onCreateView and shown in a six-column grid through
 * AnimationAdapter, which toggles keys in it as cells are tapped. When the view is destroyed, the
 * adapter's selection is saved back and the host is asked to prepare the animations again.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.animationPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrifen.FunnyTunes.Constants;
import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.Utils;
import com.velrifen.FunnyTunes.utils.GridSpacingItemDecoration;
import com.velrifen.FunnyTunes.view.Util;
import com.velrifen.FunnyTunes.view.mainView.MainActivity;

import java.util.ArrayList;

public class AnimationFragment extends Fragment{
    private SharedPreferences preferences;
    private MainActivity activity;
    private AnimationAdapter adapter;

    /**
     * The same column count feeds both the layout manager and the spacing decoration, so the two
     * stay aligned.
     */
    int columnNumber = 6;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_animation, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnNumber));
        // The spacing uses the same dimension the adapter uses for cell padding.
        int spacing = (int) getContext().getResources().getDimension(R.dimen.fragment_setting_recycler_view_padding);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnNumber, spacing, true));

        // ---->get default preference
        ArrayList<String> defaultAnimation = new ArrayList<>();
        defaultAnimation.add(Constants.notesAnimation);
        String notesAnimation = Util.getJsonFromArrayList(defaultAnimation);
        // With no stored value, the JSON for a one-element list holding the notes animation is
        // used instead.
        String json = preferences.getString(Constants.animationPreferenceKey, notesAnimation);
        ArrayList<String> allChooseAnimation = Util.getArrayListFromJson(json);

        //---->fill adapter
        adapter = new AnimationAdapter(Utils.animationResource, getContext(), allChooseAnimation);
        recyclerView.setAdapter(adapter);

        //---->handle back button
        final ImageButton backBtn = view.findViewById(R.id.ibBack);
        backBtn.setOnClickListener(v -> {
            activity.onBackPressed();
        });

        return view;
    }

    private void saveAnimationPreference(){
        ArrayList<String> chooseItems = adapter.getChoseItems();
        String json = Util.getJsonFromArrayList(chooseItems);
        // apply writes to memory at once and to disk in the background.
        preferences.edit().putString(Constants.animationPreferenceKey, json).apply();
        if (activity != null){
            activity.prepareAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // The selection is saved each time the view is torn down, for example on back navigation;
        // adapter is set, because onCreateView always runs before onDestroyView.
        saveAnimationPreference();
        super.onDestroyView();

    }
}
