/*
 * Builds the prayer step sequences for four rosary forms (standard, pandemic, contemplative,
 * thematic) and keeps them in static fields that the whole app shares, along with their localized
 * texts, image ids and audio paths for the current mystery set. The first call to shared() creates
 * the singleton and a Handler, fills imgTable and then runs createRosaries. createRosaries loads
 * sound names and audio paths, picks the mystery from the weekday, resolves per-mystery values in
 * checkPrayTitleParameter, and refills the four step lists in place. setCustomMystery later swaps
 * the set and rebuilds only titles and lists. The instance side holds the chosen ambient sounds,
 * counters, a completed-mysteries map and helpers for pixels, asset text and daily prayer moments.
 */
package com.ixletix.shared.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.base.CommAPI;
import com.ixletix.shared.data.DailyRosaryData;
import com.ixletix.shared.data.PrayData;
import com.ixletix.shared.utilities.ChangeLanguageHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief The Faith manager which handle all prayer related things
 */
public class FaithManager {

    // Ambient sound keys and names
    public final static int SOUND_GARDEN = R.raw.garden;
    public final static int SOUND_GUITAR = R.raw.guitar;
    public final static int SOUND_OCEAN = R.raw.ocean;
    public final static int SOUND_PEACEFUL = R.raw.peaceful;
    public final static int SOUND_DEEPMIND = R.raw.deepmind;
    /**
     * Display names of the ambient sounds in the order garden, guitar, ocean, peaceful,
     * meditation, silence. It is null until creatSoundMap first runs and gets a new array on every
     * run. Index i matches SoundImg[i], whose six drawables follow the same order, so the two
     * arrays must change together.
     */
    public static String SoundText[];
    /**
     * Maps an ambient sound's raw resource id, boxed as Integer, to its display name, with key 0
     * standing for silence. As a HashMap its iteration order is not the display order, so ordered
     * lists should use SoundText instead. creatSoundMap clears and refills this same object, so
     * holders of the map see new names after a language reload.
     */
    public static Map<Integer, String> SoundMap = new HashMap<>();

    /**
     * Localized names of the four mystery sets in the order Joyful, Luminous, Sorrowful, Glorious,
     * filled by creatMysteryTypeList. The entries equal the PRAY_*_MYSTERY fields of the same
     * language, so passing one of them to setCustomMystery matches exactly one branch of the
     * equals chains.
     */
    public static List<String> PrayMysteryTypeList = new ArrayList<>();

    // Selected ambient sounds
    public int SelectSoundKey = R.raw.guitar;
    /**
     * Sound chosen for daily readings, stored separately from SelectSoundKey. Both start at the
     * guitar track.
     */
    public int SelectDailyReadingSoundKey = R.raw.guitar;

    /**
     * Untyped Map that this class only stores and returns. setReadCountArray keeps the caller's
     * map object itself, so changes the caller makes to it later are seen here as well.
     */
    private Map<Integer, Integer> readCountArray = new HashMap<>();

    // Prayer statistics
    private int rosariesPrayed = 0;
    /**
     * completeRosaries and prayedTime, like rosariesPrayed, live on the singleton instance rather
     * than in statics. Nothing in this class increments or saves them: only callers set them,
     * through the setters.
     */
    private int completeRosaries = 0;
    private long prayedTime = 0L;

    /**
     * Returns the live static list, not a copy. creatMysteryTypeList clears and refills this same
     * object, so a kept reference follows later rebuilds.
     */
    public static List<String> getPrayMysteryTypeList() {
        return PrayMysteryTypeList;
    }

    /**
     * Returns the localized name of the current mystery set, as last set by setDayOfWeekMystery or
     * setCustomMystery. It is null before the first createRosaries run.
     */
    public static String getPrayMysteryType() {
        return PrayMysteryType;
    }

    public int getSelectSoundKey() {
        return SelectSoundKey;
    }

    /**
     * Stores any int without checking it. SoundMap has names only for the five raw ids and for 0.
     */
    public void setSelectSoundKey(int selectSoundKey) {
        SelectSoundKey = selectSoundKey;
    }

    /**
     * Same rule as setSelectSoundKey: no check against SoundMap keys.
     */
    public void setSelectDailyReadingSoundKey(int selectDailyReadingSoundKey) {
        SelectDailyReadingSoundKey = selectDailyReadingSoundKey;
    }

    public int getSelectDailyReadingSoundKey() {
        return SelectDailyReadingSoundKey;
    }

    /**
     * Returns the shared map itself, so a caller that modifies it changes what every other caller
     * sees.
     */
    public static Map<Integer, String> getSoundMap() {

        return SoundMap;

    }

    public Map<Integer, Integer> getReadCountArray() {
        return readCountArray;
    }

    /**
     * Replaces the reference instead of copying entries. The map passed in becomes the one
     * getReadCountArray returns.
     */
    public void setReadCountArray(Map<Integer, Integer> readCountArray) {
        this.readCountArray = readCountArray;
    }

    /**
     * Each rosary getter returns the static list object that its create*Rosary method clears and
     * refills in place, so a kept reference always shows the last build. With the current builders
     * the standard list has 27 entries.
     */
    public static List<DailyRosaryData> getStandardRosaryList() {
        return standardRosaryList;
    }

    /**
     * The pandemic list has 25 entries: there is no general introduction and no mystery
     * introduction.
     */
    public static List<DailyRosaryData> getPandemicRosaryList() {
        return pandemicRosaryList;
    }

    /**
     * The contemplative list has 29 entries: three intro entries plus a set-specific closing
     * entry.
     */
    public static List<DailyRosaryData> getContemplativeRosaryList() {
        return contemplativeRosaryList;
    }

    /**
     * The thematic list has 26 entries: it has a mystery introduction but no general introduction.
     */
    public static List<DailyRosaryData> getThematicRosaryList() {
        return thematicRosaryList;
    }

    /**
     * Plain getter and setter pairs follow for the three counters. None of them validates its
     * value, so negative or decreasing totals are accepted as given.
     */
    public int getRosariesPrayed() {
        return rosariesPrayed;
    }

    public void setRosariesPrayed(int rosariesPrayed) {
        this.rosariesPrayed = rosariesPrayed;
    }

    public int getCompleteRosaries() {
        return completeRosaries;
    }

    public void setCompleteRosaries(int completeRosaries) {
        this.completeRosaries = completeRosaries;
    }

    public long getPrayedTime() {
        return prayedTime;
    }

    /**
     * prayedTime is a long, unlike the two int counters, and is stored exactly as passed.
     */
    public void setPrayedTime(long prayedTime) {
        this.prayedTime = prayedTime;
    }

    // Images of the ambient sounds
    public static int SoundImg[] = {R.drawable.photo_ambient_garden, R.drawable.photo_ambient_guitar, R.drawable.photo_ambient_ocean, R.drawable.photo_ambient_peace, R.drawable.photo_ambient_meditation, R.drawable.photo_ambient_silence};
    /**
     * Singleton reference. It is assigned only inside shared() and never cleared in this class.
     */
    private static volatile FaithManager instance;

    /**
     * Rows for the four rosary choices, built only by createPary. createRosaries does not call
     * createPary, so this list stays empty until someone does.
     */
    private static List<PrayData> paryList = new ArrayList<PrayData>();
    /**
     * Step lists for each rosary form. Each list object is created once here and afterwards only
     * cleared and refilled, never replaced.
     */
    private static List<DailyRosaryData> standardRosaryList = new ArrayList<DailyRosaryData>();
    private static List<DailyRosaryData> pandemicRosaryList = new ArrayList<DailyRosaryData>();
    private static List<DailyRosaryData> contemplativeRosaryList = new ArrayList<DailyRosaryData>();
    private static List<DailyRosaryData> thematicRosaryList = new ArrayList<DailyRosaryData>();

    // Locale Language
    private static String localeLanguage = "en";

    // Pray Mystery Type
    public static String PRAY_JOYFUL_MYSTERY;
    /**
     * The four localized mystery-set names. setDayOfWeekMystery and checkPrayTitleParameter both
     * reload them, and every mystery branch compares PrayMysteryType against them with equals.
     */
    public static String PRAY_GLORIOUS_MYSTERY;
    public static String PRAY_SORROWFUL_MYSTERY;
    public static String PRAY_LUMINOUS_MYSTERY;

    // Prayer Image
    private static int PRAY_TITLE_INTRO_IMG_STANDARD;
    /**
     * Drawable ids for each mystery's title entry, copied from imgTable by checkPrayTitleParameter
     * for the current set. As static ints they stay 0 until a branch there matches.
     */
    private static int PRAY_TITLE_1ST_IMG_STANDARD;
    private static int PRAY_TITLE_2ND_IMG_STANDARD;
    private static int PRAY_TITLE_3RD_IMG_STANDARD;
    private static int PRAY_TITLE_4TH_IMG_STANDARD;
    private static int PRAY_TITLE_5TH_IMG_STANDARD;
    /**
     * The contemplative intro image is set directly in checkPrayTitleParameter to the first
     * contemplative photo of the current set, not through an imgTable lookup.
     */
    private static int PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_1ST_IMG_PANDEMIC;
    private static int PRAY_TITLE_2ND_IMG_PANDEMIC;
    private static int PRAY_TITLE_3RD_IMG_PANDEMIC;
    private static int PRAY_TITLE_4TH_IMG_PANDEMIC;
    private static int PRAY_TITLE_5TH_IMG_PANDEMIC;
    private static int PRAY_TITLE_1ST_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_2ND_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_3RD_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_4TH_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_5TH_IMG_CONTEMPLATIVE;
    private static int PRAY_TITLE_1ST_IMG_THEMATIC;
    private static int PRAY_TITLE_2ND_IMG_THEMATIC;
    private static int PRAY_TITLE_3RD_IMG_THEMATIC;
    private static int PRAY_TITLE_4TH_IMG_THEMATIC;
    private static int PRAY_TITLE_5TH_IMG_THEMATIC;
    /**
     * Nested lookup from form name ("Standard", "Pandemic", "Contemplative", "Thematic") to
     * mystery key ("Joyful", "Sorrowful", "Glorious", "Luminous") to five drawable ids, index 0
     * for the first mystery through 4 for the fifth. createImageTable fills it and
     * checkPrayTitleParameter reads it. A missing key or short list there throws at runtime.
     */
    private static HashMap<String, HashMap<String, List<Integer>>> imgTable = new HashMap<String, HashMap<String, List<Integer>>>();

    // Prayer Audio
    private static String PRAY_GENERAL_INTRODUCTION_AUDIO_STANDARD;
    /**
     * Intro audio paths built by getAudioPath in createAudioTable, so they carry the locale
     * language read at that time.
     */
    private static String PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_1;
    private static String PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_2;
    private static String PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_3;
    /**
     * Per-mystery audio paths copied from audioTable by checkPrayTitleParameter. They stay null
     * until a branch there matches.
     */
    private static String PRAY_TITLE_1ST_AUDIO_STANDARD;
    private static String PRAY_TITLE_2ND_AUDIO_STANDARD;
    private static String PRAY_TITLE_3RD_AUDIO_STANDARD;
    private static String PRAY_TITLE_4TH_AUDIO_STANDARD;
    private static String PRAY_TITLE_5TH_AUDIO_STANDARD;
    private static String PRAY_TITLE_1ST_AUDIO_PANDEMIC;
    private static String PRAY_TITLE_2ND_AUDIO_PANDEMIC;
    private static String PRAY_TITLE_3RD_AUDIO_PANDEMIC;
    private static String PRAY_TITLE_4TH_AUDIO_PANDEMIC;
    private static String PRAY_TITLE_5TH_AUDIO_PANDEMIC;
    private static String PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE;
    private static String PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE;
    private static String PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE;
    private static String PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE;
    private static String PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE;
    private static String PRAY_TITLE_1ST_AUDIO_THEMATIC;
    private static String PRAY_TITLE_2ND_AUDIO_THEMATIC;
    private static String PRAY_TITLE_3RD_AUDIO_THEMATIC;
    private static String PRAY_TITLE_4TH_AUDIO_THEMATIC;
    private static String PRAY_TITLE_5TH_AUDIO_THEMATIC;
    /**
     * Same shape as imgTable but holds audio path strings. Unlike imgTable, every createAudioTable
     * call replaces it with a new map, and it is null before the first call.
     */
    private static HashMap<String, HashMap<String, List<String>>> audioTable;

    // Prayer Title
    private static String PRAY_TITLE_GENERAL_INTRODUCTION;
    /**
     * Titles loaded by checkPrayTitleParameter. The create*Rosary methods copy them into entries,
     * so they must be loaded before any list is built.
     */
    private static String PRAY_TITLE_INTRODUCTION;
    /**
     * Mystery titles differ per form and per mystery set. The PRAY_DETAIL_*_MYSTERY subtitles are
     * shared by all four forms.
     */
    private static String PRAY_TITLE_1ST_MYSTERY_STANDARD;
    private static String PRAY_TITLE_2ND_MYSTERY_STANDARD;
    private static String PRAY_TITLE_3RD_MYSTERY_STANDARD;
    private static String PRAY_TITLE_4TH_MYSTERY_STANDARD;
    private static String PRAY_TITLE_5TH_MYSTERY_STANDARD;
    private static String PRAY_TITLE_1ST_MYSTERY_PANDEMIC;
    private static String PRAY_TITLE_2ND_MYSTERY_PANDEMIC;
    private static String PRAY_TITLE_3RD_MYSTERY_PANDEMIC;
    private static String PRAY_TITLE_4TH_MYSTERY_PANDEMIC;
    private static String PRAY_TITLE_5TH_MYSTERY_PANDEMIC;
    private static String PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE;
    private static String PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE;
    private static String PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE;
    private static String PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE;
    private static String PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE;
    private static String PRAY_TITLE_1ST_MYSTERY_THEMATIC;
    private static String PRAY_TITLE_2ND_MYSTERY_THEMATIC;
    private static String PRAY_TITLE_3RD_MYSTERY_THEMATIC;
    private static String PRAY_TITLE_4TH_MYSTERY_THEMATIC;
    private static String PRAY_TITLE_5TH_MYSTERY_THEMATIC;
    private static String PRAY_TITLE_THE_APOSTLES_CREED;
    private static String PRAY_TITLE_OUR_FATHER;
    private static String PRAY_TITLE_HAIL_MARY;
    private static String PRAY_TITLE_GLORY_BE;

    // Prayer Detail Text
    private static String PRAY_DETAIL_GENERAL_INTRODUCTION;
    /**
     * Introduction subtitles per form and mystery set. The create*Rosary methods pick one by
     * comparing PrayMysteryType and use an empty string when nothing matches.
     */
    private static String PRAY_INTRODUCTION_DETAIL_STANDARD_JOYFUL;
    private static String PRAY_INTRODUCTION_DETAIL_STANDARD_SORROWFUL;
    private static String PRAY_INTRODUCTION_DETAIL_STANDARD_GLORIOUS;
    private static String PRAY_INTRODUCTION_DETAIL_STANDARD_LUMINOUS;
    private static String PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_JOYFUL;
    private static String PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_SORROWFUL;
    private static String PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_GLORIOUS;
    private static String PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_LUMINOUS;
    private static String PRAY_INTRODUCTION_DETAIL_THEMATIC_JOYFUL;
    private static String PRAY_INTRODUCTION_DETAIL_THEMATIC_SORROWFUL;
    private static String PRAY_INTRODUCTION_DETAIL_THEMATIC_GLORIOUS;
    private static String PRAY_INTRODUCTION_DETAIL_THEMATIC_LUMINOUS;
    /**
     * Subtitles of the five mysteries of the current set, used by the mystery entries of every
     * form.
     */
    private static String PRAY_DETAIL_1ST_MYSTERY;
    private static String PRAY_DETAIL_2ND_MYSTERY;
    private static String PRAY_DETAIL_3RD_MYSTERY;
    private static String PRAY_DETAIL_4TH_MYSTERY;
    private static String PRAY_DETAIL_5TH_MYSTERY;
    private static String PRAY_DETAIL_THE_APOSTLES_CREED;
    private static String PRAY_DETAIL_OUR_FATHER;
    private static String PRAY_DETAIL_HAIL_MARY;
    private static String PRAY_DETAIL_GLORY_BE;

    // Closing prayers
    private static String SAY_THE_CLOSING_PRAYERS_TITLE;
    /**
     * Closing prayer used as the last entry of the standard, pandemic and thematic lists. The
     * contemplative list instead ends with the PRAY_END_* pair for the current set.
     */
    private static String SAY_THE_CLOSING_PRAYERS_CONTENT;
    private static String PRAY_END_TITLE_CONTEMPLATIVE_JOYFUL;
    private static String PRAY_END_TITLE_CONTEMPLATIVE_SORROWFUL;
    private static String PRAY_END_TITLE_CONTEMPLATIVE_GLORIOUS;
    private static String PRAY_END_TITLE_CONTEMPLATIVE_LUMINOUS;
    private static String PRAY_END_DETAIL_CONTEMPLATIVE_JOYFUL;
    private static String PRAY_END_DETAIL_CONTEMPLATIVE_SORROWFUL;
    private static String PRAY_END_DETAIL_CONTEMPLATIVE_GLORIOUS;
    private static String PRAY_END_DETAIL_CONTEMPLATIVE_LUMINOUS;

    // Handler for doing any task after a specific period of time
    private static Handler handler;

    /**
     * String holder written by setInterbal and read by getInterval. No other method here reads it.
     */
    private String interval;

    // Pray Mystery Type
    public static String PrayMysteryType;

    // Return the singleton instance
    public static FaithManager shared() {
        // Double-checked locking: the outer null test skips the lock on later calls, and the inner
        // test inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (FaithManager.class) {
                if (instance == null) {
                    // Bound to the main Looper, so the first call may come from any thread (a
                    // request's worker thread too).
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }

                    // Init image and audio table
                    init();
                    // Assigned only after init completes, so other threads never see a half-built state.
                    instance = new FaithManager();
                }
            }
        }
        // Calls after the first only return the instance and rebuild nothing. A later language or
        // mystery change needs createRosaries or setCustomMystery.
        return instance;
    }

    // Init
    private static void init() {
        // Must come before createRosaries, because checkPrayTitleParameter reads imgTable and its
        // lookups throw on an empty table. The same holds when createRosaries is called directly
        // before shared() has ever run.
        createImageTable();
        createRosaries();
    }

    /**
     * Setup all rosary data
     */
    public static void createRosaries() {
        // Sound names come first because they depend on nothing else in the chain. Later language
        // reloads also run through here.
        creatSoundMap();
        // Must precede checkPrayTitleParameter, which copies per-mystery paths out of audioTable.
        // It also refreshes localeLanguage so the paths follow the current app language.
        createAudioTable();
        // Sets PrayMysteryType from today's weekday, which replaces any earlier setCustomMystery
        // choice. It must run before checkPrayTitleParameter, which calls equals on
        // PrayMysteryType and throws if it is null.
        setDayOfWeekMystery();
        // Resolves every localized string and picks the image ids and audio paths for the chosen
        // set.
        checkPrayTitleParameter();
        // Reads the set names that were just reloaded, so it comes after the two steps above.
        creatMysteryTypeList();
        // The four builders read the fields prepared above. Each fills only its own list, so their
        // order among themselves does not matter.
        createStandardRosary();
        createPandemicRosary();
        createContemplativeRosary();
        createThematicRosary();
    }

    /**
     * Create image table with the order of
     * 1. Standard Rosary
     * 2. Pandemic Rosary
     * 3. Contemplative Rosary
     * 4. Thematic Rosary
     */
    private static void createImageTable()
    {
        // Joyful
        List<Integer> imgJoyful = new ArrayList<Integer>();
        // Photos for the first through fifth mystery, in list order. checkPrayTitleParameter reads
        // index n-1 for the nth mystery, so the order of these adds decides which photo each
        // mystery shows.
        imgJoyful.add(R.drawable.photo_standard_joyful_1);
        imgJoyful.add(R.drawable.photo_standard_joyful_2);
        imgJoyful.add(R.drawable.photo_standard_joyful_3);
        imgJoyful.add(R.drawable.photo_standard_joyful_4);
        imgJoyful.add(R.drawable.photo_standard_joyful_5);

        // Sorrowful
        List<Integer> imgSorrowful = new ArrayList<Integer>();
        imgSorrowful.add(R.drawable.photo_standard_sorrowful_1);
        imgSorrowful.add(R.drawable.photo_standard_sorrowful_2);
        imgSorrowful.add(R.drawable.photo_standard_sorrowful_3);
        imgSorrowful.add(R.drawable.photo_standard_sorrowful_4);
        imgSorrowful.add(R.drawable.photo_standard_sorrowful_5);

        // Glorious
        List<Integer> imgGlorious = new ArrayList<Integer>();
        imgGlorious.add(R.drawable.photo_standard_glorious_1);
        imgGlorious.add(R.drawable.photo_standard_glorious_2);
        imgGlorious.add(R.drawable.photo_standard_glorious_3);
        imgGlorious.add(R.drawable.photo_standard_glorious_4);
        imgGlorious.add(R.drawable.photo_standard_glorious_5);

        // Luminous
        List<Integer> imgLuminous = new ArrayList<Integer>();
        imgLuminous.add(R.drawable.photo_standard_luminous_1);
        imgLuminous.add(R.drawable.photo_standard_luminous_2);
        imgLuminous.add(R.drawable.photo_standard_luminous_3);
        imgLuminous.add(R.drawable.photo_standard_luminous_4);
        imgLuminous.add(R.drawable.photo_standard_luminous_5);

        // Map
        HashMap<String, List<Integer>> imgMap1 = new HashMap<String, List<Integer>>();
        // These key literals must match the ones checkPrayTitleParameter passes to get. A
        // different spelling makes get return null and the lookup throw.
        imgMap1.put("Joyful", imgJoyful);
        imgMap1.put("Sorrowful", imgSorrowful);
        imgMap1.put("Glorious", imgGlorious);
        imgMap1.put("Luminous", imgLuminous);

        // Add to hashmap
        imgTable.put("Standard", imgMap1);

        // Joyful
        List<Integer> imgJoyfulPandemic = new ArrayList<Integer>();
        imgJoyfulPandemic.add(R.drawable.photo_pandemic_joyful_1);
        imgJoyfulPandemic.add(R.drawable.photo_pandemic_joyful_2);
        imgJoyfulPandemic.add(R.drawable.photo_pandemic_joyful_3);
        imgJoyfulPandemic.add(R.drawable.photo_pandemic_joyful_4);
        imgJoyfulPandemic.add(R.drawable.photo_pandemic_joyful_5);

        // Sorrowful
        List<Integer> imgSorrowfulPandemic = new ArrayList<Integer>();
        imgSorrowfulPandemic.add(R.drawable.photo_pandemic_sorrowful_1);
        imgSorrowfulPandemic.add(R.drawable.photo_pandemic_sorrowful_2);
        imgSorrowfulPandemic.add(R.drawable.photo_pandemic_sorrowful_3);
        imgSorrowfulPandemic.add(R.drawable.photo_pandemic_sorrowful_4);
        imgSorrowfulPandemic.add(R.drawable.photo_pandemic_sorrowful_5);

        // Glorious
        List<Integer> imgGloriousPandemic = new ArrayList<Integer>();
        imgGloriousPandemic.add(R.drawable.photo_pandemic_glorious_1);
        imgGloriousPandemic.add(R.drawable.photo_pandemic_glorious_2);
        imgGloriousPandemic.add(R.drawable.photo_pandemic_glorious_3);
        imgGloriousPandemic.add(R.drawable.photo_pandemic_glorious_4);
        imgGloriousPandemic.add(R.drawable.photo_pandemic_glorious_5);

        // Luminous
        List<Integer> imgLuminousPandemic = new ArrayList<Integer>();
        imgLuminousPandemic.add(R.drawable.photo_pandemic_luminous_1);
        imgLuminousPandemic.add(R.drawable.photo_pandemic_luminous_2);
        imgLuminousPandemic.add(R.drawable.photo_pandemic_luminous_3);
        imgLuminousPandemic.add(R.drawable.photo_pandemic_luminous_4);
        imgLuminousPandemic.add(R.drawable.photo_pandemic_luminous_5);

        // Map
        HashMap<String, List<Integer>> imgMap2 = new HashMap<String, List<Integer>>();
        // Same four keys and five-entry order as the standard map, with pandemic photos.
        imgMap2.put("Joyful", imgJoyfulPandemic);
        imgMap2.put("Sorrowful", imgSorrowfulPandemic);
        imgMap2.put("Glorious", imgGloriousPandemic);
        imgMap2.put("Luminous", imgLuminousPandemic);

        // Add to hashmap
        imgTable.put("Pandemic", imgMap2);

        // Joyful
        List<Integer> imgJoyfulContemplative = new ArrayList<Integer>();
        imgJoyfulContemplative.add(R.drawable.photo_contemplative_joyful_1);
        imgJoyfulContemplative.add(R.drawable.photo_contemplative_joyful_2);
        imgJoyfulContemplative.add(R.drawable.photo_contemplative_joyful_3);
        imgJoyfulContemplative.add(R.drawable.photo_contemplative_joyful_4);
        imgJoyfulContemplative.add(R.drawable.photo_contemplative_joyful_5);

        // Sorrowful
        List<Integer> imgSorrowfulContemplative = new ArrayList<Integer>();
        imgSorrowfulContemplative.add(R.drawable.photo_contemplative_sorrowful_1);
        imgSorrowfulContemplative.add(R.drawable.photo_contemplative_sorrowful_2);
        imgSorrowfulContemplative.add(R.drawable.photo_contemplative_sorrowful_3);
        imgSorrowfulContemplative.add(R.drawable.photo_contemplative_sorrowful_4);
        imgSorrowfulContemplative.add(R.drawable.photo_contemplative_sorrowful_5);

        // Glorious
        List<Integer> imgGloriousContemplative = new ArrayList<Integer>();
        imgGloriousContemplative.add(R.drawable.photo_contemplative_glorious_1);
        imgGloriousContemplative.add(R.drawable.photo_contemplative_glorious_2);
        imgGloriousContemplative.add(R.drawable.photo_contemplative_glorious_3);
        imgGloriousContemplative.add(R.drawable.photo_contemplative_glorious_4);
        imgGloriousContemplative.add(R.drawable.photo_contemplative_glorious_5);

        // Luminous
        List<Integer> imgLuminousContemplative = new ArrayList<Integer>();
        imgLuminousContemplative.add(R.drawable.photo_contemplative_luminous_1);
        imgLuminousContemplative.add(R.drawable.photo_contemplative_luminous_2);
        imgLuminousContemplative.add(R.drawable.photo_contemplative_luminous_3);
        imgLuminousContemplative.add(R.drawable.photo_contemplative_luminous_4);
        imgLuminousContemplative.add(R.drawable.photo_contemplative_luminous_5);

        // Map
        HashMap<String, List<Integer>> imgMap3 = new HashMap<String, List<Integer>>();
        // Contemplative photos in the same layout. The contemplative intro image is chosen in
        // checkPrayTitleParameter, outside this table.
        imgMap3.put("Joyful", imgJoyfulContemplative);
        imgMap3.put("Sorrowful", imgSorrowfulContemplative);
        imgMap3.put("Glorious", imgGloriousContemplative);
        imgMap3.put("Luminous", imgLuminousContemplative);

        // Add to hashmap
        imgTable.put("Contemplative", imgMap3);

        // Joyful
        List<Integer> imgJoyfulThematic = new ArrayList<Integer>();
        imgJoyfulThematic.add(R.drawable.photo_thematic_joyful_1);
        imgJoyfulThematic.add(R.drawable.photo_thematic_joyful_2);
        imgJoyfulThematic.add(R.drawable.photo_thematic_joyful_3);
        imgJoyfulThematic.add(R.drawable.photo_thematic_joyful_4);
        imgJoyfulThematic.add(R.drawable.photo_thematic_joyful_5);

        // Sorrowful
        List<Integer> imgSorrowfulThematic = new ArrayList<Integer>();
        imgSorrowfulThematic.add(R.drawable.photo_thematic_sorrowful_1);
        imgSorrowfulThematic.add(R.drawable.photo_thematic_sorrowful_2);
        imgSorrowfulThematic.add(R.drawable.photo_thematic_sorrowful_3);
        imgSorrowfulThematic.add(R.drawable.photo_thematic_sorrowful_4);
        imgSorrowfulThematic.add(R.drawable.photo_thematic_sorrowful_5);

        // Glorious
        List<Integer> imgGloriousThematic = new ArrayList<Integer>();
        imgGloriousThematic.add(R.drawable.photo_thematic_glorious_1);
        imgGloriousThematic.add(R.drawable.photo_thematic_glorious_2);
        imgGloriousThematic.add(R.drawable.photo_thematic_glorious_3);
        imgGloriousThematic.add(R.drawable.photo_thematic_glorious_4);
        imgGloriousThematic.add(R.drawable.photo_thematic_glorious_5);

        // Luminous
        List<Integer> imgLuminousThematic = new ArrayList<Integer>();
        imgLuminousThematic.add(R.drawable.photo_thematic_luminous_1);
        imgLuminousThematic.add(R.drawable.photo_thematic_luminous_2);
        imgLuminousThematic.add(R.drawable.photo_thematic_luminous_3);
        imgLuminousThematic.add(R.drawable.photo_thematic_luminous_4);
        imgLuminousThematic.add(R.drawable.photo_thematic_luminous_5);

        //Map
        HashMap<String, List<Integer>> imgMap4 = new HashMap<String, List<Integer>>();
        // The thematic map completes the table. put replaces any earlier map under the same form
        // key, so the table never holds duplicates.
        imgMap4.put("Joyful", imgJoyfulThematic);
        imgMap4.put("Sorrowful", imgSorrowfulThematic);
        imgMap4.put("Glorious", imgGloriousThematic);
        imgMap4.put("Luminous", imgLuminousThematic);

        // Add to hashmap
        imgTable.put("Thematic", imgMap4);
    }

    private static String getAudioPath(String filename)
    {
        return String.format("audio/%s/%s",localeLanguage,filename);
    }

    /**
     * Create audio table with the order of
     * 1. Standard Rosary
     * 2. Pandemic Rosary
     * 3. Contemplative Rosary
     * 4. Thematic Rosary
     */
    public static void createAudioTable() {

        // Read first so that every getAudioPath call below uses the current app language.
        // localeLanguage keeps its "en" default only until this line first runs.
        localeLanguage = DIApplication.getInstance().getAppLocaleLanguage();
        // A fresh map on each call, so paths built for an earlier language are dropped rather than
        // mixed in. The static per-mystery audio fields keep their old paths until
        // checkPrayTitleParameter runs again.
        audioTable = new HashMap<String, HashMap<String, List<String>>>();

        // General Introduction Audio
        PRAY_GENERAL_INTRODUCTION_AUDIO_STANDARD = getAudioPath("audio_standard_general_introduction.m4a");

        // Contemplative Introduction Audio
        String contemplativeFile1 = "audio_contemplative_intro_1.m4a";
        // Three intro clips, one for each of the three intro entries that open the contemplative
        // list, in that order.
        String contemplativeFile2 = "audio_contemplative_intro_2.m4a";
        String contemplativeFile3 = "audio_contemplative_intro_3.m4a";
        PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_1 = getAudioPath(contemplativeFile1);
        PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_2 = getAudioPath(contemplativeFile2);
        PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_3 = getAudioPath(contemplativeFile3);

        // Joyful
        List<String> audioJoyful = new ArrayList<String>();
        // Position matters as it does for images: list index 0 holds the first mystery's clip and
        // index 4 the fifth.
        String audioFile1 = "audio_standard_joyful_1.m4a";
        String audioFile2 = "audio_standard_joyful_2.m4a";
        String audioFile3 = "audio_standard_joyful_3.m4a";
        String audioFile4 = "audio_standard_joyful_4.m4a";
        String audioFile5 = "audio_standard_joyful_5.m4a";
        audioJoyful.add(getAudioPath(audioFile1));
        audioJoyful.add(getAudioPath(audioFile2));
        audioJoyful.add(getAudioPath(audioFile3));
        audioJoyful.add(getAudioPath(audioFile4));
        audioJoyful.add(getAudioPath(audioFile5));

        // Sorrowful
        List<String> audioSorrowful = new ArrayList<String>();
        String audioFile6 = "audio_standard_sorrowful_1.m4a";
        String audioFile7 = "audio_standard_sorrowful_2.m4a";
        String audioFile8 = "audio_standard_sorrowful_3.m4a";
        String audioFile9 = "audio_standard_sorrowful_4.m4a";
        String audioFile10 = "audio_standard_sorrowful_5.m4a";
        audioSorrowful.add(getAudioPath(audioFile6));
        audioSorrowful.add(getAudioPath(audioFile7));
        audioSorrowful.add(getAudioPath(audioFile8));
        audioSorrowful.add(getAudioPath(audioFile9));
        audioSorrowful.add(getAudioPath(audioFile10));

        // Glorious
        List<String> audioGlorious = new ArrayList<String>();
        String audioFile11 = "audio_standard_glorious_1.m4a";
        String audioFile12 = "audio_standard_glorious_2.m4a";
        String audioFile13 = "audio_standard_glorious_3.m4a";
        String audioFile14 = "audio_standard_glorious_4.m4a";
        String audioFile15 = "audio_standard_glorious_5.m4a";
        audioGlorious.add(getAudioPath(audioFile11));
        audioGlorious.add(getAudioPath(audioFile12));
        audioGlorious.add(getAudioPath(audioFile13));
        audioGlorious.add(getAudioPath(audioFile14));
        audioGlorious.add(getAudioPath(audioFile15));

        // Luminous
        List<String> audioLuminous = new ArrayList<String>();
        String audioFile16 = "audio_standard_luminous_1.m4a";
        String audioFile17 = "audio_standard_luminous_2.m4a";
        String audioFile18 = "audio_standard_luminous_3.m4a";
        String audioFile19 = "audio_standard_luminous_4.m4a";
        String audioFile20 = "audio_standard_luminous_5.m4a";
        audioLuminous.add(getAudioPath(audioFile16));
        audioLuminous.add(getAudioPath(audioFile17));
        audioLuminous.add(getAudioPath(audioFile18));
        audioLuminous.add(getAudioPath(audioFile19));
        audioLuminous.add(getAudioPath(audioFile20));

        // Map
        HashMap<String, List<String>> audioMap1 = new HashMap<String, List<String>>();
        // Same four mystery keys as imgTable. checkPrayTitleParameter looks them up by these exact
        // literals.
        audioMap1.put("Joyful", audioJoyful);
        audioMap1.put("Sorrowful", audioSorrowful);
        audioMap1.put("Glorious", audioGlorious);
        audioMap1.put("Luminous", audioLuminous);

        // Add to hashmap
        audioTable.put("Standard", audioMap1);

        // Joyful
        List<String> audioJoyfulPandemic = new ArrayList<String>();
        String audioFile21 = "audio_pandemic_joyful_1.m4a";
        String audioFile22 = "audio_pandemic_joyful_2.m4a";
        String audioFile23 = "audio_pandemic_joyful_3.m4a";
        String audioFile24 = "audio_pandemic_joyful_4.m4a";
        String audioFile25 = "audio_pandemic_joyful_5.m4a";
        audioJoyfulPandemic.add(getAudioPath(audioFile21));
        audioJoyfulPandemic.add(getAudioPath(audioFile22));
        audioJoyfulPandemic.add(getAudioPath(audioFile23));
        audioJoyfulPandemic.add(getAudioPath(audioFile24));
        audioJoyfulPandemic.add(getAudioPath(audioFile25));

        // Sorrowful
        List<String> audioSorrowfulPandemic = new ArrayList<String>();
        String audioFile26 = "audio_pandemic_sorrowful_1.m4a";
        String audioFile27 = "audio_pandemic_sorrowful_2.m4a";
        String audioFile28 = "audio_pandemic_sorrowful_3.m4a";
        String audioFile29 = "audio_pandemic_sorrowful_4.m4a";
        String audioFile30 = "audio_pandemic_sorrowful_5.m4a";
        audioSorrowfulPandemic.add(getAudioPath(audioFile26));
        audioSorrowfulPandemic.add(getAudioPath(audioFile27));
        audioSorrowfulPandemic.add(getAudioPath(audioFile28));
        audioSorrowfulPandemic.add(getAudioPath(audioFile29));
        audioSorrowfulPandemic.add(getAudioPath(audioFile30));

        // Glorious
        List<String> audioGloriousPandemic = new ArrayList<String>();
        String audioFile31 = "audio_pandemic_glorious_1.m4a";
        String audioFile32 = "audio_pandemic_glorious_2.m4a";
        String audioFile33 = "audio_pandemic_glorious_3.m4a";
        String audioFile34 = "audio_pandemic_glorious_4.m4a";
        String audioFile35 = "audio_pandemic_glorious_5.m4a";
        audioGloriousPandemic.add(getAudioPath(audioFile31));
        audioGloriousPandemic.add(getAudioPath(audioFile32));
        audioGloriousPandemic.add(getAudioPath(audioFile33));
        audioGloriousPandemic.add(getAudioPath(audioFile34));
        audioGloriousPandemic.add(getAudioPath(audioFile35));

        // Luminous
        List<String> audioLuminousPandemic = new ArrayList<String>();
        String audioFile36 = "audio_pandemic_luminous_1.m4a";
        String audioFile37 = "audio_pandemic_luminous_2.m4a";
        String audioFile38 = "audio_pandemic_luminous_3.m4a";
        String audioFile39 = "audio_pandemic_luminous_4.m4a";
        String audioFile40 = "audio_pandemic_luminous_5.m4a";
        audioLuminousPandemic.add(getAudioPath(audioFile36));
        audioLuminousPandemic.add(getAudioPath(audioFile37));
        audioLuminousPandemic.add(getAudioPath(audioFile38));
        audioLuminousPandemic.add(getAudioPath(audioFile39));
        audioLuminousPandemic.add(getAudioPath(audioFile40));

        // Map
        HashMap<String, List<String>> audioMap2 = new HashMap<String, List<String>>();
        // Pandemic clips under the same keys and order, stored under "Pandemic" below.
        audioMap2.put("Joyful", audioJoyfulPandemic);
        audioMap2.put("Sorrowful", audioSorrowfulPandemic);
        audioMap2.put("Glorious", audioGloriousPandemic);
        audioMap2.put("Luminous", audioLuminousPandemic);

        // Add to hashmap
        audioTable.put("Pandemic", audioMap2);

        // Joyful
        List<String> audioJoyfulContemplative = new ArrayList<String>();
        String audioFile41 = "audio_contemplative_joyful_1.m4a";
        String audioFile42 = "audio_contemplative_joyful_2.m4a";
        String audioFile43 = "audio_contemplative_joyful_3.m4a";
        String audioFile44 = "audio_contemplative_joyful_4.m4a";
        String audioFile45 = "audio_contemplative_joyful_5.m4a";
        audioJoyfulContemplative.add(getAudioPath(audioFile41));
        audioJoyfulContemplative.add(getAudioPath(audioFile42));
        audioJoyfulContemplative.add(getAudioPath(audioFile43));
        audioJoyfulContemplative.add(getAudioPath(audioFile44));
        audioJoyfulContemplative.add(getAudioPath(audioFile45));

        // Sorrowful
        List<String> audioSorrowfulContemplative = new ArrayList<String>();
        String audioFile46 = "audio_contemplative_sorrowful_1.m4a";
        String audioFile47 = "audio_contemplative_sorrowful_2.m4a";
        String audioFile48 = "audio_contemplative_sorrowful_3.m4a";
        String audioFile49 = "audio_contemplative_sorrowful_4.m4a";
        String audioFile50 = "audio_contemplative_sorrowful_5.m4a";
        audioSorrowfulContemplative.add(getAudioPath(audioFile46));
        audioSorrowfulContemplative.add(getAudioPath(audioFile47));
        audioSorrowfulContemplative.add(getAudioPath(audioFile48));
        audioSorrowfulContemplative.add(getAudioPath(audioFile49));
        audioSorrowfulContemplative.add(getAudioPath(audioFile50));

        // Glorious
        List<String> audioGloriousContemplative = new ArrayList<String>();
        String audioFile51 = "audio_contemplative_glorious_1.m4a";
        String audioFile52 = "audio_contemplative_glorious_2.m4a";
        String audioFile53 = "audio_contemplative_glorious_3.m4a";
        String audioFile54 = "audio_contemplative_glorious_4.m4a";
        String audioFile55 = "audio_contemplative_glorious_5.m4a";
        audioGloriousContemplative.add(getAudioPath(audioFile51));
        audioGloriousContemplative.add(getAudioPath(audioFile52));
        audioGloriousContemplative.add(getAudioPath(audioFile53));
        audioGloriousContemplative.add(getAudioPath(audioFile54));
        audioGloriousContemplative.add(getAudioPath(audioFile55));

        // Luminous
        List<String> audioLuminousContemplative = new ArrayList<String>();
        String audioFile56 = "audio_contemplative_luminous_1.m4a";
        String audioFile57 = "audio_contemplative_luminous_2.m4a";
        String audioFile58 = "audio_contemplative_luminous_3.m4a";
        String audioFile59 = "audio_contemplative_luminous_4.m4a";
        String audioFile60 = "audio_contemplative_luminous_5.m4a";
        audioLuminousContemplative.add(getAudioPath(audioFile56));
        audioLuminousContemplative.add(getAudioPath(audioFile57));
        audioLuminousContemplative.add(getAudioPath(audioFile58));
        audioLuminousContemplative.add(getAudioPath(audioFile59));
        audioLuminousContemplative.add(getAudioPath(audioFile60));

        // Map
        HashMap<String, List<String>> audioMap3 = new HashMap<String, List<String>>();
        // Contemplative mystery clips. The three intro clips above are kept in their own fields,
        // not in this map.
        audioMap3.put("Joyful", audioJoyfulContemplative);
        audioMap3.put("Sorrowful", audioSorrowfulContemplative);
        audioMap3.put("Glorious", audioGloriousContemplative);
        audioMap3.put("Luminous", audioLuminousContemplative);

        // Add to hashmap
        audioTable.put("Contemplative", audioMap3);

        // Joyful
        String audioFile61 = "audio_thematic_joyful_1.m4a";
        // The thematic blocks name their files before creating the list, but the result is the
        // same five-entry list per mystery.
        String audioFile62 = "audio_thematic_joyful_2.m4a";
        String audioFile63 = "audio_thematic_joyful_3.m4a";
        String audioFile64 = "audio_thematic_joyful_4.m4a";
        String audioFile65 = "audio_thematic_joyful_5.m4a";
        List<String> audioJoyfulThematic = new ArrayList<String>();
        audioJoyfulThematic.add(getAudioPath(audioFile61));
        audioJoyfulThematic.add(getAudioPath(audioFile62));
        audioJoyfulThematic.add(getAudioPath(audioFile63));
        audioJoyfulThematic.add(getAudioPath(audioFile64));
        audioJoyfulThematic.add(getAudioPath(audioFile65));

        // Sorrowful
        String audioFile66 = "audio_thematic_sorrowful_1.m4a";
        String audioFile67 = "audio_thematic_sorrowful_2.m4a";
        String audioFile68 = "audio_thematic_sorrowful_3.m4a";
        String audioFile69 = "audio_thematic_sorrowful_4.m4a";
        String audioFile70 = "audio_thematic_sorrowful_5.m4a";
        List<String> audioSorrowfulThematic = new ArrayList<String>();
        audioSorrowfulThematic.add(getAudioPath(audioFile66));
        audioSorrowfulThematic.add(getAudioPath(audioFile67));
        audioSorrowfulThematic.add(getAudioPath(audioFile68));
        audioSorrowfulThematic.add(getAudioPath(audioFile69));
        audioSorrowfulThematic.add(getAudioPath(audioFile70));

        // Glorious
        String audioFile71 = "audio_thematic_glorious_1.m4a";
        String audioFile72 = "audio_thematic_glorious_2.m4a";
        String audioFile73 = "audio_thematic_glorious_3.m4a";
        String audioFile74 = "audio_thematic_glorious_4.m4a";
        String audioFile75 = "audio_thematic_glorious_5.m4a";
        List<String> audioGloriousThematic = new ArrayList<String>();
        audioGloriousThematic.add(getAudioPath(audioFile71));
        audioGloriousThematic.add(getAudioPath(audioFile72));
        audioGloriousThematic.add(getAudioPath(audioFile73));
        audioGloriousThematic.add(getAudioPath(audioFile74));
        audioGloriousThematic.add(getAudioPath(audioFile75));

        // Luminous
        String audioFile76 = "audio_thematic_luminous_1.m4a";
        String audioFile77 = "audio_thematic_luminous_2.m4a";
        String audioFile78 = "audio_thematic_luminous_3.m4a";
        String audioFile79 = "audio_thematic_luminous_4.m4a";
        String audioFile80 = "audio_thematic_luminous_5.m4a";
        List<String> audioLuminousThematic = new ArrayList<String>();
        audioLuminousThematic.add(getAudioPath(audioFile76));
        audioLuminousThematic.add(getAudioPath(audioFile77));
        audioLuminousThematic.add(getAudioPath(audioFile78));
        audioLuminousThematic.add(getAudioPath(audioFile79));
        audioLuminousThematic.add(getAudioPath(audioFile80));

        // Map
        HashMap<String, List<String>> audioMap4 = new HashMap<String, List<String>>();
        // Completes the fourth form, so all four form keys exist before checkPrayTitleParameter
        // reads them.
        audioMap4.put("Joyful", audioJoyfulThematic);
        audioMap4.put("Sorrowful", audioSorrowfulThematic);
        audioMap4.put("Glorious", audioGloriousThematic);
        audioMap4.put("Luminous", audioLuminousThematic);

        // Add to hashmap
        audioTable.put("Thematic", audioMap4);
    }

    /**
     * Fixed display order Joyful, Luminous, Sorrowful, Glorious, which differs from the order the
     * fields are declared in. clear() keeps the same list object, so references from
     * getPrayMysteryTypeList stay valid.
     */
    private static void creatMysteryTypeList()
    {
        PrayMysteryTypeList.clear();
        // Adds the current values of the PRAY_*_MYSTERY fields. createRosaries has reloaded them
        // just before this call.
        PrayMysteryTypeList.add(PRAY_JOYFUL_MYSTERY);
        PrayMysteryTypeList.add(PRAY_LUMINOUS_MYSTERY);
        PrayMysteryTypeList.add(PRAY_SORROWFUL_MYSTERY);
        PrayMysteryTypeList.add(PRAY_GLORIOUS_MYSTERY);
    }

    /**
     * Rebuilds both SoundMap and SoundText from the current string resources, so a language change
     * reaches the sound names. SoundImg is a fixed array and is not rebuilt here.
     */
    private static void creatSoundMap()
    {
        // clear() keeps the same map object that getSoundMap hands out.
        SoundMap.clear();
        SoundMap.put(FaithManager.SOUND_GARDEN, ChangeLanguageHelper.getStringById(R.string.Ambient_garden));
        SoundMap.put(FaithManager.SOUND_GUITAR, ChangeLanguageHelper.getStringById(R.string.Ambient_guitar));
        SoundMap.put(FaithManager.SOUND_OCEAN, ChangeLanguageHelper.getStringById(R.string.Ambient_ocean));
        SoundMap.put(FaithManager.SOUND_PEACEFUL, ChangeLanguageHelper.getStringById(R.string.Ambient_peaceful));
        SoundMap.put(FaithManager.SOUND_DEEPMIND, ChangeLanguageHelper.getStringById(R.string.Ambient_meditation));
        // Key 0 has no raw resource behind it. It stands for silence, the sixth entry of SoundText
        // and SoundImg.
        SoundMap.put(0, ChangeLanguageHelper.getStringById(R.string.Ambient_silence));
        // Keep this order in step with SoundImg, because index i of one describes index i of the
        // other.
        SoundText = new String[]{ChangeLanguageHelper.getStringById(R.string.Ambient_garden), ChangeLanguageHelper.getStringById(R.string.Ambient_guitar), ChangeLanguageHelper.getStringById(R.string.Ambient_ocean), ChangeLanguageHelper.getStringById(R.string.Ambient_peaceful), ChangeLanguageHelper.getStringById(R.string.Ambient_meditation), ChangeLanguageHelper.getStringById(R.string.Ambient_silence)};
    }

    /**
     * True when the stored currentPaired flag differs from the paired state kept in DIPreference.
     * With currentPaired at its initial false, that happens whenever isBeadDevicePaired returns
     * true.
     */
    public static boolean isPairChanged(){
        return currentPaired != DIPreference.getInstance().isBeadDevicePaired();
    }

    /**
     * Static flag that isPairChanged compares against. It starts false.
     */
    private static boolean  currentPaired = false;
    /**
     * Builds the four choice rows in the fixed order standard, pandemic, contemplative, thematic.
     * Each row's value fills the Unit_praySteps format with its list's size, so this must run
     * after the step lists exist. With the current builders the counts are 27, 25, 29 and 26;
     * before any build every count is 0.
     */
    public static void createPary() {
        // clear() keeps the list object that getParyList returns, so holders see the rebuilt rows.
        paryList.clear();

        // Mystery 1
        PrayData d1 = new PrayData();
        d1.setName(ChangeLanguageHelper.getStringById(R.string.Rosary_standard));
        // String.format fills the resource text's specifier with the list size. For a resource
        // such as "%d steps", 27 entries give "27 steps".
        d1.setValue(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_praySteps), getStandardRosaryList().size()));
        d1.setThumbnailId(R.drawable.photo_standard_sorrowful_bg);
        d1.setResourceId(R.drawable.photo_standard_sorrowful_bg);
        paryList.add(d1);

        // Mystery 2
        PrayData d2 = new PrayData();
        // Second row, for the pandemic form, counted from the pandemic list.
        d2.setName(ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic));
        d2.setValue(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_praySteps), getPandemicRosaryList().size()));
        d2.setThumbnailId(R.drawable.photo_pandemic_sorrowful_bg);
        d2.setResourceId(R.drawable.photo_pandemic_joyful_5);
        paryList.add(d2);

        // Mystery 3
        PrayData d3 = new PrayData();
        // Third row, counted from the contemplative list, whose size includes the three intro
        // entries and the closing entry.
        d3.setName(ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative));
        d3.setValue(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_praySteps),getContemplativeRosaryList().size()));
        d3.setThumbnailId(R.drawable.photo_contemplative_sorrowful_bg);
        d3.setResourceId(R.drawable.photo_contemplative_sorrowful_bg);
        paryList.add(d3);

        // Mystery 4
        PrayData d4 = new PrayData();
        // Fourth row. Sizes change only if a create*Rosary method adds or removes entries, not
        // when the mystery set changes.
        d4.setName(ChangeLanguageHelper.getStringById(R.string.Rosary_thematic));
        d4.setValue(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_praySteps),getThematicRosaryList().size()));
        d4.setThumbnailId(R.drawable.photo_thematic_sorrowful_bg);
        d4.setResourceId(R.drawable.photo_thematic_sorrowful_bg);
        paryList.add(d4);
    }

    /**
     * Fills standardRosaryList with 27 entries. Index 0 is the general introduction and 1–4 are
     * Creed, Our Father, three Hail Marys and Glory Be. Index 5 is the mystery introduction, 6–25
     * are five blocks of title, Our Father, ten Hail Marys and Glory Be, and 26 is the closing
     * prayer. Every field it reads must already be set by createAudioTable and
     * checkPrayTitleParameter.
     */
    private static void createStandardRosary()
    {
        // Remove all items
        standardRosaryList.clear();

        // General Introduction
        // 0
        DailyRosaryData d0 = new DailyRosaryData(true, PRAY_TITLE_GENERAL_INTRODUCTION, ChangeLanguageHelper.getStringById(R.string.Rosary_standardIntroductionSubtitle), 0, PRAY_TITLE_INTRO_IMG_STANDARD, PRAY_GENERAL_INTRODUCTION_AUDIO_STANDARD);
        // Titled entries use the six-argument form with an image id and audio path, passing true
        // first and 0 fourth. Prayer entries use the four-argument form with false and the number
        // 1, 3 or 10.
        standardRosaryList.add(d0);
        // 1
        DailyRosaryData d1 = new DailyRosaryData(false, PRAY_TITLE_THE_APOSTLES_CREED, PRAY_DETAIL_THE_APOSTLES_CREED, 1);
        standardRosaryList.add(d1);
        // 2
        DailyRosaryData d2 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d2);
        // 3
        DailyRosaryData d3 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 3);
        // The opening Hail Mary entry passes 3; each decade's Hail Mary entry passes 10.
        standardRosaryList.add(d3);
        // 4
        DailyRosaryData d4 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d4);

        // Introduction
        String subTitle = "";
        // Compares localized text, not a key, so PrayMysteryType must equal one of the
        // PRAY_*_MYSTERY strings of the current language. If it equals none, no branch matches and
        // the subtitle stays empty; if it is null, this line throws NullPointerException.
        if (PrayMysteryType.equals(PRAY_JOYFUL_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_STANDARD_JOYFUL;
        } else if (PrayMysteryType.equals(PRAY_SORROWFUL_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_STANDARD_SORROWFUL;
        } else if (PrayMysteryType.equals(PRAY_GLORIOUS_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_STANDARD_GLORIOUS;
        } else if (PrayMysteryType.equals(PRAY_LUMINOUS_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_STANDARD_LUMINOUS;
        }
        // 5
        DailyRosaryData d5 = new DailyRosaryData(false, PRAY_TITLE_INTRODUCTION, subTitle, 1);
        // The mystery introduction sits at index 5, just before the first mystery block.
        standardRosaryList.add(d5);

        // 1st Mystery
        // 6
        DailyRosaryData d6 = new DailyRosaryData(true, PRAY_TITLE_1ST_MYSTERY_STANDARD, PRAY_DETAIL_1ST_MYSTERY, 0, PRAY_TITLE_1ST_IMG_STANDARD, PRAY_TITLE_1ST_AUDIO_STANDARD);
        // Each mystery block has four entries, so the nth title is at index 6 + 4*(n-1): the third
        // at 14, the fifth at 22.
        standardRosaryList.add(d6);
        // 7
        DailyRosaryData d7 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d7);
        // 8
        DailyRosaryData d8 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        // Ten Hail Marys per mystery, against three in the opening.
        standardRosaryList.add(d8);
        // 9
        DailyRosaryData d9 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d9);

        // 2nd Mystery
        // 10
        DailyRosaryData d10 = new DailyRosaryData(true, PRAY_TITLE_2ND_MYSTERY_STANDARD, PRAY_DETAIL_2ND_MYSTERY, 0, PRAY_TITLE_2ND_IMG_STANDARD, PRAY_TITLE_2ND_AUDIO_STANDARD);
        standardRosaryList.add(d10);
        // 11
        DailyRosaryData d11 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d11);
        // 12
        DailyRosaryData d12 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        standardRosaryList.add(d12);
        // 13
        DailyRosaryData d13 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d13);

        // 3rd Mystery
        // 14
        DailyRosaryData d14 = new DailyRosaryData(true, PRAY_TITLE_3RD_MYSTERY_STANDARD, PRAY_DETAIL_3RD_MYSTERY, 0, PRAY_TITLE_3RD_IMG_STANDARD, PRAY_TITLE_3RD_AUDIO_STANDARD);
        standardRosaryList.add(d14);
        // 15
        DailyRosaryData d15 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d15);
        // 16
        DailyRosaryData d16 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        standardRosaryList.add(d16);
        // 17
        DailyRosaryData d17 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d17);

        // 4th Mystery
        // 18
        DailyRosaryData d18 = new DailyRosaryData(true, PRAY_TITLE_4TH_MYSTERY_STANDARD, PRAY_DETAIL_4TH_MYSTERY, 0, PRAY_TITLE_4TH_IMG_STANDARD, PRAY_TITLE_4TH_AUDIO_STANDARD);
        standardRosaryList.add(d18);
        // 19
        DailyRosaryData d19 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d19);
        // 20
        DailyRosaryData d20 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        standardRosaryList.add(d20);
        // 21
        DailyRosaryData d21 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d21);

        // 5th Mystery
        // 22
        DailyRosaryData d22 = new DailyRosaryData(true, PRAY_TITLE_5TH_MYSTERY_STANDARD, PRAY_DETAIL_5TH_MYSTERY, 0, PRAY_TITLE_5TH_IMG_STANDARD, PRAY_TITLE_5TH_AUDIO_STANDARD);
        standardRosaryList.add(d22);
        // 23
        DailyRosaryData d23 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        standardRosaryList.add(d23);
        // 24
        DailyRosaryData d24 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        standardRosaryList.add(d24);
        // 25
        DailyRosaryData d25 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        standardRosaryList.add(d25);

        // Closing Prayer
        // 26
        DailyRosaryData d26 = new DailyRosaryData(false, SAY_THE_CLOSING_PRAYERS_TITLE, SAY_THE_CLOSING_PRAYERS_CONTENT, 1);
        // The last index is 26, giving the size of 27 that createPary shows for this form.
        standardRosaryList.add(d26);
    }

    /**
     * Same layout as the standard list, minus the general and mystery introductions. Opening
     * prayers are at 0–3 and five four-entry mystery blocks at 4–23, with the nth title at 4 +
     * 4*(n-1). The closing prayer is at 24, giving 25 entries. Only the per-mystery fields depend
     * on the current set.
     */
    private static void createPandemicRosary()
    {
        // Remove all items
        pandemicRosaryList.clear();

        // Introduction
        // 0
        DailyRosaryData d0 = new DailyRosaryData(false, PRAY_TITLE_THE_APOSTLES_CREED, PRAY_DETAIL_THE_APOSTLES_CREED, 1);
        // The pandemic list starts directly with prayer text; no entry before the first mystery
        // carries an image or audio.
        pandemicRosaryList.add(d0);
        // 1
        DailyRosaryData d1 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d1);
        // 2
        DailyRosaryData d2 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 3);
        pandemicRosaryList.add(d2);
        // 3
        DailyRosaryData d3 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d3);

        // 1st Mystery
        // 4
        DailyRosaryData d4 = new DailyRosaryData(true, PRAY_TITLE_1ST_MYSTERY_PANDEMIC, PRAY_DETAIL_1ST_MYSTERY, 0, PRAY_TITLE_1ST_IMG_PANDEMIC, PRAY_TITLE_1ST_AUDIO_PANDEMIC);
        // Pandemic titles, images and audio, with the mystery subtitle shared with the other
        // forms.
        pandemicRosaryList.add(d4);
        // 5
        DailyRosaryData d5 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d5);
        // 6
        DailyRosaryData d6 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        pandemicRosaryList.add(d6);
        // 7
        DailyRosaryData d7 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d7);

        // 2nd Mystery
        // 8
        DailyRosaryData d8 = new DailyRosaryData(true, PRAY_TITLE_2ND_MYSTERY_PANDEMIC, PRAY_DETAIL_2ND_MYSTERY, 0, PRAY_TITLE_2ND_IMG_PANDEMIC, PRAY_TITLE_2ND_AUDIO_PANDEMIC);
        pandemicRosaryList.add(d8);
        // 9
        DailyRosaryData d9 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d9);
        // 10
        DailyRosaryData d10 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        pandemicRosaryList.add(d10);
        // 11
        DailyRosaryData d11 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d11);

        // 3rd Mystery
        // 12
        DailyRosaryData d12 = new DailyRosaryData(true, PRAY_TITLE_3RD_MYSTERY_PANDEMIC, PRAY_DETAIL_3RD_MYSTERY, 0, PRAY_TITLE_3RD_IMG_PANDEMIC, PRAY_TITLE_3RD_AUDIO_PANDEMIC);
        pandemicRosaryList.add(d12);
        // 13
        DailyRosaryData d13 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d13);
        // 14
        DailyRosaryData d14 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        pandemicRosaryList.add(d14);
        // 15
        DailyRosaryData d15 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d15);

        // 4th Mystery
        // 16
        DailyRosaryData d16 = new DailyRosaryData(true, PRAY_TITLE_4TH_MYSTERY_PANDEMIC, PRAY_DETAIL_4TH_MYSTERY, 0, PRAY_TITLE_4TH_IMG_PANDEMIC, PRAY_TITLE_4TH_AUDIO_PANDEMIC);
        pandemicRosaryList.add(d16);
        // 17
        DailyRosaryData d17 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d17);
        // 18
        DailyRosaryData d18 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        pandemicRosaryList.add(d18);
        // 19
        DailyRosaryData d19 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d19);

        // 5th Mystery
        // 20
        DailyRosaryData d20 = new DailyRosaryData(true, PRAY_TITLE_5TH_MYSTERY_PANDEMIC, PRAY_DETAIL_5TH_MYSTERY, 0, PRAY_TITLE_5TH_IMG_PANDEMIC, PRAY_TITLE_5TH_AUDIO_PANDEMIC);
        pandemicRosaryList.add(d20);
        // 21
        DailyRosaryData d21 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        pandemicRosaryList.add(d21);
        // 22
        DailyRosaryData d22 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        pandemicRosaryList.add(d22);
        // 23
        DailyRosaryData d23 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        pandemicRosaryList.add(d23);

        // Closing Prayer
        // 24
        DailyRosaryData d24 = new DailyRosaryData(false, SAY_THE_CLOSING_PRAYERS_TITLE, SAY_THE_CLOSING_PRAYERS_CONTENT, 1);
        // Index 24, so the size is 25.
        pandemicRosaryList.add(d24);
    }

    /**
     * Builds 29 entries: three titled intro entries (0–2), opening prayers (3–6) and the mystery
     * introduction (7). Five mystery blocks follow at 8–27, with the nth title at 8 + 4*(n-1). A
     * closing entry chosen by mystery set sits at 28 in place of the shared closing prayer.
     */
    private static void createContemplativeRosary()
    {
        // Remove all items
        contemplativeRosaryList.clear();

        // General Introduction
        // 0
        DailyRosaryData d0 = new DailyRosaryData(true, ChangeLanguageHelper.getStringById(R.string.Rosary_discoverAPrayerOfTheHeartTitle), ChangeLanguageHelper.getStringById(R.string.Rosary_enterIntoTheContemplativeRosarySubtitle), 0, PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE, PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_1);
        // The three intro entries share one subtitle resource and one intro image; only the title
        // and the audio clip (1, 2, 3) differ.
        contemplativeRosaryList.add(d0);
        // 1
        DailyRosaryData d01 = new DailyRosaryData(true, ChangeLanguageHelper.getStringById(R.string.Rosary_prayToTheRhythmOfTheWordsTitle), ChangeLanguageHelper.getStringById(R.string.Rosary_enterIntoTheContemplativeRosarySubtitle), 0, PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE, PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_2);
        contemplativeRosaryList.add(d01);
        // 2
        DailyRosaryData d02 = new DailyRosaryData(true, ChangeLanguageHelper.getStringById(R.string.Rosary_enterIntoTheContemplativeRosaryTitle), ChangeLanguageHelper.getStringById(R.string.Rosary_enterIntoTheContemplativeRosarySubtitle), 0, PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE, PRAY_INTRODUCTION_AUDIO_CONTEMPLATIVE_3);
        contemplativeRosaryList.add(d02);
        // 3
        DailyRosaryData d1 = new DailyRosaryData(false, PRAY_TITLE_THE_APOSTLES_CREED, PRAY_DETAIL_THE_APOSTLES_CREED, 1);
        // Opening prayers start at index 3 here, because three intro entries come first.
        contemplativeRosaryList.add(d1);
        // 4
        DailyRosaryData d2 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d2);
        // 5
        DailyRosaryData d3 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 3);
        contemplativeRosaryList.add(d3);
        // 6
        DailyRosaryData d4 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d4);

        // Same mystery match as the standard list, but with the contemplative introduction texts.
        // The subtitle stays empty when nothing matches.
        String mysType = "";
        if (PrayMysteryType.equals(PRAY_JOYFUL_MYSTERY)) {
            mysType = PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_JOYFUL;
        } else if (PrayMysteryType.equals(PRAY_SORROWFUL_MYSTERY)) {
            mysType = PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_SORROWFUL;
        } else if (PrayMysteryType.equals(PRAY_GLORIOUS_MYSTERY)) {
            mysType = PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_GLORIOUS;
        } else if (PrayMysteryType.equals(PRAY_LUMINOUS_MYSTERY)) {
            mysType = PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_LUMINOUS;
        }
        // 7
        DailyRosaryData d5 = new DailyRosaryData(false, PRAY_TITLE_INTRODUCTION, mysType, 1);
        contemplativeRosaryList.add(d5);

        // 1st Mystery
        // 8
        DailyRosaryData d6 = new DailyRosaryData(true, PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE, PRAY_DETAIL_1ST_MYSTERY, 0, PRAY_TITLE_1ST_IMG_CONTEMPLATIVE, PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE);
        // Indices are those of the standard form shifted by two, because of the two extra intro
        // entries.
        contemplativeRosaryList.add(d6);
        // 9
        DailyRosaryData d7 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d7);
        // 10
        DailyRosaryData d8 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        contemplativeRosaryList.add(d8);
        // 11
        DailyRosaryData d9 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d9);

        // 2nd Mystery
        // 12
        DailyRosaryData d10 = new DailyRosaryData(true, PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE, PRAY_DETAIL_2ND_MYSTERY, 0, PRAY_TITLE_2ND_IMG_CONTEMPLATIVE, PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE);
        contemplativeRosaryList.add(d10);
        // 13
        DailyRosaryData d11 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d11);
        // 14
        DailyRosaryData d12 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        contemplativeRosaryList.add(d12);
        // 15
        DailyRosaryData d13 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d13);

        // 3rd Mystery
        // 16
        DailyRosaryData d14 = new DailyRosaryData(true, PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE, PRAY_DETAIL_3RD_MYSTERY, 0, PRAY_TITLE_3RD_IMG_CONTEMPLATIVE, PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE);
        contemplativeRosaryList.add(d14);
        // 17
        DailyRosaryData d15 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d15);
        // 18
        DailyRosaryData d16 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        contemplativeRosaryList.add(d16);
        // 19
        DailyRosaryData d17 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d17);

        // 4th Mystery
        // 20
        DailyRosaryData d18 = new DailyRosaryData(true, PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE, PRAY_DETAIL_4TH_MYSTERY, 0, PRAY_TITLE_4TH_IMG_CONTEMPLATIVE, PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE);
        contemplativeRosaryList.add(d18);
        // 21
        DailyRosaryData d19 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d19);
        // 22
        DailyRosaryData d20 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        contemplativeRosaryList.add(d20);
        // 23
        DailyRosaryData d21 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d21);

        // 5th Mystery
        // 24
        DailyRosaryData d22 = new DailyRosaryData(true, PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE, PRAY_DETAIL_5TH_MYSTERY, 0, PRAY_TITLE_5TH_IMG_CONTEMPLATIVE, PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE);
        contemplativeRosaryList.add(d22);
        // 25
        DailyRosaryData d23 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        contemplativeRosaryList.add(d23);
        // 26
        DailyRosaryData d24 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        contemplativeRosaryList.add(d24);
        // 27
        DailyRosaryData d25 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        contemplativeRosaryList.add(d25);

        // Marian Title; without a matching mystery the Glory Be is added again
        DailyRosaryData d26 = d25;
        // Each branch creates a new entry. Only when no branch matches is d25 added a second time,
        // and then the same object sits at indices 27 and 28.
        if (PrayMysteryType.equals(PRAY_JOYFUL_MYSTERY)) {
            d26 = new DailyRosaryData(false, PRAY_END_TITLE_CONTEMPLATIVE_JOYFUL, PRAY_END_DETAIL_CONTEMPLATIVE_JOYFUL, 1);
        } else if (PrayMysteryType.equals(PRAY_SORROWFUL_MYSTERY)) {
            d26 = new DailyRosaryData(false, PRAY_END_TITLE_CONTEMPLATIVE_SORROWFUL, PRAY_END_DETAIL_CONTEMPLATIVE_SORROWFUL, 1);
        } else if (PrayMysteryType.equals(PRAY_GLORIOUS_MYSTERY)) {
            d26 = new DailyRosaryData(false, PRAY_END_TITLE_CONTEMPLATIVE_GLORIOUS, PRAY_END_DETAIL_CONTEMPLATIVE_GLORIOUS, 1);
        } else if (PrayMysteryType.equals(PRAY_LUMINOUS_MYSTERY)) {
            d26 = new DailyRosaryData(false, PRAY_END_TITLE_CONTEMPLATIVE_LUMINOUS, PRAY_END_DETAIL_CONTEMPLATIVE_LUMINOUS, 1);
        }
        // Always added, so the size is 29 whether or not a branch matched.
        contemplativeRosaryList.add(d26);
    }

    /**
     * Pandemic layout plus a mystery introduction at index 4. Opening prayers are at 0–3, five
     * blocks at 5–24 with the nth title at 5 + 4*(n-1), and the closing prayer at 25, giving 26
     * entries.
     */
    private static void createThematicRosary()
    {
        // Remove all items
        thematicRosaryList.clear();

        // Introduction
        // 0
        DailyRosaryData d0 = new DailyRosaryData(false, PRAY_TITLE_THE_APOSTLES_CREED, PRAY_DETAIL_THE_APOSTLES_CREED, 1);
        thematicRosaryList.add(d0);
        // 1
        DailyRosaryData d1 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d1);
        // 2
        DailyRosaryData d2 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 3);
        thematicRosaryList.add(d2);
        // 3
        DailyRosaryData d3 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d3);

        // Picks the thematic introduction text for the current set, or empty when none matches.
        String subTitle = "";
        if (PrayMysteryType.equals(PRAY_JOYFUL_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_THEMATIC_JOYFUL;
        } else if (PrayMysteryType.equals(PRAY_SORROWFUL_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_THEMATIC_SORROWFUL;
        } else if (PrayMysteryType.equals(PRAY_GLORIOUS_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_THEMATIC_GLORIOUS;
        } else if (PrayMysteryType.equals(PRAY_LUMINOUS_MYSTERY)) {
            subTitle = PRAY_INTRODUCTION_DETAIL_THEMATIC_LUMINOUS;
        }
        // 4
        DailyRosaryData d4 = new DailyRosaryData(false, PRAY_TITLE_INTRODUCTION, subTitle, 1);
        thematicRosaryList.add(d4);

        // 1st Mystery
        // 5
        DailyRosaryData d5 = new DailyRosaryData(true, PRAY_TITLE_1ST_MYSTERY_THEMATIC, PRAY_DETAIL_1ST_MYSTERY, 0, PRAY_TITLE_1ST_IMG_THEMATIC, PRAY_TITLE_1ST_AUDIO_THEMATIC);
        // Thematic titles, images and audio for the first mystery.
        thematicRosaryList.add(d5);
        // 6
        DailyRosaryData d6 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d6);
        // 7
        DailyRosaryData d7 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        thematicRosaryList.add(d7);
        // 8
        DailyRosaryData d8 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d8);

        // 2nd Mystery
        // 9
        DailyRosaryData d9 = new DailyRosaryData(true, PRAY_TITLE_2ND_MYSTERY_THEMATIC, PRAY_DETAIL_2ND_MYSTERY, 0, PRAY_TITLE_2ND_IMG_THEMATIC, PRAY_TITLE_2ND_AUDIO_THEMATIC);
        thematicRosaryList.add(d9);
        // 10
        DailyRosaryData d10 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d10);
        // 11
        DailyRosaryData d11 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        thematicRosaryList.add(d11);
        // 12
        DailyRosaryData d12 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d12);

        // 3rd Mystery
        // 13
        DailyRosaryData d13 = new DailyRosaryData(true, PRAY_TITLE_3RD_MYSTERY_THEMATIC, PRAY_DETAIL_3RD_MYSTERY, 0, PRAY_TITLE_3RD_IMG_THEMATIC, PRAY_TITLE_3RD_AUDIO_THEMATIC);
        thematicRosaryList.add(d13);
        // 14
        DailyRosaryData d14 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d14);
        // 15
        DailyRosaryData d15 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        thematicRosaryList.add(d15);
        // 16
        DailyRosaryData d16 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d16);

        // 4th Mystery
        // 17
        DailyRosaryData d17 = new DailyRosaryData(true, PRAY_TITLE_4TH_MYSTERY_THEMATIC, PRAY_DETAIL_4TH_MYSTERY, 0, PRAY_TITLE_4TH_IMG_THEMATIC, PRAY_TITLE_4TH_AUDIO_THEMATIC);
        thematicRosaryList.add(d17);
        // 18
        DailyRosaryData d18 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d18);
        // 19
        DailyRosaryData d19 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        thematicRosaryList.add(d19);
        // 20
        DailyRosaryData d20 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d20);

        // 5th Mystery
        // 21
        DailyRosaryData d21 = new DailyRosaryData(true, PRAY_TITLE_5TH_MYSTERY_THEMATIC, PRAY_DETAIL_5TH_MYSTERY, 0, PRAY_TITLE_5TH_IMG_THEMATIC, PRAY_TITLE_5TH_AUDIO_THEMATIC);
        thematicRosaryList.add(d21);
        // 22
        DailyRosaryData d22 = new DailyRosaryData(false, PRAY_TITLE_OUR_FATHER, PRAY_DETAIL_OUR_FATHER, 1);
        thematicRosaryList.add(d22);
        // 23
        DailyRosaryData d23 = new DailyRosaryData(false, PRAY_TITLE_HAIL_MARY, PRAY_DETAIL_HAIL_MARY, 10);
        thematicRosaryList.add(d23);
        // 24
        DailyRosaryData d24 = new DailyRosaryData(false, PRAY_TITLE_GLORY_BE, PRAY_DETAIL_GLORY_BE, 1);
        thematicRosaryList.add(d24);

        // Closing Prayer
        // 25
        DailyRosaryData d25 = new DailyRosaryData(false, SAY_THE_CLOSING_PRAYERS_TITLE, SAY_THE_CLOSING_PRAYERS_CONTENT, 1);
        // Index 25, so the size is 26.
        thematicRosaryList.add(d25);
    }

    // Set mystery type
    public static void setCustomMystery(String type) {
        // type must equal one of the PRAY_*_MYSTERY strings of the current language, such as an
        // entry of PrayMysteryTypeList. Any other value leaves all per-mystery titles, images and
        // audio as they were and empties the introduction subtitles. null throws
        // NullPointerException in checkPrayTitleParameter.
        PrayMysteryType = type;
        // Refreshes titles, images and audio for the new set. It reuses the existing audioTable,
        // so audio paths keep the language of the last createAudioTable.
        checkPrayTitleParameter();

        // All four lists are rebuilt because entries copy field values when they are built, so a
        // list built earlier would keep the old set. createPary's counts need no refresh, since
        // list sizes do not depend on the set.
        createStandardRosary();
        createPandemicRosary();
        createContemplativeRosary();
        createThematicRosary();
    }

    /**
     * Loads the four set names, then maps today's weekday from Calendar.getInstance(), which uses
     * the default time zone. Monday and Saturday give Joyful, Tuesday and Friday Sorrowful,
     * Wednesday and Sunday Glorious, and Thursday Luminous. For example, a Thursday run sets
     * PrayMysteryType to the Luminous name.
     */
    public static void setDayOfWeekMystery() {
        // Loaded before the switch because the switch copies these values into PrayMysteryType.
        PRAY_JOYFUL_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_joyfulMysteries);
        PRAY_GLORIOUS_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_gloriousMysteries);
        PRAY_SORROWFUL_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_sorrowfulMysteries);
        PRAY_LUMINOUS_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_luminousMysteries);
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is always one of the seven constants below, so one case always assigns
        // PrayMysteryType even without a default branch.
        int day = c.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.MONDAY:
                PrayMysteryType = PRAY_JOYFUL_MYSTERY;
                break;
            case Calendar.TUESDAY:
                PrayMysteryType = PRAY_SORROWFUL_MYSTERY;
                break;
            case Calendar.WEDNESDAY:
                PrayMysteryType = PRAY_GLORIOUS_MYSTERY;
                break;
            case Calendar.THURSDAY:
                PrayMysteryType = PRAY_LUMINOUS_MYSTERY;
                break;
            case Calendar.FRIDAY:
                // Friday repeats Tuesday's set.
                PrayMysteryType = PRAY_SORROWFUL_MYSTERY;
                break;
            case Calendar.SATURDAY:
                PrayMysteryType = PRAY_JOYFUL_MYSTERY;
                break;
            case Calendar.SUNDAY:
                // Sunday repeats Wednesday's set.
                PrayMysteryType = PRAY_GLORIOUS_MYSTERY;
                break;

        }
    }

    /**
     * Reloads every localized title and text, then copies the current set's titles, subtitles,
     * image ids and audio paths into the per-mystery fields. It needs a non-null PrayMysteryType
     * and filled imgTable and audioTable. If PrayMysteryType matches none of the four names, only
     * the strings above the branches change and the per-mystery fields keep their previous values.
     */
    private static void checkPrayTitleParameter() {
        // Strings shared by all sets are loaded before the branches, so a language change reaches
        // them whichever branch runs.
        PRAY_TITLE_INTRODUCTION = ChangeLanguageHelper.getStringById(R.string.Rosary_introductionTitle);
        PRAY_TITLE_GENERAL_INTRODUCTION = ChangeLanguageHelper.getStringById(R.string.Rosary_standardGeneralIntroductionTitle);
        PRAY_DETAIL_GENERAL_INTRODUCTION = ChangeLanguageHelper.getStringById(R.string.Rosary_standardGeneralIntroductionContent);
        PRAY_INTRODUCTION_DETAIL_STANDARD_JOYFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_standardIntroductionJoyfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_STANDARD_SORROWFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_standardIntroductionSorrowfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_STANDARD_GLORIOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_standardIntroductionGloriousMysteryContent);
        PRAY_INTRODUCTION_DETAIL_STANDARD_LUMINOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_standardIntroductionLuminousMysteryContent);
        PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_JOYFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplativeIntroductionJoyfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_SORROWFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplativeIntroductionSorrowfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_GLORIOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplativeIntroductionGloriousMysteryContent);
        PRAY_INTRODUCTION_DETAIL_CONTEMPLATIVE_LUMINOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplativeIntroductionLuminousMysteryContent);
        PRAY_INTRODUCTION_DETAIL_THEMATIC_JOYFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_thematicIntroductionJoyfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_THEMATIC_SORROWFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_thematicIntroductionSorrowfulMysteryContent);
        PRAY_INTRODUCTION_DETAIL_THEMATIC_GLORIOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_thematicIntroductionGloriousMysteryContent);
        PRAY_INTRODUCTION_DETAIL_THEMATIC_LUMINOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_thematicIntroductionLuminousMysteryContent);
        // Contemplative closing titles and texts, one pair per set; createContemplativeRosary
        // picks one.
        PRAY_END_TITLE_CONTEMPLATIVE_JOYFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfGuadalupeTitle);
        PRAY_END_TITLE_CONTEMPLATIVE_SORROWFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_maryInDifficultTimesTitle);
        PRAY_END_TITLE_CONTEMPLATIVE_GLORIOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfAparecidaTitle);
        PRAY_END_TITLE_CONTEMPLATIVE_LUMINOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfFatimaTitle);
        PRAY_END_DETAIL_CONTEMPLATIVE_JOYFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfGuadalupeContent);
        PRAY_END_DETAIL_CONTEMPLATIVE_SORROWFUL = ChangeLanguageHelper.getStringById(R.string.Rosary_maryInDifficultTimesContent);
        PRAY_END_DETAIL_CONTEMPLATIVE_GLORIOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfAparecidaContent);
        PRAY_END_DETAIL_CONTEMPLATIVE_LUMINOUS = ChangeLanguageHelper.getStringById(R.string.Rosary_motherOfFatimaContent);
        // Common prayer titles and texts used by every form's opening and decade entries.
        PRAY_TITLE_THE_APOSTLES_CREED = ChangeLanguageHelper.getStringById(R.string.Rosary_theApostlesCreedTitle);
        PRAY_DETAIL_THE_APOSTLES_CREED = ChangeLanguageHelper.getStringById(R.string.Rosary_theApostlesCreedContent);
        PRAY_TITLE_OUR_FATHER = ChangeLanguageHelper.getStringById(R.string.Rosary_ourFatherTitle);
        PRAY_DETAIL_OUR_FATHER = ChangeLanguageHelper.getStringById(R.string.Rosary_ourFatherContent);
        PRAY_TITLE_HAIL_MARY = ChangeLanguageHelper.getStringById(R.string.Rosary_hailMaryTitle);
        PRAY_DETAIL_HAIL_MARY = ChangeLanguageHelper.getStringById(R.string.Rosary_hailMaryContent);
        PRAY_TITLE_GLORY_BE = ChangeLanguageHelper.getStringById(R.string.Rosary_gloryBeTitle);
        PRAY_DETAIL_GLORY_BE = ChangeLanguageHelper.getStringById(R.string.Rosary_gloryBeContent);

        // Reloaded here as well as in setDayOfWeekMystery, so setCustomMystery compares against
        // names of the current language.
        PRAY_JOYFUL_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_joyfulMysteries);
        PRAY_GLORIOUS_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_gloriousMysteries);
        PRAY_SORROWFUL_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_sorrowfulMysteries);
        PRAY_LUMINOUS_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Pray_luminousMysteries);

        // Shared closing prayer for the standard, pandemic and thematic lists.
        SAY_THE_CLOSING_PRAYERS_TITLE = ChangeLanguageHelper.getStringById(R.string.Rosary_weFlyToThyPatronageTitle);
        SAY_THE_CLOSING_PRAYERS_CONTENT = ChangeLanguageHelper.getStringById(R.string.Rosary_weFlyToThyPatronageContent);

        // All four branches set the same fields. A field added to one branch must be added to all
        // four, or sets that miss it keep whatever value was set last.
        if (PrayMysteryType.equals(PRAY_JOYFUL_MYSTERY)) {
            // Introduction Image
            PRAY_TITLE_INTRO_IMG_STANDARD = R.drawable.photo_standard_joyful_0;
            // Intro images are set by resource id. The standard form uses the set's _0 photo,
            // which is not in imgTable, and the contemplative form reuses its first mystery photo.
            PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE = R.drawable.photo_contemplative_joyful_1;
            // Per mystery there are four titles, one per form, plus one shared subtitle.
            PRAY_TITLE_1ST_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard1stJoyfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic1stJoyfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative1stJoyfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic1stJoyfulMysteryTitle);
            PRAY_DETAIL_1ST_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_1stJoyfulMysterySubtitle);
            PRAY_TITLE_2ND_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard2ndJoyfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic2ndJoyfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative2ndJoyfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic2ndJoyfulMysteryTitle);
            PRAY_DETAIL_2ND_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_2ndJoyfulMysterySubtitle);
            PRAY_TITLE_3RD_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard3rdJoyfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic3rdJoyfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative3rdJoyfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic3rdJoyfulMysteryTitle);
            PRAY_DETAIL_3RD_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_3rdJoyfulMysterySubtitle);
            PRAY_TITLE_4TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard4thJoyfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic4thJoyfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative4thJoyfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic4thJoyfulMysteryTitle);
            PRAY_DETAIL_4TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_4thJoyfulMysterySubtitle);
            PRAY_TITLE_5TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard5thJoyfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic5thJoyfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative5thJoyfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic5thJoyfulMysteryTitle);
            PRAY_DETAIL_5TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_5thJoyfulMysterySubtitle);

            // Title Image
            PRAY_TITLE_1ST_IMG_STANDARD = imgTable.get("Standard").get("Joyful").get(0);
            // imgTable lists are indexed from 0, so the nth mystery reads get(n-1). For example,
            // the third Joyful pandemic image is imgTable.get("Pandemic").get("Joyful").get(2).
            PRAY_TITLE_1ST_IMG_PANDEMIC = imgTable.get("Pandemic").get("Joyful").get(0);
            PRAY_TITLE_1ST_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Joyful").get(0);
            PRAY_TITLE_1ST_IMG_THEMATIC = imgTable.get("Thematic").get("Joyful").get(0);
            PRAY_TITLE_2ND_IMG_STANDARD = imgTable.get("Standard").get("Joyful").get(1);
            PRAY_TITLE_2ND_IMG_PANDEMIC = imgTable.get("Pandemic").get("Joyful").get(1);
            PRAY_TITLE_2ND_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Joyful").get(1);
            PRAY_TITLE_2ND_IMG_THEMATIC = imgTable.get("Thematic").get("Joyful").get(1);
            PRAY_TITLE_3RD_IMG_STANDARD = imgTable.get("Standard").get("Joyful").get(2);
            PRAY_TITLE_3RD_IMG_PANDEMIC = imgTable.get("Pandemic").get("Joyful").get(2);
            PRAY_TITLE_3RD_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Joyful").get(2);
            PRAY_TITLE_3RD_IMG_THEMATIC = imgTable.get("Thematic").get("Joyful").get(2);
            PRAY_TITLE_4TH_IMG_STANDARD = imgTable.get("Standard").get("Joyful").get(3);
            PRAY_TITLE_4TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Joyful").get(3);
            PRAY_TITLE_4TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Joyful").get(3);
            PRAY_TITLE_4TH_IMG_THEMATIC = imgTable.get("Thematic").get("Joyful").get(3);
            PRAY_TITLE_5TH_IMG_STANDARD = imgTable.get("Standard").get("Joyful").get(4);
            PRAY_TITLE_5TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Joyful").get(4);
            PRAY_TITLE_5TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Joyful").get(4);
            PRAY_TITLE_5TH_IMG_THEMATIC = imgTable.get("Thematic").get("Joyful").get(4);

            // Audio
            PRAY_TITLE_1ST_AUDIO_STANDARD = audioTable.get("Standard").get("Joyful").get(0);
            // Audio uses the same indexing. With language "en", the first Joyful pandemic mystery
            // gets "audio/en/audio_pandemic_joyful_1.m4a".
            PRAY_TITLE_1ST_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Joyful").get(0);
            PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Joyful").get(0);
            PRAY_TITLE_1ST_AUDIO_THEMATIC = audioTable.get("Thematic").get("Joyful").get(0);
            PRAY_TITLE_2ND_AUDIO_STANDARD = audioTable.get("Standard").get("Joyful").get(1);
            PRAY_TITLE_2ND_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Joyful").get(1);
            PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Joyful").get(1);
            PRAY_TITLE_2ND_AUDIO_THEMATIC = audioTable.get("Thematic").get("Joyful").get(1);
            PRAY_TITLE_3RD_AUDIO_STANDARD = audioTable.get("Standard").get("Joyful").get(2);
            PRAY_TITLE_3RD_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Joyful").get(2);
            PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Joyful").get(2);
            PRAY_TITLE_3RD_AUDIO_THEMATIC = audioTable.get("Thematic").get("Joyful").get(2);
            PRAY_TITLE_4TH_AUDIO_STANDARD = audioTable.get("Standard").get("Joyful").get(3);
            PRAY_TITLE_4TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Joyful").get(3);
            PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Joyful").get(3);
            PRAY_TITLE_4TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Joyful").get(3);
            PRAY_TITLE_5TH_AUDIO_STANDARD = audioTable.get("Standard").get("Joyful").get(4);
            PRAY_TITLE_5TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Joyful").get(4);
            PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Joyful").get(4);
            PRAY_TITLE_5TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Joyful").get(4);
        } else if (PrayMysteryType.equals(PRAY_SORROWFUL_MYSTERY)) {
            // Introduction Image
            PRAY_TITLE_INTRO_IMG_STANDARD = R.drawable.photo_standard_sorrowful_0;
            // The Sorrowful branch repeats the Joyful one with the "Sorrowful" key and Sorrowful
            // resources.
            PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE = R.drawable.photo_contemplative_sorrowful_1;
            PRAY_TITLE_1ST_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard1stSorrowfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic1stSorrowfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative1stSorrowfulMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic1stSorrowfulMysteryTitle);
            PRAY_DETAIL_1ST_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_1stSorrowfulMysterySubtitle);
            PRAY_TITLE_2ND_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard2ndSorrowfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic2ndSorrowfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative2ndSorrowfulMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic2ndSorrowfulMysteryTitle);
            PRAY_DETAIL_2ND_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_2ndSorrowfulMysterySubtitle);
            PRAY_TITLE_3RD_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard3rdSorrowfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic3rdSorrowfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative3rdSorrowfulMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic3rdSorrowfulMysteryTitle);
            PRAY_DETAIL_3RD_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_3rdSorrowfulMysterySubtitle);
            PRAY_TITLE_4TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard4thSorrowfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic4thSorrowfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative4thSorrowfulMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic4thSorrowfulMysteryTitle);
            PRAY_DETAIL_4TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_4thSorrowfulMysterySubtitle);
            PRAY_TITLE_5TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard5thSorrowfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic5thSorrowfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative5thSorrowfulMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic5thSorrowfulMysteryTitle);
            PRAY_DETAIL_5TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_5thSorrowfulMysterySubtitle);

            // Title Image
            PRAY_TITLE_1ST_IMG_STANDARD = imgTable.get("Standard").get("Sorrowful").get(0);
            // Sorrowful images, read with the same n-1 indexing.
            PRAY_TITLE_1ST_IMG_PANDEMIC = imgTable.get("Pandemic").get("Sorrowful").get(0);
            PRAY_TITLE_1ST_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Sorrowful").get(0);
            PRAY_TITLE_1ST_IMG_THEMATIC = imgTable.get("Thematic").get("Sorrowful").get(0);
            PRAY_TITLE_2ND_IMG_STANDARD = imgTable.get("Standard").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_IMG_PANDEMIC = imgTable.get("Pandemic").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_IMG_THEMATIC = imgTable.get("Thematic").get("Sorrowful").get(1);
            PRAY_TITLE_3RD_IMG_STANDARD = imgTable.get("Standard").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_IMG_PANDEMIC = imgTable.get("Pandemic").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_IMG_THEMATIC = imgTable.get("Thematic").get("Sorrowful").get(2);
            PRAY_TITLE_4TH_IMG_STANDARD = imgTable.get("Standard").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_IMG_THEMATIC = imgTable.get("Thematic").get("Sorrowful").get(3);
            PRAY_TITLE_5TH_IMG_STANDARD = imgTable.get("Standard").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_IMG_THEMATIC = imgTable.get("Thematic").get("Sorrowful").get(4);

            // Audio
            PRAY_TITLE_1ST_AUDIO_STANDARD = audioTable.get("Standard").get("Sorrowful").get(0);
            // Sorrowful audio paths come from the same audioTable that createAudioTable built
            // last.
            PRAY_TITLE_1ST_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Sorrowful").get(0);
            PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Sorrowful").get(0);
            PRAY_TITLE_1ST_AUDIO_THEMATIC = audioTable.get("Thematic").get("Sorrowful").get(0);
            PRAY_TITLE_2ND_AUDIO_STANDARD = audioTable.get("Standard").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Sorrowful").get(1);
            PRAY_TITLE_2ND_AUDIO_THEMATIC = audioTable.get("Thematic").get("Sorrowful").get(1);
            PRAY_TITLE_3RD_AUDIO_STANDARD = audioTable.get("Standard").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Sorrowful").get(2);
            PRAY_TITLE_3RD_AUDIO_THEMATIC = audioTable.get("Thematic").get("Sorrowful").get(2);
            PRAY_TITLE_4TH_AUDIO_STANDARD = audioTable.get("Standard").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Sorrowful").get(3);
            PRAY_TITLE_4TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Sorrowful").get(3);
            PRAY_TITLE_5TH_AUDIO_STANDARD = audioTable.get("Standard").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Sorrowful").get(4);
            PRAY_TITLE_5TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Sorrowful").get(4);
        } else if (PrayMysteryType.equals(PRAY_GLORIOUS_MYSTERY)) {
            // Introduction Image
            PRAY_TITLE_INTRO_IMG_STANDARD = R.drawable.photo_standard_glorious_0;
            // The Glorious branch follows the same pattern with the "Glorious" key.
            PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE = R.drawable.photo_contemplative_glorious_1;
            PRAY_TITLE_1ST_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard1stGloriousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic1stGloriousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative1stGloriousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic1stGloriousMysteryTitle);
            PRAY_DETAIL_1ST_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_1stGloriousMysterySubtitle);
            PRAY_TITLE_2ND_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard2ndGloriousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic2ndGloriousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative2ndGloriousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic2ndGloriousMysteryTitle);
            PRAY_DETAIL_2ND_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_2ndGloriousMysterySubtitle);
            PRAY_TITLE_3RD_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard3rdGloriousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic3rdGloriousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative3rdGloriousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic3rdGloriousMysteryTitle);
            PRAY_DETAIL_3RD_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_3rdGloriousMysterySubtitle);
            PRAY_TITLE_4TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard4thGloriousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic4thGloriousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative4thGloriousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic4thGloriousMysteryTitle);
            PRAY_DETAIL_4TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_4thGloriousMysterySubtitle);
            PRAY_TITLE_5TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard5thGloriousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic5thGloriousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative5thGloriousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic5thGloriousMysteryTitle);
            PRAY_DETAIL_5TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_5thGloriousMysterySubtitle);

            // Title Image
            PRAY_TITLE_1ST_IMG_STANDARD = imgTable.get("Standard").get("Glorious").get(0);
            PRAY_TITLE_1ST_IMG_PANDEMIC = imgTable.get("Pandemic").get("Glorious").get(0);
            PRAY_TITLE_1ST_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Glorious").get(0);
            PRAY_TITLE_1ST_IMG_THEMATIC = imgTable.get("Thematic").get("Glorious").get(0);
            PRAY_TITLE_2ND_IMG_STANDARD = imgTable.get("Standard").get("Glorious").get(1);
            PRAY_TITLE_2ND_IMG_PANDEMIC = imgTable.get("Pandemic").get("Glorious").get(1);
            PRAY_TITLE_2ND_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Glorious").get(1);
            PRAY_TITLE_2ND_IMG_THEMATIC = imgTable.get("Thematic").get("Glorious").get(1);
            PRAY_TITLE_3RD_IMG_STANDARD = imgTable.get("Standard").get("Glorious").get(2);
            PRAY_TITLE_3RD_IMG_PANDEMIC = imgTable.get("Pandemic").get("Glorious").get(2);
            PRAY_TITLE_3RD_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Glorious").get(2);
            PRAY_TITLE_3RD_IMG_THEMATIC = imgTable.get("Thematic").get("Glorious").get(2);
            PRAY_TITLE_4TH_IMG_STANDARD = imgTable.get("Standard").get("Glorious").get(3);
            PRAY_TITLE_4TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Glorious").get(3);
            PRAY_TITLE_4TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Glorious").get(3);
            PRAY_TITLE_4TH_IMG_THEMATIC = imgTable.get("Thematic").get("Glorious").get(3);
            PRAY_TITLE_5TH_IMG_STANDARD = imgTable.get("Standard").get("Glorious").get(4);
            PRAY_TITLE_5TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Glorious").get(4);
            PRAY_TITLE_5TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Glorious").get(4);
            PRAY_TITLE_5TH_IMG_THEMATIC = imgTable.get("Thematic").get("Glorious").get(4);

            // Audio
            PRAY_TITLE_1ST_AUDIO_STANDARD = audioTable.get("Standard").get("Glorious").get(0);
            PRAY_TITLE_1ST_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Glorious").get(0);
            PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Glorious").get(0);
            PRAY_TITLE_1ST_AUDIO_THEMATIC = audioTable.get("Thematic").get("Glorious").get(0);
            PRAY_TITLE_2ND_AUDIO_STANDARD = audioTable.get("Standard").get("Glorious").get(1);
            PRAY_TITLE_2ND_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Glorious").get(1);
            PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Glorious").get(1);
            PRAY_TITLE_2ND_AUDIO_THEMATIC = audioTable.get("Thematic").get("Glorious").get(1);
            PRAY_TITLE_3RD_AUDIO_STANDARD = audioTable.get("Standard").get("Glorious").get(2);
            PRAY_TITLE_3RD_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Glorious").get(2);
            PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Glorious").get(2);
            PRAY_TITLE_3RD_AUDIO_THEMATIC = audioTable.get("Thematic").get("Glorious").get(2);
            PRAY_TITLE_4TH_AUDIO_STANDARD = audioTable.get("Standard").get("Glorious").get(3);
            PRAY_TITLE_4TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Glorious").get(3);
            PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Glorious").get(3);
            PRAY_TITLE_4TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Glorious").get(3);
            PRAY_TITLE_5TH_AUDIO_STANDARD = audioTable.get("Standard").get("Glorious").get(4);
            PRAY_TITLE_5TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Glorious").get(4);
            PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Glorious").get(4);
            PRAY_TITLE_5TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Glorious").get(4);
        } else if (PrayMysteryType.equals(PRAY_LUMINOUS_MYSTERY)) {
            // Introduction Image
            PRAY_TITLE_INTRO_IMG_STANDARD = R.drawable.photo_standard_luminous_0;
            // The Luminous branch follows the same pattern with the "Luminous" key.
            PRAY_TITLE_INTRO_IMG_CONTEMPLATIVE = R.drawable.photo_contemplative_luminous_1;
            PRAY_TITLE_1ST_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard1stLuminousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic1stLuminousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative1stLuminousMysteryTitle);
            PRAY_TITLE_1ST_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic1stLuminousMysteryTitle);
            PRAY_DETAIL_1ST_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_1stLuminousMysterySubtitle);
            PRAY_TITLE_2ND_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard2ndLuminousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic2ndLuminousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative2ndLuminousMysteryTitle);
            PRAY_TITLE_2ND_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic2ndLuminousMysteryTitle);
            PRAY_DETAIL_2ND_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_2ndLuminousMysterySubtitle);
            PRAY_TITLE_3RD_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard3rdLuminousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic3rdLuminousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative3rdLuminousMysteryTitle);
            PRAY_TITLE_3RD_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic3rdLuminousMysteryTitle);
            PRAY_DETAIL_3RD_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_3rdLuminousMysterySubtitle);
            PRAY_TITLE_4TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard4thLuminousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic4thLuminousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative4thLuminousMysteryTitle);
            PRAY_TITLE_4TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic4thLuminousMysteryTitle);
            PRAY_DETAIL_4TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_4thLuminousMysterySubtitle);
            PRAY_TITLE_5TH_MYSTERY_STANDARD = ChangeLanguageHelper.getStringById(R.string.Rosary_standard5thLuminousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_PANDEMIC = ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic5thLuminousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_CONTEMPLATIVE = ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative5thLuminousMysteryTitle);
            PRAY_TITLE_5TH_MYSTERY_THEMATIC = ChangeLanguageHelper.getStringById(R.string.Rosary_thematic5thLuminousMysteryTitle);
            PRAY_DETAIL_5TH_MYSTERY = ChangeLanguageHelper.getStringById(R.string.Rosary_5thLuminousMysterySubtitle);

            // Title Image
            PRAY_TITLE_1ST_IMG_STANDARD = imgTable.get("Standard").get("Luminous").get(0);
            // Luminous images, fifth mystery at index 4.
            PRAY_TITLE_1ST_IMG_PANDEMIC = imgTable.get("Pandemic").get("Luminous").get(0);
            PRAY_TITLE_1ST_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Luminous").get(0);
            PRAY_TITLE_1ST_IMG_THEMATIC = imgTable.get("Thematic").get("Luminous").get(0);
            PRAY_TITLE_2ND_IMG_STANDARD = imgTable.get("Standard").get("Luminous").get(1);
            PRAY_TITLE_2ND_IMG_PANDEMIC = imgTable.get("Pandemic").get("Luminous").get(1);
            PRAY_TITLE_2ND_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Luminous").get(1);
            PRAY_TITLE_2ND_IMG_THEMATIC = imgTable.get("Thematic").get("Luminous").get(1);
            PRAY_TITLE_3RD_IMG_STANDARD = imgTable.get("Standard").get("Luminous").get(2);
            PRAY_TITLE_3RD_IMG_PANDEMIC = imgTable.get("Pandemic").get("Luminous").get(2);
            PRAY_TITLE_3RD_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Luminous").get(2);
            PRAY_TITLE_3RD_IMG_THEMATIC = imgTable.get("Thematic").get("Luminous").get(2);
            PRAY_TITLE_4TH_IMG_STANDARD = imgTable.get("Standard").get("Luminous").get(3);
            PRAY_TITLE_4TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Luminous").get(3);
            PRAY_TITLE_4TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Luminous").get(3);
            PRAY_TITLE_4TH_IMG_THEMATIC = imgTable.get("Thematic").get("Luminous").get(3);
            PRAY_TITLE_5TH_IMG_STANDARD = imgTable.get("Standard").get("Luminous").get(4);
            PRAY_TITLE_5TH_IMG_PANDEMIC = imgTable.get("Pandemic").get("Luminous").get(4);
            PRAY_TITLE_5TH_IMG_CONTEMPLATIVE = imgTable.get("Contemplative").get("Luminous").get(4);
            PRAY_TITLE_5TH_IMG_THEMATIC = imgTable.get("Thematic").get("Luminous").get(4);

            // Audio
            PRAY_TITLE_1ST_AUDIO_STANDARD = audioTable.get("Standard").get("Luminous").get(0);
            // Luminous audio paths, in the same index order as the images.
            PRAY_TITLE_1ST_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Luminous").get(0);
            PRAY_TITLE_1ST_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Luminous").get(0);
            PRAY_TITLE_1ST_AUDIO_THEMATIC = audioTable.get("Thematic").get("Luminous").get(0);
            PRAY_TITLE_2ND_AUDIO_STANDARD = audioTable.get("Standard").get("Luminous").get(1);
            PRAY_TITLE_2ND_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Luminous").get(1);
            PRAY_TITLE_2ND_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Luminous").get(1);
            PRAY_TITLE_2ND_AUDIO_THEMATIC = audioTable.get("Thematic").get("Luminous").get(1);
            PRAY_TITLE_3RD_AUDIO_STANDARD = audioTable.get("Standard").get("Luminous").get(2);
            PRAY_TITLE_3RD_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Luminous").get(2);
            PRAY_TITLE_3RD_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Luminous").get(2);
            PRAY_TITLE_3RD_AUDIO_THEMATIC = audioTable.get("Thematic").get("Luminous").get(2);
            PRAY_TITLE_4TH_AUDIO_STANDARD = audioTable.get("Standard").get("Luminous").get(3);
            PRAY_TITLE_4TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Luminous").get(3);
            PRAY_TITLE_4TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Luminous").get(3);
            PRAY_TITLE_4TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Luminous").get(3);
            PRAY_TITLE_5TH_AUDIO_STANDARD = audioTable.get("Standard").get("Luminous").get(4);
            PRAY_TITLE_5TH_AUDIO_PANDEMIC = audioTable.get("Pandemic").get("Luminous").get(4);
            PRAY_TITLE_5TH_AUDIO_CONTEMPLATIVE = audioTable.get("Contemplative").get("Luminous").get(4);
            PRAY_TITLE_5TH_AUDIO_THEMATIC = audioTable.get("Thematic").get("Luminous").get(4);
        }
    }

    // Return the pray list data
    public static List<PrayData> getParyList() {
        // Returns the live list that createPary refills. It is empty until createPary runs.
        return paryList;
    }

    /**
     * Convert dp value to the pixel value
     *
     * @param dp The dp value
     * @return The pixel value
     */
    public int convertDpToPixel(float dp) {
        // Reads from the application context, so the result is the same from any screen and uses
        // no instance state.
        Resources resources = DIApplication.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / DENSITY_DEFAULT (160) and truncates toward zero: 16 dp at 480 dpi
        // gives 48 px, and 1.5 dp at 240 dpi gives 2.25, returned as 2. Casting to float before
        // dividing keeps a ratio like 240/160 at 1.5 instead of integer 1.
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    // Get device resolution
    public int getDeviceWidth() {
        // Returns widthPixels from the application resources' DisplayMetrics, in pixels.
        Resources resources = DIApplication.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return width;
    }


    /**
     * Reads an asset file by its path under the assets root and returns its lines joined with no
     * separator, so "a\nb" yields "ab". Any exception while opening or reading ends the read, and
     * the method returns what was gathered so far, which is "" if opening failed. It never throws
     * to the caller.
     */
    public String ReadFromAssetsfile(String fileAddress,Context context) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bf = null;
        StringBuilder returnString = new StringBuilder();
        try {
            // ACCESS_RANDOM is an AssetManager access-mode hint; the stream is still read front to
            // back here.
            inputStream = context.getResources().getAssets().open(fileAddress,AssetManager.ACCESS_RANDOM);
            // No charset is given, so the platform default applies, which is UTF-8 on Android.
            inputStreamReader = new InputStreamReader(inputStream);
            bf = new BufferedReader(inputStreamReader);
            String line;

            // readLine strips \n, \r or \r\n, and the loop adds none back.
            while ((line = bf.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each close is null-checked because the failure may have happened before that object
            // was created.
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inputStream != null)
                    inputStream.close();
                if (bf != null)
                    bf.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        // Returns the text gathered so far, whole or partial.
        return returnString.toString();
    }

    /**
     * Backgrounds and thumbnails for the three daily prayer moments. The getMoment* methods choose
     * among them by the time string.
     */
    int morningDrawable = R.drawable.photo_blessing_morning;
    int afternoonDrawable = R.drawable.photo_blessing_sext;
    int nightDrawable = R.drawable.photo_blessing_evening;
    int morningThumbnailDrawable = R.drawable.thumbnail_blessing_morning;
    int afternoonThumbnailDrawable = R.drawable.thumbnail_blessing_sext;
    int nightThumbnailDrawable = R.drawable.thumbnail_blessing_evening;

    /**
     * Maps a moment string, compared against the CommAPI constants, to its background. null or an
     * unknown value falls back to the morning image.
     */
    public int getMomentDrawable(String time){
        if(time == null) return morningDrawable;

        // The null test above must stay before this equals call, which would throw on null.
        if(time.equals(CommAPI.DAILY_PRAYER_MORNING)){
            return morningDrawable;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_AFTERNOON)){
            return afternoonDrawable;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_MIGHT)){
            return nightDrawable;
        }

        return morningDrawable;
    }

    /**
     * Same matching as getMomentDrawable, returning thumbnails with the same morning fallback.
     */
    public int getMomentThumbnailDrawable(String time){
        if(time == null) return morningThumbnailDrawable;

        if(time.equals(CommAPI.DAILY_PRAYER_MORNING)){
            return morningThumbnailDrawable;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_AFTERNOON)){
            return afternoonThumbnailDrawable;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_MIGHT)){
            return nightThumbnailDrawable;
        }

        return morningThumbnailDrawable;
    }

    /**
     * null or an unknown value gives "" here rather than a morning title, unlike the drawable
     * methods.
     */
    public String getMomentTitle(String time){
        if(time == null) return "";

        if(time.equals(CommAPI.DAILY_PRAYER_MORNING)){
            return ChangeLanguageHelper.getStringById(R.string.Faith_morningReadingTitle);
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_AFTERNOON)){
            return ChangeLanguageHelper.getStringById(R.string.Faith_afternoonReadingTitle);
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_MIGHT)){
            return ChangeLanguageHelper.getStringById(R.string.Faith_nightReadingTitle);
        }
        return "";
    }

    /**
     * Short moment names, with the same "" fallback as getMomentTitle.
     */
    public String getMomentName(String time){
        if(time == null) return "";

        if(time.equals(CommAPI.DAILY_PRAYER_MORNING)){
            return ChangeLanguageHelper.getStringById(R.string.Main_morning);
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_AFTERNOON)){
            return ChangeLanguageHelper.getStringById(R.string.Main_afternoon);
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_MIGHT)){
            return ChangeLanguageHelper.getStringById(R.string.Main_night);
        }
        return "";
    }

    /**
     * Sort key: ascending order gives morning (10), afternoon (20), night (30), with null or
     * unknown values (0) ahead of all three.
     */
    public int getMomentOrder(String time){
        if(time == null) return 0;

        if(time.equals(CommAPI.DAILY_PRAYER_MORNING)){
            return 10;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_AFTERNOON)){
            return 20;
        }
        else if(time.equals(CommAPI.DAILY_PRAYER_MIGHT)){
            return 30;
        }
        return 0;
    }

    public String getInterval() {
        return interval;
    }

    /**
     * Stores the value that getInterval returns.
     */
    public void setInterbal(String interval_item) {
        this.interval = interval_item;
    }

    /**
     * Completion flag per mystery set, keyed by fixed English keys rather than the localized
     * names. A LinkedHashMap keeps insertion order, so iteration follows the order
     * initMysteriesMap uses.
     */
    private LinkedHashMap<String, Boolean> mysteriesMap = new LinkedHashMap<String, Boolean>();
    
    /**
     * Returns the live map, so changes made through it affect getCompleteCount.
     */
    public LinkedHashMap<String, Boolean> getMysteriesMap(){
        return mysteriesMap;
    }
    
    /**
     * put replaces the flag of an existing key. A new key is appended at the end and counts toward
     * getCompleteCount like the four standard keys.
     */
    public void setMysteriesMap(String key, boolean value){
        mysteriesMap.put(key, value);
    }
    
    /**
     * Puts all four keys with false. On a map that already has them it resets the flags and keeps
     * their order, because re-putting a key does not move it in a LinkedHashMap.
     */
    public void initMysteriesMap(){
        mysteriesMap.put("Joyful", false);
        mysteriesMap.put("Luminous", false);
        mysteriesMap.put("Sorrowful", false);
        mysteriesMap.put("Glorious", false);
    }
    
    /**
     * Sets each existing flag to false through its entry and keeps the keys. On a map never
     * initialized it does nothing, and getCompleteCount stays 0.
     */
    public void resetMysteriesMap(){
        for(Map.Entry<String, Boolean> entry : mysteriesMap.entrySet()){
            entry.setValue(false);
        }
    }
    
    /**
     * Counts entries whose flag is true. After setMysteriesMap("Joyful", true) and
     * setMysteriesMap("Glorious", true) on an initialized map, it returns 2.
     */
    public int getCompleteCount(){
        int count = 0;
        for(Map.Entry<String, Boolean> entry : mysteriesMap.entrySet()){
            if(entry.getValue() == true){
                count++;
            }
        }
        // Ranges from 0 to the number of keys, which is 4 after initMysteriesMap alone.
        return count;
    }
}
