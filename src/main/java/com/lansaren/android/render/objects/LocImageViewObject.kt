/*
 * Subclass of ImageViewObject that adds no members of its own.
 */
package com.lansaren.android.render.objects

class LocImageViewObject : ImageViewObject()
