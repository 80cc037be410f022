package com.cydetec.router2;

/** Callback that a routed call (RiskManagerRouter's) holds to answer its caller. */
public interface IRouterCallback {
}
