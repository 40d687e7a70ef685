/*
 * Holds app-wide constants: billing and preference literals, instrument, category and animation
 * keys read from string resources, ad settings, a date pattern and sound asset path prefixes. The
 * literal int and String values are compile-time constants that Java copies into the code that
 * reads them. The resource-backed fields are filled once, when the class initializes, through
 * App.Companion.getContext(). The first read of any such field must therefore come after that
 * context is available, and each keeps the text it resolved at that moment.
 */
package com.velrifen.FunnyTunes;

import java.io.File;

/**
 * If any resource lookup throws during static initialization, for example because the context is
 * null, the JVM raises ExceptionInInitializerError. Every later use of the class then fails with
 * NoClassDefFoundError, so one failing lookup makes all resource-backed fields unreachable.
 */
public class Constants {

    /**
     * These four fields are constant expressions, so reading them does not start class
     * initialization and needs no context. 1001 is also distinct from the ad values 2001 and 2002
     * declared further down.
     */
    public final static int REQUEST_CODE_PURCHASE = 1001;
    public final static String SKU_PREMIUM = "full_version_upgrade";
    public static final String IS_PREMIUM = "user_is_premium";
    public static final String LANG_SET = "language_set";

    // Instruments categories
    public final static String bagpipes = App.Companion.getContext().getResources().getString(R.string.bagpipes_key);
    /**
     * Like every getString field here, this one is resolved once at class load. A later change of
     * app language, which the LANG_SET key may record, does not update it until the process
     * restarts and the class loads again.
     */
    public final static String basson = App.Companion.getContext().getResources().getString(R.string.basson_key);
    public final static String clarinet = App.Companion.getContext().getResources().getString(R.string.clarinet_key);
    public final static String englishhorn = App.Companion.getContext().getResources().getString(R.string.englishhorn_key);
    public final static String flute = App.Companion.getContext().getResources().getString(R.string.flute_key);
    public final static String frenchhorn = App.Companion.getContext().getResources().getString(R.string.frenchhorn_key);
    public final static String harmonica = App.Companion.getContext().getResources().getString(R.string.harmonica_key);
    public final static String oboe = App.Companion.getContext().getResources().getString(R.string.oboe_key);
    public final static String panflute = App.Companion.getContext().getResources().getString(R.string.panflute_key);
    public final static String saxophone = App.Companion.getContext().getResources().getString(R.string.saxophone_key);
    public final static String trombone = App.Companion.getContext().getResources().getString(R.string.trombone_key);
    public final static String trumpet = App.Companion.getContext().getResources().getString(R.string.trumpet_key);
    public final static String tuba = App.Companion.getContext().getResources().getString(R.string.tuba_key);

    public final static String accordion = App.Companion.getContext().getResources().getString(R.string.accordion_key);
    public final static String organ = App.Companion.getContext().getResources().getString(R.string.organ_key);
    public final static String piano = App.Companion.getContext().getResources().getString(R.string.piano_key);
    public final static String synthesizer = App.Companion.getContext().getResources().getString(R.string.synthesizer_key);

    public final static String balalaika = App.Companion.getContext().getResources().getString(R.string.balalaika_key);
    public final static String banjo = App.Companion.getContext().getResources().getString(R.string.banjo_key);
    public final static String bassguitar = App.Companion.getContext().getResources().getString(R.string.bassguitar_key);
    public final static String cello = App.Companion.getContext().getResources().getString(R.string.cello_key);
    public final static String contrabasse = App.Companion.getContext().getResources().getString(R.string.contrabasse_key);
    public final static String electricguitar = App.Companion.getContext().getResources().getString(R.string.electricguitar_key);
    public final static String guitar = App.Companion.getContext().getResources().getString(R.string.guitar_key);
    public final static String harp = App.Companion.getContext().getResources().getString(R.string.harp_key);
    public final static String lute = App.Companion.getContext().getResources().getString(R.string.lute_key);
    public final static String sitar = App.Companion.getContext().getResources().getString(R.string.sitar_key);
    public final static String ukulele = App.Companion.getContext().getResources().getString(R.string.ukulele_key);
    public final static String violin = App.Companion.getContext().getResources().getString(R.string.violin_key);

    public final static String bongo = App.Companion.getContext().getResources().getString(R.string.bongo_key);
    public final static String castanets = App.Companion.getContext().getResources().getString(R.string.castanets_key);
    public final static String cymbal = App.Companion.getContext().getResources().getString(R.string.cymbal_key);
    public final static String drumset = App.Companion.getContext().getResources().getString(R.string.drumset_key);
    public final static String gong = App.Companion.getContext().getResources().getString(R.string.gong_key);
    public final static String maracas = App.Companion.getContext().getResources().getString(R.string.maracas_key);
    public final static String tambourine = App.Companion.getContext().getResources().getString(R.string.tambourine_key);
    public final static String timpani = App.Companion.getContext().getResources().getString(R.string.timpani_key);
    public final static String tubularbells = App.Companion.getContext().getResources().getString(R.string.tubularbells_key);
    public final static String vibraphone = App.Companion.getContext().getResources().getString(R.string.vibraphone_key);
    public final static String woodblock = App.Companion.getContext().getResources().getString(R.string.woodblock_key);
    public final static String xylophone = App.Companion.getContext().getResources().getString(R.string.xylophone_key);

    //Instruments key categories
    public final static String keysInstruments = App.Companion.getContext().getResources().getString(R.string.keys_key);
    public final static String percInstruments = App.Companion.getContext().getResources().getString(R.string.perc_key);
    public final static String stringInstruments = App.Companion.getContext().getResources().getString(R.string.string_key);
    public final static String windInstruments = App.Companion.getContext().getResources().getString(R.string.wind_key);

    /**
     * This block holds eighteen animation item keys, loaded the same way as the instrument keys,
     * with the same rules: set at class load, compared by equals, not usable as case labels.
     */
    public final static String notesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_notes);
    public final static String applesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_apples);
    public final static String baloonsAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_baloons);
    public final static String bowsAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_bows);
    public final static String bubblesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_bubbles);
    public final static String candlesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_candles);
    public final static String crystalsAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_crystals);
    public final static String feathersAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_feathers);
    public final static String flowersAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_flowers);
    public final static String kitesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_kites);
    public final static String heartsAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_hearts);
    public final static String notesType2Animation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_notes_type2);
    public final static String puzzlesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_puzzles);
    public final static String rhombusesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_rhombuses);
    public final static String snowflakeAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_snowflake);
    public final static String sparklesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_sparkles);
    public final static String starsAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_stars);
    public final static String strawberriesAnimation = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_item_key_strawberries);


    /**
     * This is a compile-time constant, so its value 3 is copied into every reader at build time
     * rather than looked up at run time.
     */
    public final static int MAX_BACK_STREAMS = 3;

    public final static String TEST_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * The expression is folded to 1440 at compile time. The unit comes from whatever code reads
     * this constant, not from this declaration.
     */
    public final static int adsTimeout = 24*60; // ads refresh time
    public final static String adsIntentKey = "type";
    /**
     * The values 2001 and 2002 differ from each other and from REQUEST_CODE_PURCHASE. Being
     * literal ints, they can serve as switch case labels, unlike the resource-backed strings.
     */
    public final static int adsIntentInstrument = 2001;
    public final static int adsIntentMelody = 2002;

    /**
     * This is a date-time pattern in which HH is the 00–23 hour, MM the month and mm the minute.
     * Every field is fixed-width and ordered from largest to smallest unit, so strings built with
     * it sort lexicographically in chronological order for four-digit years.
     */
    public final static String dtFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * File.separator is set at run time, not a constant expression, so these four prefixes are
     * built during class initialization as well. On Android the separator is "/", which makes this
     * "snd/instrument_key/piano_". Each prefix ends in an underscore, so the caller appends the
     * rest of the asset name.
     */
    public final static String keysBackgroundPath = "snd" + File.separator + "instrument_key" + File.separator + "piano_";
    public final static String percBackgroundPath = "snd" + File.separator + "instrument_perc" + File.separator + "drums_";
    public final static String stringBackgroundPath = "snd" + File.separator + "instrument_string" + File.separator + "guitar_";
    public final static String windBackgroundPath = "snd" + File.separator + "instrument_wind" + File.separator + "trumpet_";

    /**
     * Both setting keys come from resources like the item keys. Reading either one starts class
     * initialization if it has not yet run, so that first read also needs the application context
     * to be ready.
     */
    public final static String animationPreferenceKey = App.Companion.getContext().getResources().getString(R.string.flying_animation_preference_key);
    public final static String musicPreferenceKey = App.Companion.getContext().getResources().getString(R.string.music_preference_key);
}
