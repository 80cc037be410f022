package a

import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem

/**
 * TheRouter's generated route table: the Poincare shoot page.
 */
object RouterMap__TheRouter__915001953 {

    @JvmStatic
    fun addRoute() {
        addRouteItem(RouteItem("lansaren://path/poincare_shoot", "com.lansaren.android.module.poincare.PoincareShootActivity", "", ""))
    }
}
