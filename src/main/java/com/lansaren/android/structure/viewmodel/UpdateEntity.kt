/*
 * Lets a state or data object republish itself into the MutableLiveData it was bound to. On the
 * main thread it does so directly; otherwise it goes through postWrapped.
 */
package com.lansaren.android.structure.viewmodel

import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.lansaren.android.postWrapped

open class UpdateEntity {

    @Suppress("UNCHECKED_CAST")
    private  val  liveData  by lazy {
        liveDataLazy.value as MutableLiveData<Any?>
    }

    /**
     * bind must be called before the first update, or this lateinit read throws.
     */
    private lateinit var liveDataLazy : Lazy<MutableLiveData<*>>

    internal fun <T: Any>  bind (liveDataLazy : Lazy<MutableLiveData<T>>){
        this.liveDataLazy = liveDataLazy
    }

    /**
     * 同步值、一般用于同步值Data任务
     */
    fun update(){
        if (Looper.getMainLooper().isCurrentThread){
            liveData.setValue(this)
        }else{
            postWrapped {
                liveData.setValue(this)
            }
        }
    }


    /**
     * The setter always runs, before any publish, with whether new differs from old by equals. For
     * example, old 3 and new 5 give true and an update(); old 3 and new 3 give false and nothing
     * more.
     */
    fun <T> updateSetter(old : T ,new:T,setter : (Boolean)->Unit){
        var enabled = false
        if (new!=old){
            enabled = true
        }
        setter.invoke(enabled)

        if (enabled)
        update()
    }



}
