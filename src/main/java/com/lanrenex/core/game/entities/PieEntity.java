package com.lanrenex.core.game.entities;

import com.lanrenex.core.View;
import com.lanrenex.core.game.PieGame;
import com.lanrenex.core.util.CirclePoint;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.MyColor;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.Vec2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.InternalTransform;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.util.Callback;

public class PieEntity extends Entity {

	/** List of movable rays. */
	private List<Movable> movablePoints;

	/** Pie offset. */
	private Vec2 offset;

	/** Pie game. */
	private PieGame game;

	/** Pointer to the pie circle. */
	private CirclePoint p1, p2;

	/** Old pie circle angles. */
	private float angle1,angle2;

	/** Interpolated angles. */
	private float angleInter1,angleInter2;

	/** Start touch. */
	private float touchX, touchY;

	/** Precalculated array. */
	private float[] xys;

	/** Precalculated indices. */
	private int[] indices;

	/** Number of pie slices. */
	private final int tesselation = 8;

	InternalTransform ts0,ts1,ts2,ts3,ts4,ts5;
	{
		ts0 = PlayN.graphics().ctx().createTransform();
		ts1 = PlayN.graphics().ctx().createTransform();
		ts2 = PlayN.graphics().ctx().createTransform();
		ts3 = PlayN.graphics().ctx().createTransform();
		ts4 = PlayN.graphics().ctx().createTransform();
		ts5 = PlayN.graphics().ctx().createTransform();
	}

	/**
	 * Constructor.
	 * 
	 * @param game Pie game.
	 * @param p1 Pies first point.
	 * @param p2 Pies second point.
	 */
	public PieEntity(PieGame game, CirclePoint p1, CirclePoint p2) {
		movablePoints = new ArrayList<Movable>(0);
		offset = new Vec2(0,0);
		this.game = game;
		this.p1 = p1;
		this.p2 = p2;

		createPoints();

		// Save initial state
		saveState();
	}

	public void init() {
		perfectState = false;
		stateChanged = false;
	}

	public boolean isPerfect() {
		// Gap between the two rays, wrapped into one turn: p2 minus p1 plus a full turn, reduced
		// modulo 2π. Perfect when that gap is within sqrt(pieStep²/10), about 0.32 steps, of
		// pieAngle.
		final float diff = (float) ((p2.angleNext - (p1.angleNext - 2 * Math.PI)) % (2 * Math.PI)) - game.pieAngle;
		boolean prevState = perfectState;
		perfectState = diff * diff < game.pieStep * game.pieStep / 10;
		// stateChanged is true only on the call where the pie first becomes perfect, not while it
		// stays perfect.
		stateChanged = (perfectState & !prevState);
		return perfectState;
	}

	public boolean isValid() {
		final float diff = (float) ((p2.angleNext - (p1.angleNext - 2 * Math.PI)) % (2 * Math.PI));
		// A pie stays valid only while its gap is more than one pieStep (plus 0.01), so a move can
		// never shrink a slice to nothing.
		boolean valid = (diff - 0.01 > game.pieStep) ? true : false;
		// invalid latches true once any check fails and is cleared only by saveState.
		invalid = !valid | invalid;
		return valid;
	}

	public void setOffset(Vec2 vec) {
		offset = vec;
	}

	public void paintShadow(Surface surface, float alpha) {
		if(!show) return;
		// Calculate pies between old and next angles
		angleInter1 = p1.angle * alpha + angle1 * (1 - alpha);
		angleInter2 = p2.angle * alpha + angle2 * (1 - alpha);
		updatePoints(angleInter1, angleInter2, p1.radius);

		//0
		surface.save();
		surface.translate(
				PlayN.graphics().width()/2 + transVec.x,
				PlayN.graphics().height() /2.0f + transVec.y);
		surface.scale(scale,scale);
		//1
		surface.save();
		surface.translate(
				-PlayN.graphics().width() / 2.0f,
				-PlayN.graphics().height() / 2.0f);
		//2
		surface.save();
		// Shadow is the same triangle fan shifted left and down by shadowMargin.
		surface.translate(-shadowMargin,shadowMargin);
		surface.setFillPattern(Resources.circlePattern);
		surface.setTint(0x33000000);
		surface.fillTriangles(xys, indices);
		surface.restore();
		surface.restore();
		surface.restore();
	}

	public void paint(Surface surface, float alpha) {
		if(!show) return;
		//0
		surface.save();
		surface.translate(
				PlayN.graphics().width()/2  + transVec.x,
				PlayN.graphics().height() /2.0f + transVec.y);
		surface.scale(scale,scale);
		//1
		surface.save();
		surface.translate(
				-PlayN.graphics().width() / 2.0f,
				-PlayN.graphics().height() / 2.0f);
		// The stripe layer is drawn first so the tinted fill on top blends over it.
		if(perfectState){
			surface.setFillPattern(Resources.stripePattern);
			surface.setTint(hColorAlpha);
			surface.fillTriangles(xys, indices);
		}
		surface.setFillPattern(Resources.circlePattern);
		surface.setTint(activeColor);
		surface.fillTriangles(xys, indices);
		surface.restore();
		surface.restore();
	}

	public void paintMovables(Surface surface, float alpha) {
		if(!show) return;
		//0
		surface.save();
		surface.translate(
				PlayN.graphics().width()/2  + transVec.x,
				PlayN.graphics().height() /2.0f + transVec.y);
		surface.scale(scale,scale);
		//1
		surface.save();
		surface.translate(
				-PlayN.graphics().width() / 2.0f,
				-PlayN.graphics().height() / 2.0f);

		float angle = 0;
		// Paint movables
		for(Movable m : movablePoints) {
			surface.setTint(m.color);
			switch(m.id) {
			// Nudge each marker 0.1 rad inside the slice so it sits off the ray it moves.
			case 0: angle = angleInter1 + 0.1f; break;
			case 1: angle = angleInter2 - 0.1f; break;
			}
			float x = (float) (game.pieRadius/2*Math.sin(angle)+offset.x);
			float y = (float) (game.pieRadius/2*Math.cos(angle)+offset.y);
			surface.save();
			surface.translate(x,y);
			surface.scale(movableScale, movableScale);
			surface.drawImageCentered(Resources.sideImage,0.0f,0.0f);
			surface.restore();
		}
		surface.restore();
		surface.restore();
	}

	public void saveState() {
		invalid = false;
		angle1 = p1.angle;
		angle2 = p2.angle;
	}

	/**
	 * Add a movable ray.
	 * 
	 * @param p1 Pie point to move.
	 * @param step Movement step.
	 * @param id Point id, this is an offset for movable sprite.
	 * @param positive Choose which color we want.
	 */
	public void addMovableRay(CirclePoint p1, float step, int id, int positive) {
		// A zero step would never move the ray, so it is not stored.
		if(step != 0)
			movablePoints.add(new Movable(p1, step, id, positive));
	}

	/**
	 * Initial precalculation of arrays. Allows faster processing.
	 */
	private void createPoints() {
		// Ten points: tesselation + 1 = 9 arc points plus the centre, which must be the last
		// point.
		final int points = 10;

		xys = new float[points * 2];
		indices = new int[tesselation * 3];

		int lastPointInd = points - 1;

		int ind = 0;
		// Fan of 8 triangles, each joining the centre (index 9) with arc points i and i + 1.
		for(int i=0; i < tesselation; i++) {
			//Triangle indices
			indices[ind++] = lastPointInd;
			indices[ind++] = i;
			indices[ind++] = i + 1;
		}
	}

	/**
	 * Updates the pie slices vector array.
	 * 
	 * @param startAngle Angle starting point.
	 * @param endAngle Angle ending point.
	 * @param radius Radius.
	 */
	private void updatePoints(final float startAngle, final float endAngle, final float radius) {
		final float end = (float) (endAngle % (2 * Math.PI));
		final float start = (float) (startAngle % (2 * Math.PI));
		final float angleDiv;

		// When the slice crosses the zero angle, add a full turn so the span stays positive; e.g.
		// start 6.0, end 0.5 gives (0.5 + 2π - 6.0) / 8 ≈ 0.0985 per slice.
		if(end < start)
			angleDiv = (float) ((end + 2 * Math.PI - start) / 8);
		else
			angleDiv = (end - start) / 8;
		int ind = 0;

		// Assemble the coordinates of the pie slice
		for(int i=0; i <= tesselation; i++) {
			// Angles use sin for x and cos for y, the same convention as contains and
			// paintMovables.
			xys[ind++] = (float) (radius * Math.sin(start + i * angleDiv)) + offset.x;
			xys[ind++] = (float) (radius * Math.cos(start + i * angleDiv)) + offset.y;
		}

		// Add the origin point
		xys[ind++] = offset.x;
		xys[ind++] = offset.y;
	}

	/**
	 * Checks if a vector lies within a radius.
	 * 
	 * @param v Row vector.
	 * @param radiusSquared Radius squared.
	 * @return True if vector is inside radius.
	 */
	private boolean isWithinRadius(final Vec2 v, final float radiusSquared) {
		return (v.x * v.x + v.y * v.y) <= radiusSquared;
	}

	/**
	 * Checks the sign of the cross product. 
	 * 
	 * @param v1 Vector 1.
	 * @param v2 Vector 2.
	 * @return True if both vectors are clockwise.
	 */
	private boolean areClockwise(final Vec2 v1, final Vec2 v2) {
		// Sign of the 2D cross product of v1 and v2, negated.
		return (-v1.x * v2.y + v1.y * v2.x) > 0;
	}

	/**
	 * Checks if a point is inside a pie sector. 
	 * 
	 * @param p Point to check.
	 * @param start First sector vector.
	 * @param end Last sector vector.
	 * @return True if point is within a pie sector.
	 */
	private boolean inSector(final Vec2 p, final Vec2 start, final Vec2 end) {
		// The point must lie on one side of start, not on the same side of end, and within
		// pieRadius; this test only works for sectors narrower than half a turn.
		return !areClockwise(end, p) && areClockwise(start, p) && isWithinRadius(p, game.pieRadius * game.pieRadius);
	}

	public boolean contains(final float x, final float y) {
		// Touch position is kept so getParticleRect can drop particles where the user touched.
		touchX = x;
		touchY = y;
		final float diff = (float) ((p2.angleNext - (p1.angleNext - 2 * Math.PI)) % (2 * Math.PI));
		// Calculate the middle point of the pie
		final float angleHalf = p1.angleNext + diff / 2f;
		final Vec2 middlePoint = new Vec2(
				(float) (p1.radius * Math.sin(angleHalf)), 
				(float) (p1.radius * Math.cos(angleHalf)));
		final Vec2 relPoint = new Vec2(x - offset.x, y - offset.y);

		// With both sectors from one pie slice
		return inSector(relPoint, p1.pointNext, middlePoint)
				|| inSector(relPoint, middlePoint, p2.pointNext);
	}

	public boolean moveRays(final boolean instant) {
		boolean moved = false;

		// Stop level animation
		game.clearAnimations();

		// Reset highlight color of all pies
		for (PieEntity pie : game.pies) {
			pie.resetHighColor();
		}
		game.restoreRaysToNext();

		// Rays to animate
		List<Movable> raysToAnimate = new ArrayList<Movable>(0);

		// Move each ray; undo the move if it leaves the pies invalid
		for(Movable m : movablePoints) {
			// Each ray moves one step on its own; a step that makes any pie invalid is undone, so
			// other rays can still move.
			m.cp.moveNextBy((float)m.dir*game.pieStep);
			if(!game.piesValid())
				m.cp.restoreNext();
			else
				raysToAnimate.add(m);
		}

		// Nothing could move: show the pie that blocked it and keep the current state.
		if(raysToAnimate.isEmpty()) {
			game.showLastInvalid();
			game.savePiesState();
			if(!instant) {
				SoundLoader.soundPlay("stopper", false);
			}
		} else {
			// Sound
			if(!instant) {
				// Picks one of four sounds, pop0 to pop3, at random.
				SoundLoader.soundPlay("pop" + getAreaIndex(4f), false);
			}

			// Check again if pies are perfect
			if(game.isPerfect()) {
				// Level Animation
				game.preFinished();
				// Lock last state
				endLevelAnimation(raysToAnimate, instant);
			} else {
				// Lock last state
				endMoveAnimation(raysToAnimate, instant);
			}
			moved = true;
		}
		return moved;
	}

	/**
	 * Start level swipe rays animation. Called just before a new level starts.
	 * 
	 * @param raysToAnimate Rays that will be animated.
	 * @param instant Check if we want instant animations.
	 */
	private void endLevelAnimation(final List<Movable> raysToAnimate, final boolean instant) {
		// Shadow fade in animation for final rays
		game.fadeInPerfectEntities(instant);

		// Instant mode uses a zero duration so the move still runs through end() and loads the
		// next level.
		EasingUtils.addTimeoutFunc(0, instant ? 0f : 1f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC_V2, new EasingUtils.EasingFunction() {

			private boolean particlesDropped = false;

			@Override
			public void end() {
				// Lock last state
				for (Movable m : raysToAnimate) {
					// Snap to the pending positions so the final state does not depend on the last
					// eased value.
					m.cp.restoreToNext();
				}

				game.savePiesState();

				game.loadNextLevel();
			}

			@Override
			public void update(float ease) {
				// Saving every update makes the interpolation base the previous frame, so paint
				// blends only between adjacent frames.
				game.savePiesState();

				// Slide rays to next state
				for (Movable m : raysToAnimate) {
					m.cp.moveBy((float)m.dir*game.pieStep*ease);
				}

				// Particles fall once, when the ease passes 0.7.
				if(!particlesDropped && ease > 0.7f) {
					particlesDropped = true;
					dropParticles();
				}
			}

			@Override
			public void paint(float alpha) {
			}
		});
	}

	/**
	 * Start end of move swipe rays animation. Called when a move happens but no new level.
	 * 
	 * @param raysToAnimate Rays that will be animated.
	 * @param instant Check if we want instant animations.
	 */
	private void endMoveAnimation(final List<Movable> raysToAnimate, final boolean instant) {
		// Shadow fade in animation for final rays
		game.fadeInPerfectEntities(instant);

		EasingUtils.addTimeoutFunc(0,  instant ? 0f : 0.5f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			@Override
			public void end() {
				// Lock last state
				for (Movable m : raysToAnimate) {
					m.cp.restoreToNext();
				}

				game.savePiesState();
			}

			@Override
			public void update(float ease) {
				game.savePiesState();

				// Slide rays to next state
				for (Movable m : raysToAnimate) {
					m.cp.moveBy((float)m.dir*game.pieStep*ease);
				}

				if(!particlesDropped && ease > 0.7f) {
					particlesDropped = true;
					dropParticles();
				}
			}

			@Override
			public void paint(float alpha) {
			}

			private boolean particlesDropped = false;
		});
	}

	private String getAreaIndex(float max) {
		return "" + (int) (Math.random() * max);
	}

	public void moveRaysRandom(long seed) {
		for(Movable m : movablePoints) {
			// A new Random with the same seed for each ray, so every ray gets the same move count,
			// from 0 to 6, and a given seed always gives the same layout.
			final int moves = new Random(seed).nextInt(7);
			for(int i=0;i<moves;i++) {
				m.cp.moveNextBy((float)m.dir*game.pieStep);
				// lock pie in place if it is not valid
				if(!game.piesValid())
					m.cp.restoreNext();
			}
		}
		// Lock last state
		for(Movable m : movablePoints)
			m.cp.restoreToNext();
	}

	@Override
	public void setColor(int color) {
		baseColor = color;
		activeColor = color;
		final float[] hsbvals = new float[3];
		// Splits the packed int into 8-bit red, green and blue; any alpha bits are dropped.
		final int r = ((color>>16) & 0xff);
		final int g = ((color>>8) & 0xff);
		final int b = ( color & 0xff);
		MyColor.rgbToHsb(r,g,b, hsbvals);
		// The highlight colour is 0.1 more saturated and 0.1 darker, kept within 0 to 1.
		hsbvals[1] = Math.min(hsbvals[1] + 0.1f, 1.0f);
		hsbvals[2] = Math.max(hsbvals[2] - 0.1f, 0.0f);
		hColor = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
	}

	private class Movable {
		public float dir = 0;
		public CirclePoint cp;
		public int id;
		public int color;
		public Movable(CirclePoint p1, float dir, int id, int positive) {
			super();
			cp = p1;
			this.dir = dir;
			this.id = id;
			// Positive ids get a white marker, all others black.
			if(positive > 0)
				color = 0xFFFFFFFF;
			else
				color = 0xFF000000;
		}
	}

	@Override
	protected Vec2 getDropInVector() {
		final float diff = (float) ((p2.angleNext - (p1.angleNext - 2 * Math.PI)) % (2 * Math.PI));
		// Calculate the middle point of the pie
		final float angleHalf = p1.angleNext + diff / 2f;
		final Vec2 v = new Vec2(
				(float) (p1.radius * Math.sin(angleHalf)), 
				(float) (p1.radius * Math.cos(angleHalf)));
		v.normalizeLocal();
		// Direction from the centre through the middle of the slice, one screen height long.
		v.mulLocal(PlayN.graphics().height());
		return v;
	}

	@Override
	protected Vec2 getCenter() {
		return new Vec2(PlayN.graphics().width()/2.0f, PlayN.graphics().height()/2.0f);
	}

	@Override
	protected Rect getParticleRect() {
		return new Rect(touchX, touchY, View.getUnit() * 0.5f, View.getUnit() * 0.5f);
	}

	@Override
	public void followAnimation(float delay, Entity next, Callback<Void> callback) {
	}
}
