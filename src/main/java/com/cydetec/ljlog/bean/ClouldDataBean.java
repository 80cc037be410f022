package com.cydetec.ljlog.bean;

import java.util.ArrayList;

/**
 * The KE_LOG_SDK cloud config: which levels, types and sub-types KeLog writes, the main switch,
 * and whether sub-processes log through the main process.
 */
public class ClouldDataBean {
    public ArrayList<Integer> keLogLevel;
    public ArrayList<String> customerNoLogSubType;
    public boolean keLogSwitch;
    public ArrayList<Integer> keLogType;
    public boolean multiProcessEnable;
}
