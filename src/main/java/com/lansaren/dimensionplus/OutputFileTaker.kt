/*
 * Holds one nullable File that can be set at construction or reassigned later.
 */
package com.lansaren.dimensionplus

import java.io.File

class OutputFileTaker(var file: File? = null)
