/*
 * Holds the app's static lookup tables and a small amount of shared mutable state, all reached
 * through static members of Utils. Instrument categories map to lists of Item objects (a name plus
 * a drawable id) and to background paths. Animation keys map to ordered lists of drawable ids and
 * to a single drawable id. Melodies and per-instrument AdsState records carry lock flags with an
 * unlock stamp. A list of Drawable lists is stored by setLoadedAnimation and sampled at random by
 * getRandomLoadedAnimation, which returns null until that list is set. The instrument key-to-name
 * map is built lazily from a Context's string resources and stays cached until cleanInstruments
 * clears it.
 */
package com.velrifen.FunnyTunes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Utils {

    /**
     * getSimpleName gives the unqualified class name, so this is the string Utils.
     */
    public static final String TAG = Utils.class.getSimpleName();
    /**
     * A single generator for the whole process; getRandomLoadedAnimation draws from it, and
     * because it is public, other code may draw from the same sequence.
     */
    public static final Random random = new Random();

    /**
     * Stays null until setLoadedAnimation is called; getRandomLoadedAnimation hands out each inner
     * list whole rather than individual Drawables.
     */
    private static List<List<Drawable>> loadedAnimation;

    /**
     * The four instrument lists are filled by instance initializers of anonymous ArrayList
     * subclasses, which run once when Utils is initialized. Each Item pairs a Constants name with
     * its drawable id; this list has 13 entries.
     */
    private static final List<Item> windImages = new ArrayList<Item>() {
        {
            add(new Item(Constants.clarinet, R.drawable.clarinet));
            add(new Item(Constants.harmonica, R.drawable.harmonica));
            add(new Item(Constants.saxophone, R.drawable.saxophone));
            add(new Item(Constants.trumpet, R.drawable.trumpet));
            add(new Item(Constants.bagpipes, R.drawable.bagpipes));
            add(new Item(Constants.basson, R.drawable.basson));
            add(new Item(Constants.englishhorn, R.drawable.englishhorn));
            add(new Item(Constants.flute, R.drawable.flute));
            add(new Item(Constants.frenchhorn, R.drawable.french_horn));
            add(new Item(Constants.oboe, R.drawable.oboe));
            add(new Item(Constants.panflute, R.drawable.panflute));
            add(new Item(Constants.trombone, R.drawable.trombone));
            add(new Item(Constants.tuba, R.drawable.tuba));
        }
    };

    /**
     * Four entries here, plus 12 in each of the next two lists, gives 41 items in all, the same 41
     * Constants names that key instrumentsAds.
     */
    private static final List<Item> keyImages = new ArrayList<Item>() {
        {
            add(new Item(Constants.accordion, R.drawable.accordion));
            add(new Item(Constants.piano, R.drawable.piano));
            add(new Item(Constants.organ, R.drawable.organ));
            add(new Item(Constants.synthesizer, R.drawable.synthesizer));
        }
    };

    private static final List<Item> stringImages = new ArrayList<Item>() {
        {
            add(new Item(Constants.banjo, R.drawable.banjo));
            add(new Item(Constants.cello, R.drawable.cello));
            add(new Item(Constants.guitar, R.drawable.guitar));
            add(new Item(Constants.harp, R.drawable.harp));
            add(new Item(Constants.balalaika, R.drawable.balalaika));
            add(new Item(Constants.bassguitar, R.drawable.bassguitar));
            add(new Item(Constants.contrabasse, R.drawable.contrabass));
            add(new Item(Constants.electricguitar, R.drawable.electricguitar));
            add(new Item(Constants.lute, R.drawable.lute));
            add(new Item(Constants.sitar, R.drawable.sitar));
            add(new Item(Constants.ukulele, R.drawable.ukulele));
            add(new Item(Constants.violin, R.drawable.violin));
        }
    };

    private static final List<Item> percImages = new ArrayList<Item>() {
        {
            add(new Item(Constants.bongo, R.drawable.bongo));
            add(new Item(Constants.drumset, R.drawable.drumset));
            add(new Item(Constants.timpani, R.drawable.timpani));
            add(new Item(Constants.xylophone, R.drawable.xylophone));
            add(new Item(Constants.castanets, R.drawable.castanets));
            add(new Item(Constants.cymbal, R.drawable.cymbal));
            add(new Item(Constants.gong, R.drawable.gong));
            add(new Item(Constants.maracas, R.drawable.maracas));
            add(new Item(Constants.tambourine, R.drawable.tambourine));
            add(new Item(Constants.tubularbells, R.drawable.tubularbells));
            add(new Item(Constants.vibraphone, R.drawable.vibraphone));
            add(new Item(Constants.woodblock, R.drawable.woodblock));
        }
    };

    /**
     * Must stay below the four lists it stores, because static fields initialize in declaration
     * order and a list declared later would still be null here. The map would then hold null for
     * that category. The lists are stored by reference, not copied.
     */
    private static final Map<String, List<Item>> allImages = new HashMap<String, List<Item>>() {
        {
            put(Constants.keysInstruments, keyImages);
            put(Constants.stringInstruments, stringImages);
            put(Constants.windInstruments, windImages);
            put(Constants.percInstruments, percImages);
        }
    };

    /**
     * Uses the same four category keys as allImages; the values are the Constants path strings
     * returned by getPathOfInstrumentBackground.
     */
    private static final Map<String, String> instrumentPath = new HashMap<String, String>() {
        {
            put(Constants.keysInstruments, Constants.keysBackgroundPath);
            put(Constants.stringInstruments, Constants.stringBackgroundPath);
            put(Constants.windInstruments, Constants.windBackgroundPath);
            put(Constants.percInstruments, Constants.percBackgroundPath);
        }
    };

    /**
     * Returns the shared list itself, so a caller that adds or removes entries, or flips an Item's
     * isLocked, changes what every later caller sees. An unknown or null category yields null
     * because HashMap.get finds no entry.
     */
    public static List<Item> getImages(String instrumentClass) {
        return allImages.get(instrumentClass);
    }

    /**
     * Each animation list below keeps its resource ids in numbered order. Sizes range from 4
     * (strawberries) to 24 (notesType2 and snowflake), so consumers must use size() rather than a
     * fixed frame count.
     */
    private static final List<Integer> noteAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.note_1);
            add(R.drawable.note_2);
            add(R.drawable.note_3);
            add(R.drawable.note_4);
            add(R.drawable.note_5);
            add(R.drawable.note_6);
            add(R.drawable.note_7);
            add(R.drawable.note_8);
            add(R.drawable.note_9);
            add(R.drawable.note_10);
            add(R.drawable.note_11);
            add(R.drawable.note_12);
            add(R.drawable.note_13);
            add(R.drawable.note_14);
            add(R.drawable.note_15);
            add(R.drawable.note_16);
            add(R.drawable.note_17);
            add(R.drawable.note_18);
        }
    };

    private static final List<Integer> appleAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.apple_1);
            add(R.drawable.apple_2);
            add(R.drawable.apple_3);
            add(R.drawable.apple_4);
            add(R.drawable.apple_5);
        }
    };

    private static final List<Integer> baloonsAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.baloon_1);
            add(R.drawable.baloon_2);
            add(R.drawable.baloon_3);
            add(R.drawable.baloon_4);
            add(R.drawable.baloon_5);
            add(R.drawable.baloon_6);
            add(R.drawable.baloon_7);
        }
    };

    private static final List<Integer> bowsAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.bow_1);
            add(R.drawable.bow_2);
            add(R.drawable.bow_3);
            add(R.drawable.bow_4);
            add(R.drawable.bow_5);
            add(R.drawable.bow_6);
            add(R.drawable.bow_7);
            add(R.drawable.bow_8);
            add(R.drawable.bow_9);
        }
    };

    private static final List<Integer> bubblesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.bubble_1);
            add(R.drawable.bubble_2);
            add(R.drawable.bubble_3);
            add(R.drawable.bubble_4);
            add(R.drawable.bubble_5);
            add(R.drawable.bubble_6);
            add(R.drawable.bubble_7);
            add(R.drawable.bubble_8);
        }
    };

    private static final List<Integer> candlesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.candle_1);
            add(R.drawable.candle_2);
            add(R.drawable.candle_3);
            add(R.drawable.candle_4);
            add(R.drawable.candle_5);
            add(R.drawable.candle_6);
            add(R.drawable.candle_7);
            add(R.drawable.candle_8);
        }
    };

    private static final List<Integer> crystalsAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.crystal_1);
            add(R.drawable.crystal_2);
            add(R.drawable.crystal_3);
            add(R.drawable.crystal_4);
            add(R.drawable.crystal_5);
            add(R.drawable.crystal_6);
            add(R.drawable.crystal_7);
            add(R.drawable.crystal_8);
        }
    };

    private static final List<Integer> feathersAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.feather_1);
            add(R.drawable.feather_2);
            add(R.drawable.feather_3);
            add(R.drawable.feather_4);
            add(R.drawable.feather_5);
            add(R.drawable.feather_6);
            add(R.drawable.feather_7);
            add(R.drawable.feather_8);
            add(R.drawable.feather_9);
            add(R.drawable.feather_10);
            add(R.drawable.feather_11);
        }
    };

    private static final List<Integer> flowersAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.flower_1);
            add(R.drawable.flower_2);
            add(R.drawable.flower_3);
            add(R.drawable.flower_4);
            add(R.drawable.flower_5);
            add(R.drawable.flower_6);
            add(R.drawable.flower_7);
            add(R.drawable.flower_8);
        }
    };

    private static final List<Integer> kitesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.kite_1);
            add(R.drawable.kite_2);
            add(R.drawable.kite_3);
            add(R.drawable.kite_4);
            add(R.drawable.kite_5);
            add(R.drawable.kite_6);
            add(R.drawable.kite_7);
            add(R.drawable.kite_8);
        }
    };

    private static final List<Integer> heartsAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.heart_1);
            add(R.drawable.heart_2);
            add(R.drawable.heart_3);
            add(R.drawable.heart_4);
            add(R.drawable.heart_5);
            add(R.drawable.heart_6);
            add(R.drawable.heart_7);
            add(R.drawable.heart_8);
            add(R.drawable.heart_9);
            add(R.drawable.heart_10);
            add(R.drawable.heart_11);
        }
    };

    private static final List<Integer> notesType2Animation = new ArrayList<Integer>() {
        {
            add(R.drawable.note_type2_1);
            add(R.drawable.note_type2_2);
            add(R.drawable.note_type2_3);
            add(R.drawable.note_type2_4);
            add(R.drawable.note_type2_5);
            add(R.drawable.note_type2_6);
            add(R.drawable.note_type2_7);
            add(R.drawable.note_type2_8);
            add(R.drawable.note_type2_9);
            add(R.drawable.note_type2_10);
            add(R.drawable.note_type2_11);
            add(R.drawable.note_type2_12);
            add(R.drawable.note_type2_13);
            add(R.drawable.note_type2_14);
            add(R.drawable.note_type2_15);
            add(R.drawable.note_type2_16);
            add(R.drawable.note_type2_17);
            add(R.drawable.note_type2_18);
            add(R.drawable.note_type2_19);
            add(R.drawable.note_type2_20);
            add(R.drawable.note_type2_21);
            add(R.drawable.note_type2_22);
            add(R.drawable.note_type2_23);
            add(R.drawable.note_type2_24);
        }
    };

    private static final List<Integer> puzzlesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.puzzle_1);
            add(R.drawable.puzzle_2);
            add(R.drawable.puzzle_3);
            add(R.drawable.puzzle_4);
            add(R.drawable.puzzle_5);
            add(R.drawable.puzzle_6);
            add(R.drawable.puzzle_7);
            add(R.drawable.puzzle_8);
            add(R.drawable.puzzle_9);
            add(R.drawable.puzzle_10);
            add(R.drawable.puzzle_11);
            add(R.drawable.puzzle_12);
            add(R.drawable.puzzle_13);
            add(R.drawable.puzzle_14);
            add(R.drawable.puzzle_15);
            add(R.drawable.puzzle_16);
            add(R.drawable.puzzle_17);
            add(R.drawable.puzzle_18);
            add(R.drawable.puzzle_19);
            add(R.drawable.puzzle_20);
        }
    };

    private static final List<Integer> rhombusesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.rhombuse_1);
            add(R.drawable.rhombuse_2);
            add(R.drawable.rhombuse_3);
            add(R.drawable.rhombuse_4);
            add(R.drawable.rhombuse_5);
            add(R.drawable.rhombuse_6);
            add(R.drawable.rhombuse_7);
            add(R.drawable.rhombuse_8);
            add(R.drawable.rhombuse_9);
            add(R.drawable.rhombuse_10);
            add(R.drawable.rhombuse_11);
            add(R.drawable.rhombuse_12);
        }
    };

    private static final List<Integer> snowflakeAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.snowflake_1);
            add(R.drawable.snowflake_2);
            add(R.drawable.snowflake_3);
            add(R.drawable.snowflake_4);
            add(R.drawable.snowflake_5);
            add(R.drawable.snowflake_6);
            add(R.drawable.snowflake_7);
            add(R.drawable.snowflake_8);
            add(R.drawable.snowflake_9);
            add(R.drawable.snowflake_10);
            add(R.drawable.snowflake_11);
            add(R.drawable.snowflake_12);
            add(R.drawable.snowflake_13);
            add(R.drawable.snowflake_14);
            add(R.drawable.snowflake_15);
            add(R.drawable.snowflake_16);
            add(R.drawable.snowflake_17);
            add(R.drawable.snowflake_18);
            add(R.drawable.snowflake_19);
            add(R.drawable.snowflake_20);
            add(R.drawable.snowflake_21);
            add(R.drawable.snowflake_22);
            add(R.drawable.snowflake_23);
            add(R.drawable.snowflake_24);
        }
    };

    private static final List<Integer> sparklesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.sparkle_1);
            add(R.drawable.sparkle_2);
            add(R.drawable.sparkle_3);
            add(R.drawable.sparkle_4);
            add(R.drawable.sparkle_5);
            add(R.drawable.sparkle_6);
            add(R.drawable.sparkle_7);
            add(R.drawable.sparkle_8);
            add(R.drawable.sparkle_9);
        }
    };

    private static final List<Integer> starsAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.star_1);
            add(R.drawable.star_2);
            add(R.drawable.star_3);
            add(R.drawable.star_4);
            add(R.drawable.star_5);
            add(R.drawable.star_6);
            add(R.drawable.star_7);
            add(R.drawable.star_8);
            add(R.drawable.star_9);
            add(R.drawable.star_10);
            add(R.drawable.star_11);
        }
    };

    private static final List<Integer> strawberriesAnimation = new ArrayList<Integer>() {
        {
            add(R.drawable.strawberry_1);
            add(R.drawable.strawberry_2);
            add(R.drawable.strawberry_3);
            add(R.drawable.strawberry_4);
        }
    };

    /**
     * Holds 18 keys. Like allImages, it must be declared after the lists it stores, or it would
     * capture nulls during static initialization.
     */
    private static final Map<String, List<Integer>> animationLists = new HashMap<String, List<Integer>>() {
        {
            put(Constants.notesAnimation, noteAnimation);
            put(Constants.applesAnimation, appleAnimation);
            put(Constants.baloonsAnimation, baloonsAnimation);
            put(Constants.bowsAnimation, bowsAnimation);
            put(Constants.bubblesAnimation, bubblesAnimation);
            put(Constants.candlesAnimation, candlesAnimation);
            put(Constants.crystalsAnimation, crystalsAnimation);
            put(Constants.feathersAnimation, feathersAnimation);
            put(Constants.flowersAnimation, flowersAnimation);
            put(Constants.heartsAnimation, heartsAnimation);
            put(Constants.kitesAnimation, kitesAnimation);
            put(Constants.notesType2Animation, notesType2Animation);
            put(Constants.puzzlesAnimation, puzzlesAnimation);
            put(Constants.rhombusesAnimation, rhombusesAnimation);
            put(Constants.snowflakeAnimation, snowflakeAnimation);
            put(Constants.sparklesAnimation, sparklesAnimation);
            put(Constants.starsAnimation, starsAnimation);
            put(Constants.strawberriesAnimation, strawberriesAnimation);

        }
    };

    /**
     * Public and mutable, with one drawable per animation key and the same 18 keys as
     * animationLists. Unlike getListForAnimation there is no fallback, so get on an unknown key
     * returns null.
     */
    public static final Map<String, Integer> animationResource = new HashMap<String, Integer>() {
        {
            put(Constants.notesAnimation, R.drawable.note);
            put(Constants.applesAnimation, R.drawable.apple);
            put(Constants.baloonsAnimation, R.drawable.baloon);
            put(Constants.bowsAnimation, R.drawable.bow);
            put(Constants.bubblesAnimation, R.drawable.bubble);
            put(Constants.candlesAnimation, R.drawable.candle);
            put(Constants.crystalsAnimation, R.drawable.crystal);
            put(Constants.feathersAnimation, R.drawable.feather);
            put(Constants.flowersAnimation, R.drawable.flower);
            put(Constants.kitesAnimation, R.drawable.kite);
            put(Constants.heartsAnimation, R.drawable.heart);
            put(Constants.notesType2Animation, R.drawable.note_type2);
            put(Constants.puzzlesAnimation, R.drawable.puzzle);
            put(Constants.rhombusesAnimation, R.drawable.rhombuse);
            put(Constants.snowflakeAnimation, R.drawable.snowflake);
            put(Constants.sparklesAnimation, R.drawable.sparkle);
            put(Constants.starsAnimation, R.drawable.star);
            put(Constants.strawberriesAnimation, R.drawable.strawberry);
        }
    };

    /**
     * Stores the caller's list by reference with no copy, so later changes to that list show up
     * here. Passing null or an empty list makes getRandomLoadedAnimation return null.
     */
    public static void setLoadedAnimation(List<List<Drawable>> animation) {
        loadedAnimation = animation;
    }

    /**
     * Returns the stored reference as is, which is null before the first setLoadedAnimation call.
     */
    public static List<List<Drawable>> getLoadedAnimation() {
        return loadedAnimation;
    }

    /**
     * Picks one inner list with equal chance for each index, using the shared random generator.
     */
    public static List<Drawable> getRandomLoadedAnimation() {
        if (loadedAnimation == null) return null;

        // This check is required because Random.nextInt(0) throws IllegalArgumentException. For
        // example, with 3 stored lists, nextInt(3) yields 0, 1 or 2, and that list is returned.
        if (loadedAnimation.size() == 0) return null;

        int randomItemIndex = random.nextInt(loadedAnimation.size());
        return loadedAnimation.get(randomItemIndex);
    }

    /**
     * A key missing from the map, including null, falls through to the notes list. This means a
     * call with an unrecognized key gets the 18 note_ ids instead of null.
     */
    public static List<Integer> getListForAnimation(String animation) {
        if (animationLists.containsKey(animation)) {
            return animationLists.get(animation);
        }

        // Because of this fallback, the method returns null only if the notes entry itself were
        // absent from animationLists.
        return animationLists.get(Constants.notesAnimation);
    }

    /**
     * Returns null for any category other than the four keys put into instrumentPath.
     */
    public static String getPathOfInstrumentBackground(String category) {
        return instrumentPath.get(category);
    }

    /**
     * Cache of key string to display name; it is null before the first build and again after
     * cleanInstruments.
     */
    private static Map<String, String> instruments;

    /**
     * Builds only when the cache is null, so only the first call's Context supplies the strings.
     * Later calls with a Context whose resources differ still get the cached map until
     * cleanInstruments resets it.
     */
    public static Map<String, String> getMapOfInstrument(Context cnt) {
        if (instruments == null) {
            createMapOfInstruments(cnt);
        }
        return instruments;
    }

    /**
     * Always replaces the map, even if one already exists. Each of the 41 puts reads a _key string
     * resource as the key and the matching display string as the value through cnt.getResources().
     * If two key resources resolved to the same text, the later put would win. cnt is final so the
     * anonymous initializer can capture it.
     */
    public static void createMapOfInstruments(final Context cnt) {

        // The field is assigned only after the whole initializer has run, so if any getString call
        // throws, instruments keeps its previous value instead of a half-filled map.
        instruments = new HashMap<String, String>() {
            {
                put(cnt.getResources().getString(R.string.bagpipes_key), cnt.getResources().getString(R.string.bagpipes));
                put(cnt.getResources().getString(R.string.basson_key), cnt.getResources().getString(R.string.basson));
                put(cnt.getResources().getString(R.string.clarinet_key), cnt.getResources().getString(R.string.clarinet));
                put(cnt.getResources().getString(R.string.englishhorn_key), cnt.getResources().getString(R.string.englishhorn));
                put(cnt.getResources().getString(R.string.flute_key), cnt.getResources().getString(R.string.flute));
                put(cnt.getResources().getString(R.string.frenchhorn_key), cnt.getResources().getString(R.string.frenchhorn));
                put(cnt.getResources().getString(R.string.harmonica_key), cnt.getResources().getString(R.string.harmonica));
                put(cnt.getResources().getString(R.string.oboe_key), cnt.getResources().getString(R.string.oboe));
                put(cnt.getResources().getString(R.string.panflute_key), cnt.getResources().getString(R.string.panflute));
                put(cnt.getResources().getString(R.string.saxophone_key), cnt.getResources().getString(R.string.saxophone));
                put(cnt.getResources().getString(R.string.trombone_key), cnt.getResources().getString(R.string.trombone));
                put(cnt.getResources().getString(R.string.trumpet_key), cnt.getResources().getString(R.string.trumpet));
                put(cnt.getResources().getString(R.string.tuba_key), cnt.getResources().getString(R.string.tuba));
                put(cnt.getResources().getString(R.string.accordion_key), cnt.getResources().getString(R.string.accordion));
                put(cnt.getResources().getString(R.string.organ_key), cnt.getResources().getString(R.string.organ));
                put(cnt.getResources().getString(R.string.piano_key), cnt.getResources().getString(R.string.piano));
                put(cnt.getResources().getString(R.string.synthesizer_key), cnt.getResources().getString(R.string.synthesizer));
                put(cnt.getResources().getString(R.string.balalaika_key), cnt.getResources().getString(R.string.balalaika));
                put(cnt.getResources().getString(R.string.banjo_key), cnt.getResources().getString(R.string.banjo));
                put(cnt.getResources().getString(R.string.bassguitar_key), cnt.getResources().getString(R.string.bassguitar));
                put(cnt.getResources().getString(R.string.cello_key), cnt.getResources().getString(R.string.cello));
                put(cnt.getResources().getString(R.string.contrabasse_key), cnt.getResources().getString(R.string.contrabasse));
                put(cnt.getResources().getString(R.string.electricguitar_key), cnt.getResources().getString(R.string.electricguitar));
                put(cnt.getResources().getString(R.string.guitar_key), cnt.getResources().getString(R.string.guitar));
                put(cnt.getResources().getString(R.string.harp_key), cnt.getResources().getString(R.string.harp));
                put(cnt.getResources().getString(R.string.lute_key), cnt.getResources().getString(R.string.lute));
                put(cnt.getResources().getString(R.string.sitar_key), cnt.getResources().getString(R.string.sitar));
                put(cnt.getResources().getString(R.string.ukulele_key), cnt.getResources().getString(R.string.ukulele));
                put(cnt.getResources().getString(R.string.violin_key), cnt.getResources().getString(R.string.violin));
                put(cnt.getResources().getString(R.string.bongo_key), cnt.getResources().getString(R.string.bongo));
                put(cnt.getResources().getString(R.string.castanets_key), cnt.getResources().getString(R.string.castanets));
                put(cnt.getResources().getString(R.string.cymbal_key), cnt.getResources().getString(R.string.cymbal));
                put(cnt.getResources().getString(R.string.drumset_key), cnt.getResources().getString(R.string.drumset));
                put(cnt.getResources().getString(R.string.gong_key), cnt.getResources().getString(R.string.gong));
                put(cnt.getResources().getString(R.string.maracas_key), cnt.getResources().getString(R.string.maracas));
                put(cnt.getResources().getString(R.string.tambourine_key), cnt.getResources().getString(R.string.tambourine));
                put(cnt.getResources().getString(R.string.timpani_key), cnt.getResources().getString(R.string.timpani));
                put(cnt.getResources().getString(R.string.tubularbells_key), cnt.getResources().getString(R.string.tubularbells));
                put(cnt.getResources().getString(R.string.vibraphone_key), cnt.getResources().getString(R.string.vibraphone));
                put(cnt.getResources().getString(R.string.woodblock_key), cnt.getResources().getString(R.string.woodblock));
                put(cnt.getResources().getString(R.string.xylophone_key), cnt.getResources().getString(R.string.xylophone));
            }
        };

    }

    /**
     * After this, the next getMapOfInstrument or getInstrumentName call rebuilds the map from the
     * Context passed at that time.
     */
    public static void cleanInstruments() {
        instruments = null;
    }

    /**
     * Builds the cache if needed, then looks up the key; a key not among the 41 resource keys
     * yields null.
     */
    public static String getInstrumentName(Context cnt, String instrumentKey) {
        return getMapOfInstrument(cnt).get(instrumentKey);
    }

    /**
     * A named string of digits plus a lock state held in an AdsState; name and notes are fixed,
     * while the AdsState can be swapped through setAdsState.
     */
    public static class Melody {

        private final String name;
        private final String notes;
        /**
         * Not final, unlike name and notes, so setAdsState can replace it, for instance with a
         * state restored from elsewhere.
         */
        private AdsState adsState;

        /**
         * Package-private, and it keeps adsState by reference, so two Melody objects given one
         * AdsState would share lock status and date.
         */
        Melody(String name, String notes, AdsState adsState) {
            this.name = name;
            this.notes = notes;
            this.adsState = adsState;
        }

        public AdsState getAdsState() {
            return adsState;
        }

        public void setAdsState(AdsState adsState) {
            this.adsState = adsState;
        }

        public String getName() {
            return this.name;
        }

        public String getNotes() {
            return this.notes;
        }

        /**
         * Delegates to AdsState and unboxes its Boolean, so a null adsState throws
         * NullPointerException.
         */
        public boolean isLocked() {
            return this.adsState.getIsLocked();
        }

        /**
         * Goes through AdsState.setIsLocked, so unlocking also stamps a date 1440 minutes ahead,
         * and locking clears that date.
         */
        public void setIsLocked(boolean isLocked) {
            this.adsState.setIsLocked(isLocked);
        }
    }

    /**
     * Holds 22 melodies, and only the first two start unlocked. Every notes string consists solely
     * of the digits 1 through 7. The reference is final but the list itself can still be modified.
     */
    public static final List<Melody> melodies = new ArrayList<Melody>() {{
        add(new Melody("Happy Birthday", "1121431121541116432666454", new AdsState(false)));
        add(new Melody("Jingl\u0435 bells", "333333351234444433322325", new AdsState(false)));
        add(new Melody("Twinkle, Twinkle, Little Star", "115566544332215544332554433211556654433221", new AdsState(true)));
        add(new Melody("Mary Had A Little Lamb", "32123332223553212333322321", new AdsState(true)));
        add(new Melody("Old MacDonald", "5552332776652555233277665", new AdsState(true)));
        add(new Melody("Yesterday", "211345671766665432433", new AdsState(true)));
        add(new Melody("the Godfather", "3617616764533617616763224572456", new AdsState(true)));
        add(new Melody("Scooby Doo", "6655456233165546655467331654", new AdsState(true)));
        add(new Melody("The First Noel", "3212345671765671765671543", new AdsState(true)));
        add(new Melody("London Bridge", "565434523434556543452531", new AdsState(true)));
        add(new Melody("Amazing Grace", "14646542114646516161641244211464654", new AdsState(true)));
        add(new Melody("Let it go", "713717131767267543333332111122176", new AdsState(true)));
        add(new Melody("Grashopper", "636365553535666363655535356", new AdsState(true)));
        add(new Melody("Lullaby (Sleeping toys)", "53535543235232355252543213523235556533651145665433435431", new AdsState(true)));
        add(new Melody("Two gooses", "54326654326646643553543211", new AdsState(true)));
        add(new Melody("Little fir-tree", "5335335432161653354321", new AdsState(true)));
        add(new Melody("Little train", "123455512345554443332222111", new AdsState(true)));
        add(new Melody("Let's go", "144112211331211333121144121444444444444444444444441441122113123444", new AdsState(true)));
        add(new Melody("I\u2019m A Little Teapot", "123451615445332231", new AdsState(true)));
        add(new Melody("Row, Row, Row Your Boat", "111233234511155533311154321", new AdsState(true)));
        add(new Melody("Easy Weensy Spider", "11123332123133455543453", new AdsState(true)));
        add(new Melody("Love Me Tender", "254563654345254563654345", new AdsState(true)));
    }};

    /**
     * A plain holder with final name and drawable id. Within Utils nothing reads or sets isLocked,
     * and it is separate from the AdsState entries in instrumentsAds.
     */
    public static class Item {

        public final String name;
        public final Integer drawableId;
        /**
         * A public mutable Boolean that starts false for every Item built here.
         */
        public Boolean isLocked = false;


        /**
         * The int resId is autoboxed into the Integer drawableId field.
         */
        Item(String name, int resId) {
            this.name = name;
            this.drawableId = resId;
        }
    }

    public static class AdsState {
        @SerializedName("isLocked")
        private Boolean isLocked = false;
        @SerializedName("lockedDate")
        private String lockedDate = "";

        /**
         * Sets only the flag, so lockedDate stays an empty string even for a state created
         * unlocked; only setIsLocked(false) stamps a date.
         */
        public AdsState(boolean isLocked) {
            this.isLocked = isLocked;
        }

        public Boolean getIsLocked() {
            return isLocked;
        }

        // Unlocking stores a date one day (1440 minutes) ahead; locking clears it.
        public void setIsLocked(Boolean isLocked) {
            // Unboxing the argument here means a null argument throws NullPointerException before
            // either field changes.
            if (!isLocked) {
                Date now = Calendar.getInstance().getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // Adding minutes through Calendar rolls the day, month and year over as needed.
                // For example, unlocking at 14:05:30 stores the following day's date with the time
                // 14:05:30.
                calendar.add(Calendar.MINUTE, 1440);

                // The pattern uses 24-hour HH and SimpleDateFormat's default locale and time zone.
                // The stored text is therefore local time with no zone marker, and anything
                // reading it must parse with the same pattern.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                lockedDate = simpleDate.format(calendar.getTime());
            } else {
                lockedDate = "";
            }

            // The flag is written after the date, so one call updates both; setLockedDate can
            // still change the date on its own afterwards.
            this.isLocked = isLocked;
        }

        /**
         * Returns an empty string when the state is locked, or when it was never unlocked through
         * setIsLocked.
         */
        public String getLockedDate() {
            return lockedDate;
        }

        /**
         * Stores the string as given, with no parsing or format check; getLockedDate returns it
         * unchanged.
         */
        public void setLockedDate(String lockedDate) {
            this.lockedDate = lockedDate;
        }
    }

    /**
     * Covers 41 instruments, keyed by the same Constants names as the Item lists. 14 start
     * unlocked and 27 start locked, and each entry is its own AdsState object. The field is public
     * and not final, so other code can replace the whole map as well as change entries.
     */
    public static Map<String, AdsState> instrumentsAds = new HashMap<String, AdsState>() {
        {
            put(Constants.balalaika, new AdsState(true));
            put(Constants.banjo, new AdsState(false));
            put(Constants.bassguitar, new AdsState(true));
            put(Constants.cello, new AdsState(false));
            put(Constants.contrabasse, new AdsState(true));
            put(Constants.electricguitar, new AdsState(true));
            put(Constants.guitar, new AdsState(false));
            put(Constants.harp, new AdsState(false));
            put(Constants.lute, new AdsState(true));
            put(Constants.sitar, new AdsState(true));
            put(Constants.ukulele, new AdsState(true));
            put(Constants.violin, new AdsState(true));
            put(Constants.bagpipes, new AdsState(true));
            put(Constants.basson, new AdsState(true));
            put(Constants.clarinet, new AdsState(false));
            put(Constants.englishhorn, new AdsState(true));
            put(Constants.flute, new AdsState(true));
            put(Constants.frenchhorn, new AdsState(true));
            put(Constants.harmonica, new AdsState(false));
            put(Constants.oboe, new AdsState(true));
            put(Constants.panflute, new AdsState(true));
            put(Constants.saxophone, new AdsState(false));
            put(Constants.trombone, new AdsState(true));
            put(Constants.trumpet, new AdsState(false));
            put(Constants.tuba, new AdsState(true));
            put(Constants.bongo, new AdsState(false));
            put(Constants.castanets, new AdsState(true));
            put(Constants.cymbal, new AdsState(true));
            put(Constants.drumset, new AdsState(false));
            put(Constants.gong, new AdsState(true));
            put(Constants.maracas, new AdsState(true));
            put(Constants.tambourine, new AdsState(true));
            put(Constants.timpani, new AdsState(false));
            put(Constants.tubularbells, new AdsState(true));
            put(Constants.vibraphone, new AdsState(true));
            put(Constants.woodblock, new AdsState(true));
            put(Constants.xylophone, new AdsState(false));
            put(Constants.accordion, new AdsState(false));
            put(Constants.organ, new AdsState(true));
            put(Constants.piano, new AdsState(false));
            put(Constants.synthesizer, new AdsState(true));
        }
    };

}
