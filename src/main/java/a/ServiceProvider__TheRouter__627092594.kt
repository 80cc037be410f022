package a

import android.content.Context
import com.therouter.flow.Digraph
import com.therouter.inject.Interceptor

/**
 * TheRouter's generated service-provider table. The app declares no @ServiceProvider and no
 * @FlowTask, so it provides nothing and adds no flow task.
 */
class ServiceProvider__TheRouter__627092594 : Interceptor {

    companion object {
        @JvmStatic
        fun addFlowTask(context: Context?, digraph: Digraph) {
        }
    }

    override fun <T> interception(clazz: Class<T>?, vararg params: Any?): T? {
        return null
    }

    override fun initFlowTask(context: Context, digraph: Digraph) {
        addFlowTask(context, digraph)
    }
}
