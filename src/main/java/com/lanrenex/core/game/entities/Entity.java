/*
 * Abstract base for drawn game pieces, holding the visual state (visibility, translation, scale,
 * rotation, fill and highlight colours) that renderers read and that timed animations change. Each
 * animation is queued with EasingUtils.addTimeoutFunc: update(ease) saves the previous value and
 * computes a new one, paint(progress) blends those two, and end() sets the final value and may run
 * a callback. Subclasses give the drop-in offset and centre, and may give a particle rectangle and
 * rotation index. Call setColor first, since selection, flash and highlight colours are all
 * derived from baseColor.
 */
package com.lanrenex.core.game.entities;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.MyColor;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.GameView;

import java.util.Random;

import playn.core.Color;
import playn.core.PlayN;
import playn.core.util.Callback;

public abstract class Entity {

	protected boolean show = true;
	protected Vec2 transVec = new Vec2(0, 0);
	protected float scale = 1.0f;
	protected float rotate = 0.0f;
	
	protected int baseColor = 0;
	protected int activeColor = 0;
	/**
	 * Highlight colour from setColor: same hue, 0.1 more saturation, 0.1 less brightness.
	 * hColorAlpha below is this colour with an animated alpha.
	 */
	protected int hColor = 0;
	protected int hColorAlpha = 0;
	protected float movableScale = 1.0f;
	public boolean perfectState = false;
	public boolean stateChanged = false;
	
	/**
	 * Read once, when the entity is constructed.
	 */
	protected float shadowMargin = View.getUnit();
	private EasingUtils.EaseTimeout selectOutAnim = null;
	protected boolean invalid = false;
	/**
	 * followAnimation compares this index between two entities; when they are equal, the follow
	 * move has no rotation.
	 */
	protected int getRotIndex() { return 0; }
	
	/**
	 * Selection lifts the active colour's saturation and brightness by 0.1 from baseColor and
	 * shrinks to 95%. Deselecting restores both at once, with no animation.
	 */
	public void selected(boolean value) {
		if (value) {
			float[] hsbvals = new float[3];
			// Splits packed ARGB into channels, e.g. 0xFF336699 gives r=0x33, g=0x66, b=0x99.
			MyColor.rgbToHsb(baseColor >> 16 & 0xFF, baseColor >> 8 & 0xFF, baseColor & 0xFF, hsbvals);
			hsbvals[1] = Math.min(hsbvals[1] + 0.1f, 1.0f);
			hsbvals[2] = Math.max(hsbvals[2] + 0.1f, 0.0f);
			activeColor = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
			scale = 0.95f;
		} else {
			activeColor = baseColor;
			scale = 1.0f;
		}
	}
	
	/**
	 * The colour lift fades linearly from 0.1 to 0 over 0.5 s. The scale springs back from its
	 * value now, 0.95 after selected(true), to 1.
	 */
	public void selectedOut() {
		selectOutAnim = EasingUtils.addTimeoutFunc(0.0f, 0.5f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
			float hsbOffsetPrev = 0.1f;
			float hsbOffset = 0.1f;
			
			@Override
			public void end() {
				activeColor = baseColor;
			}

			@Override
			public void update(float ease) {
				hsbOffsetPrev = hsbOffset;
				hsbOffset = (1.0f - ease) * 0.1f;				
			}

			@Override
			public void paint(float progress) {
				// Blends the offsets from the last two updates so the colour moves smoothly
				// between ticks.
				float offset = hsbOffset * progress + hsbOffsetPrev * (1.0f - progress);
				float[] hsbvals = new float[3];
				MyColor.rgbToHsb(baseColor >> 16 & 0xFF, baseColor >> 8 & 0xFF, baseColor & 0xFF, hsbvals);
				hsbvals[1] = Math.min(hsbvals[1] + offset, 1.0f);
				hsbvals[2] = Math.max(hsbvals[2] + offset, 0.0f);
				activeColor = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
			}			
		});
		pressAnimation(0.0f);
	}
	
	
	
	protected Rect getParticleRect() {
		return null;
	}
	
	/**
	 * getParticleRect returns null in this class and r is dereferenced here, so only subclasses
	 * that override it should call this.
	 */
	public void dropParticles() {
		GameView.particles.setColor(baseColor);
		Rect r = getParticleRect();
		GameView.particles.drop(r.x1, r.y1, r.w, r.h);
	}
	
	public void dropCenterParticles() {
		GameView.particles.setColor(baseColor);
		// Drops a 1x1 burst at the screen centre in the base colour.
		GameView.particles.drop(PlayN.graphics().width() / 2, PlayN.graphics().height() / 2, 1, 1, 3, 5);
	}
	
	/**
	 * Runs only when stateChanged is set. The highlight alpha rises linearly from 0 to 255 over
	 * 0.3 s, or with zero duration when instant.
	 */
	public void fadeInPerfect(float delay, boolean instant) {
		if (stateChanged) {
			EasingUtils.addTimeoutFunc(delay, (instant) ? 0.0f : 0.3f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				float borderAlphaPrev = 0.0f;
				float borderAlpha = 0.0f;
				
				@Override
				public void end() {
					hColorAlpha = Color.withAlpha(hColor, 255);					
				}
				
				@Override
				public void update(float ease) {
					borderAlphaPrev = borderAlpha;
					borderAlpha = ease;					
				}

				@Override
				public void paint(float progress) {
					float ba = borderAlpha * progress + borderAlphaPrev * (1.0f - progress);
					hColorAlpha = Color.withAlpha(hColor, (int) (255 * ba));	
				}				
			});
		}
	}
	
	/**
	 * Does nothing when instant. Otherwise it sets perfectState, shows the highlight at full
	 * alpha, fades to white over 0.1 s, then fades back over 0.8 s.
	 */
	public void flashPerfect(float delay, boolean instant) {
		if (!instant) {
			perfectState = true;
			hColorAlpha = Color.withAlpha(hColor, 255);
			EasingUtils.addTimeoutFunc(delay, 0.1f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				float borderAlphaPrev = 0.0f;
				float borderAlpha = 0.0f;
				// Captured when this method runs, before the delay, so the fade starts from the
				// colour of that moment.
				int startColor = activeColor;
				@Override
				public void end() {
					activeColor = 0xFFFFFFFF;
					// Left at 0 after the flash. Nothing in this class sets it back.
					movableScale = 0;
				}
				
				@Override
				public void update(float ease) {
					borderAlphaPrev = borderAlpha;
					borderAlpha = ease;					
				}

				@Override
				public void paint(float progress) {
					float ba = borderAlpha * progress + borderAlphaPrev * (1.0f - progress);
					activeColor = MyColor.mix(startColor, 0xFFFFFFFF, ba);
				}				
			});
			
			// Starts when the white fade ends. endColor is also captured when this method runs, so
			// the entity returns to the colour it had before the flash.
			EasingUtils.addTimeoutFunc(delay + 0.1f, 0.8f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				float borderAlphaPrev = 0.0f;
				float borderAlpha = 0.0f;
				int endColor = activeColor;
				@Override
				public void end() {
					activeColor = endColor;
				}
				
				@Override
				public void update(float ease) {
					borderAlphaPrev = borderAlpha;
					borderAlpha = ease;					
				}

				@Override
				public void paint(float progress) {
					float ba = borderAlpha * progress + borderAlphaPrev * (1.0f - progress);
					activeColor = MyColor.mix(0xFFFFFFFF, endColor, ba);
				}				
			});
		}
	}
	
	/**
	 * Same two-step flash as flashPerfect, but through black, with no delay and a 0.4 s return. It
	 * only runs when invalid is true.
	 */
	public void flashInvalid() {
		if (invalid) {
			hColorAlpha = Color.withAlpha(hColor, 255);
			EasingUtils.addTimeoutFunc(0.0f, 0.1f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				float borderAlphaPrev = 0.0f;
				float borderAlpha = 0.0f;
				int startColor = activeColor;
				@Override
				public void end() {
					activeColor = 0xFF000000;
				}
				
				@Override
				public void update(float ease) {
					borderAlphaPrev = borderAlpha;
					borderAlpha = ease;					
				}

				@Override
				public void paint(float progress) {
					float ba = borderAlpha * progress + borderAlphaPrev * (1.0f - progress);
					activeColor = MyColor.mix(startColor, 0xFF000000, ba);
				}				
			});
			EasingUtils.addTimeoutFunc(0.1f, 0.4f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				float borderAlphaPrev = 0.0f;
				float borderAlpha = 0.0f;
				int endColor = activeColor;
				@Override
				public void end() {
					activeColor = endColor;
				}
				
				@Override
				public void update(float ease) {
					borderAlphaPrev = borderAlpha;
					borderAlpha = ease;					
				}

				@Override
				public void paint(float progress) {
					float ba = borderAlpha * progress + borderAlphaPrev * (1.0f - progress);
					activeColor = MyColor.mix(0xFF000000, endColor, ba);
				}				
			});
		}
	}
	
	/**
	 * The returned vector is read on every update for the whole drop animation, so it must not
	 * change while the animation runs.
	 */
	protected abstract Vec2 getDropInVector();
	
	public void dropIn(float delay, final Callback<Void> callback) {
		final Vec2 dropVector = getDropInVector();
		// The entity jumps to the offset at once, so it already sits displaced during the delay.
		dropVector.cloneTo(transVec);
		EasingUtils.addTimeoutFunc(delay, 0.2f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
			Vec2 dropVecPrev = dropVector.clone();
			Vec2 dropVec = dropVector.clone();
			private boolean soundPlayed = false;
			@Override
			public void update(float ease) {
				if (!soundPlayed) {
					soundPlayed = true;	
					// Played on the first update, so after the delay and not when dropIn is
					// called.
					SoundLoader.soundPlay("grip", true);
				}
				dropVecPrev.x = dropVec.x;
				dropVecPrev.y = dropVec.y;
				// The offset shrinks linearly to zero, e.g. a drop vector of (0, -100) at ease 0.5
				// gives (0, -50).
				dropVec.x = dropVector.x * (1.0f-ease);
				dropVec.y = dropVector.y * (1.0f-ease);
			}

			@Override
			public void end() {
				transVec.x = 0;
				transVec.y = 0;
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void paint(float progress) {
				transVec.x = dropVec.x * progress + dropVecPrev.x * (1.0f - progress);
				transVec.y = dropVec.y * progress + dropVecPrev.y * (1.0f - progress);
			}			
		});
	}
	
	public void popUp(float delay, final Callback<Void> callback) {
		// Hidden at scale 0 during the delay, then grows to 1 on an elastic curve over 0.6 s.
		scale = 0.0f;
		EasingUtils.addTimeoutFunc(delay, 0.6f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			float popScalePrev = 0.0f;
			float popScale = 0.0f;
			private boolean soundPlayed = false;
			
			@Override
			public void end() {
				scale = 1.0f;
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
			
			@Override
			public void update(float ease) {
				if (!soundPlayed) {
					soundPlayed = true;					
					SoundLoader.soundPlay("grip", true);
				}
				popScalePrev = popScale;
				popScale = 1.0f * ease;	
			}

			@Override
			public void paint(float progress) {
				scale = popScale * progress + popScalePrev * (1.0f - progress);	
			}			
		});
	}
	
	/**
	 * Springs scale from its value at call time back to 1 over 0.5 s. From 0.95 it reaches 1 at
	 * ease 1, and the elastic curve may pass 1 on the way.
	 */
	public void pressAnimation(float delay) {
		EasingUtils.addTimeoutFunc(delay, 0.5f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			float popScalePrev = scale;
			float popScale = scale;
			private float initialScale = scale;
			@Override
			public void end() {
				scale = 1.0f;
			}
			
			@Override
			public void update(float ease) {
				popScalePrev = popScale;
				popScale = initialScale + (1 - initialScale) * ease;	
			}

			@Override
			public void paint(float progress) {
				scale = popScale * progress + popScalePrev * (1.0f - progress);	
			}			
		});
	}
	
	protected abstract Vec2 getCenter();
	
	/**
	 * Moves the entity along the vector from its centre to next's centre, or to the screen centre
	 * when next is null, over 0.2 s. With dir 1 it also turns half a circle, in a random
	 * direction.
	 */
	public void followAnimation(float delay, final Entity next, final Callback<Void> callback) {
		Random r = new Random();
		int randomRot = (r.nextBoolean()) ? -1 : 1;
		final Vec2 vec;
		final int dir;
		final int sign = randomRot;
		if (next != null) {
			vec = next.getCenter().sub(getCenter());
			// no rotation when both entities share the same rotation index
			dir = (next.getRotIndex() != this.getRotIndex()) ? 1 : 0;
		} else {
			Vec2 center = new Vec2(PlayN.graphics().width() / 2, PlayN.graphics().height() / 2);
			vec = center.sub(getCenter());
			dir = 1;
		}
		
		EasingUtils.addTimeoutFunc(delay, 0.2f, EasingUtils.EasingCurve.EASE_OUT, new EasingUtils.EasingFunction() {
			private boolean soundPlayed = false;
			private float prevVal = 0.0f;
			private float nextVal = 0.0f;

			@Override
			public void end() {
				SoundLoader.soundPlay("stack", true);
				// transVec now refers to the same object as vec, so later changes to transVec also
				// change vec.
				transVec = vec;
				rotate = (float) (dir * sign * Math.PI);
				if (callback != null) {
					// With a callback the entity shrinks away and the callback runs after. Without
					// one it is simply hidden.
					blowUpAnimation(callback);
				} else {
					show = false;
				}
			}
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
				if (!soundPlayed) {
					soundPlayed = true;
				}
			}

			@Override
			public void paint(float progress) {
				float val = nextVal * progress + prevVal * (1.0f - progress);
				transVec.x = vec.x * val;
				transVec.y = vec.y * val;
				rotate = (float) (dir * sign * Math.PI * val);
			}
			
		});		
	}
	
	/**
	 * After 0.5 s the scale jumps toward 1.5 and shrinks to 0 over 0.5 s. prevVal starts at 1.0,
	 * so the first paint blends from 1 rather than 1.5.
	 */
	protected void blowUpAnimation(final Callback<Void> callback) {
		EasingUtils.addTimeoutFunc(0.5f, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
			private float prevVal = 1.0f;
			private float nextVal = 1.0f;
			@Override
			public void end() {
				scale = 0.0f;
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = 1.5f * (1 - ease);
			}
			
			@Override
			public void paint(float progress) {
				scale = nextVal * progress + prevVal * (1.0f - progress);	
			}
			
		});
		// Fires at 0.7 s, 0.2 s into the shrink, to burst particles at the screen centre and play
		// the sound.
		TimerUtils.addTimeoutFunc(0.7f, new TimerUtils.TimerFunction () {
			@Override
			public void end() {
				dropCenterParticles();
				SoundLoader.soundPlay("blowup", false);
			}
		});
	}

	public void resetHighColor() {
		// The highlight stays fully visible while stateChanged or perfectState holds, and is
		// transparent otherwise.
		hColorAlpha = Color.withAlpha(hColor, (stateChanged || perfectState) ? 255 : 0);
		activeColor = baseColor;		
	}
	
	public void show(boolean show) {
		this.show = show;
	}

	public void setColor(int color) {
		this.baseColor = color;
		this.activeColor = color;
		
		float hsbvals[] = new float[3];
		MyColor.rgbToHsb(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, hsbvals);
		hsbvals[1] = Math.min(hsbvals[1] + 0.1f, 1.0f);
		// Brightness is floored at 0, e.g. 0.05 becomes 0, and saturation is capped at 1.
		hsbvals[2] = Math.max(hsbvals[2] - 0.1f, 0.0f);
		
		this.hColor = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
	}
	
	
	
}
