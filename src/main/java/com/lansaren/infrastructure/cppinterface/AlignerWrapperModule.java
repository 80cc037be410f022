/*
 * Empty class with only a public no-argument constructor; holds no state.
 */
package com.lansaren.infrastructure.cppinterface;

public class AlignerWrapperModule {
  public AlignerWrapperModule() {
  }

}
