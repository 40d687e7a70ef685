/*
 * Callbacks an instrument grid uses to get a context, open play, and report locked taps.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment;

import android.content.Context;

interface SubmenuView{
    Context getFragmentContext();
    void launchPlayActivity(String chosenInstrument);
    void onItemClick(String instrumentName);
}
