/*
 * Declares an open, empty base class that device types can extend.
 */
package com.lansaren.module.device

open class BaseRsDevice
