/*
 * Fragment that shows a three-column grid of instruments for the type passed under "key", and
 * serves as the adapter's SubmenuView. Tapping a locked tile stores its name in choseInstrument
 * and asks MainActivity for an ad dialog. unlockInstrument then unlocks that stored name. Tapping
 * an open tile launches PlayFragment through the activity. onStart preloads background images on
 * an io thread, and onDestroyView disposes that work.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.Utils;
import com.velrifen.FunnyTunes.utils.PremiumUtils;
import com.velrifen.FunnyTunes.utils.customView.soundButtons.BitmapCache;
import com.velrifen.FunnyTunes.view.mainView.MainActivity;
import com.velrifen.FunnyTunes.view.mainView.fragments.AdFragment;
import com.velrifen.FunnyTunes.view.mainView.fragments.playFragment.PlayFragment;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SubmenuFragment extends AdFragment implements SubmenuView{

    public static final String TAG = "SubmenuFragment";

    RecyclerView recyclerView;
    InstrumentAdapter adapter;
    String instrumentType;
    MainActivity activity;

    private Disposable disposable = null;
    private String choseInstrument;

    /**
     * The type is stored under "key" and read back in onCreateView.
     */
    public static SubmenuFragment newInstance(String item) {
        Bundle args = new Bundle();
        args.putString("key", item);
        SubmenuFragment fragment = new SubmenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host is MainActivity. The reference is held until onDetach.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_submenu, container, false);

        // Without arguments, instrumentType stays null and is passed on as null.
        if (getArguments()!=null) {
            instrumentType = getArguments().getString("key");
        }

        ImageButton ibBack = v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(view -> {
            if (activity != null)
                activity.onBackPressed();
        });

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager( new GridLayoutManager(getContext(), 3));
        List<Utils.Item> images = Utils.getImages(instrumentType);

        // Refreshes lock flags before the adapter first reads them in bindView.
        PremiumUtils.checkAndLockInstruments();

        adapter = new InstrumentAdapter(getContext(), this, images);
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "adapter size: "+ adapter.getItemCount());
        return v;
    }

    /**
     * Does nothing until a locked tile has been tapped and the adapter exists.
     */
    public void unlockInstrument(){
        if(adapter != null && choseInstrument!=null){
            adapter.unlockInstrument(choseInstrument);
        }
    }

    public String getChoseInstrument() {
        return choseInstrument;
    }

    public String getInstrumentType() {
        return this.instrumentType;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() == null)
            return;

        // Image loading runs on an io thread. The returned Disposable is kept so the work can be
        // cancelled when the view is destroyed.
        disposable = Completable.fromAction(() -> prepareInstrumentImages(instrumentType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void prepareInstrumentImages(String instrumentType) {
        String pathOfInstrumentBackground = Utils.getPathOfInstrumentBackground(instrumentType);

        // The fragment may have lost its context by the time the background task runs.
        if (getContext() == null)
            return;

        // Seven numbered pairs, for example base + "3_normal.png" and base + "3_pressed.png".
        for (int i = 1; i <= 7; i++) {
            String normalImPath = pathOfInstrumentBackground + i + "_normal.png";
            String pressedImPath = pathOfInstrumentBackground + i + "_pressed.png";
            BitmapCache.Companion.addImageToCache(getContext(), normalImPath);
            BitmapCache.Companion.addImageToCache(getContext(), pressedImPath);
        }
    }

    @Override
    public void launchPlayActivity(String chosenInstrument) {
        PlayFragment playFragment = PlayFragment.Companion.newInstance(instrumentType, chosenInstrument);
        activity.launchFragment(playFragment, true, true);
    }

    @Override
    public void onItemClick(String name) {
        choseInstrument = name;
        activity.showAdDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows so lock changes made while paused show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (disposable != null)
            disposable.dispose();
        // Clearing the adapter makes it run onDetachedFromRecyclerView, which drops its reference
        // back to this fragment.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The back button checks this field for null before using it.
        activity = null;
    }

    @Override
    public Context getFragmentContext() {
        return getContext();
    }
}
