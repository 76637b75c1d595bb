/*
 * Stand-in for the Matisse image picker (com.zhihu.android:matisse:0.5.3-beta3, served by no
 * registry): see Matisse. The type of the thumbnail loader a selection is given; the system chooser
 * draws its own thumbnails, so it has no members here.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
