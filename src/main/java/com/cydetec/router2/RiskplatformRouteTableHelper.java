/*
 * Registers route URIs for RiskManagerRouter methods in a RouteTable. It scans the class's
 * declared methods and inserts each of four recognized names under two URI schemes with the same
 * host and path, so either scheme leads to the same Method. Methods with other names are ignored.
 */
package com.cydetec.router2;

import com.ke.riskplatform.RiskManagerRouter;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Method;

/**
 * 接口管理类
 *
 */
public class RiskplatformRouteTableHelper implements RouteTableHelper {
    @Override
    public void fillMapping(RouteTable table) {
        AppMethodBeat.i(15867);
        Class<?> clazz = RiskManagerRouter.class;
        // Matching is by name alone, so every overload with one of these names is inserted under
        // the same two URIs.
        for (Method m : clazz.getDeclaredMethods()) {
            String methodName = m.getName();
            if (methodName.equals("riskAvailable")) {
                table.insert("lianjiabeike://riskfront/available", m);
                table.insert("cydetec://riskfront/available", m);
            } else if (methodName.equals("preCollectRiskData"))  {
                table.insert("lianjiabeike://riskfront/preCollectRiskData", m);
                table.insert("cydetec://riskfront/preCollectRiskData", m);
            } else if (methodName.equals("gatherData")) {
                table.insert("lianjiabeike://riskfront/gatherData", m);
                table.insert("cydetec://riskfront/gatherData", m);
            } else if (methodName.equals("disposeRiskStrategy")) {
                table.insert("lianjiabeike://riskfront/disposeRiskStrategy", m);
                table.insert("cydetec://riskfront/disposeRiskStrategy", m);
            }
        }
        AppMethodBeat.o(15867);
    }
}
