/*
 * Keeps the premium flag in default shared preferences and the lock state of each instrument and
 * melody in a lazily created ComplexPreferences store. Instrument states live in the
 * Utils.instrumentsAds map and melody states on each Utils.melodies entry. Every change to them is
 * written back by key, using the instrument name or the melody name. A full sync either unlocks
 * everything or reloads the saved states, running on the io scheduler. The two check methods lock
 * items whose locked date has passed, but only for non-premium users.
 */
package com.velrifen.FunnyTunes.utils;

import android.preference.PreferenceManager;

import com.velrifen.FunnyTunes.App;
import com.velrifen.FunnyTunes.ComplexPreferences;
import com.velrifen.FunnyTunes.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class PremiumUtils {

    /**
     * Shared by all static methods and created on first use; saveToPreference and the full sync
     * call initComplexPreferences before reading it.
     */
    private static ComplexPreferences complexPreferences;


    public static ComplexPreferences initComplexPreferences() {
        if(complexPreferences == null){
            complexPreferences = ComplexPreferences.getComplexPreferences(App.Companion.getContext());
        }
        return complexPreferences;
    }

    public static boolean isPremium(){
       return PreferenceManager.getDefaultSharedPreferences(App.Companion.getContext()).getBoolean("user_is_premium", false);
    }

    /**
     * commit() writes synchronously, so isPremium sees the new value as soon as this returns.
     */
    public static void setIsPremium(boolean premium){
        PreferenceManager.getDefaultSharedPreferences(App.Companion.getContext())
                .edit().putBoolean("user_is_premium", premium).commit();
    }

    /**
     * The instrument pass runs before the melody pass because concatWith starts the second
     * Completable only after the first completes. Both run off the main thread.
     */
    public static void saveAllInstrumentsStatesToPreferences(){
        initComplexPreferences();
        Set<String> instruments = Utils.instrumentsAds.keySet();
        if(PremiumUtils.isPremium()){
            // Premium replaces every instrument state with a fresh AdsState(false), unlocks every
            // melody and overwrites the stored copies.
            Completable.fromAction(() -> {
                for (String instrument : instruments) {
                    Utils.AdsState adsState = new Utils.AdsState(false);
                    Utils.instrumentsAds.put(instrument, adsState);
                    saveInstrumentStateToPreferences(instrument);
                }
            }).concatWith(
                    Completable.fromAction(() -> {
                        for (int i = 0; i < Utils.melodies.size(); i++) {
                            Utils.melodies.get(i).setIsLocked(false);
                            saveMelodyStateToPreferences(Utils.melodies.get(i));
                        }
                    })
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
        }else{
            // Non-premium reloads each stored state into memory. A key with nothing stored keeps
            // its current in-memory state, and either way the result is written back.
            Completable.fromAction(() -> {
                for (String instrument : instruments) {
                    Utils.AdsState adsState = complexPreferences.getObject(instrument, Utils.AdsState.class);
                    if (adsState != null) {
                        Utils.instrumentsAds.put(instrument, adsState);
                    }
                    saveInstrumentStateToPreferences(instrument);
                }
            }).concatWith(
                    Completable.fromAction(() -> {
                        for (Utils.Melody melody : Utils.melodies) {
                            Utils.AdsState adsState = complexPreferences.getObject(melody.getName(), Utils.AdsState.class);
                            if (adsState != null) {
                                melody.setAdsState(adsState);
                            }
                            saveMelodyStateToPreferences(melody);
                        }
                    })
            ).subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe();
        }
    }

    public static void saveInstrumentStateToPreferences(String instrumentName){
        saveToPreference(instrumentName, Utils.instrumentsAds.get(instrumentName));
    }

    public static void saveMelodyStateToPreferences(Utils.Melody melody){
        saveToPreference(melody.getName(), melody.getAdsState());
    }

    /**
     * Only states that currentDayAfterLockedDay reports as due are locked and saved. Premium users
     * are never locked.
     */
    public static void checkAndLockInstruments(){
        if(!PremiumUtils.isPremium()) {
            Set<String> keys = Utils.instrumentsAds.keySet();
            for (String key : keys) {
                if(currentDayAfterLockedDay(Utils.instrumentsAds.get(key))){
                    Utils.instrumentsAds.get(key).setIsLocked(true);
                    PremiumUtils.saveInstrumentStateToPreferences(key);
                }
            }
        }
    }

    public static void checkAndLockMelodies(){
        if(!PremiumUtils.isPremium()) {
            for(int i = 0; i < Utils.melodies.size(); i++){
                if(currentDayAfterLockedDay(Utils.melodies.get(i).getAdsState())){
                    Utils.melodies.get(i).setIsLocked(true);
                    PremiumUtils.saveMelodyStateToPreferences(Utils.melodies.get(i));
                }
            }
        }
    }

    /**
     * Serializes the object under the key and commits at once, so each call is one store write.
     */
    private static void saveToPreference(String key, Object object){
        initComplexPreferences();
        complexPreferences.putObject(key, object);
        complexPreferences.commit();
    }

    /**
     * Returns true only when the state is not already locked, has a non-empty locked date, and the
     * current time is after that date. An unparsable date returns false.
     */
    private static boolean currentDayAfterLockedDay(Utils.AdsState state){
        boolean flag = false;
        if(state.getIsLocked() || state.getLockedDate().isEmpty()){
            return flag;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date oldDate = formatter.parse(state.getLockedDate());

            Date currentDate = Calendar.getInstance().getTime();
            // Formatting and reparsing the current time drops milliseconds. A locked time of
            // 12:00:00 with a current time of 12:00:00.700 compares equal, so after() is false
            // until the next second.
            SimpleDateFormat  currentFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = currentFormatter.format(currentDate);
            Date formatedCurrentDate = formatter.parse(currentDateTime);

            flag =  formatedCurrentDate.after(oldDate);

        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        return flag;
    }
}
