/*
 * Extends FscCallback without adding any members of its own.
 */
package com.brinovia.wifi.tcp

interface FscServerCallback : FscCallback {

}
