package com.calveRio.graphics;

/**
 * Static drawing under another name; every method is Renderer's.
 */
public final class GraphicsUtil extends Renderer {
}
