/*
 * Builds the interactive parts of the menu page named by menu.select. It reuses the MenuButton
 * bitmaps owned by the MenuView, four per page, adds a title drawn letter by letter and centred,
 * adds a back button on sub-pages, and adds achievement and sign-in buttons on the main page. A
 * click on a non-toggle button calls the menu's doAction and reshapeMenu, then fades out the
 * letters and buttons and removes the back button. titleLetters is cleared at the start of each
 * init; menuButtons and the bitmaps it holds come from the shared MenuView list.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.uiassets.GoogleButton;
import com.lanrenex.core.uiassets.MenuButton;
import com.lanrenex.core.uiassets.TitleText;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;

import java.util.ArrayList;
import java.util.List;

import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class MenuUI {

	/**
	 * Each bitmap wired by addButton, in the order added; fade-out delays are staggered by this
	 * order.
	 */
	public List<MenuButton> menuButtons = new ArrayList<MenuButton>(0);
	private List<TitleText> titleLetters = new ArrayList<TitleText>(0);
	private MenuView menu;
	private GroupLayer layer;
	private Button backButton, gameCenter;
	private GoogleButton googleBtn;
	
	public MenuUI(MenuView menu, GroupLayer uiLayer) {
		this.menu = menu;
		this.layer = uiLayer;
		// Every bitmap starts non-interactive; addButton re-enables only the ones placed on the
		// current page.
		for (MenuButton b : menu.menuButtonBitmaps) {
			b.setInteractive(false);
		}
		
		// The button is 90% of the truncated menu height and offset by the remaining 10%, so a
		// menu height of 100.7 gives a 90-unit button at (10, 10).
		float mSize = (int) View.getMenuHeight(); 
		float scaledSize = mSize * 0.9f, z = (mSize - scaledSize);
		
		// The sign-in button is only created off iOS, so googleBtn stays null on iOS and every
		// later use checks for null.
		if (PlayN.platformType() != Platform.Type.IOS) {
			googleBtn = new GoogleButton(z, z, scaledSize, scaledSize) {
				@Override
				public void click() {
					SoundLoader.musicStop();
					// Flips the sign-in state; music is stopped around the call and restarted with
					// "ambient".
					if (Cell.achievements.isAuthenticated()) Cell.achievements.signoutPlayer();
					else Cell.achievements.signinPlayer();
					SoundLoader.musicPlay("ambient");
				}
			};
		}
		
		gameCenter = new Button(Resources.mbgImage, Resources.mfgImage, z, z, scaledSize, scaledSize) {
			@Override
			public void click() {
				// Disabled on click and re-enabled by a one-second timeout, so taps within that
				// second don't reopen the achievements display.
				setInteractive(false);
				Cell.achievements.showAchievements();
				TimerUtils.addTimeoutFunc(1.0f, new TimerUtils.TimerFunction() {
					@Override
					public void end() {
						if (gameCenter != null) gameCenter.setInteractive(true);
					}
				});
			}
		}; 

	}

	public void init() {
		
		// Destroyed before any recreation below, so running init again does not stack copies.
		if (gameCenter != null) gameCenter.destroy();
		if (googleBtn != null) googleBtn.destroy();
		
		titleLetters.clear();
		String title = "DIVISION CELL";
		String fontName = View.titleFont;
		Font.Style fontStyle = Font.Style.PLAIN;
		int fontSize = View.titleFontSize;
		
		int titleWidth = getTitleWidth(title, fontName, fontStyle, fontSize);
		
		// Centres the title: a screen 800 wide and a title 500 wide give x = 150.
		int x = (PlayN.graphics().width() - titleWidth)/2;
		
		switch (menu.select) {
		case MAINPAGE:
			//note that the addButton sequence is important
			int j = 0, k=0;
			// k is post-incremented before popIn's argument is evaluated, so the four buttons pop
			// at 0.4, 0.5, 0.6 and 0.7 seconds.
			addButton(j, k++, Cell.UserSelect.PUZZLE_MODE).popIn(0.3f + 0.1f*(k));
			addButton(j, k++, Cell.UserSelect.TIME_ATTACK).popIn(0.3f + 0.1f*(k));
			addButton(j, k++, Cell.UserSelect.ENDLESS_MODE).popIn(0.3f + 0.1f*(k));
			//the last item is the page select
			addButton(j, k++, Cell.UserSelect.OPTIONS).popIn(0.3f + 0.1f*(k));			
			addTitleText(title, fontSize, x);
			
			float mSize = (int) View.getMenuHeight(); 
			float scaledSize = mSize * 0.9f, z = (mSize - scaledSize);
			//TODO: see if we can pop in this leaderboard...
			if (Cell.achievements.isAuthenticated() || PlayN.platformType() == Platform.Type.IOS) {
								
				// The achievements button appears only when signed in or on iOS; iOS gets a font
				// glyph, other platforms get the "gag" image.
				if (PlayN.platformType() == Platform.Type.IOS) gameCenter.create(layer, "\uf091", View.black);
				else gameCenter.create(layer, Resources.image("gag"), -1);
				gameCenter.dropIn(0, 0.6f);
			}
			
			if (googleBtn != null) {
				googleBtn.create(layer, Cell.achievements.isAuthenticated());
				googleBtn.dropIn(0.5f);
			}
			

			break;
		case OPTIONS:
			// Page offset 1 uses bitmaps 4 to 7; the third slot is rate-us on iOS and vibration
			// elsewhere.
			j = 1;
			k = 0;
			MenuButton b = addButton(j, k++, Cell.UserSelect.SOUND);
			// Sets the initial toggle state from saved settings, along with its glyph.
			b.toggle(GameData.isSoundOn(), "\uf026");
			b.popIn(0.3f + 0.1f*(k));
			b = addButton(j, k++, Cell.UserSelect.MUSIC);
			b.toggle(GameData.isMusicOn(), "\uf026");
			b.popIn(0.3f + 0.1f*(k));
			if (PlayN.platformType() == Platform.Type.IOS) {
				b = addButton(j, k++, Cell.UserSelect.RATEUS);
				b.toggle(false, "\uf004");
				b.popIn(0.3f + 0.1f*(k));
			} else {
				b = addButton(j, k++, Cell.UserSelect.VIBRATION);
				b.toggle(GameData.isVibrationOn(), "\uf05e");
				b.popIn(0.3f + 0.1f*(k));
			}
			addButton(j, k++, Cell.UserSelect.CREDITS).popIn(0.3f + 0.1f*(k));
			addTitleText("OPTIONS", fontSize, x);
			addBackButton();
			break;
		case PUZZLE_MODE:
			// Page offset 2 uses bitmaps 8 to 11, one per level pack.
			j = 2;
			k = 0;
			addButton(j, k++, Cell.UserSelect.PACK1).popIn(0.3f + 0.1f*(k));
			addButton(j, k++, Cell.UserSelect.PACK2).popIn(0.3f + 0.1f*(k));
			addButton(j, k++, Cell.UserSelect.PACK3).popIn(0.3f + 0.1f*(k));
			addButton(j, k++, Cell.UserSelect.PACK4).popIn(0.3f + 0.1f*(k));
			addTitleText("LEVEL PACKS", fontSize, x);
			addBackButton();
			break;
		default:
			break;
		}
		int i = 0;
		// Letters pop in 0.05 seconds apart, starting at 0.1 seconds.
		for ( TitleText t : titleLetters) {
			t.popIn(0.1f + 0.05f*i);
			i++;
		}
	}

	public void updateSigningUI() {
		// Waits 0.05 seconds, then rebuilds the sign-in and achievement buttons from the current
		// authentication state.
		TimerUtils.addTimeoutFunc(0.05f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				if (googleBtn != null) {
					googleBtn.create(layer, Cell.achievements.isAuthenticated());
					googleBtn.dropIn(0.5f);
				}
				
				if (gameCenter != null) {
					gameCenter.destroy();
						
					if (Cell.achievements.isAuthenticated()) {
						if (PlayN.platformType() == Platform.Type.IOS) gameCenter.create(layer, "\uf091", View.black);
						else gameCenter.create(layer, Resources.image("gag"), -1);
						gameCenter.dropIn(0, 0.6f);
					}
				}
			}
		});
		
	}

	private void removeBackButton() {
		if (backButton != null) {
			backButton.destroy();
			backButton = null;
		}	
	}
	
	private void addBackButton() {
		removeBackButton();
		
		float mSize = (int) View.getMenuHeight(); 
		// 80% of the menu height, centred in the square: a height of 100 gives 80 units at offset
		// 10.
		float scaledSize = mSize * 0.8f, z = (mSize - scaledSize)/2;
		backButton = new Button(Resources.mbgImage, Resources.mfgImage, z, z, scaledSize, scaledSize) {

			@Override
			public void click() {
				backAction();
			}
		};		
		// Added to the root layer rather than the menu layer, so removeBackButton must destroy it
		// explicitly.
		backButton.create(PlayN.graphics().rootLayer(), "\uf060", View.black);
		backButton.dropIn(0, 0.6f);
	}
	
	public void backAction() {
		// Goes back to the main page the same way a main-page button press would, then runs the
		// same fade-out as addButton.
		menu.doAction(Cell.UserSelect.MAINPAGE, false);
		menu.reshapeMenu();
		
		int i = 0;
		//drop out letters
		for ( TitleText t : titleLetters) {
			t.fadeOut(i * 0.05f);
			i++;
		}
		i = 0;
		//drop out buttons
		for ( MenuButton m : menuButtons) {
			// Buttons fade in list order, the first after 0.1 seconds and each next one 0.1
			// seconds later.
			if (i != i+1) m.fadeOut((i+1) * 0.1f);
			i++;
		}
				
		//clear back button
		removeBackButton();
	}
	
	/**
	 * Sums per-character layout widths and adds a fifth of a grid unit after each whitespace
	 * character, mirroring how addTitleText advances its letters so the returned width centres
	 * them.
	 */
	private int getTitleWidth(String text, String baseFont, Font.Style style, int titleFontSize) {
		
		int width = 0;
		
		Font font = PlayN.graphics().createFont(baseFont, style, titleFontSize);
		
		for (int i=0; i<text.length(); i++) {
			TextLayout layout = PlayN.graphics().layoutText(String.valueOf(text.charAt(i)), new TextFormat().withFont(font));
			//check if it's a space.. if so, add a buffer..
			width += layout.width();
			if (String.valueOf(text.charAt(i)).matches(".*\\s+.*")) {
				width += View.menuGrid/5.0f;
			}
		}
		
		return width;
	}

	//non reusable way to do this
	private void addTitleText(String text, int fontSize, int titleOffset) {
		int xadd = 0;
		TitleText titleText;
		for (int i=0; i<text.length(); i++) {
			// Each character gets its own TitleText at the running x offset, in a box 6 grid units
			// wide and 1 high.
			titleText = new TitleText(layer, xadd + titleOffset, View.menuGridTopMargin, 6*View.menuGrid, 1*View.menuGrid);
			titleText.create(String.valueOf(text.charAt(i)), fontSize);
			titleLetters.add(titleText);
			xadd += titleText.layout.width();
			if (String.valueOf(text.charAt(i)).matches(".*\\s+.*")) {
				xadd += View.menuGrid/5.0f;
			}
		}
	}
	
	private MenuButton addButton(int pageOffset, int index, final Cell.UserSelect select) {
		// Bitmaps are indexed pageOffset*4 + index, so each page owns four consecutive slots of
		// the shared list.
		final MenuButton bitmap = this.menu.menuButtonBitmaps.get(pageOffset*4 + index);
		layer.add(bitmap.layer);
		
		//add onclick
		bitmap.onClick(new Callback<Void>() {		
			@Override
			public void onSuccess(Void result) {
				menu.doAction(select, false);
				// Toggle buttons stay on the page and flip their state; any other button leads
				// away, so the page is torn down.
				if (!bitmap.isToggle()) {
					menu.reshapeMenu();				
					int i = 0;
					//drop out letters
					for ( TitleText t : titleLetters) {
						t.fadeOut(i * 0.05f);
						i++;
					}
					i = 0;
					//drop out buttons
					for ( MenuButton m : menuButtons) {
						if (i != i+1) m.fadeOut((i+1) * 0.1f);
						i++;
					}
					
					//clear back button
					removeBackButton();
				} else {
					bitmap.toggle();
				}
			}
			@Override
			public void onFailure(Throwable cause) {
				// On failure the same selection is passed to doAction with the flag set to true.
				menu.doAction(select, true);
			}
		});
		
		//add to input register and button list
		bitmap.setInteractive(true);
		menuButtons.add(bitmap);
		return bitmap;
	}

	public void dropOut(int direction, float speed) {
		if (gameCenter != null) gameCenter.dropOut(direction, speed);
		// The achievements button animates out while the sign-in button is destroyed at once.
		if (googleBtn != null) googleBtn.destroy();
	}

	
}
