/*
 * Searches the board breadth-first for the fewest entity taps that make Game.isPerfect true, and
 * picks a screen point where each entity can be tapped. The constructor gathers the board parts
 * once by reflection: first the com.lanrenex.core.util objects held in the game's collections and
 * maps, then the entities. save and load turn all their number, flag and Vec2 fields into one
 * double array and back, always in that fixed order. solve steps between boards by load, then
 * moveEntity, then save, and at the end reloads the start board, puts the timer and easing queues
 * back and restores the game state.
 */
package com.zaltario.cell;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanrenex.core.game.Game;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.TriGame;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;

import org.robolectric.util.ReflectionHelpers;

/**
 * Finds the shortest list of entity taps that solves the level on the board, through the game's
 * own moves (Game.moveEntity), and where on the screen each entity takes a tap. The board is put
 * back as it was afterwards.
 */
public class Solver {
    private final Game game;
    /**
     * Board parts in save order, util objects first and entities after; save and load both walk
     * this list, so its order must not change after construction.
     */
    private final List<Object> parts = new ArrayList<Object>();
    /** How many of the saved values are ray and point positions: only these tell boards apart. */
    private final int positions;

    public Solver(Game game) {
        this.game = game;
        // Only values inside Map values or Collections are scanned; plain object fields of the
        // game are not taken as parts.
        for (Field f : fields(game.getClass())) {
            Object value = get(f, game);
            Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).values()
                : value instanceof Collection ? (Collection<?>) value : null;
            if (items == null) continue;
            for (Object item : items) {
                // Only items whose class is in com.lanrenex.core.util are kept here, so the
                // entities join later, after positions is counted.
                if (item != null && item.getClass().getName().startsWith("com.lanrenex.core.util.")) parts.add(item);
            }
        }
        // Counted before the entities are added, so key ignores entity fields and two boards that
        // differ only there count as one.
        positions = save().length;
        parts.addAll(entities());
    }

    public List<?> entities() {
        // The first of these public fields that the game has is returned; a game with none of them
        // throws.
        for (String name : new String[] {"rects", "tris", "pies"}) {
            try {
                return (List<?>) game.getClass().getField(name).get(game);
            } catch (ReflectiveOperationException e) {
                // not this kind of game
            }
        }
        throw new IllegalStateException("no entities in " + game);
    }

    /** Shortest tap list (entity indices) that solves the board; null if none within the depth. */
    public List<Integer> solve(int maxDepth) {
        GameState state = gameState();
        GameState.State before = state.getState();
        // the moves tried queue animations and timers; those that ran before stay, these go
        List<Object> timers = ReflectionHelpers.getStaticField(TimerUtils.class, "timeouts");
        List<Object> timersBefore = new ArrayList<Object>(timers);
        List<Object> easesBefore = new ArrayList<Object>(EasingUtils.timeouts);
        double[] start = save();
        Map<String, List<Integer>> seen = new HashMap<String, List<Integer>>();
        ArrayDeque<double[]> queue = new ArrayDeque<double[]>();
        // seen maps each board's key to the taps that first reached it; the start board costs no
        // taps.
        seen.put(key(start), new ArrayList<Integer>());
        queue.add(start);
        List<Integer> found = null;
        int count = entities().size();
        while (!queue.isEmpty() && found == null) {
            double[] node = queue.poll();
            List<Integer> path = seen.get(key(node));
            // A board reached with maxDepth taps is not expanded, so no answer is longer than
            // maxDepth; e.g. maxDepth 2 expands only the start and its one-tap boards.
            if (path.size() >= maxDepth) continue;
            for (int i = 0; i < count && found == null; i++) {
                // Every move starts from the popped board, because the previous moveEntity changed
                // the live board.
                load(node);
                game.moveEntity(i);
                // Checked on the live board right after the move and before save, so it belongs to
                // the board saved as next.
                boolean perfect = game.isPerfect();
                double[] next = save();
                String k = key(next);
                // A board already keyed was reached with no more taps, since boards are taken in
                // tap-count order; this makes the first perfect board found a shortest answer.
                if (seen.containsKey(k)) continue;
                List<Integer> longer = new ArrayList<Integer>(path);
                longer.add(i);
                seen.put(k, longer);
                if (perfect) found = longer;
                else queue.add(next);
            }
        }
        // The board goes back to the start whether or not an answer was found.
        load(start);
        game.isPerfect();
        timers.clear();
        timers.addAll(timersBefore);
        EasingUtils.timeouts.clear();
        // The raw List cast lets the saved entries go back into EasingUtils.timeouts whatever its
        // element type.
        EasingUtils.timeouts.addAll((List) easesBefore);
        state.setState(before);
        return found;
    }

    private GameState gameState() {
        // gameState is looked up as a field declared on Game itself, not on the runtime subclass.
        return (GameState) get(field(Game.class, "gameState"), game);
    }

    /** A screen point inside entity i that no earlier entity also holds. */
    public float[] tapPoint(int index) {
        List<?> list = entities();
        float ox = 0, oy = 0;
        // TriGame entities are tested with points shifted by the bounding box's top-left corner;
        // other games use screen points as they are.
        if (game instanceof TriGame) {
            ox = ((TriGame) game).boundingBox.x1;
            oy = ((TriGame) game).boundingBox.y1;
        }
        List<float[]> inside = new ArrayList<float[]>();
        // Samples a grid every 6 pixels from (4, 4) across the Host.W by Host.H screen.
        for (int y = 4; y < Host.H; y += 6) {
            for (int x = 4; x < Host.W; x += 6) {
                // Entities are tried in list order and the first that holds the point takes it, so
                // a point of entity index that an earlier entity also holds is dropped.
                for (int i = 0; i < list.size(); i++) {
                    if (contains(list.get(i), x - ox, y - oy)) {
                        if (i == index) inside.add(new float[] {x, y});
                        break;
                    }
                }
            }
        }
        if (inside.isEmpty()) throw new IllegalStateException("entity " + index + " not on screen");
        // The middle of the kept points in row-by-row scan order; e.g. 9 kept points return the
        // fifth, at list index 4.
        return inside.get(inside.size() / 2);
    }

    private static boolean contains(Object entity, float x, float y) {
        try {
            // Looks up a public contains(float, float) on the entity's runtime class; an entity
            // without one throws IllegalStateException.
            Method m = entity.getClass().getMethod("contains", float.class, float.class);
            return (Boolean) m.invoke(entity, x, y);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private double[] save() {
        List<Double> values = new ArrayList<Double>();
        for (Object part : parts) walk(part, values, null);
        double[] out = new double[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = values.get(i);
        return out;
    }

    private void load(double[] values) {
        // A one-element array, so the read position carries on from part to part; load needs an
        // array that save made from the same parts in the same order.
        int[] at = {0};
        for (Object part : parts) walk(part, null, new Object[] {values, at});
    }

    /** Reads (into) or writes (from) the number, flag and Vec2 fields of one board part. */
    private static void walk(Object part, List<Double> into, Object[] from) {
        try {
            for (Field f : fields(part.getClass())) {
                Class<?> t = f.getType();
                if (t == float.class) {
                    if (into != null) into.add((double) f.getFloat(part));
                    else f.setFloat(part, (float) next(from));
                } else if (t == int.class) {
                    if (into != null) into.add((double) f.getInt(part));
                    else f.setInt(part, (int) next(from));
                } else if (t == boolean.class) {
                    if (into != null) into.add(f.getBoolean(part) ? 1.0 : 0.0);
                    else f.setBoolean(part, next(from) != 0);
                } else if (t == Vec2.class && !f.getName().equals("dir")) {
                    Vec2 v = (Vec2) f.get(part);
                    // A null Vec2 adds nothing on save and takes nothing on load, so the counts
                    // stay in step only while the same fields are null both times.
                    if (v == null) continue;
                    if (into != null) {
                        into.add((double) v.x);
                        into.add((double) v.y);
                    } else {
                        v.x = (float) next(from);
                        v.y = (float) next(from);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double next(Object[] from) {
        // from is {values, cursor}; each call returns the value at the cursor and moves the cursor
        // one on.
        int[] at = (int[]) from[1];
        return ((double[]) from[0])[at[0]++];
    }

    private String key(double[] values) {
        StringBuilder b = new StringBuilder();
        // Only the first positions values count, each times 10 and rounded, so close values share
        // a key: 3.14 and 3.12 both give 31.
        for (int i = 0; i < positions; i++) b.append(Math.round(values[i] * 10)).append(',');
        return b.toString();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        // A class's own fields come before its superclass's; static and final fields are left out,
        // so save and load never touch them.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static Field field(Class<?> type, String name) {
        try {
            // Only a field declared on that exact class is found; an inherited one throws
            // IllegalStateException.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
