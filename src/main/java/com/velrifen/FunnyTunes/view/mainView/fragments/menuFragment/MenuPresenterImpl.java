/*
 * Presenter for the menu that only stores the Context it is given.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment;

import android.content.Context;

public class MenuPresenterImpl implements MenuPresenter{
    private Context context;

    MenuPresenterImpl(Context context){
        this.context = context;
    }
}
