package com.calveRio.render;

import com.calveRio.graphics.Renderer;

/**
 * Static drawing under another name; every method is Renderer's.
 */
public final class BitmapPainter extends Renderer {
}
