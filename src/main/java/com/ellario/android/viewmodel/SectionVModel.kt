/*
 * Holds the section state of one loaded project for the current floor and publishes each change
 * through live data. updateProject must run first: it sets the lateinit projectModel, reads the
 * per-device scan limit, restores the saved selection and may turn editing off. The section and
 * scan edit methods return early unless enableLiveData holds true. Each edit changes projectModel
 * in place, pulses saveProjectLiveData and posts on its own live data. Selection is kept both as
 * the selected flag on the current floor's sections and in currentSectionLiveData, with
 * SECTION_ALL meaning no single section.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.ellario.android.viewmodel.model.SectionChangeResult

class SectionVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    companion object {
        /**
         * 设备限制扫描数量
         */
        var scanLimited = 100
    }

    lateinit var projectModel: ProjectModel
    var currentFloor = 1 // 默认在一楼
    /**
     * Set to true by updateProject when any floor has two or more sections.
     */
    var forceOpen = false

    private val _saveProject by lazy { RsMutableLiveData<Boolean>() }
    val saveProjectLiveData: RsMutableLiveData<Boolean> by lazy { _saveProject }

    private val _enable by lazy { RsMutableLiveData<Boolean>() }
    val enableLiveData: RsMutableLiveData<Boolean> by lazy { _enable }

    private val _addSection by lazy { RsMutableLiveData<List<SectionModel>>() }
    val addSectionLiveData: LiveData<List<SectionModel>> by lazy { _addSection }

    private val _removeSection by lazy { RsMutableLiveData<List<SectionModel>>() }
    val removeSectionLiveData: LiveData<List<SectionModel>> by lazy { _removeSection }

    private val _currentSection by lazy { RsMutableLiveData<SectionModel>() }
    val currentSectionLiveData: RsMutableLiveData<SectionModel> by lazy { _currentSection }

    private val _sectionChangedScan by lazy { RsMutableLiveData<SectionChangeResult>() }
    val sectionChangedScanLiveData: LiveData<SectionChangeResult> by lazy { _sectionChangedScan }

    /**
     * Set by rememberCurrentSection and restored, then cleared, by clearSelectedSection.
     */
    var selectedSection: SectionModel? = null
        private set

    fun isEnabled() = enableLiveData.value == true

    private fun getFloorSections() = projectModel.sections.filter { it.floor == currentFloor }

    /**
     * 更新扫描所在分区
     */
    fun updateScanSection(scanId: String, newSectionIndex: Int) {
        if (!isEnabled()) return
        // An unknown scanId changes nothing and posts nothing.
        projectModel.scanModels.firstOrNull { it.scanId == scanId }?.also { scanModel ->
            val oldSectionIndex = scanModel.sectionIndex
            scanModel.sectionIndex = newSectionIndex
            // Only sections on currentFloor are counted. If the old or new section is absent
            // there, its counter stays as it is: moving a scan from 2 to 3 when only section 2
            // exists just decrements section 2.
            val from = projectModel.sections.firstOrNull { it.floor == currentFloor && it.section == oldSectionIndex }
            from?.run {
                scanSize--
            }
            val to = projectModel.sections.firstOrNull { it.floor == currentFloor && it.section == newSectionIndex }
            to?.run {
                scanSize++
            }
            pulseSaveProject()
            _sectionChangedScan.setValue(SectionChangeResult(scanModel.scanId, oldSectionIndex, false, scanModel.floorIndex))
            // Resetting to null right after the real value makes the result a one-shot event, so a
            // later observer does not replay it.
            _sectionChangedScan.setValue(null)
        }
    }

    /**
     * 更新项目
     */
    fun updateProject(projectModel: ProjectModel) {
        this.projectModel = projectModel
        runLoggedSafely {
            scanLimited = CaptureGlobal.getDeviceCapacity(projectModel.deviceType)
            RsLog.logDefault("更新分区限制 $scanLimited")
        }
        // The selection comes only from the selected section of the selected floor. When there is
        // none, currentSectionLiveData keeps its previous value.
        projectModel.floors.firstOrNull { it.selected }?.also { floor ->
            projectModel.sections.firstOrNull { it.floor == floor.floor && it.selected }
                ?.also { section ->
                    _currentSection.setValue(section)
                }
        }
        // applyForceOpen(true) runs once for each floor holding two or more sections.
        projectModel.sections.groupBy { it.floor }.entries.forEach { entry ->
            if (entry.value.size >= 2) {
                forceOpen = true
                RsLog.logShoot("forceOpen section")
                applyForceOpen(true)
            }
        }
    }

    fun applyForceOpen(isPreview: Boolean) {
        // Only forceOpen true together with isPreview false leaves enableLiveData unchanged. Every
        // other combination sets it to false.
        if (isPreview || forceOpen == false) _enable.setValue(false)
    }

    /**
     * 删除分区
     */
    fun removeSections(sections: List<Int>) {
        if (!isEnabled()) return
        // removeAll matches by SectionModel equality, so these rebuilt models remove only entries
        // that compare equal to them.
        val removed = sections.map { SectionModel(currentFloor, it) }
        projectModel.sections.removeAll(removed)
        pulseSaveProject()
        _removeSection.setValue(removed)
        // If the selected section was removed and ALL was not selected, the highest remaining
        // section is selected instead. For example, removing selected section 3 from [1,2,3]
        // selects 2.
        if ((projectModel.sections.filter { it.floor == currentFloor }.firstOrNull { it.selected }) == null && getSelectedSectionNumber() != SectionModel.SECTION_ALL) {
            projectModel.sections.filter { it.floor == currentFloor }.maxByOrNull { it.section }
                ?.also {
                    selectSection(it.section)
                }
        }
    }

    fun addNextSection(): SectionModel? {
        if (!isEnabled()) return null
        // Returns null when the floor has no numbered section. For sections 1, 2 and 4 it adds
        // section 5.
        val section = projectModel.sections.filter { it.floor == currentFloor && it.section != SectionModel.SECTION_ALL }
            .maxByOrNull { it.section } ?: return null
        val new = SectionModel(currentFloor, section.section + 1)
        projectModel.sections.add(new)
        pulseSaveProject()
        _addSection.setValue(listOf(new))
        return new
    }

    fun addSections(sections: List<Int>) {
        if (!isEnabled()) return
        val added = sections.map { SectionModel(currentFloor, it) }
        projectModel.sections.addAll(added)
        pulseSaveProject()
        _addSection.setValue(added)
    }

    fun clearSelectedSection() {
        if (!isEnabled()) return
        val selectedSection = this.selectedSection ?: return
        // This has to run before the field is cleared, because selectSection returns early while
        // editing is disabled.
        selectSection(selectedSection.section)
        this.selectedSection = null
    }

    fun rememberCurrentSection() {
        if (!isEnabled()) return
        if (selectedSection != null) return
        selectedSection = getSelectedOrDefaultSection()
    }

    fun pulseSaveProject() {
        // Setting true and then false makes every save a distinct change and leaves the held value
        // at false.
        _saveProject.setValue(true)
        _saveProject.setValue(false)
    }

    fun selectSection(section: Int) {
        if (!isEnabled()) return
        if (section == SectionModel.SECTION_ALL) {
            projectModel.sections.filter { it.floor == currentFloor }.forEach { it.selected = it.equals(section) }
            pulseSaveProject()
            // Posts a freshly built ALL model rather than one taken from the list.
            _currentSection.setValue(SectionModel.of(SectionModel.SECTION_ALL, true))
            return
        }
        // A section number missing on the current floor is ignored.
        projectModel.sections.firstOrNull { it.floor == currentFloor && it.section == section }?.also { model ->
            model.selected = true
            // Afterwards exactly this model is selected on the floor.
            projectModel.sections.filter { it.floor == currentFloor }.forEach { it.selected = (it == model) }
            pulseSaveProject()
            _currentSection.setValue(model)
        }
    }

    fun getAvailableSection(): SectionModel? {
        if (!isEnabled()) return null
        // With a limit of 100, section sizes [100,50,100,100] for sections 1–4 and section 3
        // selected: the forward search sees only 4, which is full. The backward list [4,3,2,1]
        // then offers 2 and 1, and section 2 is returned.
        return (findNextAvailableSection() ?: findLastAvailableSection())
    }

    /**
     * 找到在当前选择之后闲置的扫描分区
     */
    private fun findNextAvailableSection(): SectionModel? {
        if (!isEnabled()) return null
        return getFloorSections()
            .sortedWith { o1, o2 -> compareValues(o1.section, o2.section) }
            .let {
                // When the selection is not in the list, for example the ALL model, indexOf gives
                // -1 and every section is a candidate.
                val selectedIndex = it.indexOf(getSelectedOrDefaultSection())
                it.filterIndexed { index, sectionModel -> index > selectedIndex }
                    .firstOrNull { section -> section.scanSize < scanLimited }
            }
    }

    /**
     * 找到在当前选择之前闲置的扫描分区
     */
    private fun findLastAvailableSection(): SectionModel? {
        if (!isEnabled()) return null
        return getFloorSections()
            .sortedWith { o1, o2 -> compareValues(o2.section, o1.section) }
            .let {
                val selectedIndex = it.indexOf(getSelectedOrDefaultSection())
                it.filterIndexed { index, sectionModel -> index > selectedIndex }
                    .firstOrNull { section -> section.scanSize < scanLimited }
            }
    }

    fun getSelectedOrDefaultSection() = currentSectionLiveData.value ?: SectionModel.of(SectionModel.SECTION_ALL)

    /**
     * Falls back to SECTION_ALL when nothing has been posted yet.
     */
    fun getSelectedSectionNumber() = (currentSectionLiveData.value?.section ?: SectionModel.SECTION_ALL)
}
