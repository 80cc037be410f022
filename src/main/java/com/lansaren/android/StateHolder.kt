/*
 * Boxes one mutable value so every holder of the reference sees reassignments.
 */
package com.lansaren.android

class StateHolder<T>(var value: T)
