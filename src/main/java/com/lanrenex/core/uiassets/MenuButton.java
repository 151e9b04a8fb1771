/*
 * Builds a PlayN menu button as a group layer that holds a background image layer and a foreground
 * group with a text label and a masked icon, laid out from its left edge when side is 0 and from
 * its right edge when side is 1. create must run before any other method that touches the layers.
 * A pointer listener on the background layer plays the press animations and reports clicks through
 * the stored callback. Each animation is handed to EasingUtils: update computes the new target
 * from the ease value and keeps the previous one, paint blends the two by progress, and end pins
 * the final value. Toggle mode swaps the press animation for a sink or rise that also redraws the
 * icon.
 */
package com.lanrenex.core.uiassets;

import static com.lanrenex.core.View.buttonEmboss;
import static com.lanrenex.core.View.buttonH;
import static com.lanrenex.core.View.buttonLockedTextColor;
import static com.lanrenex.core.View.buttonRadius;
import static com.lanrenex.core.View.buttonTextColor;
import static com.lanrenex.core.View.buttonW;
import static com.lanrenex.core.View.iconFont;
import static com.lanrenex.core.View.titleFont;
import static com.lanrenex.core.util.SoundLoader.soundPlay;
import static playn.core.PlayN.graphics;

import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.Resources;

import playn.core.Canvas.Composite;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.Font.Style;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.Pointer;
import playn.core.Pointer.Event;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class MenuButton {

  private float x = 0;
  private float y = 0;

  private boolean toggle = false;
  private boolean toggleValue;
  /**
   * Zero picks the set-0 images and places the icon on the left; any other value picks the set-1
   * images, but text and icon positions are set only for 1.
   */
  int side;

  private String iconOff, iconOn;
  private int iconColor;

  public GroupLayer layer;
  public GroupLayer fgLayer;
  public Layer bgLayer;
  private Layer foreGroundLayer;
  private Layer iconLayer;

  private Callback<Void> onClickCallback;

  public MenuButton(float x, float y, int side) {
    this.x = x;
    this.y = y;
    this.side = side;
  }

  private Layer createBackgroundLayer() {
    ImageLayer bgLayer;
    if (side == 0) {
      bgLayer = graphics().createImageLayer(Resources.bgImage0);
    }
    else {
      bgLayer = graphics().createImageLayer(Resources.bgImage1);
    }
    return bgLayer;
  }

  private Layer createForegroundLayer() {
    ImageLayer bgLayer;
    if (side == 0) {
      bgLayer = graphics().createImageLayer(Resources.fgImage0);
    }
    else {
      bgLayer = graphics().createImageLayer(Resources.fgImage1);
    }
    return bgLayer;
  }

  /**
   * The icon is drawn at a font size of h/3 on a square canvas of round(buttonH*0.65 -
   * buttonEmboss) pixels; with buttonH 100 and buttonEmboss 10 the canvas is 55 pixels.
   */
  private Layer createIconLayer(String icon, float w, float h, int color) {

    // *** Create icon mask layer ***

    // Create canvas texture
    Font font = graphics().createFont(iconFont, Style.PLAIN, (int)(h / 3f));
    TextLayout layout = graphics().layoutText(icon, new TextFormat().withFont(font));
    float size = Math.round(buttonH * 0.65f - buttonEmboss);
    CanvasImage textImage = graphics().createImage(size, size);
    textImage.canvas().setFillColor(0xffffffff);
    textImage.canvas().fillText(layout,
        (textImage.width() - layout.width()) / 2,
        (textImage.height() - layout.height()) / 2);

    // Mask object
    textImage.canvas().setCompositeOperation(Composite.SRC_OUT);
    textImage.canvas().setFillColor(color);
    textImage.canvas().fillRoundRect(0, 0, textImage.width(), textImage.height(), buttonRadius * 0.8f);

    // *** Create icon layer ***

    float offset = (buttonH * 0.75f - size - buttonEmboss) / 2;
    ImageLayer textLayer = graphics().createImageLayer(textImage);
    // On side 1 the origin sits to the right of the image, so a translation to the button's right
    // edge places the square offset pixels inside that edge; otherwise the negative origin pushes
    // it offset pixels right and down.
    if (side == 1) {
      textLayer.setOrigin((int)(textImage.width() + offset), (int)(-offset));
    }
    else {
      textLayer.setOrigin((int)(-offset), (int)(-offset));
    }
    return textLayer;
  }

  private Layer createTextLayer(String text, int fontSize, boolean locked) {

    // Build font
    Font font = graphics().createFont(titleFont, Style.PLAIN, fontSize);

    TextLayout layout = graphics().layoutText(text, new TextFormat().withFont(font));
    // Rounding up keeps the canvas at least as large as the laid-out text, so no glyph edge is
    // clipped.
    float lw = (float)Math.ceil(layout.width());
    float lh = (float)Math.ceil(layout.height());
    CanvasImage textImage = graphics().createImage(lw, lh);
    
    if (locked) {
      textImage.canvas().setFillColor(buttonLockedTextColor);
    }
    else {
      textImage.canvas().setFillColor(buttonTextColor);
    }
    textImage.canvas().fillText(layout, 0, 0);

    ImageLayer textLayer = graphics().createImageLayer(textImage);
    
    // The origin is half a line plus half the emboss down, so the text's vertical centre sits
    // buttonEmboss/2 above its translation point.
    textLayer.setOrigin(0, (int)((lh / 2) + (buttonEmboss / 2)));

    return textLayer;
  }

  // Create the button layers and its pointer handling
  public void create(String icon, String text, int fontSize, int color, final boolean locked) {

    // Each call builds a fresh layer tree and replaces the public layer fields.
    layer = graphics().createGroupLayer();

    bgLayer = createBackgroundLayer();
    layer.add(bgLayer);

    fgLayer = graphics().createGroupLayer();
    
    foreGroundLayer = createForegroundLayer();
    fgLayer.add(foreGroundLayer);
    layer.add(fgLayer);

    // Text layer
    Layer textLayer = createTextLayer(text, fontSize, locked);
    switch (side) {
      case 0:
        // On side 0 the text starts after the icon column plus a gap of buttonH/5; with buttonH
        // 100 this is x = 95 on side 0 and x = 20 on side 1, both at y = 50.
        textLayer.setTranslation((int)((buttonH * 0.75f) + (buttonH / 5)), (int)(buttonH/2));
        break;
      case 1:
        textLayer.setTranslation((int)(buttonH / 5), (int)(buttonH / 2));
        break;
    }
    fgLayer.add(textLayer);

    // Create icon layer
    iconOn = icon;
    iconColor = color;
    updateIconLayer(buttonW, buttonH);
    layer.add(fgLayer);

    layer.setTranslation((int)x, (int)y);
    layer.setScale(1);
    // Centring the origin makes the scale animations pivot on the button's middle, so (x, y) is
    // the button's centre, not its corner.
    layer.setOrigin((int)(buttonW/2), (int)(buttonH/2));
    // The button stays invisible until popIn fades it in.
    layer.setAlpha(0);

    // Add pointer event
    bgLayer.addListener(new Pointer.Listener() {
      private boolean pointerStart = false;

      @Override
      public void onPointerStart(Event event) {
        // A locked button plays the stopper sound and reports failure without setting
        // pointerStart, so its release fires nothing.
        if (locked) {
          soundPlay("stopper", false);
          onClickCallback.onFailure(null);
        } else {
          pointerStart = true;
          if (!toggle) {
            animateStart();
            soundPlay("click", false);
          }
        }
      }

      @Override
      public void onPointerEnd(Event event) {
        // The callback fires only for a press that began on this button and was not cancelled. A
        // non-toggle button also plays animateEnd, which fades the whole button out.
        if (pointerStart) {
          if (!toggle) {
            animateEnd();
          }
          // Toggle buttons get no animation here; their look changes only through the toggle
          // methods.
          onClickCallback.onSuccess(null);
          pointerStart = false;
        }
      }

      @Override
      public void onPointerDrag(Event event) {
      }

      @Override
      public void onPointerCancel(Event event) {
        // A cancelled press lifts the button back but never calls the callback.
        if (pointerStart && !toggle) {
          animateEnd();
        }
        pointerStart = false;
      }
    });

    // The button ignores pointers until the caller enables it with setInteractive(true).
    setInteractive(false);
  }

  private void updateIconLayer(float w, float h) {
    // The old icon is destroyed first, so repeated toggles never stack icons.
    if (iconLayer != null) {
      iconLayer.destroy();
      iconLayer = null;
    }
    String icon;
    // The off icon is shown only in toggle mode while the value is false; otherwise the icon given
    // to create is used.
    if (toggle && !toggleValue) {
      icon = iconOff;
    }
    else {
      icon = iconOn;
    }
    iconLayer = createIconLayer(icon, w, h, iconColor);
    switch (side) {
      case 0:
        iconLayer.setTranslation(0, 0);
        break;
      case 1:
        iconLayer.setTranslation(w, 0);
        break;
    }
    fgLayer.add(iconLayer);
  }

  private void toggleAnimateStart() {
    // toggleValue has already been changed by the caller, so false means rise out of the pressed
    // state and true means sink into it.
    if (!toggleValue) {
      // Move button up out of the embossed box
      EasingUtils.addTimeoutFunc(0, 0.05f, EasingCurve.LINEAR, new EasingFunction() {
        // Both values start at the full emboss, so the first paint does not jump; at ease 0.5 the
        // target is buttonEmboss/2.
        private float prevY = buttonEmboss;
        private float y = buttonEmboss;

        @Override
        public void update(float ease) {
          prevY = y;
          y = (1 - ease) * buttonEmboss;
        }

        @Override
        public void end() {
          fgLayer.setTranslation(0, 0);
          // The icon is swapped only after the motion ends.
          updateIconLayer(buttonW, buttonH);
        }

        @Override
        public void paint(float progress) {
          // Translate
          fgLayer.setTranslation(0, y * progress + prevY * (1 - progress));
        }
      });
    }
    else {
      // Move down button into the embossed box
      EasingUtils.addTimeoutFunc(0, 0.05f, EasingCurve.LINEAR, new EasingFunction() {
        private float prevY = 0;
        private float y = 0;

        @Override
        public void update(float ease) {
          prevY = y;
          y = buttonEmboss * ease;
        }

        @Override
        public void end() {
          fgLayer.setTranslation(0, buttonEmboss);
          updateIconLayer(buttonW, buttonH);
        }

        @Override
        public void paint(float progress) {
          // Translate
          fgLayer.setTranslation(0, y * progress + prevY * (1 - progress));
        }
      });
    }
  }

  public void popIn(final float delay) {

    // Alpha fade in
    EasingUtils.addTimeoutFunc(delay, 0.1f, EasingCurve.LINEAR, new EasingFunction() {
      private float prevOpacity = 0f;
      private float opacity = 0f;
      @Override
      public void update(float ease) {
        prevOpacity = opacity;
        opacity = ease;
      }
      @Override
      public void end() {
        layer.setAlpha(1);
      }
      @Override
      public void paint(float progress) {
        // Opacity
        layer.setAlpha(opacity * progress + prevOpacity * (1 - progress));
      }
    });

    // Pop in
    EasingUtils.addTimeoutFunc(delay, 0.2f, EasingCurve.EASE_IN, new EasingFunction() {
      private float prevScale = 0.6f;
      private float scale = 0.6f;
      @Override
      public void update(float ease) {
        prevScale = scale;
        // Scale runs from 0.6 to 1; at ease 0.5 it is 0.8.
        scale = 0.6f + (0.4f * ease);
      }
      @Override
      public void end() {
        layer.setScale(1);
      }
      @Override
      public void paint(float progress) {
        // Scale
        layer.setScale(scale * progress + prevScale * (1 - progress));
      }
    });

  }

  /**
   * Lifts the foreground from the pressed depth and fades the whole button to alpha 0 together; at
   * ease 0.5 the lift is buttonEmboss/2 and alpha is 0.5.
   */
  public void animateEnd() {

    // Move up button and fade out
    EasingUtils.addTimeoutFunc(0, 0.05f, EasingCurve.LINEAR, new EasingFunction() {
      private float prevY = buttonEmboss;
      private float y = buttonEmboss;
      private float prevAlpha = 1;
      private float alpha = 1;
      @Override
      public void update(float ease) {
        prevY = y;
        y = (1 - ease) * buttonEmboss;
        
        prevAlpha = alpha;
        alpha = 1 - ease;
      }
      @Override
      public void end() {
        fgLayer.setTranslation(0, 0);
        layer.setAlpha(0);
      }
      @Override
      public void paint(float progress) {
        // Translate and fade
        fgLayer.setTranslation(0, y * progress + prevY * (1 - progress));
        layer.setAlpha(alpha * progress + prevAlpha * (1 - progress));
      }
    });
    
  }

  /**
   * Sinks the foreground by buttonEmboss to show a press. Unlike the toggle sink, it leaves the
   * icon unchanged.
   */
  public void animateStart() {

    // Move down button
    EasingUtils.addTimeoutFunc(0, 0.05f, EasingCurve.LINEAR, new EasingFunction() {
      private float prevY = 0;
      private float y = 0;
      @Override
      public void update(float ease) {
        prevY = y;
        y = buttonEmboss * ease;
      }
      @Override
      public void end() {
        fgLayer.setTranslation(0, buttonEmboss);
      }
      @Override
      public void paint(float progress) {
        // Translate
        fgLayer.setTranslation(0, y * progress + prevY * (1 - progress));
      }
    });
  }

  /**
   * Shrinks the button to 0.9 scale as it fades to alpha 0; at a blended value of 0.5 the scale is
   * 0.95 and alpha 0.5. Pointer input is left as it was.
   */
  public void fadeOut(float delay) {
    // Pop out
    EasingUtils.addTimeoutFunc(delay, 0.2f, EasingCurve.EASE_IN_OUT, new EasingFunction() {
      private float prevValue = 0f;
      private float value = 0f;
      @Override
      public void update(float ease) {
        prevValue = value;
        value = ease;
      }
      @Override
      public void end() {
        layer.setScale(0.9f);
        layer.setAlpha(0);
      }
      @Override
      public void paint(float progress) {
        // Scale and fade
        float val = value * progress + prevValue * (1 - progress);
        layer.setScale(1 - 0.1f * val);
        layer.setAlpha(1 - val);
      }
    });
  }

  /**
   * The listener calls this callback without a null check, so it must be set before the button can
   * be pressed.
   */
  public void onClick(Callback<Void> callback) {
    onClickCallback = callback;
  }

  public void setInteractive(boolean value) {
    // Needs create to have run, since layer is null before that.
    layer.setInteractive(value);
  }

  /**
   * Flips the value and runs the sink or rise. Outside toggle mode the icon stays the same because
   * iconOff is ignored.
   */
  public void toggle() {
    this.toggleValue = !toggleValue;
    toggleAnimateStart();
  }

  /**
   * Switches the button into toggle mode for good, stores the off icon and animates to the given
   * value.
   */
  public void toggle(boolean value, String iconOff) {

    this.iconOff = iconOff;
    toggle = true;

    this.toggleValue = value;
    toggleAnimateStart();
  }

  public boolean isToggle() {
    return toggle;
  }
}
