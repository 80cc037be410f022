/*
 * Declares an empty final class with no fields or methods.
 */
package com.lansaren.dimensionplus.glide;

public final class GlideApp {
}
