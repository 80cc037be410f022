/*
 * Declares an empty marker interface named ProgressChange, with no members to implement.
 */
package com.lansaren.dimensionplus.utils

interface ProgressChange
