/*
 * Open class with no members, so subclasses inherit no state or behavior from it.
 */
package com.lansaren.dimensionplus.shell

open class Executable{

}
