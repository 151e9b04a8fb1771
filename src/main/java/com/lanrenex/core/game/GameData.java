/*
 * Keeps the game's settings, best scores, unlock flags and per-pack level progress in static
 * fields, and persists them as JSON strings in PlayN storage under "st", "game", "ach", "pack0" up
 * to "pack" + (packsCount - 1), plus one key per achievement id. init reads each key once and
 * keeps the current value for any field whose key or entry is missing or whose JSON fails to
 * parse, then works out unlocks from finished packs. Each store method sets its field and rewrites
 * the whole JSON group that field belongs to. storePackData also reruns the unlock pass.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.Cell;
import com.lanrenex.core.util.SoundLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import playn.core.Json;
import playn.core.PlayN;
import playn.core.json.JsonParserException;

public class GameData {

    /**
     * Null until init runs, which always assigns a fresh AchData.
     */
    private static AchData achData;
    /**
     * Holds only packs loaded in init or saved through storePackData. Defaults built by
     * getPackData are not added here.
     */
    private static HashMap<Integer, PackData> packs = new HashMap<Integer, PackData>(0);

    private static boolean musicOn = true;
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;

    private static boolean reviewed = false;

    /**
     * Not persisted. It is recomputed from the packs map on every getPuzzleModeScore call.
     */
    private static long puzzleModeScore = 0;
    /**
     * timeAttackLocked and endlessLocked are never written to storage. updateGameLocks derives
     * them from the finished flags of packs 0 and 1.
     */
    private static boolean timeAttackLocked = true;
    private static long timeAttackScore = 0;
    private static int timeAttackLevel = 0;
    private static boolean endlessLocked = true;
    private static int endlessLevel = 0;
    private static long endlessPack = 0;
    private static boolean creditsLocked = true;
    /**
     * packsCount bounds the pack keys read in init and the ids getPackData accepts.
     * levelsPerPackCount sets the number of default levels and the exact count a stored pack needs
     * to be derived as finished.
     */
    public static int packsCount = 4;
    public static int levelsPerPackCount = 40;
    /**
     * Stays -1 until init assigns a seed.
     */
    public static long storySeed = -1;

    /**
     * Removes every key in storage, including achievement keys, but leaves the static fields as
     * they are. A later init keeps those in-memory values, because init only overwrites a field
     * when its key is present.
     */
    public static void reset() {
        Iterable<String> keys = PlayN.storage().keys();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            PlayN.storage().removeItem(key);
        }
    }

    public static void init() {
        // Gives a seed in the range 0 to 99999999. The stored "storySeed" replaces it when
        // present, and the seed is persisted only when updateGameData next runs.
        storySeed = (long) (Math.random() * 100000000);
        Json.Object data;
        String userData = PlayN.storage().getItem("st");
        if (userData != null) {
            try {
                data = PlayN.json().parse(userData);

                // Each key is optional, so older saves that lack an entry keep the default value.
                // A parse failure skips the whole group silently.
                if (data.containsKey("musicOn")) {
                    musicOn = data.getBoolean("musicOn");
                }
                if (data.containsKey("soundOn")) {
                    soundOn = data.getBoolean("soundOn");
                }
                if (data.containsKey("vibrationOn")) {
                    vibrationOn = data.getBoolean("vibrationOn");
                }
                if (data.containsKey("reviewed")) {
                    reviewed = data.getBoolean("reviewed");
                }
            } catch (JsonParserException exception) {
            }
        }

        // The "game" group holds progress for the non-puzzle modes and the credits flag. It is
        // written back as a whole by updateGameData.
        userData = PlayN.storage().getItem("game");
        if (userData != null) {
            try {
                data = PlayN.json().parse(userData);

                if (data.containsKey("timeAttackScore")) {
                    timeAttackScore = data.getLong("timeAttackScore");
                }
                if (data.containsKey("timeAttackLevel")) {
                    timeAttackLevel = data.getInt("timeAttackLevel");
                }

                if (data.containsKey("endlessLevel")) {
                    endlessLevel = data.getInt("endlessLevel");
                }
                if (data.containsKey("endlessPack")) {
                    endlessPack = data.getLong("endlessPack");
                }

                if (data.containsKey("creditsLocked")) {
                    creditsLocked = data.getBoolean("creditsLocked");
                }

                if (data.containsKey("storySeed")) {
                    storySeed = data.getLong("storySeed");
                }
            } catch (JsonParserException exception) {
            }
        }

        userData = PlayN.storage().getItem("ach");
        // PackData, LevelData and AchData are inner (non-static) classes, so each instance needs a
        // throwaway enclosing GameData.
        achData = new GameData().new AchData();
        if (userData != null) {
            try {
                data = PlayN.json().parse(userData);

                if (data.containsKey("timeAttackScoreImproves")) {
                    achData.timeAttackScoreImproves = data.getInt("timeAttackScoreImproves");
                }
            } catch (JsonParserException exception) {
            }
        }

        // Only ids 0 to packsCount - 1 are looked up. A pack with no stored key stays out of the
        // packs map.
        for (int i = 0; i < packsCount; ++i) {
            userData = PlayN.storage().getItem("pack" + i);
            if (userData != null) {
                try {
                    data = PlayN.json().parse(userData);
                    parsePackData(i, data);
                } catch (JsonParserException exception) {
                }
            }
        }

        // Must run after all packs are loaded, because unlocking pack i + 1 needs both packs
        // present in the map.
        updateGameLocks();
    }

    public static AchData getAchData() {
        return achData;
    }

    /**
     * Returns null for id >= packsCount. For a pack not in the map it builds a fresh default: only
     * pack 0 and its level 0 start unlocked. That object is not cached, so edits to it last only
     * once passed to storePackData.
     */
    public static PackData getPackData(int id) {
        if (id >= packsCount) {
            return null;
        }

        if (!packs.containsKey(id)) {
            PackData pack = new GameData().new PackData();
            if (id == 0) {
                pack.locked = false;
            }
            for (int i = 0; i < levelsPerPackCount; ++i) {
                LevelData level = new GameData().new LevelData();
                if (i == 0) {
                    level.locked = false;
                }
                pack.levels.put(i, level);
            }
            return pack;
        }

        return packs.get(id);
    }

    /**
     * Sums the score of every level in every stored pack, and skips null values. Packs that were
     * never stored count as 0. For example, level scores of 120 and 80 return 200.
     */
    public static long getPuzzleModeScore() {
        puzzleModeScore = 0l;
        Iterator<Map.Entry<Integer, PackData>> packIt = packs.entrySet().iterator();
        while (packIt.hasNext()) {
            Map.Entry<Integer, PackData> packPairs = (Map.Entry<Integer, PackData>) packIt.next();
            PackData pack = packPairs.getValue();
            if (pack != null) {

                Iterator<Map.Entry<Integer, LevelData>> it = pack.levels.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, LevelData> pairs = (Map.Entry<Integer, LevelData>) it.next();
                    LevelData data = pairs.getValue();
                    if (data != null) {
                        puzzleModeScore += data.score;
                    }
                }

            }
        }

        return puzzleModeScore;
    }

    public static long getTimeAttackScore() {
        return timeAttackScore;
    }

    public static int getTimeAttackLevel() {
        return timeAttackLevel;
    }

    public static int getEndlessLevel() {
        return endlessLevel;
    }

    public static long getEndlessPack() {
        return endlessPack;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static boolean isTimeAttackLocked() {
        return timeAttackLocked;
    }

    public static boolean isEndlessLocked() {
        return endlessLocked;
    }

    public static boolean isCreditsLocked() {
        return creditsLocked;
    }

    /**
     * Reads the achievement's own storage key. A missing key or any value other than "true"
     * (compared case-insensitively) gives false.
     */
    public static boolean isAchievementComplete(String id) {
        String value = PlayN.storage().getItem(id);
        return (value != null && value.equalsIgnoreCase("true"));
    }

    public static boolean isReviewed() {
        return reviewed;
    }

    /**
     * Replaces the in-memory AchData and writes its single counter to "ach".
     */
    public static void storeAchData(AchData newAchData) {
        achData = newAchData;
        Json.Writer writer = PlayN.json().newWriter();
        writer.object();
        writer.value("timeAttackScoreImproves", achData.timeAttackScoreImproves);
        writer.end();
        String userData = writer.write();
        PlayN.storage().setItem("ach", userData);
    }

    /**
     * Each level entry carries its map key as "id", so parseLevelData can rebuild the map whatever
     * order HashMap iteration produces.
     */
    public static void storePackData(int id, PackData pack) {
        packs.put(id, pack);
        Json.Writer writer = PlayN.json().newWriter();
        writer.object();
        writer.value("finished", pack.finished);
        writer.value("locked", pack.locked);
        writer.array("levels");
        Iterator<Map.Entry<Integer, LevelData>> it = pack.levels.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, LevelData> pairs = (Map.Entry<Integer, LevelData>) it.next();
            LevelData data = pairs.getValue();
            writer.object();
            writer.value("id", pairs.getKey());
            writer.value("stars", data.stars);
            writer.value("score", data.score);
            writer.value("time", data.time);
            writer.value("moves", data.moves);
            writer.value("finished", data.finished);
            writer.value("locked", data.locked);
            writer.end();
        }
        writer.end();
        writer.end();
        String userData = writer.write();
        PlayN.storage().setItem("pack" + id, userData);

        updateGameLocks();
    }

    /**
     * The setting is saved before playback changes, so the stored flag is updated even if starting
     * or stopping the music fails.
     */
    public static void storeMusicOn(boolean value) {
        musicOn = value;
        updateSettings();

        if (musicOn) {
            SoundLoader.musicPlay();
        } else {
            SoundLoader.musicStop();
        }
    }

    /**
     * Plays a click only when sound is switched on, as audible confirmation. No click plays when
     * it is switched off.
     */
    public static void storeSoundOn(boolean value) {
        soundOn = value;
        if (soundOn) {
            SoundLoader.soundPlay("click", false);
        }
        updateSettings();
    }

    public static void storeVibrationOn(boolean value) {
        vibrationOn = value;

        // Vibrates once when turned on, as feedback, before the setting is saved.
        if (vibrationOn) {
            Cell.systemFeature.vibrate();
        }

        updateSettings();
    }

    /**
     * Keeps only a strictly higher score. With 500 stored, 450 or 500 leaves the field unchanged
     * and skips the storage write.
     */
    public static void storeTimeAttackScore(long score) {
        if (timeAttackScore < score) {
            timeAttackScore = score;
            updateGameData();
        }
    }

    /**
     * Like the score, only a higher level is kept and written.
     */
    public static void storeTimeAttackLevel(int level) {

        if (timeAttackLevel < level) {
            timeAttackLevel = level;
            updateGameData();
        }
    }

    /**
     * Overwrites level and pack unconditionally, unlike the time attack values, so an endless run
     * can lower them.
     */
    public static void storeEndlessLevel(int level, long pack) {

        endlessLevel = level;
        endlessPack = pack;

        updateGameData();
    }

    public static void storeCreditsLock(boolean locked) {

        creditsLocked = locked;

        updateGameData();
    }

    /**
     * Stores the flag as the string "true" or "false" directly under the id. Ids therefore share
     * the key space with "st", "game", "ach" and the pack keys.
     */
    public static void storeAchievement(String id, boolean complete) {
        PlayN.storage().setItem(id, (complete) ? "true" : "false");
    }

    public static void storeReviewed(boolean value) {
        reviewed = value;
        updateSettings();
    }

    /**
     * Always rewrites all six fields, including storySeed. The first write after init therefore
     * saves a freshly generated seed.
     */
    private static void updateGameData() {
        Json.Writer writer = PlayN.json().newWriter();
        writer.object();
        writer.value("timeAttackScore", timeAttackScore);
        writer.value("timeAttackLevel", timeAttackLevel);
        writer.value("endlessLevel", endlessLevel);
        writer.value("endlessPack", endlessPack);
        writer.value("creditsLocked", creditsLocked);
        writer.value("storySeed", storySeed);
        writer.end();
        String userData = writer.write();
        PlayN.storage().setItem("game", userData);
    }

    private static void updateSettings() {
        Json.Writer writer = PlayN.json().newWriter();
        writer.object();
        writer.value("musicOn", musicOn);
        writer.value("soundOn", soundOn);
        writer.value("vibrationOn", vibrationOn);
        writer.value("reviewed", reviewed);
        writer.end();
        String userData = writer.write();
        PlayN.storage().setItem("st", userData);
    }

    /**
     * Starts from a locked, unfinished pack and replaces any earlier entry for this id.
     */
    private static void parsePackData(int id, Json.Object data) {
        PackData packData = new GameData().new PackData();

        if (data.containsKey("finished")) {
            packData.finished = data.getBoolean("finished");
        }
        if (data.containsKey("locked")) {
            packData.locked = data.getBoolean("locked");
        }
        if (data.containsKey("levels")) {
            parseLevelData(packData, data.getArray("levels"));
        }

        packs.put(id, packData);
    }

    /**
     * Rebuilds the level map from the JSON array. An entry without "id" goes to key 0 and
     * overwrites any earlier entry there. "score" is read as an int, even though the field is a
     * long.
     */
    private static void parseLevelData(PackData packData, Json.Array array) {

        boolean finished = true;
        for (int i = 0; i < array.length(); ++i) {
            Json.Object data = array.getObject(i);

            int id = 0;
            if (data.containsKey("id")) {
                id = data.getInt("id");
            }

            LevelData levelData = new GameData().new LevelData();

            if (data.containsKey("stars")) {
                levelData.stars = data.getInt("stars");
            }
            if (data.containsKey("score")) {
                levelData.score = data.getInt("score");
            }
            if (data.containsKey("time")) {
                levelData.time = data.getLong("time");
            }
            if (data.containsKey("moves")) {
                levelData.moves = data.getInt("moves");
            }
            if (data.containsKey("finished")) {
                levelData.finished = data.getBoolean("finished");
            }
            if (data.containsKey("locked")) {
                levelData.locked = data.getBoolean("locked");
            }

            // The running AND stays true only while every entry is finished. For example, with 40
            // entries and levelsPerPackCount 40, the pack becomes finished only if all 40 are
            // finished.
            finished &= levelData.finished;
            packData.levels.put(id, levelData);
        }

        // With an empty array the AND is still true, but a length of 0 does not match. This only
        // ever sets finished, so a stored true is never cleared.
        if (finished && array.length() == levelsPerPackCount) {
            packData.finished = true;
        }
    }

    /**
     * Only unlocks, never relocks. Pack 0 is forced open. A finished pack 0 opens time attack, a
     * finished pack 1 opens endless, and any finished pack i opens pack i + 1 only if i + 1 is
     * already in the map.
     */
    private static void updateGameLocks() {
        for (int i = 0; i < packsCount; ++i) {
            PackData d = packs.get(i);
            if (d != null) {
                if (i == 0) {
                    d.locked = false;
                }
                if (d.finished) {

                    if (i == 0) {
                        timeAttackLocked = false;
                    }
                    if (i == 1) {
                        endlessLocked = false;
                    }

                    PackData pd = packs.get(i + 1);
                    if (pd != null) {
                        pd.locked = false;
                    }
                }
            }
        }
    }

    /**
     * Holds a pack's completion and lock state, plus its levels keyed by level index.
     */
    public class PackData {
        public boolean finished = false;
        public boolean locked = true;
        public HashMap<Integer, LevelData> levels = new HashMap<Integer, LevelData>();
    }

    /**
     * Holds one level's best result and its completion and lock state.
     */
    public class LevelData {
        public int stars = 0;
        public long score = 0;
        public long time = 0;
        public int moves = 0;
        public boolean finished = false;
        public boolean locked = true;
    }

    /**
     * Counts time attack score improvements, persisted under "ach".
     */
    public class AchData {
        public int timeAttackScoreImproves = 0;
    }

}
