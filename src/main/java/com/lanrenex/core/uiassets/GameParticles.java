/*
 * Drives the game's particle effects with the tripleplay particle system: three burst emitters
 * using a triangle outline, a dot and a square, plus one continuous emitter whose particles rise
 * and fade. init must run before drop. drop stores a target rectangle, speed and count in fields
 * and arms each burst emitter with an impulse, and the inner initializers read those fields as
 * each particle spawns. setColor supplies the base colour for the burst particles. update advances
 * a frame clock, and paint interpolates it and paints every emitter. A negative m00 in the root
 * transform marks a mirrored display, and positions and gravity are flipped to match.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.util.FrameClock;
import com.lanrenex.core.util.MyColor;

import java.util.Random;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Image;
import playn.core.InternalTransform;
import playn.core.Path;
import playn.core.PlayN;

import tripleplay.particle.Effector;
import tripleplay.particle.Emitter;
import tripleplay.particle.Generator;
import tripleplay.particle.Initializer;
import tripleplay.particle.Particles;
import tripleplay.particle.effect.Alpha;
import tripleplay.particle.effect.Gravity;
import tripleplay.particle.effect.Move;
import tripleplay.particle.init.Color;
import tripleplay.particle.init.Lifespan;
import tripleplay.particle.init.Transform;
import tripleplay.particle.init.Velocity;
import tripleplay.util.Interpolator;
import tripleplay.util.Randoms;

public class GameParticles
{
  private Particles parts;
  private float width, height;
  private float posX, posY;
  private Emitter partEmitter1;
  private Emitter partEmitter2;
  private Emitter partEmitter3;
  private Emitter constantEmitter;
  private int colorAlpha;
  private int colorRed;
  private int colorGreen;
  private int colorBlue;
  private float speed = 1.0f;
  /**
   * The particle system is painted against this clock, which ticks at Cell.UPDATE_RATE.
   */
  FrameClock fclock = new FrameClock(Cell.UPDATE_RATE);
  
  /**
   * Its scale factors size positions, and the sign of m00 detects a mirrored display.
   */
  InternalTransform xform = PlayN.graphics().ctx().rootTransform();

  public GameParticles()
  {
    parts = new Particles();
  }
  
  public void init()
  {
    Randoms rando = Randoms.with(new Random());
    float w, IComplement;
    float cx, cy;
    // One thirtieth of the screen width using integer division, at least 1 pixel; for example 30
    // on a 900-wide screen.
    int particleSize = Math.round(Math.max(PlayN.graphics().width()/30, 1));
    
    // Height of an equilateral triangle with side particleSize, about 25.98 for a side of 30.
    float triangleHeight = (float) (Math.sqrt(3)/2.0 * particleSize);
    CanvasImage pImage =  PlayN.graphics().createImage(particleSize, particleSize);
    
    Path path = pImage.canvas().createPath();
    path.moveTo(0,0);
    path.lineTo(0, particleSize);
    path.lineTo(triangleHeight, particleSize/2.f);
    path.close();
    
    // Centroid is the mean of the vertices (0,0), (0,s) and (h,s/2); for s = 30 that is about
    // (8.66, 15).
    cx = (0 + triangleHeight) / 3f;
    cy = (0 + particleSize + particleSize/2.f)/ 3f;

    // -1 is opaque white as packed ARGB, so per-particle colour alone decides the final tint.
    pImage.canvas().setFillColor(-1);
    pImage.canvas().fillPath(path);
    
    // The inner triangle's side is 60% of the outer one; for 30, diff is 6 and the inner side is
    // 18.
    float diff = 0.2f * particleSize;
    float bboxSize = particleSize - 2*diff;
    
    float bboxHeight = (float) (Math.sqrt(3)/2.0 * bboxSize);
    
    path = pImage.canvas().createPath();
    path.moveTo(0,0);
    path.lineTo(0, bboxSize);
    path.lineTo(bboxHeight, bboxSize/2.f);
    path.close();
    
    
    w = (0.f + bboxHeight);
    IComplement = (0.f + bboxSize);
    float dx = w / 3.f; 
    float dy = (IComplement + IComplement/ 2.f) / 3.f;
    // cut a smaller triangle out of the filled one, centered on the same centroid
    pImage.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
    // For s = 30 the inner centroid is about (5.2, 9), so the offset is about (3.46, 6), which
    // leaves a hollow triangular outline.
    pImage.canvas().translate(cx - dx, cy - dy);
    pImage.canvas().fillPath(path);

    partEmitter1 = createEmitter(parts, rando, pImage, View.blue, .99f);
    PlayN.graphics().rootLayer().add(partEmitter1.layer);
    
    pImage =  PlayN.graphics().createImage(particleSize, particleSize);
    pImage.canvas().setFillColor(-1);
    pImage.canvas().fillCircle((int) (particleSize/2.f + 1), (int) (particleSize/2.f + 1), (int) (particleSize/2.f - 2));
    partEmitter2 = createEmitter(parts, rando, pImage, -1, .99f);
    PlayN.graphics().rootLayer().add(partEmitter2.layer);
    
    // Reuses the circle image drawn just above.
    constantEmitter = createEmitter2(parts, rando, pImage, -1, .99f);
    PlayN.graphics().rootLayer().add(constantEmitter.layer);
    
    pImage =  PlayN.graphics().createImage(particleSize, particleSize);
    pImage.canvas().setFillColor(-1);
    pImage.canvas().fillRect(0, 0, particleSize, particleSize);
    partEmitter3 = createEmitter(parts, rando, pImage, -1, .99f);
    PlayN.graphics().rootLayer().add(partEmitter3.layer);
  }

  protected Emitter createEmitter2(Particles parts, Randoms rando, Image image, int color, float drag)
  {
    float scale;
    Emitter emitter = parts.createEmitter(10, image);
    // A mirrored display gets -1 so the vertical velocity and gravity are flipped.
    scale = (xform.m00() < 0) ? -1 : 1;
    
    // Keeps spawning for as long as the emitter lives; each particle lasts 5 seconds and its alpha
    // fades from 0.5 to 0.
    emitter.generator = Generator.constant(3);
    emitter.initters.add(Lifespan.constant(5f));
    emitter.initters.add(Color.constant(-1));
    emitter.initters.add(Transform.layer(emitter.layer));
    emitter.initters.add(Velocity.randomSquare(rando, -View.getUnit()*scale,  View.getUnit()*scale, -View.getUnit()*5*scale, 0));
    // Spawn points cover the whole screen in root-transform units.
    emitter.initters.add(Transform.randomPos(rando, 0, 0, PlayN.graphics().width() * xform.scaleX(), PlayN.graphics().height() * xform.scaleY()));
    emitter.effectors.add(new Gravity(-View.getUnit()*3 * scale));
    emitter.effectors.add(new Move());
    emitter.effectors.add(Alpha.byAge(Interpolator.EASE_OUT, .5f, 0f));
    return emitter;
  }

  protected Emitter createEmitter(Particles parts, Randoms rando, Image image, int color, float drag)
  {
    float scale;
    // Burst emitters have no generator until drop arms one.
    Emitter emitter = parts.createEmitter(8, image);
    scale = (xform.m00() < 0) ? -1 : 1;
    emitter.initters.add(Lifespan.random(rando, 1f, 2f)); 
    emitter.initters.add(new ColorInitializer());
    emitter.initters.add(Transform.layer(emitter.layer));
    emitter.initters.add(Velocity.randomNormal(rando, 0, View.getUnit() * 5));
    // Added after Transform.layer and Velocity so its position overrides the layer's and its speed
    // factor scales velocities that are already set.
    emitter.initters.add(new MyTransform());
    emitter.effectors.add(Alpha.byAge(Interpolator.EASE_IN));
    emitter.effectors.add(new Gravity(View.getUnit() * 14 * scale));
    emitter.effectors.add(new MyMove(rando));
    return emitter;
  }

  public void setColor(int color)
  {
    // Channels are stored separately for ColorInitializer to read at spawn time.
    colorAlpha = playn.core.Color.alpha(color);
    colorRed = playn.core.Color.red(color);
    colorGreen = playn.core.Color.green(color);
    colorBlue = playn.core.Color.blue(color);
  }
  
  public void drop(float x, float y, float w, float h, float speed, int amount)
  {
    this.speed = speed;
    // Before init the emitters do not exist, so only the speed is recorded.
    if (partEmitter1 == null) return;
    
    // On a mirrored display the point is reflected through the screen centre; with width 800, x =
    // 100 becomes 700.
    if (xform.m00() < 0)
    {
      posX = PlayN.graphics().width() - x;
      posY = PlayN.graphics().height() - y;
    }
    else
    {
      posX = x;
      posY = y;
    }
    
    width = w; height = h;
    // Each emitter gets a one-shot impulse of amount particles, so the default of 2 spawns 6
    // across the three.
    partEmitter1.generator = Generator.impulse(amount);
    partEmitter2.generator = Generator.impulse(amount);
    partEmitter3.generator = Generator.impulse(amount);
    
  }

  public void drop(float x, float y, float w, float h)
  {
    // Uses speed 1 and 2 particles per emitter.
    drop(x, y, w, h, 1, 2);
  }
 
  public void update(int delta)
  {
    fclock.update(delta);
  }
  
  public void paint(float alpha)
  {
    fclock.paint(alpha);
    parts.paint(fclock);
    
    
  }

  
  private class ColorInitializer extends Initializer
  {
    private Randoms rand = Randoms.with(new Random());
    @Override
    public void init(int index, float[] data, int start)
    {
      float[] hsbvals = new float[3];
      // Masking keeps each channel within 0 to 255.
      MyColor.rgbToHsb(colorRed&0xff, colorGreen&0xff, colorBlue&0xff, hsbvals);
 
      // Darkens by up to 0.2 and clamps to [0,1]; brightness 0.9 becomes 0.7 to 0.9, and 0.1
      // becomes 0 to 0.1.
      hsbvals[2] = (float) Math.max(0f, Math.min(hsbvals[2] + rand.getInRange(-0.2f, 0), 
            1f));
      int color = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);

      // packed color slots of the particle data
      data[start + 10] = playn.core.Color.encode(1f, playn.core.Color.red(color)/255f);
      // Each float packs two channels, alpha with red and green with blue; alpha is fixed at 1
      // here.
      data[start + 11] = playn.core.Color.encode(playn.core.Color.green(color)/255f, playn.core.Color.blue(color)/255f);
    }
  }
  
  private class MyTransform extends Initializer
  {
    private Randoms rand = Randoms.with(new Random());
    @Override
    public void init(int index, float[] data, int start)
    {
      // A random point in the w by h rectangle centred on the drop point, so posX 100 with width
      // 40 gives 80 to 120 before scaling.
      data[start + 8] = (float)(posX + rand.getFloat(width) - width/2)*xform.scaleX();
      data[start + 9] = (float)(posY + rand.getFloat(height) - height/2)*xform.scaleY();
      // Multiplies the velocity set by the Velocity initializer by the speed given to drop.
      data[start + 2] *= speed;
      data[start + 3] *= speed;
    }
  }
  
  private class MyMove extends Effector
  {
    private float angleSpeed;
    private float scaleSpeed;

    public MyMove(Randoms rando)
    {
      // Picked once per emitter, so every particle of one emitter spins and pulses at the same
      // rate.
      angleSpeed = rando.getInRange(1f, 4f);
      scaleSpeed = rando.getInRange(.3f, 1.5f);
    }
    
    @Override
    public void apply(int index, float[] data, int start, float now, float dt)
    {
      // move position (8, 9) by velocity (2, 3), then rotate and scale the transform (4..7)
      data[start + 8] += data[start + 2] * dt;
      data[start + 9] += data[start + 3] * dt;
      // Oscillates with particle age, measured from the birth time in slot 0, and turns negative
      // to flip the image.
      float scale = (float) (Math.cos((now - data[start + 0]) * scaleSpeed)*xform. scaleX());
      // The rotation angle follows absolute time, not age.
      float cosa = (float) Math.cos(angleSpeed * now);
      float sina = (float) Math.sin(angleSpeed * now);      
      data[start + 4] =  cosa * scale;
      data[start + 5] =  sina;
      data[start + 6] = -sina;
      data[start + 7] =  cosa * scale;
    }
  }
}
