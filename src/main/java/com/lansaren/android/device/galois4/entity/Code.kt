/*
 * Tests decimal digits: 10001 gives false, while 2000 and -1000 give true.
 */
package com.lansaren.android.device.galois4.entity

object Code{
     fun Int.isNotStartingWith1000()=!this.toString().startsWith("1000")
}
