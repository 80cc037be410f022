package a

import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem

/**
 * TheRouter's generated route table: the app's pages.
 */
object RouterMap__TheRouter__1997569811 {

    /**
     * JvmStatic exposes addRoute as a plain static method for Java callers.
     */
    @JvmStatic
    fun addRoute() {
        addRouteItem(RouteItem("lansaren://path/main", "com.lansaren.dimensionplus.MainActivity", "", ""))
        addRouteItem(RouteItem("lansaren://path/login", "com.lansaren.dimensionplus.mine.login.LoginActivity", "", ""))
        addRouteItem(RouteItem("lansaren://path/deviceGuide", "com.lansaren.dimensionplus.activity.DeviceGuideActivity", "", ""))
        addRouteItem(RouteItem("lansaren://path/webview", "com.lansaren.dimensionplus.activity.WebViewActivity", "", ""))
    }
}
