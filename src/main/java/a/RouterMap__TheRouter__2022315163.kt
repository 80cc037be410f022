package a

import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem

/**
 * TheRouter's generated route table: the Galois shoot page.
 */
object RouterMap__TheRouter__2022315163 {

    @JvmStatic
    fun addRoute() {
        addRouteItem(RouteItem("lansaren://path/galois_shoot", "com.lansaren.android.module.galois.GaloisShootActivity", "", ""))
    }
}
