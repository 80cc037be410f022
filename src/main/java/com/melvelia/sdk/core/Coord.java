package com.melvelia.sdk.core;

/**
 * 坐标系
 */
public final class Coord {

}
