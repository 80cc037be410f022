package a

import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem

/**
 * TheRouter's generated route table: the Pan, 360 (OSC) and phone shoot pages.
 */
object RouterMap__TheRouter__276040301 {

    @JvmStatic
    fun addRoute() {
        addRouteItem(RouteItem("lansaren://path/pan_shoot", "com.lansaren.android.module.pan.PanShootActivity", "", ""))
        addRouteItem(RouteItem("lansaren://path/osc_shoot", "com.lansaren.android.module.pan.OscShootActivity", "", ""))
        addRouteItem(RouteItem("lansaren://path/phone_shoot", "com.lansaren.android.module.pan.PhoneShootActivity", "", ""))
    }
}
