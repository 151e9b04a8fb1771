/*
 * Shows a sign-in or sign-out button made of two stacked images: the "press" image with the
 * "hover" image on top. Pressing hides the top image to reveal the pressed look, and releasing
 * plays a click sound and calls click, which subclasses override. create sizes the button from the
 * image aspect ratio, places it off to the right and leaves it non-interactive. dropIn slides it
 * into place and enables input only once the slide ends. destroy removes the group, and the easing
 * callbacks check for null so they do nothing after it.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.Pointer;

public class GoogleButton
{
  protected GroupLayer layer;
  protected Layer bgLayer;
  protected Layer fgLayer;
  protected int x, y, w, h;
  
  public GoogleButton(float x, float y, float w, float h)
  {
    this.x = (int) x;
    this.y = (int) y;
    this.w = (int) w;
    this.h = (int) h;
  }
  
  private Layer createImageLayer(Image image)
  {
    // Scales the image to the current w and h, so create must set w before calling this.
    ImageLayer layer = PlayN.graphics().createImageLayer(image);
    layer.setScale(
        w / layer.width(), 
        h / layer.height());
    return layer;
  }

  public void create(GroupLayer parent, boolean isSigned)
  {
    destroy();
    
    String pressTex = isSigned ? "signout_press" : "signin_press";
    String unpressTex = isSigned ? "signout_hover" : "signin_hover";
    
    float scale = h / (float)Resources.image(pressTex).height();
    // Width comes from the aspect ratio; a 200x50 image at h 40 gives scale 0.8 and w 160.
    w = (int) ((float) Resources.image(pressTex).width() * scale);
    
    layer = PlayN.graphics().createGroupLayer();

    
    bgLayer = createImageLayer(Resources.image(pressTex));
    layer.add(bgLayer);
    fgLayer = createImageLayer((Resources.image(unpressTex)));
    layer.add(fgLayer);
    
   
    // Screen position is translation minus origin, so the left edge starts at screenWidth - x and
    // ends at screenWidth - w - x once dropIn sets translation 0, leaving the right edge x pixels
    // from the screen's right side.
    layer.setOrigin(-PlayN.graphics().width() + w + x, 0);
    layer.setTranslation(w, y);
    parent.add(layer);
    bgLayer.addListener(
      new Pointer.Listener()
      {
        private boolean pointerStart = false;
        @Override
        public void onPointerStart(Pointer.Event event)
        {
          pointerStart = true;
          fgLayer.setAlpha(0.f);
        }

        @Override
        public void onPointerEnd(Pointer.Event event)
        {
          // A release counts as a click only if the press began on this button.
          if (pointerStart)
          {
            fgLayer.setAlpha(1.f);
            SoundLoader.soundPlay("click", false);
            click();
            pointerStart = false;
          }
        }

        @Override
        public void onPointerDrag(Pointer.Event event)
        {
        }

        @Override
        public void onPointerCancel(Pointer.Event event)
        {
          fgLayer.setAlpha(1.f);
          pointerStart = false;
        }
      });
    // Stays non-interactive until dropIn finishes.
    layer.setInteractive(false);
  }
  
  public void click()
  {
    
  }

  public void dropIn(float timeDelay)
  {
    layer.setInteractive(false);
    EasingUtils.addTimeoutFunc(timeDelay, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction()
    {
      // Captures the starting offset when the animation is created and eases it to 0; with tx 160
      // and ease 0.5 the offset is 80.
      private float tx = layer.tx();
      private float prevVal = tx, nextVal = tx;
      @Override public void update(float ease) 
      {
        prevVal = nextVal; nextVal = (1f-ease)*tx;
      }
      @Override public void end() 
      {
        // The layer is null if destroy ran during the animation.
        if (layer != null)
        {
          layer.setTranslation(0, y);
          layer.setInteractive(true);
        }
      }
      @Override public void paint(float alpha)
      {
        if (layer != null)
          layer.setTranslation((nextVal*alpha + prevVal*(1f-alpha)), y);
        
      }
    });
  }  
  
  public void destroy()
  {
    if (layer != null)
    {
      layer.destroy();
      layer = null;
    }
  }
}
