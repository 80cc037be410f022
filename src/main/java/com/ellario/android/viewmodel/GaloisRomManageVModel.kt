/*
 * Declares an empty class with no members or constructor arguments.
 */
package com.ellario.android.viewmodel

class GaloisRomManageVModel
