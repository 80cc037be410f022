/*
 * Declares an empty nested TextureBean type that carries no fields or methods.
 */
package com.lansaren.android.render;

public class TextureUtil {

	public static class TextureBean {
	}
}
