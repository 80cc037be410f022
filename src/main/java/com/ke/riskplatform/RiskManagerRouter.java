/*
 * Declares a final class with no fields, constructors or methods, so it cannot be subclassed and
 * holds no state.
 */
package com.ke.riskplatform;

public final class RiskManagerRouter {

}
