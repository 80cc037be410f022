/*
 * Normalizes update progress reports for a handler whose values are mostly non-null: a
 * module-level failure becomes a finished, failed report, and otherwise missing fields get
 * defaults before being passed through.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException

internal class UpdatePackageCallback(private val function: (isComplete:Boolean, isSuccess:Boolean?, state:Int?, progress:Int?, e: RsException?) -> Unit) :
    (Boolean?,Boolean?,Int?,Int?,RsException?,ModuleException?) -> Unit {

    override fun invoke(isComplete:Boolean?,isSuccess:Boolean?,state:Int?,progress:Int?,e : RsException?, moduleException: ModuleException?) {
        if(moduleException != null){
            RsLog.logDefault("requestUpdatePackage moduleException $moduleException")
            // The module failure takes precedence over all other arguments: it is reported as
            // complete and unsuccessful with state 0 and progress 0, and its code and msg are
            // copied into an RsException.
            function.invoke(true,false,0,0, RsException(moduleException.code, moduleException.msg))
        }else{
            if (e == null) {
                if(isSuccess ?: false){
                    // Both isSuccess branches forward the same values and differ only in logging;
                    // for example, (null, true, 3, 50) becomes (true, true, 3, 50), and a null
                    // isSuccess becomes false.
                    function.invoke(isComplete ?: true,isSuccess ?: false, state ?: 0,progress ?: 0,e)
                }else{
                    RsLog.logDefault("requestUpdatePackage isSuccess false")
                    function.invoke(isComplete ?: true,isSuccess ?: false, state ?: 0,progress ?: 0,e)
                }
            } else {
                RsLog.logDefault("requestUpdatePackage exception $e")
                function.invoke(isComplete ?: true,isSuccess ?: false, state ?: 0,progress ?: 0,e)
            }
        }
    }
}
