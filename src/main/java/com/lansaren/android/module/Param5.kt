/*
 * Declares a Param with five type parameters and empty module and method names.
 */
package com.lansaren.android.module

class Param5<P1, P2, P3, P4, P5> protected constructor() : Param("","")
