/*
 * Builds a sideways-paged level-select screen for one level pack and turns swipes into page
 * changes. The constructor replaces the global pointer listener: dragging moves the shared group
 * layer, and releasing snaps it to a page with a bouncing ease. init loads the pack's icon sheet
 * and then its JSON. packDocumentLoaded draws the images, then places navigation buttons, one
 * LevelButton per level, path tiles, per-letter titles and page bullets. Shared state is the page
 * index, the layer's x translation, MAX_PAGES and the dragging flag, which blocks level clicks
 * right after a swipe.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.Generator;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.uiassets.LevelButton;
import com.lanrenex.core.uiassets.TitleText;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;

import java.util.ArrayList;
import java.util.List;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Json;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class LevelUI {
	/**
	 * Set once a drag's summed movement passes a tenth of the screen width. It is cleared 0.1 s
	 * after release, so a click fired by that same release is ignored in loadLevel.
	 */
	protected boolean dragging = false;
	/**
	 * Used to clamp the page index and to count bullets. The pack JSON's "pages" value replaces it
	 * when that key is present.
	 */
	private int MAX_PAGES = 4;
	private int page;
	private GameData.PackData packData;
	private Json.Array lvlArr;
	public GroupLayer layer;
	private Image lineImage;
	private Image cornerImage;
	public CanvasImage bgImage;
	public CanvasImage fgImage;
	public CanvasImage fgImage_2s;
	public CanvasImage fgImage_3s;
	public CanvasImage lockImage;
	public float w;
	public float h;
	private LevelView parent;

	private int titleOffset;
	private List<TitleText> titleLetters = new ArrayList<TitleText>(0);
	/**
	 * The layer x to snap to, -page * screen width; page 2 on an 800 px screen gives -1600.
	 */
	private float touchEndX;

	private Image iconImage;
	private Pointer.Event touchStart;
	private Pointer.Event touchEnd;
	private Pointer.Event touchDrag;

	private boolean enablePointer;
	/**
	 * The running snap animation, removed when a new touch starts so the finger takes over from
	 * the ease.
	 */
	private EasingUtils.EaseTimeout scrollTimeOut;

	private GroupLayer bulletLayer;
	private CanvasImage bulletHollow;
	private CanvasImage bullet;
	
	/**
	 * Any pointer listener installed earlier is replaced, because setListener is used. Every
	 * handler except the dragging reset is gated by enablePointer.
	 */
	public LevelUI (LevelView levelMenu, GroupLayer menuLayer, GameData.PackData packData, int initPage) {
		this.parent = levelMenu;
		this.layer = menuLayer;
		this.packData = packData;
		
		this.enablePointer = true;
		this.scrollTimeOut = null;
		this.page = initPage;
		
		PlayN.pointer().setListener(new Pointer.Adapter() {
			// Sum of the absolute scaled drag steps since the last pointer start.
			private float totalDrag = 0;
			@Override
			public void onPointerStart(Pointer.Event event) {
				if(enablePointer) {
					totalDrag = 0;
					dragging = false;
					touchStart = event;
					touchDrag = event;
					if(scrollTimeOut!=null) {
						EasingUtils.remove(scrollTimeOut);
					}
				}
			}
			
			@Override
			public void onPointerEnd(Pointer.Event event) {
				if(enablePointer) {
					touchEnd = event;
					// Defaults to the current page, so a swipe of 50 px or less snaps back.
					touchEndX = - page*PlayN.graphics().width();
					// Positive when the finger moved right. Start x 300 and end x 200 give -100,
					// which is below -50, so the next page opens.
					float scrollSize = -(touchStart.x() - touchEnd.x());
					if (scrollSize>50) {
						page--;
						if (page<0) {
							page=0;
						}
						touchEndX = - page*PlayN.graphics().width();
						LevelUI.this.dropInTitle(page);
						LevelUI.this.updateBullets(page);
					}
					if (scrollSize<-50) {
						page++;
						if (page>MAX_PAGES-1) {
							page=MAX_PAGES-1;
						}
						touchEndX = - page*PlayN.graphics().width();
						LevelUI.this.dropInTitle(page);
						LevelUI.this.updateBullets(page);
					}
					// Eases from the layer's x at release to touchEndX over 0.7 s. update stores
					// the previous and eased positions. paint blends them by alpha to smooth
					// motion between updates. end sets the exact page offset. For example, a layer
					// at -950 with target -800 gives distX 150.
					scrollTimeOut = EasingUtils.addTimeoutFunc(0, 0.7f, EasingUtils.EasingCurve.EASE_OUT_BOUNCE, new EasingUtils.EasingFunction() {
						float distX = -(layer.tx() - touchEndX);
						float layerXPrev = layer.tx();
						float layerX = layer.tx();
						float layerXStart = layer.tx();
						@Override
						public void end() {
							LevelUI.this.layer.setTranslation(- page*PlayN.graphics().width(), LevelUI.this.layer.ty());
						}
						@Override
						public void update(float tt) {
							layerXPrev = layerX;
							layerX = distX*tt + layerXStart;
						}
						@Override
						public void paint(float alpha) {
							float lX = layerX*alpha + layerXPrev*(1-alpha);
							LevelUI.this.layer.setTranslation(lX, LevelUI.this.layer.ty());
						}
					});
				}
				// Checked outside the enablePointer gate, so the flag is always cleared after a
				// drag.
				if(dragging){
					// The short delay keeps dragging true while button clicks from this release
					// are handled.
					TimerUtils.addTimeoutFunc(0.1f, new TimerUtils.TimerFunction() {
						@Override
						public void end() {
							dragging = false;
						}
					});
				}
			}
			
			@Override
			public void onPointerDrag(Pointer.Event event) {
				if(enablePointer) {
					// Compared against the scaled distances summed in totalDrag, not raw pixels.
					if(!dragging && totalDrag>PlayN.graphics().width()/10f) {
						dragging = true;
					}
					// The step is taken from the previous drag event, not from the touch start,
					// and is scaled by View.getUnit() * 0.04.
					float distX = -(touchDrag.x() - event.x()) * View.getUnit() * 0.04f;
					LevelUI.this.layer.setTranslation(LevelUI.this.layer.tx() + distX, LevelUI.this.layer.ty());
					touchDrag = event;
					totalDrag += Math.abs(distX);
				}
			}
		});
	}
	/**
	 * Runs in two stages: the icon sheet is loaded through the AssetWatcher, and only when it is
	 * done is the JSON fetched. Pack index 0 reads "images/pack1.png" and "pack1.json".
	 */
	public void init() {
		AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener() {
			@Override
			public void done() {
				PlayN.assets().getText("pack"+(parent.levelPack+1)+".json", new Callback<String>() {
					@Override
					public void onSuccess(String result) {
						packDocumentLoaded(result);
					}
					@Override
					public void onFailure(Throwable cause) {
					}
				});
			}
			@Override
			public void error(Throwable e) {
			}
		});
		iconImage = PlayN.assets().getImage("images/pack"+(parent.levelPack+1)+".png");
		assetWatcher.add(iconImage);
		assetWatcher.start();
		
	}

	/**
	 * Reads "levels", "assets" and an optional "pages" key. Level i also reads
	 * packData.levels.get(i), so packData must hold at least as many levels as the JSON array.
	 */
	protected void packDocumentLoaded(String result) {
		Json.Object document = PlayN.json().parse(result);
		if (document.containsKey("pages")) {
			MAX_PAGES = document.getInt("pages");
		}
		lvlArr = document.getArray("levels");

		// Must run first, because the level buttons, path tiles and bullets below use w, h and the
		// drawn images.
		createAssets();
		
		// Buttons take 80% of the menu height with equal margins. A height of 60 gives size 48 and
		// margin 6, so the home button sits at x = 48 + 12 = 60.
		final int unit = (int) View.getMenuHeight();
		float menuButtonSize = unit*0.8f;
		float menuButtonMargin = (unit-menuButtonSize)/2;
		Button navButton = new Button(Resources.mbgImage, Resources.mfgImage, menuButtonMargin, menuButtonMargin, menuButtonSize, menuButtonSize) {
			@Override
			public void click() {
				SoundLoader.musicStop();
				SoundLoader.musicPlay("ambient");
				LevelUI.this.parent.loadChapterView();
			}
		};
		navButton.create(PlayN.graphics().rootLayer(), "\uf060",	View.black);
		navButton.dropIn(0,0.3f);
		
		Button homeButton = new Button(Resources.mbgImage, Resources.mfgImage, menuButtonSize+2*menuButtonMargin, menuButtonMargin, menuButtonSize, menuButtonSize) {
			@Override
			public void click() {
				SoundLoader.musicStop();
				SoundLoader.musicPlay("ambient");
				LevelUI.this.parent.loadMainView();
			}
		};
		homeButton.create(PlayN.graphics().rootLayer(), "\uf015",	View.black);
		homeButton.dropIn(0,0.3f);
		
		final int imageColCount = 8;
		final int imageSize = 64;
		for (int i = 0; i<lvlArr.length(); i++) {
			final GameData.LevelData levelData = packData.levels.get(i);
			
			Json.Object lvlObj = lvlArr.getObject(i);
			int u = lvlObj.getInt("i");
			int v = lvlObj.getInt("j");
			// In wide view, columns after 2 move one cell right, leaving column 3 free.
			if(View.wideView && u>2) {
				u=u+1;
			}
			int p = lvlObj.getInt("p");
			long pack = lvlObj.getLong("pack");
			int moveOption=Generator.unpackMovableOption(pack);
			int objCount=Generator.unpackCount(pack);
			// The icon sheet is 8 columns of 64 px tiles. Level 10 maps to column 2, row 1, so its
			// tile is cut at (128, 64).
			int x = (i) % imageColCount;
			int y = (i) / imageColCount;
			Image image = iconImage.subImage(x*imageSize, y*imageSize, imageSize, imageSize);
			final int index = i;
			// The x offset is the page offset (p screen widths), plus the column times the grid
			// size, plus a small nudge of menuGrid/60.
			LevelButton button = new LevelButton(this, 
					PlayN.graphics().width()*p + u*View.menuGrid + View.menuGrid/60f,
					View.menuGridTopMargin + v*View.menuGrid) {
						@Override
						public void click() {
							LevelUI.this.loadLevel(index);
						}
					}; 
			button.create(objCount, moveOption, image, levelData.stars, levelData.locked);
		}

		
		// In wide view, the first shifted asset of a page also gets a line tile at its unshifted
		// cell, bridging the gap column. The flag resets only when p differs from the previous
		// asset, so each page's assets must be listed together.
		boolean shifted = false;
		int prevPage = 0;
		Json.Array assets = document.getArray("assets");
		for (int i = 0; i<assets.length(); i++) {
			Json.Object assetObj = assets.getObject(i);
			int type = assetObj.getInt("type");
			int u = assetObj.getInt("i");
			int v = assetObj.getInt("j");
			int p = assetObj.getInt("p");
			int r = assetObj.getInt("r");
			
			if(prevPage!=p) {
				shifted = false;
			}
			prevPage=p;
			if(View.wideView && u>2) {
				if(!shifted) {
					addLineAsset(u,v,p,r);
				}					
				u=u+1;
				shifted = true;
			}
			if(type==0) {
				addLineAsset(u,v,p,r);
			}
			if(type==1) {
				addCornerAsset(u,v,p,r);
			}
		}
		//text overlay
		int titleWidth = getTitleWidth("LEVELS 1-10", View.titleFont, Font.Style.PLAIN, View.titleFontSize);
		titleOffset = (PlayN.graphics().width()-titleWidth)/2;
		addTitleText("LEVELS 1-10", View.titleFontSize, page*PlayN.graphics().width()+titleOffset);
		// Page 0 pops letters in 0.05 s apart. Any other start page moves the layer there at once
		// and rebuilds its title.
		if(page==0) {
			int i=0;
			for(TitleText t : titleLetters) {
				t.popIn(0.1f + i * 0.05f);
				i++;
			}
		} else {
			layer.setTranslation(-page*PlayN.graphics().width(), layer.ty());
			dropInTitle(page);
		}
		updateBullets(page);
		// Pack index 1, the second pack, triggers the review prompt.
		if(parent.levelPack==1) {
			Cell.systemFeature.reviewMePopup("Congratulations on completing the first level pack! If you liked this game, " +
					"please review it for us!");
		}
	}
	/**
	 * Acts only for pages 0 to 3. It destroys the old letters and builds new ones: page 0 gives
	 * "LEVELS 1-10" and page 2 gives "LEVELS 21-30".
	 */
	public void dropInTitle(final int page) {
		if(page<0 || page>3) return;
		for(TitleText t : titleLetters) {
			t.layer.destroy();
		}
		titleLetters.clear();
		if(page==0) {
			addTitleText("LEVELS 1-" + (page+1) +"0", View.titleFontSize, PlayN.graphics().width()*page + titleOffset);		
		} else {
			addTitleText("LEVELS " + page + "1" + "-" + (page+1) +"0", View.titleFontSize, PlayN.graphics().width()*page + titleOffset);
		}
		int i = 0;
		for(TitleText t : titleLetters) {
			t.popIn(0.1f + i * 0.05f);
			i++;
		}
	}
	/**
	 * Rebuilds the whole bullet row on every call and adds it to the root layer, so it stays fixed
	 * while the paged layer scrolls. With width 800, menuGrid 80 and 4 pages, the spacing is 40,
	 * xOffset is 340, and bullets sit at 340, 380, 420 and 460.
	 */
	public void updateBullets(int page) {
		if(bulletLayer != null) bulletLayer.destroy();
		final float margin = View.menuGrid/2f;
		float xOffset = (PlayN.graphics().width()-(MAX_PAGES-1)*margin)/2;
		bulletLayer = PlayN.graphics().createGroupLayer();
		bulletLayer.setTranslation(0, View.menuGridTopMargin/3f*2);
		for(int i=0; i<MAX_PAGES; i++) {
			ImageLayer bulletImageLayer = PlayN.graphics().createImageLayer(bulletHollow);
			bulletImageLayer.setOrigin(bulletHollow.width()/2, bulletHollow.height()/2);
			bulletImageLayer.setTranslation(i*margin+xOffset, 0);
			bulletLayer.add(bulletImageLayer);
			// The current page gets a smaller filled bullet drawn over its hollow one.
			if(i==page) {
				bulletImageLayer = PlayN.graphics().createImageLayer(bullet);
				bulletImageLayer.setOrigin(bullet.width()/2, bullet.width()/2);
				bulletImageLayer.setTranslation(i*margin+xOffset, 0);
				bulletLayer.add(bulletImageLayer);
			}
		}
		PlayN.graphics().rootLayer().add(bulletLayer);
	}
	
	/*
	 * UI FUNCTIONS
	 */
	private void addTitleText(String text, int fontSize, int titleOffset) {
		int xadd=0;
		for (int i = 0; i < text.length(); i++) {
			TitleText titleText = new TitleText(layer, xadd + titleOffset,
					View.menuGridTopMargin, 6*View.menuGrid, 1*View.menuGrid);
			titleText.create(String.valueOf(text.charAt(i)), fontSize);
			titleLetters.add(titleText);
			xadd += titleText.layout.width();
			if(String.valueOf(text.charAt(i)).matches(".*\\s+.*")) {
				xadd+=View.menuGrid/5f;
			}
		}
	}

	/**
	 * Uses the same spacing as addTitleText so the centering matches. The compound += truncates to
	 * int at each step.
	 */
	private int getTitleWidth(String text, String baseFont, Font.Style style, int titleFontSize) {
		int width=0;
		Font font = PlayN.graphics().createFont(baseFont, style, titleFontSize);
		for(int i=0;i<text.length();i++) {
			TextLayout layout = PlayN.graphics().layoutText(String.valueOf(text.charAt(i)), new TextFormat().withFont(font));
			width+=layout.width();
			if(String.valueOf(text.charAt(i)).matches(".*\\s+.*")) {
				width+=View.menuGrid/5f;
			}
		}
		return width;
	}

	/**
	 * Translates to the cell center and sets the origin there, so r quarter turns rotate the tile
	 * in place; r = 1 gives 90 degrees.
	 */
	private void addLineAsset(int u, int v, int p, int r) {
		ImageLayer l = PlayN.graphics().createImageLayer(lineImage);
		l.setTranslation(PlayN.graphics().width() * p + u * View.menuGrid + w / 2,
				View.menuGridTopMargin + v * View.menuGrid + h / 2);
		l.setOrigin(w / 2, h / 2);
		l.setRotation((float) (Math.PI / 2 * r));
		layer.add(l);
	}

	private void addCornerAsset(int u, int v, int p, int r) {
		ImageLayer l = PlayN.graphics().createImageLayer(cornerImage);
		l.setTranslation(PlayN.graphics().width() * p + u * View.menuGrid + w / 2,
				View.menuGridTopMargin + v * View.menuGrid + h / 2);
		l.setOrigin(w / 2, h / 2);
		l.setRotation((float) (Math.PI / 2 * r));
		layer.add(l);
	}
	
	/**
	 * Clicks that end a swipe do not open a level.
	 */
	protected void loadLevel(int index) {
		if (!dragging)
			parent.loadLevel(lvlArr, index);
	}

	/**
	 * Width is a thirtieth of a cell less than its height, leaving a gap between neighbours;
	 * menuGrid 90 gives w = 87 and h = 90.
	 */
	private void createAssets() {
		// button size
		w = (float) Math.round(1f * View.menuGrid - View.menuGrid / 30f);
		h = (float) Math.round(1f * View.menuGrid);

		// button background
		bgImage = PlayN.graphics().createImage(w, h);
		bgImage.canvas().setFillColor(View.buttonShadowColor);
		bgImage.canvas().fillRoundRect(0, View.buttonEmboss, w, h-View.buttonEmboss,
				View.buttonRadius*1.6f);
		// button foreground
		fgImage = PlayN.graphics().createImage(w, h);
		fgImage.canvas().setFillColor(View.buttonBaseColor);				
		fgImage.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
				View.buttonRadius);
		float f = w / 10 / 4;
 
 		// Fills a color, then uses DST_IN with the stripe pattern so the color stays only where
 		// the pattern is opaque. The result is drawn over a solid base, once for fgImage_2s and
 		// once for fgImage_3s.
 		CanvasImage tmpImage = PlayN.graphics().createImage(w, h);
 		tmpImage.canvas().setFillColor(0xFFCFB53B);
 		tmpImage.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		tmpImage.canvas().setCompositeOperation(Canvas.Composite.DST_IN);
 		tmpImage.canvas().setFillPattern(Resources.stripePattern);
 		tmpImage.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		fgImage_2s = PlayN.graphics().createImage(w, h);
 		fgImage_2s.canvas().setFillColor(0xFFBDC3C7);
 		fgImage_2s.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		fgImage_2s.canvas().drawImage(tmpImage, 0, 0);

 		
		tmpImage = PlayN.graphics().createImage(w, h);
 		tmpImage.canvas().setFillColor(0xFFB8860B);
 		tmpImage.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		tmpImage.canvas().setCompositeOperation(Canvas.Composite.DST_IN);
 		tmpImage.canvas().setFillPattern(Resources.stripePattern);
 		tmpImage.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		fgImage_3s = PlayN.graphics().createImage(w, h);
 		fgImage_3s.canvas().setFillColor(0xFFCFB53B);
 		fgImage_3s.canvas().fillRoundRect(0, 0, w, h - View.buttonEmboss,
 				View.buttonRadius);
 		fgImage_3s.canvas().drawImage(tmpImage, 0, 0);
		 		
		// This equals w/12. Dots are spaced 2.5 margins apart, so five fit across a line tile; w =
		// 84 gives x = 7, 24.5, 42, 59.5 and 77.
		float margin = (w - (2*w/4))/6;
		// dots and lines
		tmpImage = PlayN
				.graphics()
				.createImage(w * 2, h);
		tmpImage.canvas().setFillColor(View.buttonShadowColor);
		tmpImage.canvas().fillCircle(margin, h/2, w/15);
		tmpImage.canvas().fillCircle(margin + margin*2.5f, h/2, w/15);
		tmpImage.canvas().fillCircle(margin + margin*5, h/2, w/15);
		tmpImage.canvas().fillCircle(margin + margin*7.5f, h/2, w/15);
		tmpImage.canvas().fillCircle(margin + margin*10, h/2, w/15);
		tmpImage.canvas().setFillColor(View.buttonShadowColor);
		
		// The right half becomes the corner tile: three dots from the left edge along the middle,
		// and two from the top down the center, making an L.
		tmpImage.canvas().fillCircle(w+margin, h/2, w/15);
		tmpImage.canvas().fillCircle(w+margin + margin*2.5f, h/2, w/15);
		tmpImage.canvas().fillCircle(w+margin + margin*5, h/2, w/15);
		tmpImage.canvas().fillCircle(w+w/2, margin, w/15);
		tmpImage.canvas().fillCircle(w+w/2, margin + margin*2.5f, w/15);

		// Splits the 2w-wide canvas into the line tile and the corner tile.
		lineImage = tmpImage.subImage(0, 0, w, h);
		cornerImage = tmpImage.subImage(w, 0, w, h);

		// The glyph is laid out at half the tile height, on a canvas sized to the rounded-up
		// layout.
		Font font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN,
				(int) h / 2);
		TextLayout layout = PlayN.graphics().layoutText("\uf00d",
				new TextFormat().withFont(font));
		float lw = (float) Math.ceil(layout.width());
		float lh = (float) Math.ceil(layout.height());
		lockImage = PlayN.graphics().createImage(lw, lh);
		lockImage.canvas().setFillColor(View.buttonLockedTextColor);
		lockImage.canvas().fillText(layout, 0, 0);
		
		
		// bullet images
		float bulletRadius = Math.round(View.menuGrid/6f);
		bulletHollow = PlayN.graphics().createImage(2*bulletRadius, 2*bulletRadius);
		bulletHollow.canvas().setFillColor(View.buttonBaseColor);
		bulletHollow.canvas().fillCircle(bulletRadius, bulletRadius, bulletRadius);
		
		bulletRadius = Math.round(0.5f*bulletRadius);
		bullet = PlayN.graphics().createImage(2*bulletRadius, 2*bulletRadius);
		bullet.canvas().setFillColor(View.buttonShadowColor);
		bullet.canvas().fillCircle(bulletRadius, bulletRadius, bulletRadius);
		
	}
}
