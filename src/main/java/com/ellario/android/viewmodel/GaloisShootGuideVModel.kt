package com.ellario.android.viewmodel

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.SPUtils

/**
 * Holds shooting-guide state: live data for the section guide and process tips, plus step, project
 * and enable fields that callers set. The section-guide flag is read once from a preferences file
 * when the model is built, and the companion reset clears that whole file.
 */
class GaloisShootGuideVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val sectionGuideLive by lazy { RsMutableLiveData<Boolean>() }
    private val processTipLive by lazy { RsMutableLiveData<Boolean>() }
    private val processTipFlutterLive by lazy { RsMutableLiveData<Boolean>() }
    private val processTextLive by lazy { RsMutableLiveData<String>() }
    /**
     * Read once at construction, so a later reset() leaves this instance's value unchanged.
     */
    private var hasShownSectionGuide = SPUtils.get("has_show_section_guide", false, "file_name_galois_guide") as Boolean
    private var currentStep = 1
    private var guideEnabled = false
    private var projectModel: ProjectModel? = null
    private var stepCount: Int = 1

    val sectionGuideData: RsLiveData<Boolean> by lazy { sectionGuideLive }

    val processTipData: RsLiveData<Boolean> by lazy { processTipLive }

    val processTipFlutterData: RsLiveData<Boolean> by lazy { processTipFlutterLive }

    /**
     * Unlike the other views, this one is typed mutable, so callers can set the text directly.
     */
    val processTipText: RsMutableLiveData<String> by lazy { processTextLive }

    fun dismissSectionGuide() {
        // Posts false only when the current value is true. A null or false value is left
        // untouched, so repeated dismissals post nothing.
        if (sectionGuideLive.value == true) {
            sectionGuideLive.postValue(false)
        }
    }

    fun postProcessTip(value: Boolean) {
        processTipLive.postValue(value)
    }

    fun postProcessTipFlutter(value: Boolean) {
        processTipFlutterLive.postValue(value)
    }

    fun setGuideEnabled(enabled: Boolean) {
        guideEnabled = enabled
    }

    fun setCurrentStep(newStep: Int) {
        currentStep = newStep
    }

    fun setProjectModel(projectModel: ProjectModel) {
        this.projectModel = projectModel
    }

    fun releaseState(){
    }

    fun resetState() {
    }

    companion object {

        fun reset() {
            SPUtils.clear(RsBase.instance.application, "file_name_galois_guide")
        }
    }
}
