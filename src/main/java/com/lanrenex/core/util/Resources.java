/*
 * Registers images and sound paths from a JSON resource list into static maps keyed by id, then
 * draws procedural images and patterns into static fields. The file constructor fetches the list
 * asynchronously, adds each image entry to an AssetWatcher and starts the watcher once the whole
 * list is read. When the watcher reports done, loaded() runs, createImageAssets builds the
 * generated assets from View's sizes, and finished() runs last. All state is static, so every
 * instance and SoundLoader share it.
 */
package com.lanrenex.core.util;

import com.lanrenex.core.View;

import java.util.HashMap;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.Image;
import playn.core.Json;
import playn.core.Path;
import playn.core.Pattern;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class Resources {
	/**
	 * Id to image; static, so entries outlive instances until they are cleared or replaced.
	 */
	static HashMap<String, Image> imageMap = new HashMap<String, Image>();
	/**
	 * Id to asset path rather than a loaded sound; SoundLoader looks paths up through sound().
	 */
	static HashMap<String, String> soundMap = new HashMap<String,String>();

	public static Image image(String key) {return imageMap.get(key);}
	public static String sound(String key) {return soundMap.get(key);}
	public static void clearData() {imageMap.clear();}
	
	public Resources() {}
	
	public Resources(final String resourceFile) {
		// done fires once every added image has loaded; loaded() then runs before any generated
		// asset exists.
		AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener() {
			@Override public void done() {loaded();createImageAssets();}
			@Override public void error(Throwable e) {PlayN.log().error("Asset failed to load", e);}});
		PlayN.assets().getText(resourceFile, new Callback<String>() {

			@Override
			public void onSuccess(String resource) {
					
				// Expects a top-level "resources" array whose entries carry type, id and src; the
				// type match ignores case, and other types are skipped.
				Json.Array res = PlayN.json().parse(resource).getArray("resources");
				for(int i=0; i<res.length(); i++) {
					Json.Object resObj = res.getObject(i);
					if(resObj.getString("type").equalsIgnoreCase("image"))
					{					
						loadImageAssets(resObj.getString("src"), resObj.getString("id"), assetWatcher);
					} else if(resObj.getString("type").equalsIgnoreCase("sound")) {

						loadSoundAssets(resObj.getString("src"), resObj.getString("id"), assetWatcher);
					} else if(resObj.getString("type").equalsIgnoreCase("subimage")) {
						// A subimage's src is the id of an image already in the map, not a path,
						// so its source must come earlier in the list or from a previous load;
						// otherwise image() returns null and subImage throws.
						String key = resObj.getString("id");
						if(imageMap.containsKey(key)) {
							imageMap.get(key).clearTexture();
							imageMap.remove(key);
						}
						float x = resObj.getNumber("x");
						float y = resObj.getNumber("y");
						float w = resObj.getNumber("w");
						float h = resObj.getNumber("h");
						imageMap.put(key, image(resObj.getString("src")).subImage(x, y, w, h));
					}
				}

				SoundLoader.load(soundMap, assetWatcher);
				// Started only after every image is added, so done cannot fire while entries are
				// still being registered.
				assetWatcher.start();
			}

			@Override
			public void onFailure(Throwable cause) {
				// The watcher is never started here, so neither hook nor createImageAssets runs.
				PlayN.log().error("Resource list " + resourceFile + " failed to load", cause);
			}});	
	}
	
	public static CanvasImage sideImage;
	public static CanvasImage starImage;
	public static Pattern stripePattern;
	public static Pattern circlePattern;
	public static Pattern primRectPattern;
	public static Pattern primCircPattern;
	public static Pattern primPiePattern;
	/**
	 * Variant 0 puts the small block to the left of the wide body and variant 1 mirrors it to the
	 * right; bg layers are the shadow, fg layers the face.
	 */
	public static CanvasImage bgImage0, fgImage0, bgImage1, fgImage1;
	
	public static Image mbgImage, mfgImage;
	public static Image mbgImageWide, mfgImageWide;
	
	public static CanvasImage leaderBgImage, leaderFgImage;
	
	public static CanvasImage bottomSawImage, topSawImage;
	/**
	 * All the static image fields above stay null until this runs; finished() is called only after
	 * every one is assigned.
	 */
	public void createImageAssets() {
		// unit is 1% of the game-area width: width 600 gives radius 6, so sideImage is 22x22 with
		// a radius-7 disc centred at 11.
		Rect screen = View.getGameArea(3.0f, 4.0f);
        float unit = (float)screen.w / 100;
        float radius = Math.round(unit);
		sideImage = PlayN.graphics().createImage(2 * radius + 10, 2 * radius + 10);
		// -1 as an ARGB int is 0xFFFFFFFF, opaque white.
		sideImage.canvas().setFillColor(-1);
		sideImage.canvas().fillCircle(5 + radius, 5 + radius, 1+radius);
		
		// Stripes are a third of unit thick, at least 1 pixel, on a tile four times that size:
		// unit 6 gives 2-pixel stripes on an 8x8 tile.
		int strSize = Math.round(unit / 3);
		strSize = Math.max(1, strSize);
		stripePattern = generateStripePattern(strSize, strSize * 4);
		
		// The disc is centred on the game area with radius width/2.5 (240 for width 600) on a
		// full-screen image; repeat is off so the pattern is not tiled.
		float pieRadius = (float)screen.w / 2.5f;
		Vec2 center = screen.center();
		CanvasImage circleImage = PlayN.graphics().createImage(
				PlayN.graphics().width(), PlayN.graphics().height());
		circleImage.canvas().setFillColor(-1);
		circleImage.canvas().fillCircle(center.x, center.y, pieRadius);
		circleImage.setMipmapped(false);
		circleImage.setRepeat(false, false);
		circlePattern = circleImage.toPattern();
		
		// The circle (radius 126 around 128) stops 2 pixels inside the 256-pixel edge, and the
		// rectangle leaves a 1-pixel border.
		int SIZE = 256;
		CanvasImage primitiveCircle = PlayN.graphics().createImage(SIZE, SIZE);
		primitiveCircle.canvas().setFillColor(-1);
		primitiveCircle.canvas().fillCircle(SIZE / 2, SIZE / 2, SIZE / 2 - 2);
		primCircPattern = primitiveCircle.toPattern();
		
		CanvasImage primitiveRect = PlayN.graphics().createImage(SIZE, SIZE);
		primitiveRect.canvas().setFillColor(-1);
		primitiveRect.canvas().fillRect(1,1,SIZE-2,SIZE-2);
		primRectPattern = primitiveRect.toPattern();
		
		CanvasImage primitivePie = PlayN.graphics().createImage(SIZE, SIZE);
		primitivePie.canvas().setFillColor(-1);
		// Centred on the top-left corner with radius 254, so only a quarter disc lands inside the
		// tile.
		primitivePie.canvas().fillCircle(1,1,254);
		primPiePattern = primitivePie.toPattern();

		final Font font = PlayN.graphics().createFont(View.iconFont, 
				Font.Style.PLAIN, (int)(View.menuGrid / 1.3));
		TextLayout layout = PlayN.graphics().layoutText("\uf005", new TextFormat().withFont(font));
		float lw = (float)Math.ceil(layout.width());
		float lh = (float)Math.ceil(layout.height());
        starImage = PlayN.graphics().createImage(lw,lh);
        starImage.canvas().setFillColor(View.white);
        starImage.canvas().fillText(layout, 0, 0);		
        
        createButtonAssets();
        createSawAsset();
	
        finished();
	}
	
	/**
	 * Each layer joins a block about 0.75*buttonH square to a body spanning buttonW minus half the
	 * height. Shadows start buttonEmboss lower and use the larger perspectiveRadius. Faces start
	 * at the top and are buttonEmboss shorter, so a face drawn over its shadow leaves an
	 * emboss-thick strip below.
	 */
	private void createButtonAssets() {		
		float perspectiveRadius = View.buttonRadius * 1.6f;
		bgImage0 = PlayN.graphics().createImage(
				View.buttonW, View.buttonH);
		bgImage0.canvas().setFillColor(View.buttonShadowColor);
		bgImage0.canvas().fillRoundRect(0, View.buttonEmboss,
				View.buttonH * 0.75f, View.buttonH * 0.75f - View.buttonEmboss,
				perspectiveRadius);
		bgImage0.canvas().fillRoundRect(View.buttonH * 0.5f, View.buttonEmboss, 
				View.buttonW - View.buttonH * 0.5f, View.buttonH - View.buttonEmboss,
				perspectiveRadius);
		
		bgImage1 = PlayN.graphics().createImage(
				View.buttonW, View.buttonH);
		bgImage1.canvas().setFillColor(View.buttonShadowColor);
		bgImage1.canvas().fillRoundRect(View.buttonW - View.buttonH * 0.75f, View.buttonEmboss, 
				View.buttonH * 0.75f, View.buttonH * 0.75f - View.buttonEmboss,
				perspectiveRadius);
		bgImage1.canvas().fillRoundRect(0, View.buttonEmboss, 
				View.buttonW - View.buttonH * 0.5f, View.buttonH - View.buttonEmboss,
				perspectiveRadius);
			
		fgImage0 = PlayN.graphics().createImage(View.buttonW, View.buttonH);
		fgImage0.canvas().setFillColor(View.buttonBaseColor);
		fgImage0.canvas().fillRoundRect(View.buttonH * 0.5f, 0,
				View.buttonW - View.buttonH * 0.5f, 
				View.buttonH - View.buttonEmboss, View.buttonRadius);
		fgImage0.canvas().fillRoundRect(0, 0, 
				View.buttonH * 0.75f, View.buttonH * 0.75f  - View.buttonEmboss,
				View.buttonRadius);

		fgImage1 = PlayN.graphics().createImage(View.buttonW, View.buttonH);
		fgImage1.canvas().setFillColor(View.buttonBaseColor);
		fgImage1.canvas().fillRoundRect(0, 0, 
				View.buttonW - View.buttonH * 0.5f, 
				View.buttonH - View.buttonEmboss, View.buttonRadius);
		fgImage1.canvas().fillRoundRect(View.buttonW - View.buttonH * 0.75f, 0,
					View.buttonH * 0.75f, View.buttonH * 0.75f  - View.buttonEmboss,
					View.buttonRadius);
		
		int color1 = View.white;
		int color2 = View.black;
		CanvasImage mImage;
		
		// unit is the menu height truncated: 50.7 gives 40-pixel buttons, drawn on an 80x40 canvas
		// as a black shadow on the left and a white face on the right, then cut into halves.
		float unit = (int)View.getMenuHeight();
		float menuButtonSize = Math.round(0.8f * unit);
		mImage = PlayN.graphics().createImage(2 * menuButtonSize, menuButtonSize);
		mImage.canvas().setFillColor(color2);
		mImage.canvas().fillRoundRect(0, View.buttonEmboss, menuButtonSize, 
				menuButtonSize - View.buttonEmboss, perspectiveRadius);
		mImage.canvas().setFillColor(color1);
		mImage.canvas().fillRoundRect(menuButtonSize, 0, menuButtonSize, 
				menuButtonSize - View.buttonEmboss, View.buttonRadius);	
		mbgImage = mImage.subImage(0, 0, menuButtonSize, menuButtonSize);
		
		mfgImage = mImage.subImage(menuButtonSize, 0,  menuButtonSize, menuButtonSize);

		float wideSize = menuButtonSize * 2;
		mImage = PlayN.graphics().createImage(2 * wideSize, menuButtonSize);
		mImage.canvas().setFillColor(color2);
		mImage.canvas().fillRoundRect(0, View.buttonEmboss, wideSize,
				menuButtonSize - View.buttonEmboss, perspectiveRadius);
		mImage.canvas().setFillColor(color1);
		mImage.canvas().fillRoundRect(wideSize, 0, wideSize, 
				menuButtonSize - View.buttonEmboss, View.buttonRadius);	
		mbgImageWide = mImage.subImage(0, 0, wideSize, menuButtonSize);
		mfgImageWide = mImage.subImage(wideSize, 0,  wideSize, menuButtonSize);
	
		
		// With 40-pixel buttons this gives 42x42 images with a 1-pixel margin, a ring from radius
		// 18 to 20, and a yellow disc of radius 16.
		float radius = Math.round(menuButtonSize / 2);
		leaderBgImage = PlayN.graphics().createImage(2 * radius + 2, 2 * radius + 2);
		leaderBgImage.canvas().setFillColor(0xff27ae60);
		leaderBgImage.canvas().fillCircle(1+radius, 1+radius, radius);
		// punch out the inner disc to leave a ring
		leaderBgImage.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
		leaderBgImage.canvas().fillCircle(1+radius, 1+radius, radius * 0.9f);
	
		leaderFgImage = PlayN.graphics().createImage(2 * radius + 2, 2 * radius + 2);
		leaderFgImage.canvas().setFillColor(View.yellow);
		leaderFgImage.canvas().fillCircle(1+radius, 1+radius, radius * 0.8f);			
	}
	
	/**
	 * For each offset i below strSize, sets pixel (j, j - i) in every column and wraps negative
	 * rows by size, so strSize adjacent diagonals meet seamlessly when tiled. With strSize 2 and
	 * size 8, i=0 fills (0,0)..(7,7) and i=1 fills (0,7),(1,0)..(7,6).
	 */
	private Pattern generateStripePattern(int strSize, int size)
	{
		CanvasImage stripeImage = PlayN.graphics().createImage(size, size);
		stripeImage.canvas().setFillColor(-1);
		
		for (int i = 0; i < strSize; i++)
		{
			for (int j = 0; j < size; j++)
			{
				int y = j - i;
				if (j - i < 0)
					y += size;
				
				stripeImage.canvas().fillRect((float)j, (float)y, 1, 1);
			}
		}
		
		return stripeImage.toPattern();
	}	
	 
	/**
	 * Size is two units truncated; teeth are half as wide and 0.7 of an equilateral triangle's
	 * height. Unit 20 gives size 40, triHeight about 12.1 and topOffset about 27.9.
	 */
	private void createSawAsset() {
		int size = (int) (2 * View.getUnit());
		float triSide = size / 2.0f;
		float triHeight = (float) (0.7f * (Math.sqrt(3.0) / 2.0) * triSide);
		float topOffset = size - triHeight;
	
		CanvasImage image = PlayN.graphics().createImage(size, size);
		image.canvas().setFillColor(-1);
		
		Path invertedPath = image.canvas().createPath();
		invertedPath.moveTo(0, 0);
		invertedPath.lineTo(0, size);
		invertedPath.lineTo(size, size);
		invertedPath.lineTo(size, 0);
		invertedPath.lineTo(size - triSide / 2, size - topOffset);
		invertedPath.lineTo(size / 2.0f, 0);
		invertedPath.lineTo(triSide / 2,  size - topOffset);		
		invertedPath.close();
		
		// Solid top with a zig-zag lower edge: points reach y = size at x = 0, size/2 and size,
		// and notches rise to topOffset between them; invertedPath is the same shape mirrored top
		// to bottom.
		Path path = image.canvas().createPath();
		path.moveTo(0, 0);
		path.lineTo(size,0);
		path.lineTo(size, size);
		path.lineTo(size - triSide / 2, topOffset);
		path.lineTo(size / 2.0f, size);
		path.lineTo(triSide / 2,  topOffset);
		path.lineTo(0, size);
		path.close();
		
		// the canvas is rendered vertically flipped on iOS
		Path bottomPath, topPath;
		if (PlayN.platformType() == Platform.Type.IOS)
		{
			bottomPath = invertedPath;
			topPath = path;
		} else
		{
			bottomPath = path;
			topPath = invertedPath;
		}
		
		image.canvas().setFillColor(View.black);
		image.canvas().fillPath(bottomPath);
		bottomSawImage = image;
		
		image = PlayN.graphics().createImage(size, size);
		image.canvas().setFillColor(View.black);
		image.canvas().fillPath(topPath);
		topSawImage = image;
	}

	/**
	 * Only the first path for an id is kept; later duplicates are ignored, unlike images.
	 */
	protected void loadSoundAssets(String path,	String key,	AssetWatcher assetWatcher) {
		if (!soundMap.containsKey(key))
			soundMap.put(key, path);
	
	}
	
	protected void loadImageAssets(String path, String key, AssetWatcher assetWatcher) {
		if(imageMap.containsKey(key)) {
			imageMap.get(key).clearTexture();
			imageMap.remove(key);
		}
		Image image = PlayN.assets().getImage(path);
		assetWatcher.add(image);
		imageMap.put(key, image);
	}
	
	/**
	 * Empty hooks a subclass can override: loaded runs as the watcher finishes, and finished runs
	 * after the generated assets exist.
	 */
	public void loaded() {}
	public void finished() {}
	
	
}
