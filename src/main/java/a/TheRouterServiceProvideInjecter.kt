/*
 * Gathers the router's startup hooks in one object. initDefaultRouteMap calls addRoute on four
 * route-map classes, trojan registers one interceptor instance with TheRouter.routerInject, and
 * addFlowTask passes the context and Digraph on to one class's addFlowTask. Each call sits in its
 * own try block, so a Throwable never reaches the caller.
 */
package a

import android.content.Context
import com.therouter.TheRouter
import com.therouter.flow.Digraph

object TheRouterServiceProvideInjecter {

    // Read by TheRouter: true means the tables below are installed here and no class scan is needed.
    @JvmField
    var asm = true

    // 添加流程任务，异常直接忽略
    @JvmStatic
    fun addFlowTask(context: Context?, digraph: Digraph) {
        // Any Throwable here is dropped without being printed, while the other methods print the
        // stack trace.
        try {
            ServiceProvider__TheRouter__627092594.addFlowTask(context, digraph)
        } catch (e: Throwable) {
        }
    }

    // 占位方法，不做任何处理
    @JvmStatic
    fun autowiredInject(@Suppress("UNUSED_PARAMETER") any: Any?) {
    }

    /**
     * 注册各模块生成的路由表
     */
    @JvmStatic
    fun initDefaultRouteMap() {
            // Each table has its own try block, so one that throws still lets the later tables
            // register.
            try {
                RouterMap__TheRouter__1997569811.addRoute()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                RouterMap__TheRouter__2022315163.addRoute()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                RouterMap__TheRouter__276040301.addRoute()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                RouterMap__TheRouter__915001953.addRoute()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
    }

    /**
     * 添加拦截器
     */
    @JvmStatic
    fun trojan() {
        try {
            TheRouter.routerInject.privateAddInterceptor(ServiceProvider__TheRouter__627092594())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
