/*
 * Shows a full-width end-of-round banner on the `main` layer in one of three forms: level cleared
 * (moves and score), time up, or level pack complete. Each `create...` method first tears down any
 * current banner, builds a new group layer, and then starts its drop-in animation. The easing
 * callbacks move the shared `Rect` fields and the text layers, and a closing timer destroys the
 * banner and calls `onEnd()`. Only one banner is live at a time, because `layer` always holds the
 * newest one.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TimerUtils.TimerFunction;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.GameView;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

public abstract class TimeAttackFinishLabel {
	private GameView gameView;
	private GameState gameState;
	private GroupLayer main;
	
	private GroupLayer layer;
	/**
	 * Band geometry that the background renderer reads every frame and that the easing callbacks
	 * move, so changing these rects moves both the colour band and its text.
	 */
	Rect movesRect;
	private Rect scoreRect, endRect;
	private int w;
	private float h;
	private ImageLayer movesLayer, scoreLayer, endLayer, bonusLayer, levelBonusLayer;
	/**
	 * Alpha of the level-end background. It starts at 0 so the bands are invisible until the
	 * fade-in eases them up. Only the level-end renderer reads it.
	 */
	private float opacity = 0;
	/**
	 * Set by `dropInLevelEnd` before any bonus animation starts. It is false on every tenth level,
	 * where the level-bonus sound plays instead.
	 */
	private boolean playLevelEndSounds;
	
	public TimeAttackFinishLabel(GameView gameView, GameState gameState, GroupLayer main) {
		this.gameView = gameView;
		this.gameState = gameState;
		this.main = main;
	}
	
	public void createLevelEnd() {
		// Dropping any earlier banner here keeps one banner on screen, and the earlier banner's
		// timer guard then sees that it was replaced.
		destroy();
		layer = PlayN.graphics().createGroupLayer();
		h = View.menuGrid;
		w = PlayN.graphics().width();
		float margin = h*0.05f;
		// Both bands sit around the one-third height line, with a gap of two margins between them.
		// For example, with height 900 and h 100 the margin is 5, so moves starts at y 245 and
		// score at y 355.
		movesRect = new Rect(0, PlayN.graphics().height()/3f-h/2f-margin, w, h);
		scoreRect = new Rect(0, PlayN.graphics().height()/3f+h/2f+margin, w, h);
		
		ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			@Override
			public void render(Surface surface) {
				surface.setAlpha(opacity);
				surface.setFillColor(View.blue);
				surface.fillRect(movesRect.x1, movesRect.y1, movesRect.w, movesRect.h);
				surface.setFillColor(View.black);
				surface.fillRect(scoreRect.x1, scoreRect.y1, scoreRect.w, scoreRect.h);
			}
		});

		layer.add(bgLayer);
		
		String movesString = "Cleared in ";
		// Uses the plural only for more than one move, so 1 and 0 both read "move".
		if (gameState.usedMovesLevel > 1) movesString += gameState.usedMovesLevel+" moves";
		else movesString += gameState.usedMovesLevel+" move";
		movesLayer = createTextLayer(movesString, (int)(h/2.5), View.white, View.baseBoldFont);
		layer.add(movesLayer);
		scoreLayer = createTextLayer("Score "+gameState.score, (int)(h/2.5), View.red, View.baseLightFont);
		layer.add(scoreLayer);
		
		main.add(layer);
		// The text layers have no translation yet; the first paint call places them at their band
		// centres.
		dropInLevelEnd();
	}
	
	public void createTimeUp() {
		destroy();
		layer = PlayN.graphics().createGroupLayer();
		h = View.menuGrid;
		w = PlayN.graphics().width();
		float margin = h*0.05f;
		// The same vertical spot as the level-end moves band, but only one black band is shown
		// here.
		endRect = new Rect(0, PlayN.graphics().height()/3f-h/2f-margin, w, h);
		
		ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			@Override
			public void render(Surface surface) {
				surface.setFillColor(View.black);
				surface.fillRect(endRect.x1, endRect.y1, endRect.w, endRect.h);
			}
		});

		layer.add(bgLayer);
		
		// The layer is placed only by the drop animation's paint and end calls.
		endLayer = createTextLayer("Time's up!", (int)(h/2.5), View.red, View.baseBoldFont);
		layer.add(endLayer);
		
		main.add(layer);
		dropInTimeUp();
	}
	
	public void createPackEnd() {
		destroy();
		layer = PlayN.graphics().createGroupLayer();
		h = View.menuGrid;
		w = PlayN.graphics().width();
		float margin = h*0.05f;
		endRect = new Rect(0, PlayN.graphics().height()/3f-h/2f-margin, w, h);
		
		ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			@Override
			public void render(Surface surface) {
				surface.setFillColor(View.black);
				surface.fillRect(endRect.x1, endRect.y1, endRect.w, endRect.h);
			}
		});

		layer.add(bgLayer);
		
		endLayer = createTextLayer("Level pack complete!", (int)(h/2.5), View.red, View.baseBoldFont);
		layer.add(endLayer);
		
		main.add(layer);
		dropInPackEnd();
	}
	
	private void dropInTimeUp() {
    	SoundLoader.soundPlay("fail", false);
    	SoundLoader.soundPlay("timesup", false);
    	
		EasingFunction func = new EasingFunction() {
			// `endY` is captured once, so the target stays fixed while `paint` rewrites
			// `endRect.y1`.
			private float prevVal = 0, nextVal = 0, endY = endRect.y1;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				// The band falls from y 0 toward `endY`. With `endY` 300, an ease of 0.5 puts it
				// at 150, and the bounce curve may pass the target before it settles.
				nextVal = endY*ease;
			}
			@Override
			public void end() {
				// The end call snaps to the exact target so rounding in the last frame cannot
				// leave the band off its final place.
				endRect.y1 = endY;
				endRect.y2 = endRect.y1 + endRect.h;
				Vec2 center = endRect.center();
				endLayer.setTranslation((int)center.x, (int)center.y);
			}
			@Override
			public void paint(float progress) {
				// Blends the last two eased positions by frame progress, so drawing stays smooth
				// between `update` ticks.
				endRect.y1 = nextVal*progress + prevVal*(1-progress);
				endRect.y2 = endRect.y1 + endRect.h;
				Vec2 center = endRect.center();
				endLayer.setTranslation((int)center.x, (int)center.y);
			}
		};
		
		EasingUtils.addTimeoutFunc(0, 0.6f, EasingCurve.EASE_OUT_BOUNCE, func);
		
		final GroupLayer shown = layer;
		TimerFunction timer = new TimerFunction() {
			@Override
			public void end() {
				// A banner created since has replaced this one and ends by its own timer.
				if (layer != shown) return;
				destroy();
				onEnd();
			}
		};
		// The banner stays for 2 seconds, which covers the 0.6 s drop, before `onEnd` runs.
		TimerUtils.addTimeoutFunc(2, timer);
	}
	
	private void dropInPackEnd() {
    	SoundLoader.soundPlay("packcomplete", false);
    	
		EasingFunction func = new EasingFunction() {
			// Uses the same bounce drop as the time-up banner but plays a different sound.
			private float prevVal = 0, nextVal = 0, endY = endRect.y1;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = endY*ease;
			}
			@Override
			public void end() {
				endRect.y1 = endY;
				endRect.y2 = endRect.y1 + endRect.h;
				Vec2 center = endRect.center();
				endLayer.setTranslation((int)center.x, (int)center.y);
			}
			@Override
			public void paint(float progress) {
				endRect.y1 = nextVal*progress + prevVal*(1-progress);
				endRect.y2 = endRect.y1 + endRect.h;
				Vec2 center = endRect.center();
				endLayer.setTranslation((int)center.x, (int)center.y);
			}
		};
		
		EasingUtils.addTimeoutFunc(0, 0.6f, EasingCurve.EASE_OUT_BOUNCE, func);
		
		final GroupLayer shown = layer;
		TimerFunction timer = new TimerFunction() {
			@Override
			public void end() {
				// A banner created since has replaced this one and ends by its own timer.
				if (layer != shown) return;
				destroy();
				onEnd();
			}
		};
		TimerUtils.addTimeoutFunc(2, timer);
	}
	
	private ImageLayer createTextLayer(String text, int fontSize, int color, String fontName) {
		Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, fontSize);
		TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
		// Rounds the measured text up to whole pixels so the canvas is never narrower than the
		// glyphs.
		float lw = (float)Math.ceil(layout.width()); 
		float lh = (float)Math.ceil(layout.height()); 
		CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
		textImage.canvas().setFillColor(color);
		textImage.canvas().fillText(layout, 0, 0);
		ImageLayer txtLayer = PlayN.graphics().createImageLayer(textImage);
		// A centred origin lets callers position the text by its midpoint, such as a rect centre.
		txtLayer.setOrigin((int)(lw/2f), (int)(lh/2f));
		return txtLayer;
	}
	
	private void dropInLevelEnd() {	
		EasingFunction moveFunc = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			@Override
			public void end() {
				movesRect.x1 = 0;
				movesRect.x2 = movesRect.x1 + movesRect.w;
				scoreRect.x1 = -movesRect.x1;
				scoreRect.x2 = scoreRect.x1 + scoreRect.w;
				Vec2 center = movesRect.center();
				movesLayer.setTranslation((int)center.x, (int)center.y);
				center = scoreRect.center();
				scoreLayer.setTranslation((int)center.x, (int)center.y);
			}
			@Override
			public void paint(float progress) {
				float val = nextVal*progress + prevVal*(1-progress);
				// `val` going from 0 to 1 slides the moves band in from the right edge. For
				// example, with width 480 and `val` 0.25, x1 is 360.
				movesRect.x1 = (1-val)*PlayN.graphics().width();
				movesRect.x2 = movesRect.x1 + movesRect.w;
				// Mirrors the moves band, so the score band enters from the left at the same
				// speed. In the example above its x1 is -360.
				scoreRect.x1 = -movesRect.x1;
				scoreRect.x2 = scoreRect.x1 + scoreRect.w;
				Vec2 center = movesRect.center();
				movesLayer.setTranslation((int)center.x, (int)center.y);
				center = scoreRect.center();
				scoreLayer.setTranslation((int)center.x, (int)center.y);
			}
		};

		EasingUtils.addTimeoutFunc(0, 0.3f, EasingCurve.EASE_IN_OUT, moveFunc);
		
		EasingFunction opacityFunc = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			@Override
			public void end() {
				opacity = 1;
				movesLayer.setAlpha(1);
				scoreLayer.setAlpha(1);
			}
			@Override
			public void paint(float progress) {
				// The same `opacity` value drives the background renderer and both text layers, so
				// all three fade in together over 0.2 s.
				opacity = nextVal*progress + prevVal*(1-progress);
				movesLayer.setAlpha(opacity);
				scoreLayer.setAlpha(opacity);
			}
		};
		EasingUtils.addTimeoutFunc(0, 0.2f, EasingCurve.LINEAR, opacityFunc);
		
		float delay = 1.3f;
		// Checks each tenth level reached. For example, level 9 gives (9+1)%10 == 0, so the banner
		// shows the level bonus and stays for 4 s.
		if ((gameState.level+1)%10 == 0) {
			delay = 4f;
			showLevelBonus(1.1f);
			playLevelEndSounds = false;
		} else
			this.playLevelEndSounds = true;
		
		// This check runs second, so when both bonuses apply the delay ends at 2.6 s. The
		// "levelcleared" sound plays only when there is neither bonus.
		if (gameState.bonusSec != 0) {
			delay = 2.6f;
			showTimeBonus(1f);
		} else
			if (playLevelEndSounds) SoundLoader.soundPlay("levelcleared", false);
		
		final GroupLayer shown = layer;
		TimerFunction timer = new TimerFunction() {
			@Override
			public void end() {
				// A banner created since has replaced this one and ends by its own timer.
				if (layer != shown) return;
				destroy();
				onEnd();
			}
		};
		TimerUtils.addTimeoutFunc(delay, timer);
	}
	
	private void showLevelBonus(float delay) {
		levelBonusLayer = createTextLayer("Level "+(gameState.level+1)+" reached +"+gameState.levelBonusSec+" sec", (int)(h/2.5), View.red, View.baseBoldFont);
		// Starts flattened to zero height so the elastic ease can stretch it open over the score
		// line.
		levelBonusLayer.setScale(1, 0);
		Vec2 center = scoreRect.center();
		levelBonusLayer.setTranslation((int)center.x, (int)center.y);
		layer.add(levelBonusLayer);
		
		EasingFunction func = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			@Override
			public void end() {
				levelBonusLayer.setScale(1);
			}
			@Override
			public void paint(float progress) {
				float val = nextVal*progress + prevVal*(1-progress);
				levelBonusLayer.setScale(1, val);
			}
		};
		
		EasingUtils.addTimeoutFunc(delay, 0.6f, EasingCurve.EASE_OUT_ELASTIC, func);
		
		// Runs with the same start delay as the stretch, squashing the score text to nothing while
		// the bonus line grows in its place.
		EasingFunction scoreFunc = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			boolean soundPlayed = false;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
				// `update` repeats every tick, so this flag makes the sound play once, on the
				// first tick after the delay.
				if (!soundPlayed) {
					SoundLoader.soundPlay("timeextend", false);
					soundPlayed = true;
				}
			}
			@Override
			public void end() {
				// Leaves the score text fully hidden, since the bonus line now fills that band.
				scoreLayer.setScale(0);
			}
			@Override
			public void paint(float progress) {
				float val = nextVal*progress + prevVal*(1-progress);
				scoreLayer.setScale(1, 1-val);
			}
		};
			
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingCurve.EASE_IN_OUT, scoreFunc);
	}
	
	private void showTimeBonus(float delay) {
		// The combo shown is the counter plus one, so a counter of 0 displays "1x combo".
		bonusLayer = createTextLayer("Time extend +"+gameState.bonusSec+" sec! "+(gameState.timeAttackComboCounter+1)+"x combo", (int)(h/2.5), View.white, View.baseBoldFont);
		bonusLayer.setScale(1, 0);
		// Sits on the moves band and replaces the moves text in the same way the level bonus
		// replaces the score text.
		Vec2 center = movesRect.center();
		bonusLayer.setTranslation((int)center.x, (int)center.y);
		layer.add(bonusLayer);
		
		EasingFunction func = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			@Override
			public void end() {
				bonusLayer.setScale(1);
			}
			@Override
			public void paint(float progress) {
				float val = nextVal*progress + prevVal*(1-progress);
				bonusLayer.setScale(1, val);
			}
		};
		
		EasingUtils.addTimeoutFunc(delay, 0.6f, EasingCurve.EASE_OUT_ELASTIC, func);
		
		EasingFunction moveFunc = new EasingFunction() {
			private float prevVal = 0, nextVal = 0;
			boolean soundPlayed = false;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
				if (!soundPlayed) {
					SoundLoader.soundPlay("timebonus", false);
					// Combo sounds play only off the tenth-level case. Combo values 1 to 5 each
					// pick one sound, and higher values play only "timebonus".
					if (playLevelEndSounds) {
						if (gameState.timeAttackComboCounter+1 == 1) SoundLoader.soundPlay("comboextend", false);
						else if (gameState.timeAttackComboCounter+1 == 2) SoundLoader.soundPlay("ta_3", false);
						else if (gameState.timeAttackComboCounter+1 == 3) SoundLoader.soundPlay("ta_2", false);
						else if (gameState.timeAttackComboCounter+1 == 4) SoundLoader.soundPlay("ta_1", false);
						else if (gameState.timeAttackComboCounter+1 == 5) SoundLoader.soundPlay("ta_0", false);
					}
					soundPlayed = true;
				}
			}
			@Override
			public void end() {
				movesLayer.setScale(0);
			}
			@Override
			public void paint(float progress) {
				float val = nextVal*progress + prevVal*(1-progress);
				movesLayer.setScale(1, 1-val);
			}
		};
			
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingCurve.EASE_IN_OUT, moveFunc);
	}
	
	
	/**
	 * Called after a banner's timer fires, if no newer banner has replaced it, once the banner has
	 * been destroyed.
	 */
	public abstract void onEnd();
	
	
	public void destroy() {
		if (layer != null) {
			// Clearing the field makes repeat calls do nothing, and the pending timers compare
			// against it to detect replacement.
			layer.destroy();
			layer = null;
		}
	}
}
