package com.velrifen.FunnyTunes.utils.customView.soundButtons.core

interface BackgroundSoundButton : SoundButton {
    //может вернуть отрицательный результат, если реализация
    //позволяет не сохранять состояние кнопки
    fun onPress(): Boolean
    /**
     * Releases the state set by onPress.
     */
    fun unPress()
}
