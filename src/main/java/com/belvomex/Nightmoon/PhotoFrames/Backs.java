package com.belvomex.Nightmoon.PhotoFrames;

/**
 * Names the app's package for setwall, which builds the live wallpaper's component from it.
 */
public class Backs {
}
