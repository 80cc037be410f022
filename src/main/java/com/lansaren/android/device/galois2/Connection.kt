/*
 * Declares an empty class Connection with no members or behaviour.
 */
package com.lansaren.android.device.galois2

class Connection
