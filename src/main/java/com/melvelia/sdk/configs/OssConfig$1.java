/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvelia.sdk.configs;

public class OssConfig$1 {
}
