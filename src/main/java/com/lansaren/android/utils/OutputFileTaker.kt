/*
 * Wraps one reassignable File reference, which is null by default.
 */
package com.lansaren.android.utils

import java.io.File

internal class OutputFileTaker(var file: File? = null)
