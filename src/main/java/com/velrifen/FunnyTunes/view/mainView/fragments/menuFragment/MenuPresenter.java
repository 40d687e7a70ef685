/*
 * Holds an empty presenter contract for the menu screen.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.menuFragment;

interface MenuPresenter {
}
