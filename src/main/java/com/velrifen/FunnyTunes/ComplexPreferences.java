/*
 * Stores objects in a private preferences file as Gson JSON and reads them back by key and class.
 * Each instance creates one editor when it is constructed. putObject only stages a string in that
 * editor, and nothing is stored until commit is called on the same instance, which writes
 * synchronously.
 */
package com.velrifen.FunnyTunes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects in shared preferences as Gson JSON, one key each.
 */
public class ComplexPreferences {

    private static final String PREFERENCES_NAME = "complex_preferences";
    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Each instance from getComplexPreferences has its own editor, so puts staged on one
        // instance are not written by another instance's commit.
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context) {
        return new ComplexPreferences(context);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }
}
