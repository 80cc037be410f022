/*
 * Empty public class with no fields or methods, so instances carry no state.
 */
package com.melvelia.sdk.core;

public class DefaultPersist {

}
