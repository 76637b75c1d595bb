/*
 * Stand-in for the Matisse image picker (com.zhihu.android:matisse:0.5.3-beta3, served by no
 * registry): see Matisse and ImageEngine. The Glide thumbnail loader the app names; the system
 * chooser loads no thumbnails through it.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
