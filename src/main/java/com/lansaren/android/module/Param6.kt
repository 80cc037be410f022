/*
 * Declares a Param with six type parameters and empty module and method names.
 */
package com.lansaren.android.module

class Param6<P1, P2, P3, P4, P5, P6> protected constructor() : Param("","")
