/*
 * Lets the user review, add and delete floor sections in a dialog, then reports what changed to a
 * callback. A caller fills it with setFloorModels, which keeps an unchanged copy in floorsOrigin
 * and a sorted working copy in floors. Every edit changes floors, and refreshAdapter then rebuilds
 * the adapter's list from it. Portrait shows a five-column grid sorted ascending, with a trailing
 * placeholder card for adding; landscape shows a descending list with separate add buttons. On
 * finish, onFinishClick compares the two lists and passes removed and new sections to the callback
 * before dismissing.
 */
package com.lansaren.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.R
import com.lansaren.android.model.SectionModel
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.dp
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class SectionManageDialog(context: Context) : RsDialog(context) {

    companion object {
        // Section values of the placeholder "add floor" cards
        val floorAddFlag = 10000
        val floorAddFlag2 = 10001
    }

    /**
     * Working list the dialog edits. It is kept ascending in portrait and descending in landscape,
     * and never receives sections equal to 1000.
     */
    private val floors by lazy {
        mutableListOf<SectionModel>()
    }
    /**
     * Models exactly as passed to setFloorModels, section 1000 included; used only as the baseline
     * for the comparison in onFinishClick.
     */
    private val floorsOrigin by lazy {
        mutableListOf<SectionModel>()
    }
    private val itemSpacing = dp(10)
    private var callback: FloorManageCallback? = null
    private var adapter: RsAdapter? = null

    override fun getGravity(): Int {
        // Portrait slides in from the bottom and landscape from the right, and getThemeStyle picks
        // the matching animation style.
        return if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.RIGHT
    }

    override fun getThemeStyle(): Int {
        return if (ScreenUtils.isPortrait()) R.style.BottomInDialogStyle else R.style.RightInDialogStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_section_manage
    }

    override fun onContentViewCreated(contentView: View) {
        val recyclerView = findRequiredViewOf<RecyclerView>(R.id.recyclerView)
        adapter = RsAdapter(recyclerView) { parent, viewType ->
            return@RsAdapter createCard(parent,viewType)
        }
        // The grid and the placeholder card added in refreshAdapter are portrait only; landscape
        // wires the two add buttons further down instead.
        recyclerView.layoutManager =  if (ScreenUtils.isPortrait()) GridLayoutManager(context, 5) else LinearLayoutManager(context)
        if(ScreenUtils.isPortrait()) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Giving each side half the spacing leaves a full itemSpacing gap between
                    // neighbouring grid cells.
                    outRect.left = itemSpacing / 2
                    outRect.right = itemSpacing / 2
                }
            })
        }
        recyclerView.adapter = adapter
        // Shows whatever setFloorModels already put into floors; before this point refreshAdapter
        // does nothing, because adapter was still null.
        refreshAdapter()
        adapter?.setItemViewClickedListener { view, model, position, holder ->
            handleItemViewClick(view, model, position, holder)
        }
        if(!ScreenUtils.isPortrait()) {
            findRequiredView(R.id.tvAddFloor).setOnClickListener { onAddFloorUpClick(it) }
            findRequiredView(R.id.tvAddFloorDown).setOnClickListener { onAddFloorDownClick(it) }
        }
        findRequiredView(R.id.tvFinish).setOnClickListener { onFinishClick(it) }
        findRequiredView(R.id.btn_close).setOnClickListener { onCloseClick(it) }
    }

    private fun createCard(viewGroup: ViewGroup,i:Int): RsHolder<*> {
        return Card(viewGroup)
    }

    class Card(parent: ViewGroup) : RsHolder<SectionModel>(parent, R.layout.base_layout_card_section_manage) {
        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
        override fun bindModel(adapter: RsAdapter?, e: SectionModel?, i: Int) {
            e?:return
            if(ScreenUtils.isPortrait()){
                // Placeholder cards show only the add icon, and tapping the card goes to
                // handleItemViewClick, which uses the flag to choose the add direction.
                if(e.section== floorAddFlag){
                    itemView.findViewById<TextView>(R.id.tvFloor).visibility=View.GONE
                    itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                    itemView.findViewById<View>(R.id.dotView).visibility=View.GONE
                    itemView.findViewById<View>(R.id.ivAdd).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.cardLayout).setOnClickListener(object : SafeClickListener(){
                        override fun onSafeClick(v: View) {
                            dispatchItemClick(e,v)
                        }
                    })
                    return
                }else if(e.section== floorAddFlag2){
                    itemView.findViewById<TextView>(R.id.tvFloor).visibility=View.GONE
                    itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                    itemView.findViewById<View>(R.id.dotView).visibility=View.GONE
                    itemView.findViewById<View>(R.id.ivAdd).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.cardLayout).setOnClickListener(object : SafeClickListener(){
                        override fun onSafeClick(v: View) {
                            dispatchItemClick(e,v)
                        }
                    })
                    return
                }else{
                    itemView.findViewById<TextView>(R.id.tvFloor).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.tvDelete).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.dotView).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.ivAdd).visibility=View.GONE
                    // Holders are reused, so a card that once held a placeholder must lose its
                    // card click listener and get its views back.
                    itemView.findViewById<View>(R.id.cardLayout).setOnClickListener(null)
                }
            }
            itemView.findViewById<TextView>(R.id.tvFloor).text= SectionModel.sectionFormatText(e.section)
            itemView.findViewById<View>(R.id.tvDelete).setOnClickListener {
                dispatchItemClick(e,it)
            }
            adapter?:return
            val floor = (adapter.models[i] as SectionModel)
            // Section 1 never gets a delete button. In portrait the placeholder sits at lastIndex,
            // so lastIndex-1 is the last and highest real floor: for [-1, 1, 2, placeholder] only
            // 2 shows it. In landscape both ends of the descending list qualify: for [3, 2, 1,
            // -1], both 3 and -1 show it.
            if(ScreenUtils.isPortrait()){
                if(floor.section==1){
                    itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                }else{
                    if(i==adapter.models.lastIndex-1){
                        itemView.findViewById<View>(R.id.tvDelete).visibility=View.VISIBLE
                    }else{
                        itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                    }
                }
            }else{
                if(floor.section==1){
                    itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                }else{
                    if(i==0){
                        itemView.findViewById<View>(R.id.tvDelete).visibility=View.VISIBLE
                    }else if(i==adapter.models.lastIndex){
                        itemView.findViewById<View>(R.id.tvDelete).visibility=View.VISIBLE
                    }else{
                        itemView.findViewById<View>(R.id.tvDelete).visibility=View.GONE
                    }
                }
            }
            // The dot marks floors with scans, which handleItemViewClick refuses to delete.
            if(floor.scanSize>0){
                itemView.findViewById<View>(R.id.dotView).visibility=View.VISIBLE
            }else{
               itemView.findViewById<View>(R.id.dotView).visibility=View.GONE
            }
        }
    }

    private fun handleItemViewClick(
        view: View,
        model: IRsAdapterModel,
        position: Int,
        holder: RsHolder<*>
    ) {
        val clickView = view
        when (clickView.id) {
            R.id.tvDelete -> {
                // Section 1 is refused here as well as hidden in the card, so a click can never
                // remove it.
                if(model !is SectionModel || model.section==1){
                    return
                }
                // Floors that already have scans are kept, and the user gets a toast instead.
                if(model.scanSize>0){
                    ToastUtil.show(context.getString(R.string.base_shot_not_support2))
                    return
                }
                // Only floors changes; floorsOrigin stays as loaded, so onFinishClick reports this
                // removal.
                floors.remove(model)
                refreshAdapter()
            }
            R.id.cardLayout->{
                if(model !is SectionModel)return
                if(model.section== floorAddFlag){
                    addFloorUp()
                }else if(model.section== floorAddFlag2){
                    addFloorDown()
                }
            }
        }
    }


    /**
     * Adds one floor next to an end of the list, skipping 0 so that numbering jumps between 1 and
     * -1, then re-sorts and refreshes. Portrait takes the last, highest floor and adds one above
     * it (2 gives 3, -1 gives 1). Landscape takes the last, lowest floor and adds one below it (2
     * gives 1, 1 gives -1). Does nothing when floors is empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addFloorDown() {
        if(ScreenUtils.isPortrait()){
            if(floors.isEmpty())return
            val first = floors.last()
            if(first.section==-1){
                floors.add(SectionModel.of(1))
            }else{
                floors.add(SectionModel.of(first.section+1))
            }
            // The new floor was appended at the end, so sorting restores the order that the card's
            // delete rules depend on.
            if(floors.size>1){
                floors.sortBy {
                    it.section
                }
            }
        }else{
            if(floors.isEmpty())return
            val last = floors[floors.lastIndex]
            if(last.section==1){
                floors.add(SectionModel.of(-1))
            }else{
                floors.add(SectionModel.of(last.section-1))
            }
            if(floors.size>1){
                floors.sortByDescending {
                    it.section
                }
            }
        }
        refreshAdapter()
    }

    /**
     * Counterpart of addFloorDown. Portrait takes the first, lowest floor and adds one below it (1
     * gives -1, -2 gives -3). Landscape takes the first, highest floor and adds one above it (-1
     * gives 1, 3 gives 4). Does nothing when floors is empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun addFloorUp() {
        if(ScreenUtils.isPortrait()){
            if(floors.isEmpty())return
            val first = floors.first()
            if(first.section==1){
                floors.add(SectionModel.of(-1))
            }else{
                floors.add(SectionModel.of(first.section-1))
            }
            if(floors.size>1){
                floors.sortBy {
                    it.section
                }
            }
        }else{
            if(floors.isEmpty())return
            val first = floors[0]
            if(first.section==-1){
                floors.add(SectionModel.of(1))
            }else{
                floors.add(SectionModel.of(first.section+1))
            }
            if(floors.size>1){
                floors.sortByDescending {
                    it.section
                }
            }
        }

        refreshAdapter()
    }


    /**
     * Builds a new list on each call, so the adapter holds a list object separate from floors. In
     * portrait the add placeholder is appended after the real floors, which is why the card treats
     * lastIndex-1 as the last floor.
     */
    private fun refreshAdapter() {
        val list = mutableListOf<IRsAdapterModel>()
        list.addAll(floors)
        if(ScreenUtils.isPortrait()){
            val size = list.size
            list.add(size,SectionModel().apply {
                section= floorAddFlag2
            })
        }
        adapter?.setModels(list)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onAddFloorUpClick(view: View) {
        addFloorUp()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onAddFloorDownClick(view: View) {
        addFloorDown()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onFinishClick(view: View) {
        // 处理完成按钮点击事件
        val deletedModels = mutableListOf<SectionModel>()
        val addModels = mutableListOf<SectionModel>()
        // 找出被删除的元素
        floorsOrigin.forEach { item ->
            if (!floors.contains(item)) {
                deletedModels.add(item)
            }
        }
        // 找出新添加的元素
        floors.forEach { item ->
            if (!floorsOrigin.contains(item)) {
                addModels.add(item)
            }
        }
        // floorsOrigin still holds section-1000 entries that floors never received, so without
        // this filter they would always be reported as deleted.
        callback?.onFloorsDeleted(deletedModels.filter { it.section!=1000 })
        callback?.onFloorsAdded(addModels.filter { it.section!=1000 })
        dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClick(view: View) {
        // Closing this way skips the callback, so edits are dropped.
        dismiss()
    }

    /**
     * Returns this, so the call can be chained with setFloorModels.
     */
    fun setFloorManageCallback(callback: FloorManageCallback): SectionManageDialog {
        this.callback = callback
        return this
    }

    /**
     * Replaces floors with the given models, minus section 1000 and sorted for the current
     * orientation, and appends all of them to floorsOrigin. It does not refresh the adapter, so
     * models set after the content view exists appear only after the next edit.
     */
    fun setFloorModels(floorModels: List<SectionModel>):SectionManageDialog{
        floorsOrigin.addAll(floorModels)
        floors.clear()
        floors.addAll(floorModels.filter { it.section != 1000 })
        if(ScreenUtils.isPortrait()){
            if(floors.size>1){
                floors.sortBy {
                    it.section
                }
            }
        }else{
            if(floors.size>1){
                floors.sortByDescending {
                    it.section
                }
            }
        }
        return this
    }

    /**
     * Gets the result from onFinishClick: deletions are reported before additions, and both lists
     * are passed even when empty.
     */
    interface FloorManageCallback {
        fun onFloorsAdded(floorModels: List<SectionModel>)
        fun onFloorsDeleted(floorModels: List<SectionModel>)
    }
}
