/*
 * Holds the code and message fields inherited by every risk network result class. Because code is
 * a String, compare it with CODE_SUCCESS using equals.
 */
package com.ke.riskplatform.network;

public class RiskBaseNetResult {
    public String code;
    public String message;

    public final static String CODE_SUCCESS = "1";
}
