/*
 * Subclass whose type argument tells moshipack to decode into EEvent.
 */
package com.lansaren.android.device.poincare.utils

import com.daveanthonythomas.moshipack.TypeReference

class EEventTypeReference : TypeReference<EEvent>()
