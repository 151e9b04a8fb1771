/*
 * Builds level names from a seeded random draw, plus end-of-round messages. generateRandomName
 * reads the seed, mode, type, level and pack from a GameState. It picks a category, material,
 * object and title suffix and stores them in static fields, which getTitle, getKind, getMaterial
 * and getObject return afterwards, so it must run before those getters. generatePuzzleEnd picks a
 * star message and records a matching voice-over id for getStarsVo. generateTimeAttackEnd maps the
 * level to a message directly.
 */
package com.lanrenex.core.game;

import java.util.Random;

import playn.core.PlayN;

public class LevelNameGenerator {

    /**
     * These fields hold the results of the last generateRandomName or generatePuzzleEnd call. They
     * are shared by every caller and are null until set.
     */
    private static String category;
    private static String material;
    private static String objWhole;
    private static String title;
    private static String voSoundId;

    public static void generateRandomName(GameState gameState) {
        long seedNum = gameState.seed;
        PlayN.log().debug("seedNum:"+seedNum);
        // Seeding from the game state means the same seed always gives the same name. The draws
        // happen in a fixed order (category, material, object, title), so adding or removing one
        // changes every later pick.
        Random rng = new Random(seedNum);

        String[] easy_categories = { "Cheerful", "Warm", "Soft", "Bouncing",
                "Cuddly", "Harmless", "Glad", "Grinning", "Sleeping", "Yawning"};
        String[] moderate_categories = {"Walking", "Dancing", "Flying",
                "Smooth", "Gliding", "Jumping", "Talking", "Singing", "Friendly", "Shiny", "Transparent" };
        String[] hard_categories = {"Running", "Hard", "Metallic", "Avoiding",
                "Fighting", "Harmful", "Difficult", "Challenging", "Aggressive" };
        String[] impossible_categories = { "Destroying", "Deadly", "Poisonous",
                "Corrosive", "Unforgiving", "Flawed", "Imperfect", "Mad", "Violent" };

        String[] materials = { "Plastic", "Metal", "Rubber", "Wood",
                "Liquid", "Ice", "Stone", "Cloth", "Glass", "Solid", "Plaster",
                "Plasma" };

        String[] rect_objects = { "Rectangle", "Square", "Cube", "Box",
            "Door", "Window", "Painting", "Frame", "Screen" };
        String[] tri_objects = {"Triangle", "Pyramid", "Tower",
                "Wedge", "Nacho", "Prism", "Polygon", "Edge", "Angle", "Tesselation", "Pattern"};
        String[] pie_objects = {"Slice", "Pie", "Portion",
                "Piece", "Ball", "Circle", "Core", "Share", "Area", "Division", "Cell"};

        // Any game type other than RECT or TRI uses the pie words.
        int objectsLength;
        if(gameState.gameType == GameState.GameType.RECT) {
            objectsLength = rect_objects.length;
        } else if(gameState.gameType == GameState.GameType.TRI) {
            objectsLength = tri_objects.length;
        } else {
            objectsLength = pie_objects.length;
        }

        String[] objects = new String[objectsLength];
        if(gameState.gameType == GameState.GameType.RECT) {
            System.arraycopy(rect_objects, 0, objects, 0, objectsLength);
        } else if(gameState.gameType == GameState.GameType.TRI) {
            System.arraycopy(tri_objects, 0, objects, 0, objectsLength);
        } else {
            System.arraycopy(pie_objects, 0, objects, 0, objectsLength);
        }

        int categoryIndex;
        // The category stays empty when no band matches, such as a negative level or a pack
        // outside 0 to 3. In that case no category is drawn, so the material and later picks take
        // earlier random values.
        category = "";
        // Outside puzzle mode the band follows the level in steps of 25, so level 30 is moderate;
        // in puzzle mode it follows the level pack index.
        if(gameState.gameMode != GameState.GameMode.PUZZLE) {
            if(gameState.level >= 0 && gameState.level < 25) {
                categoryIndex = rng.nextInt(easy_categories.length);
                category = easy_categories[categoryIndex];
            } else if(gameState.level >= 25 && gameState.level < 50) {
                categoryIndex = rng.nextInt(moderate_categories.length);
                category = moderate_categories[categoryIndex];
            } else if(gameState.level >= 50 && gameState.level < 75) {
                categoryIndex = rng.nextInt(hard_categories.length);
                category = hard_categories[categoryIndex];
            } else if(gameState.level >= 75) {
                categoryIndex = rng.nextInt(impossible_categories.length);
                category = impossible_categories[categoryIndex];
            }
        } else {
            if(gameState.levelPack == 0) {
                categoryIndex = rng.nextInt(easy_categories.length);
                category = easy_categories[categoryIndex];
            } else if(gameState.levelPack == 1) {
                categoryIndex = rng.nextInt(moderate_categories.length);
                category = moderate_categories[categoryIndex];
            } else if(gameState.levelPack == 2) {
                categoryIndex = rng.nextInt(hard_categories.length);
                category = hard_categories[categoryIndex];
            } else if(gameState.levelPack == 3) {
                categoryIndex = rng.nextInt(impossible_categories.length);
                category = impossible_categories[categoryIndex];
            }
        }


        // Every call draws a material and an object, whatever the mode.
        int materialIndex = rng.nextInt(materials.length);
        material = materials[materialIndex];

        int objectIndex = rng.nextInt(objects.length);
        objWhole = objects[objectIndex];

        String[] titles = { " - aka", " - or", " - her Majesty", " - Lord",
                " - Lady", " - Sir", " - Madam", " - the Queen", " - the King", " - nicknamed", " - to friends", " - introducing", " - the movie",
                " - the opera", " - here tonight", " - as usual" };
        int titleIndex = rng.nextInt(titles.length);
        title = titles[titleIndex];

        // Displayed numbers are one-based: puzzle pack 1, level 4 and suffix " - aka" give "Level
        // 2-5 - aka", while other modes give, for example, "Level 5 - aka".
        if(gameState.gameMode == GameState.GameMode.PUZZLE) {
            title = "Level "+(gameState.levelPack+1)+"-"+(gameState.level+1)+title;
        } else {
            title = "Level "+(gameState.level+1)+title;
        }

    }

    public static String getTitle() {
        return title;
    }

    /**
     * Returns the category from the last generateRandomName call, which is empty when no band
     * matched.
     */
    public static String getKind() {
        return category;
    }

    public static String getMaterial() {
        return material;
    }

    public static String getObject() {
        return objWhole;
    }

    public static String generatePuzzleEnd(GameState gameState) {
        String[] titles_onestar = {"Aim for the stars!",  "One star wonder!", "You get one star!"};
        String[] titles_twostar = {"Here's two stars!",  "Twin stars!", "Two stars for one!"};
        String[] titles_threestar = {"Golden three stars!",  "Three star performance!", "Triple stars!"};

        // Only 1 to 3 stars fill the array; any other count leaves all three slots null, so null
        // is returned.
        int titlesLength = 3;
        String[] titles = new String[titlesLength];
        if(gameState.stars == 1) {
            System.arraycopy(titles_onestar, 0, titles, 0, titlesLength);
        } else 
        if(gameState.stars == 2) {
            System.arraycopy(titles_twostar, 0, titles, 0, titlesLength);
        } else 
        if (gameState.stars == 3) {
            System.arraycopy(titles_threestar, 0, titles, 0, titlesLength);
        } 
        // Unlike the name, this draw is unseeded. The index 0 to 2 is shared by the text and the
        // voice-over id, so 2 stars with index 1 give "Twin stars!" and "star21".
        int index = (int) (Math.random() * 3);
        voSoundId = "star" + gameState.stars + index;
        return titles[index];
    }

    /**
     * Returns the id set by the last generatePuzzleEnd call, or null before the first one.
     */
    public static String getStarsVo() {
        return voSoundId;
    }

    public static String generateTimeAttackEnd(GameState gameState) {
        String[] titles = {"Nice try!",  "You can do better!", "Try again!", "Keep it up!", "Getting there!", "Practice more!",
                "Another try!", "Kinda impressive!", "Raise the bar!", "Push the limit!", "Like that!", "Impressive!",  "Very impressive!", "Simply amazing!",
            	"That. was. AWESOME!", "I'm speechless!", "Godlike perfomance!", "Take my breath away!", "I'm humbled.", "Almost at the top!",
            	"You've mastered the art!" };

        // There is one message per five levels, capped at the last of the 21: level 37 gives index
        // 7, "Kinda impressive!", and level 120 gives the final message.
        int index = gameState.level / 5;
        if(index >= titles.length) {
            index = titles.length -1;
        }
        return titles[index];
    }

}
