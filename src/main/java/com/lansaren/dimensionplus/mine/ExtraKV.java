package com.lansaren.dimensionplus.mine;

//可扩展kv
public interface ExtraKV {
}
