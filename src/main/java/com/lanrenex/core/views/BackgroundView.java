/*
 * Fills the menu grid with coloured Primitive shapes and animates them in and out. init reads
 * menuLayout, so setLayout must come first; each layout cell becomes one or more primitives, some
 * randomly split into quarters, all starting at scale 0. dropIn and dropOut set scales and
 * position-based delays, update removes shrunk-away primitives and randomly animates the rest, and
 * paint draws them in list order.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.View;
import com.lanrenex.core.game.entities.Primitive;
import com.lanrenex.core.util.MyColor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import playn.core.PlayN;
import playn.core.Surface;

public class BackgroundView extends View {
    
    private List<Primitive> primitives = new ArrayList<Primitive>(0);
    protected float bgAlpha = 0;
    private PrimitiveType type;
    private int color;
    private float colorFactor;
    /**
     * One entry per inner grid cell: 1 draws a full cell, 2 two quarter-size cells at its
     * bottom-left, 3 two at its bottom-right, and any other value draws nothing but still uses up
     * the entry.
     */
    private int[] menuLayout;
    
    public enum PrimitiveType {
        SQUARE, SQUARE_TRI, CIRCLE, HYBRID
    }
    
    public BackgroundView(final PrimitiveType type, final int color) {
        this.type = type;
        this.color = color;
        colorFactor = 0.1f;
        menuLayout = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                 1, 1, 1, 1, 1, 1, 1, 1, 1};
    }
    
    public void setLayout(final int[] layout) {
        menuLayout = layout;
    }

    @Override
    public void init() {
        createPrimitiveArray();
    }

    @Override
    public void update(int delta) {
        ListIterator<Primitive> it = primitives.listIterator();
        while ( it.hasNext() ) {
            Primitive p = it.next();
            // A primitive headed for scale 0 counts as gone once below 0.01; the iterator's remove
            // keeps the walk valid.
            if ( p.endScale == 0 && p.scale < 0.01f) p.dead = true; 
            if ( p.dead ) it.remove();
        }
        for ( Primitive p: primitives) {
            if ( Math.random() < 0.003 && !p.dead ) p.animate();
        }
    }
    
    public void paint(Surface surface, float frameAlpha) {
        for ( Primitive p: primitives) p.drawPrimitives(surface);
    }
 
    private void createPrimitiveArray() {
      float size = View.menuGrid;
      int i = 0;

       // Rows -1 and menuGridYCount are border rows outside the layout: they use no entries and
       // get double-size cells on even columns.
       for ( float y = -1; y <= View.menuGridYCount; y++) {
           for ( float x = 0; x < View.menuGridXCount; x++) {
               float tesselation = 64;
               if ( y != -1 && y != View.menuGridYCount) {
                   tesselation = 32;
                   if ( menuLayout[i] == 1) {
                       createPrimitiveCell(x * size + size/2, View.menuGridTopMargin + y * size + size/2, size, 0, tesselation);
                   }
                   else if ( menuLayout[i] == 2) {
                       createPrimitiveCell(x * size + size/8, View.menuGridTopMargin + (1 + y) * size - size/8, size/4, 0, tesselation);
                       createPrimitiveCell(x * size + size/8 + size/4, View.menuGridTopMargin + (1 + y) * size - size/8, size/4, 0, tesselation);
                   }
                   else if ( menuLayout[i] == 3) {
                       createPrimitiveCell((1 + x) * size - size/8, View.menuGridTopMargin + (1 + y) * size - size/8, size/4, 0, tesselation);
                       createPrimitiveCell((1 + x) * size - size/8 - size/4, View.menuGridTopMargin + (1 + y) * size - size/8, size/4, 0, tesselation);
                   }
                   i++;
               } else {
                   if (x % 2 == 0) {
                       // With size 64, ss is 128: the top cell is centred 64 above the top margin,
                       // ending on it, and the bottom row starts at the grid's lower edge.
                       float ss = size * 2;
                       if ( y == -1) {
                           createPrimitiveCell((ss/2) + x * size, (ss/2) + (View.menuGridTopMargin + y * ss), ss, 0, tesselation);
                       } else {
                           createPrimitiveCell((ss/2) + x * size, (ss/2) + (View.menuGridTopMargin + y * size), ss, 0, tesselation);
                       }
                   }
               }
           }
           // On a narrow view one entry is skipped after each row, so menuLayout rows are read
           // with a stride of menuGridXCount plus one.
           if ( !View.wideView && y >= 0) i++;
       }
    } 
    
    /**
     * Iteration 0 makes one cell; split calls make 2 by 2 half-size cells offset a quarter of the
     * parent, filling its quadrants. A cell splits with a 20% chance while its size exceeds
     * tesselation, so size 64 with tesselation 32 can become four cells of 32 but no smaller.
     */
    private void createPrimitiveCell(float xx, float yy, float size, final int iteration, final float tesselation) {
        for (float y = 0; y < cellType(iteration); y++) {
            for (float x = 0; x < cellType(iteration); x++) {
                if ((int)(100 * Math.random()) >= 80 && size > tesselation) {
                    createPrimitiveCell(x * size + xx - size/4, y * size + yy - size/4, size/2, iteration + 1, tesselation);
                } else {
                    
                    // Get color for primitive
                    int tmpColor = 0;
                    tmpColor = color;
                    float[] hsbvals = new float[3];
                    MyColor.rgbToHsb((tmpColor >> 16) & 0xFF, (tmpColor >> 8) & 0xFF, tmpColor & 0xFF, hsbvals);
                    // Raises brightness by 0.1 to 0.2 (colorFactor times 1 to 2), capped at 1, so
                    // each primitive is a slightly lighter shade of color.
                    hsbvals[2] = (float) Math.min(hsbvals[2] + (Math.random() + 1) * colorFactor, 1.0f);
                    tmpColor = MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
                    
                    
                    int primTypeObj = 0;
                    // HYBRID picks code 0, 1 or 2, SQUARE_TRI 0 or 3 with even odds, CIRCLE 1, and
                    // SQUARE keeps 0.
                    if ( type == PrimitiveType.HYBRID ) primTypeObj = (int)(100 * Math.random())%3;
                    else if ( type == PrimitiveType.SQUARE_TRI ) {
                        if ( Math.random() > 0.5) primTypeObj = 0;
                        else primTypeObj = 3;
                    }
                    else if ( type == PrimitiveType.CIRCLE ) primTypeObj = 1;
                    Primitive p = new Primitive(tmpColor, primTypeObj);
                    p.x = x * size + xx;
                    p.y = y * size + yy;
                    p.s = size - 1;
                    p.startScale = 0;
                    p.endScale = 1;
                    p.scale = 0;
                    p.dead = false;
                    // Fractions of the screen size, 0 to 1 for on-screen points, used as delay
                    // factors by dropIn and dropOut.
                    p.xpos = p.x / PlayN.graphics().width();
                    p.ypos = p.y / PlayN.graphics().height();
                    p.r = ((float)Math.PI/2) * ((int)(100 * Math.random())%4);
                    primitives.add(p);                      
                }                      
            } 
        }
    }
    
    public void dropIn(int direction, float speed) {
        float delayFactor = 0;
        for ( Primitive p: primitives) {
            p.startScale = 0;
            p.endScale = 1;
            p.scale = 0;
            switch (direction) {
            case 0: //TOP
                delayFactor = p.ypos;
                break;
            case 1: //LEFT
                delayFactor = p.xpos;
                break;
            case 2: //RIGHT
                delayFactor = 1 - p.xpos;
                break;
            case 3: //BOTTOM
                delayFactor = 1 - p.ypos;
            }
            // Base 0.2 plus up to 0.1 random plus position times speed; direction 0, speed 0.6 and
            // ypos 0.5 give 0.5 to 0.6, smaller nearer the top.
            p.dropIn(0.2f + (((float) Math.random()) * 0.1f) + (delayFactor * speed));
        }
    }

    public void dropOut(int direction, float speed) {
        float delayFactor = 0;
        for ( Primitive p: primitives) {
            // Shrinking starts from the current scale; once below 0.01 with endScale 0, update
            // removes the primitive.
            p.startScale = p.scale;
            p.endScale = 0;
            switch (direction) {
            case 0: //TOP
                delayFactor = p.ypos;
                break;
            case 1: //LEFT
                delayFactor = p.xpos;
                break;
            case 2: //RIGHT
                delayFactor = 1 - p.xpos;
                break;
            case 3: //BOTTOM
                delayFactor = 1 - p.ypos;
            }
            p.dropOut(((float) Math.random()) * 0.1f + (delayFactor * speed));
        }
    }
    
    private int cellType(int i) {
        return i > 0 ? 2 : 1;
    }
    
    /**
     * Snaps every primitive to full scale with no animation; endScale is left as it is.
     */
    public void restorePrimitives() {
        Iterator<Primitive> it = primitives.iterator();
        while ( it.hasNext()) {
            Primitive p = it.next();
            p.scale = 1;
        }
    }
    
}
