/*
 * Config response that adds configVersion. RiskConfigData is a non-static inner class, so creating
 * one needs an enclosing RiskConfigNetResult instance.
 */
package com.ke.riskplatform.network;

import java.util.List;
import java.util.Map;

//风控配置的网络请求结果对象
public class RiskConfigNetResult extends RiskBaseNetResult {
    public String configVersion;

    public class RiskConfigData {
        public int flag;
        public Map<String, List<String>> configMap;
    }
}
