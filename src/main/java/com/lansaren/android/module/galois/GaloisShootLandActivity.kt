/*
 * Declares an open subclass of GaloisShootActivity that adds no members of its own.
 */
package com.lansaren.android.module.galois

open class GaloisShootLandActivity : GaloisShootActivity()
