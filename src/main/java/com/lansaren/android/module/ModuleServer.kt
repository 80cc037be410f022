/*
 * Routes calls to modules by name. The constructor builds each registered class with the shared
 * ModuleScope, keeps those marked @Module under the annotation's name, and hooks them into the
 * scope's lifecycle. A call's module and method form the "module:method" key into methodTable. The
 * Method found there is invoked reflectively, with CallParam's slots passed according to its
 * parameter count. invokeSync returns the result and throws when a lookup fails, while invokeAsync
 * passes a ModuleCallback as the last argument and reports failed lookups through it.
 */
package com.lansaren.android.module

import androidx.annotation.WorkerThread

import com.lansaren.android.module.annotation.Module

import java.lang.reflect.Method

/**
 * 模块服务端/router
 */
class ModuleServer(
    val moduleScope: ModuleScope,
    registeredModules: List<Class<*>>,
    // keyed by "module:method"
    val methodTable: Map<String, Method>
) {

    private val modules: MutableMap<String, BaseModule> = mutableMapOf()

    init {
        for (clazz in registeredModules) {
            // Asks ReflectUtils for an instance, giving the ModuleScope parameter type and value;
            // the cast makes a result that is not a BaseModule throw ClassCastException.
            val instance = ReflectUtils.createInstance(
                clazz,
                arrayOf(ModuleScope::class.java),
                arrayOf(moduleScope)
            ) as BaseModule
            val annotation = clazz.getAnnotation(Module::class.java)
            // Classes without @Module are still constructed but not stored, so calls never reach
            // them and they receive no lifecycle events.
            if (clazz.isAnnotationPresent(Module::class.java)) {
                modules[annotation!!.name] = instance
            }
        }

        // Registered once per server, so the scope's onCreate, onPause, onResume and onDestroy
        // reach every stored module.
        moduleScope.addLifecycle(object : ILifecycle {
            override fun onCreate() {
                modules.values.forEach { it.onCreate() }
            }

            override fun onDestroy() {
                modules.values.forEach { it.onDestroy() }
            }

            override fun onPause() {
                modules.values.forEach { it.onPause() }
            }

            override fun onResume() {
                modules.values.forEach { it.onResume() }
            }
        })
    }


    /**
     * 同步方法执行
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun <T> invokeSync(callParam: CallParam, syncResponse: SyncResponse<T>): T {
        val moduleName = callParam.module
        val methodName = callParam.method
        // A failed lookup throws ModuleException with code -1001 instead of returning; the module
        // is resolved before the method key is checked.
        val module = modules[moduleName]
            ?: throw ModuleException(-1001, "没有找到模块 $moduleName")
        val method = methodTable["$moduleName:$methodName"]
            ?: throw ModuleException(-1001, "没有找到模块 $moduleName 的方法 $methodName")
        // The target's declared parameter count decides how many CallParam slots are passed, in
        // order. For example, a 2-parameter method gets param1 and param2, and param3 to param6
        // are ignored. Unset slots are passed as null, and the result is cast unchecked to T.
        return when (method.parameterTypes.size) {
            0 -> {
                method.invoke(module) as T
            }

            1 -> {
                method.invoke(module, callParam.param1) as T
            }

            2 -> {
                method.invoke(
                    module,
                    callParam.param1, callParam.param2
                ) as T
            }

            3 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3
                ) as T
            }

            4 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4
                ) as T
            }

            5 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4,
                    callParam.param5
                ) as T
            }

            6 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4,
                    callParam.param5,
                    callParam.param6
                ) as T
            }

            else -> {
                // Methods with more than six parameters cannot be reached through CallParam.
                throw RuntimeException("method params is too long,over 5")
            }
        }
    }


    /**
     * The callback is always passed as the last argument of the target method.
     */
    fun invokeAsync(
        callParam: CallParam,
        callback: ModuleCallback?
    ) {
        val moduleName = callParam.module
        val methodName = callParam.method
        // Unlike invokeSync, a failed lookup goes to the callback and the method returns; with a
        // null callback the failure is dropped silently.
        val module = modules[moduleName]
        if (module == null) {
            callback?.onReply(ModuleException(-1001, "没有找到模块 $moduleName"))
            return
        }
        val method = methodTable["$moduleName:$methodName"]
        if (method == null) {
            callback?.onReply(ModuleException(-1001, "没有找到模块 $moduleName 的方法 $methodName"))
            return
        }
        // The last parameter always receives the callback, so a method with N parameters takes N-1
        // CallParam slots; for example, a 3-parameter method gets param1, param2 and the callback.
        // A 0-parameter method falls to else and throws, and exceptions from invoke reach the
        // caller, not the callback.
        when (method.parameterTypes.size) {
            1 -> {
                // The return value is discarded, so results can only come back through the
                // callback.
                method.invoke(module, callback)
            }

            2 -> {
                method.invoke(
                    module,
                    callParam.param1, callback
                )
            }

            3 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callback
                )
            }

            4 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callback
                )
            }

            5 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4,
                    callback
                )
            }

            6 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4,
                    callParam.param5,
                    callback
                )
            }

            7 -> {
                method.invoke(
                    module,
                    callParam.param1,
                    callParam.param2,
                    callParam.param3,
                    callParam.param4,
                    callParam.param5,
                    callParam.param6,
                    callback
                )
            }

            else -> {
                // Beyond seven parameters, the six CallParam slots plus the callback cannot fill
                // the call.
                throw RuntimeException("method params is too long,over 6")
            }
        }
    }

}
