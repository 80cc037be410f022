/*
 * Keeps one process-wide registry of module classes and of their annotated methods, keyed by
 * module name and method name. It also hands out one ModuleServer per ModuleScope. registerModules
 * fills the list and map, and obtainServer passes them to every new server it builds.
 */
package com.lansaren.android.module

import java.lang.reflect.Method

object ModuleService{
    val instance get() = this
    private val modules = mutableListOf<Class<*>>()
    private val methods = mutableMapOf<String, Method>()

    /**
     * Returns the server already bound to the scope. Otherwise it builds a server and binds it, so
     * later calls with the same scope reuse it.
     */
    fun obtainServer(moduleScope: ModuleScope):ModuleServer {
        return if(moduleScope.server() != null) {
            moduleScope.server()!!
        }else{
            val serverInstance = ModuleServer(moduleScope,modules,methods)
            moduleScope.bindServer(serverInstance)
            serverInstance
        }
    }

    fun registerModules(vararg modules: Class<*>){
        // Every class passed is appended, annotated or not, and a repeated class is appended
        // again.
        modules.toCollection(ModuleService.modules)
        modules.forEach { module ->
            if (module.isAnnotationPresent(com.lansaren.android.module.annotation.Module::class.java)) {
                val moduleAnnotation: com.lansaren.android.module.annotation.Module = module.getAnnotation(com.lansaren.android.module.annotation.Module::class.java)!!
                val moduleName : String = moduleAnnotation.name
                // Only methods declared on the class itself are scanned. A later method with the
                // same path replaces the earlier entry: two modules both named user with login
                // methods leave only the second.
                module.declaredMethods.forEach { method->
                    if(method.isAnnotationPresent(com.lansaren.android.module.annotation.Method::class.java)){
                        val methodName = method.getAnnotation(com.lansaren.android.module.annotation.Method::class.java).value
                        // annotated methods are indexed by "module:method"
                        val methodPath = "$moduleName:$methodName"
                        ModuleService.methods[methodPath] = method
                    }
                }
            }

        }
    }
}
