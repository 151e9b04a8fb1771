package com.lanrenex.core.util;

/**
 * Colour helpers on ARGB ints: conversion between RGB and hue/saturation/brightness, and mixing.
 */
public class MyColor {

	/**
	 * Converts 0-255 red, green and blue into hue, saturation and brightness, each 0-1, stored in
	 * hsbvals.
	 */
	public static float[] rgbToHsb(int r, int g, int b, float[] hsbvals) {
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		float range = max - min;
		float hue = 0;
		if (range > 0) {
			if (max == r) hue = (g - b) / range;
			else if (max == g) hue = 2 + (b - r) / range;
			else hue = 4 + (r - g) / range;
			hue /= 6;
			// Only a red maximum with green below blue gives a negative hue, which is wrapped into
			// 0-1. Example: (255, 0, 255) gives -1 / 6 = -0.167, stored as 0.833.
			if (hue < 0) hue += 1;
		}
		hsbvals[0] = hue;
		// Black has no defined saturation and gets 0, which also avoids dividing by zero.
		hsbvals[1] = max == 0 ? 0 : range / max;
		hsbvals[2] = max / 255f;
		return hsbvals;
	}

	/**
	 * Converts hue (any value, only its fraction counts), saturation and brightness (clamped to
	 * 0-1) into an opaque ARGB colour.
	 */
	public static int rgbFromHsb(float hue, float saturation, float brightness) {
		float s = Math.max(0, Math.min(1, saturation));
		float v = Math.max(0, Math.min(1, brightness));
		float h = (hue - (float) Math.floor(hue)) * 6;
		// The % 6 maps h == 6 to sector 0. That happens when a tiny negative hue rounds its
		// fraction up to 1.0f.
		int sector = (int) h % 6;
		float f = h - (int) h;
		float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
		float r, g, b;
		switch (sector) {
		case 0: r = v; g = t; b = p; break;
		case 1: r = q; g = v; b = p; break;
		case 2: r = p; g = v; b = t; break;
		case 3: r = p; g = q; b = v; break;
		case 4: r = t; g = p; b = v; break;
		default: r = v; g = p; b = q; break;
		}
		return 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
	}

	/**
	 * Mixes each channel, alpha included: t = 0 gives c1, t = 1 gives c2.
	 */
	public static int mix(int c1, int c2, float t) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (c1 >>> shift) & 0xFF, b = (c2 >>> shift) & 0xFF;
			// The & 0xFF keeps a t outside 0-1 from spilling into the next channel. Shifting alpha
			// by 24 sets the sign bit, as ARGB ints do.
			result |= (Math.round(a + (b - a) * t) & 0xFF) << shift;
		}
		return result;
	}
}
