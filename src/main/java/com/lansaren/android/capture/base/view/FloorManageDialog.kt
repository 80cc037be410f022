/*
 * Shows a bottom-anchored dialog that lists floors in a RecyclerView and lets the user select,
 * rename, delete, and add floors above or below the list. Incoming FloorModel entries are copied
 * into FloorCardModel cards in floors, which is kept sorted by descending floor number so index 0
 * is the top row. refreshAdapter recomputes each card's delete code and pushes the list to the
 * adapter, optionally animating one inserted row. A placeholder view sized at one offsetPx per
 * row, capped at five rows, sets the visible list height; the add and delete handlers animate it.
 * Every change is reported through FloorManageCallback.
 */
package com.lansaren.android.capture.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.card.FloorCard
import com.lansaren.android.capture.base.model.FloorCardModel
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.FloorModel
import com.lansaren.android.setViewGone
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter

/**
 * @Desc： 楼层管理对话框
 */
class FloorManageDialog(context: Context, private val allowCancel: Boolean = true) : RsDialogComponent(context) {

	/**
	 * Source of truth for the rows, highest floor first; add, delete and updateFloors all mutate
	 * this list before the adapter is refreshed.
	 */
	private val floors: MutableList<FloorCardModel> by lazy { mutableListOf() }
	private var callback: FloorManageCallback? = null
	/**
	 * Height of one row in pixels; used for the placeholder height, the one-row scroll steps and
	 * the margin animations.
	 */
	private val offsetPx = dpToPxInt(74)

	interface FloorManageCallback {
		/**
		 * 楼层选中
		 */
		fun onFloorSelected(floor: Int)

		/**
		 * 楼层重命名
		 */
		fun onFloorRenamed(floor: Int, name: String)

		/**
		 * 楼层删除
		 */
		fun onFloorDeleted(models: List<FloorModel>, floorNumber: Int?)

		/**
		 * 楼层新增
		 */
		fun onFloorAdded(models: List<FloorModel>)
	}

	override fun isCanceledOnTouchOutside(): Boolean {
		return allowCancel
	}

	override fun getBackgroundColorRes(): Int { return R.color.Gray_9 }
	override fun getGravity(): Int { return Gravity.BOTTOM }
	override fun getContentLayoutRes(): Int { return R.layout.cbase_layout_dialog_floor_manage }

	/**
	 * Null until onContentViewCreated runs; the add-down handler dereferences it with !!.
	 */
	private var adapter: RsAdapter? = null

	override fun onContentViewCreated(view: View) {
		findViewById<View>(R.id.btn_close).setOnClickListener {
			dismiss3()
		}
		//列表实际占位
		val listMap = findViewById<View>(R.id.view_list_map)

		// The placeholder height is taken from floors.size only here, capped at five rows. For
		// example, 3 floors give 3 * offsetPx and 8 floors give 5 * offsetPx, with the rest
		// reached by scrolling.
		var buttonHeight = floors.size
		if (buttonHeight > 5) {
			buttonHeight = 5
		}

		listMap.layoutParams.height = offsetPx * buttonHeight

		findViewById<View>(R.id.bt_add_up).setOnClickListener(object : SafeClickListener() {
			override fun onSafeClick(v: View) {
				// With five rows shown, the list jumps to the top before inserting so the new top
				// row lands in view.
				if (listMap.layoutParams.height >= offsetPx * 5) {
					findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
				}
				addFloorUp()

				// Below five rows, the placeholder grows by one row. The RecyclerView's top margin
				// starts at -offsetPx and eases to 0, so the rows slide down as the new top row
				// appears; halfway through (value offsetPx / 2), the height is height + offsetPx /
				// 2 and the margin is -offsetPx / 2.
				if (listMap.layoutParams.height < offsetPx * 5) {
					//需要补位
					val animator = ValueAnimator.ofInt(0, offsetPx)
					val height = listMap.layoutParams.height

					//列表
					val layoutParams = findViewById<View>(R.id.recyclerView).layoutParams as ViewGroup.MarginLayoutParams

					findViewById<View>(R.id.recyclerView).postDelayed({
						layoutParams.topMargin = (-offsetPx)

						animator.addUpdateListener { animation ->
							listMap.layoutParams.height = height + animation.animatedValue as Int
							layoutParams.topMargin = -(offsetPx - (animation.animatedValue as Int))
							listMap.requestLayout()
						}
						animator.duration = 300
						animator.start()
					}, 100)
				} else {
					// At the five-row cap, the list scrolls up by one row to reveal the inserted
					// top floor.
					findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, -offsetPx)

				}
			}
		})

		findViewById<View>(R.id.bt_add_down).setOnClickListener(object : SafeClickListener() {
			override fun onSafeClick(v: View) {
				if (listMap.layoutParams.height >= offsetPx * 5) {
					// Jumps to the last row before appending so the new bottom floor is in view.
					findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter!!.models.size - 1)
				}
				addFloorDown()

				// A bottom insertion only grows the placeholder; the top margin stays as is
				// because the rows above do not move.
				if (listMap.layoutParams.height < offsetPx * 5) {
					//需要补位
					val animator = ValueAnimator.ofInt(0, offsetPx)
					val height = listMap.layoutParams.height
					animator.addUpdateListener { animation ->
						listMap.layoutParams.height = height + animation.animatedValue as Int
						listMap.requestLayout()
					}
					animator.duration = 300
					animator.start()
				} else {
					if (floors.size > 0) {
						findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, offsetPx)
					}
				}
			}
		})

		val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// Keeps the top and bottom fade covers in step with the scroll position.
				updateCoverVisibility(recyclerView)
			}
		})

		recyclerView.layoutManager = LinearLayoutManager(context)
		val snapHelper = LinearSnapHelper()
		// Snaps the nearest row after flings; the same helper later computes the distance that
		// centres a tapped or selected card.
		snapHelper.attachToRecyclerView(recyclerView)
		adapter = object : RsAdapter(recyclerView, IRsHolderFactory { viewGroup, _ -> FloorCard(viewGroup) }) {
			override fun getItemId(position: Int): Long {
				// When stable IDs are on, the ID comes from the model's hashCode, so it can change
				// if a model's hashed fields change.
				return if (!hasStableIds()) RecyclerView.NO_ID else models[position].hashCode().toLong()
			}
		}

		recyclerView.adapter = adapter
		refreshAdapter(0)

		adapter?.setItemViewClickedListener { clickedView, model, position, holder ->
			val viewId = clickedView!!.id
			when {
				viewId == R.id.view_card_bg -> {
					if (model !is FloorCardModel) {
						return@setItemViewClickedListener
					}
					// Marks only the tapped card as selected and clears every other card.
					floors.forEach {
						it.selected = (model == it)
					}
					adapter?.notifyDataSetChanged()

					// calculateDistanceToFinalSnap may return null, in which case no centring
					// scroll is done.
					val calculateDistanceToFinalSnap = snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, holder.itemView)
					if (calculateDistanceToFinalSnap != null) {
						recyclerView.smoothScrollBy(calculateDistanceToFinalSnap[0], calculateDistanceToFinalSnap[1])
					}

					callback?.onFloorSelected(model.floor)
				}

				viewId == R.id.iv_delete -> {
					if (model !is FloorCardModel) {
						return@setItemViewClickedListener
					}

					// These codes come from refreshAdapter: 1 means an end floor with scans, 2 a
					// middle floor, 3 the only floor, and 0 a deletable floor.
					when (model.deleteEnable) {
						1 -> {
							//端点楼层，扫描过的楼层无法删除
							ToastUtil.showShortMessage(context.getString(R.string.base_shot_not_support))
						}
						2 -> {
							//非端点楼层，无法删除
							ToastUtil.showShortMessage(context.getString(R.string.rs_text_delete_floor_tip3))
						}
						3 -> {
							//只剩一个楼层，不允许删除
							ToastUtil.showShortMessage(context.getString(R.string.rs_text_delete_floor_error_tip))
						}
						else -> {
							//删除楼层
							//List高度变化动画
							if (floors.size <= 5) {
								// Deleting the top row: the margin starts at +offsetPx so the
								// remaining rows stay in place after the row is removed, then it
								// eases to 0 while the placeholder shrinks by one row.
								if (position == 0) {
									val cl = contentView.findViewById<RecyclerView>(R.id.recyclerView).layoutParams as ViewGroup.MarginLayoutParams
									cl.topMargin = offsetPx
									val animator = ValueAnimator.ofInt(0, -offsetPx)
									val height = listMap.layoutParams.height
									animator.addUpdateListener { animation ->
										updateListHeightAndMargin(listMap, height, cl, animation)
									}
									animator.duration = 300
									animator.start()
								} else {
									// Deleting any other row only shrinks the placeholder by one
									// row.
									val animator = ValueAnimator.ofInt(0, -offsetPx)
									val height = listMap.layoutParams.height
									animator.addUpdateListener { animation ->
										updateListHeight(listMap, height, animation)
									}
									animator.duration = 300
									animator.start()
								}
							}

							// The row is removed right after the animator starts, so the list
							// re-binds while the height animation is running.
							floors.remove(model)

							//如果删除的是选中项，取前置或后置可用楼层通知回调
							var selectIndex: Int? = null
							// The replacement selection is the floor now at the deleted position,
							// or the last one if the position ran past the end. With [3, 2, 1],
							// deleting the selected 1 at position 2 picks 2, and deleting 3 at
							// position 0 also picks 2. Only the floor number is reported here; no
							// card's selected flag is set.
							if (model.selected) {
								var newSelectIndex = position
								if (newSelectIndex >= floors.size) {
									newSelectIndex = floors.size - 1
								} else if (newSelectIndex < 0) {
									newSelectIndex = 0
								}
								// getOrNull returns null for an index that is out of range, and
								// 1000 is reported instead.
								selectIndex = floors.getOrNull(newSelectIndex)?.floor ?: 1000
							}

							//删除后刷新并发出删除回调，不需要动画
							refreshAdapter(0)
							// The deleted card is passed as a FloorModel, which the type check
							// shows FloorCardModel is a subtype of.
							callback?.onFloorDeleted(listOf(model), selectIndex)
						}
					}
				}

				viewId == R.id.iv_rename -> {
					if (model !is FloorCardModel) {
						return@setItemViewClickedListener
					}

					// Hides this dialog while the rename dialog is open; the destroy override
					// restores it, and the callback fires only when a new name is delivered.
					contentView.visibility = View.INVISIBLE
					object : FloorRenameDialog(context, model.floorName) {
						override fun destroy() {
							super.destroy()
							this@FloorManageDialog.contentView.visibility = View.VISIBLE
						}
					}.setCallback { newName ->
						if (model is FloorCardModel) {
							callback?.onFloorRenamed(model.floor, newName)
						}
					}.show3()
				}
			}
		}

		// The first scroll brings the selected row into the layout; the posted step runs after
		// layout, so its view holder exists and can be centred.
		val selectIndex = floors.indexOfFirst { it.selected }
		recyclerView.scrollToPosition(selectIndex)
		recyclerView.post {
			//选中元素滚动到中间
			scrollToSelected(recyclerView, snapHelper)
		}

		// 帮助中心
		val openUrl = CaptureGlobal.getStringValue("galoissdk_floor_manage_help")
		// The help icon is shown only when the config value is non-empty; the click handler reads
		// the value again and needs the context to be a FragmentActivity.
		findViewById<View>(R.id.iv_detail).setVisibleOrGoneByFlag(!openUrl.isNullOrEmpty())
		findViewById<View>(R.id.iv_detail).setOnClickListener(object : SafeClickListener() {
			override fun onSafeClick(v: View) {
				CaptureGlobal.getStringValue("galoissdk_floor_manage_help")?.let {
					CaptureGlobal.startDownload(context as FragmentActivity, 0, it)
				}
			}
		})

		// In capture SDK builds the help icon is always hidden, overriding the check above.
		if (BuildConfig.IS_CAPTURE_SDK) {
			findViewById<View>(R.id.iv_detail).setViewGone()
		}
	}

	/**
	 * The animated value runs from 0 to -offsetPx, so the height shrinks by exactly one row.
	 */
	private fun updateListHeight(listMap: View, height: Int, animation: ValueAnimator) {
		listMap.layoutParams.height = height + animation.animatedValue as Int
		listMap.requestLayout()
	}

	private fun updateListHeightAndMargin(listMap: View, height: Int, cl: ViewGroup.MarginLayoutParams, animation: ValueAnimator) {
		listMap.layoutParams.height = height + animation.animatedValue as Int
		// The margin goes from offsetPx down to 0 as the value goes from 0 to -offsetPx.
		cl.topMargin = offsetPx + animation.animatedValue as Int
		listMap.requestLayout()
	}

	private fun scrollToSelected(recyclerView: RecyclerView, snapHelper: LinearSnapHelper) {
		val selectIndex = floors.indexOfFirst { it.selected }
		// The holder is null when the selected row is off-screen, in which case no scroll happens;
		// this uses an instant scrollBy rather than a smooth scroll.
		val holder = recyclerView.findViewHolderForAdapterPosition(selectIndex)
		if (holder != null) {
			val calculateDistanceToFinalSnap = snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, holder.itemView)!!
			recyclerView.scrollBy(calculateDistanceToFinalSnap[0], calculateDistanceToFinalSnap[1])
		}
	}

	//添加下接楼
	fun addFloorDown() {
		// Empty lists are ignored. The lowest floor is the last row because of the descending
		// sort, and floor 0 is skipped: below 1 comes -1, below -2 comes -3, and below 3 comes 2.
		if (floors.lastIndex < 0) return
		val floorModel = floors[floors.lastIndex]
		val floorCardModel = FloorCardModel()
		if (floorModel.floor == 1) {
			// 负一楼
			floorCardModel.floor = -1
		} else {
			// 常规楼层
			floorCardModel.floor = floorModel.floor - 1
		}
		// The new floor becomes the only selected card; the list is re-sorted, then the callback
		// gets onFloorAdded before onFloorSelected.
		this.floors.add(floorCardModel)
		this.floors.forEach {
			it.selected = (it == floorCardModel)
		}
		if (floors.size > 1) {
			floors.sortByDescending {
				it.floor
			}
		}
		refreshAdapter(2)
		// 添加回调
		callback?.onFloorAdded(listOf(floorCardModel))
		callback?.onFloorSelected(floorCardModel.floor)
	}

	//添加上接楼
	fun addFloorUp() {
		// The highest floor is row 0, and above -1 comes 1 so floor 0 is skipped; for example, 2
		// becomes 3 and -3 becomes -2.
		if (floors.lastIndex < 0) return
		val floorModel = floors[0]
		val floorCardModel = FloorCardModel()
		if (floorModel.floor == -1) {
			// 一楼
			floorCardModel.floor = 1
		} else {
			// 常规楼层
			floorCardModel.floor = floorModel.floor + 1
		}
		this.floors.add(floorCardModel)
		this.floors.forEach {
			it.selected = (it == floorCardModel)
		}
		if (floors.size > 1) {
			floors.sortByDescending {
				it.floor
			}
		}
		refreshAdapter(1)
		// 添加回调
		callback?.onFloorAdded(listOf(floorCardModel))
		callback?.onFloorSelected(floorCardModel.floor)
	}

	fun setFloorManageCallback(floorManageCallback: FloorManageCallback): FloorManageDialog {
		this.callback = floorManageCallback
		return this
	}

	/**
	 * Replaces floors without touching the adapter or the placeholder height; chainable, like
	 * setFloorModels.
	 */
	fun setFloorModels(floorModels: List<FloorModel>): FloorManageDialog {
		updateFloors(floorModels)
		return this
	}

	fun reloadFloors(floorModels: List<FloorModel>) {
		updateFloors(floorModels)
		// Same as setFloorModels but also rebinds the list; the placeholder height keeps its
		// current value.
		refreshAdapter()
	}

	private fun updateCoverVisibility(recyclerView: RecyclerView) {
		// Covers appear only when there are more than five floors: the top cover shows when the
		// list can scroll up, and the bottom cover when it can scroll down.
		if (floors.size > 5) {
			val canScrollUp = recyclerView.canScrollVertically(-1) // 判断是否能向上滑动
			val canScrollDown = recyclerView.canScrollVertically(1) // 判断是否能向下滑动

			if (canScrollUp) {
				findViewById<View>(R.id.view_cover_top).visibility = View.VISIBLE
			} else {
				findViewById<View>(R.id.view_cover_top).visibility = View.GONE
			}

			if (canScrollDown) {
				findViewById<View>(R.id.view_cover_bottom).visibility = View.VISIBLE
			} else {
				findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
			}
		} else {
			findViewById<View>(R.id.view_cover_top).visibility = View.GONE
			findViewById<View>(R.id.view_cover_bottom).visibility = View.GONE
		}
	}

	fun refreshAdapter(reloadType: Int = 0) {
		// The copy holds the same card objects, so the flag updates below still reach the adapter.
		val models = ArrayList<IRsAdapterModel>(floors)
		floors.forEach {
			it.animate = false
		}
		// Only end floors with no scans get code 0, so middle floors always get 2. For example,
		// [3, 2, 1] with scan sizes [0, 5, 0] gives 0, 2, 0, and a single floor is forced to 3.
		floors.forEachIndexed { index, floorCardModel ->
			floorCardModel.deleteEnable = 0
			if (index == 0) {
				// 第一项
				floorCardModel.deleteEnable = if (floorCardModel.scanSize != 0) 1 else 0
			} else if (index == floors.size - 1) {
				// 最后一项
				floorCardModel.deleteEnable = if (floorCardModel.scanSize != 0) 1 else 0
			} else {
				// 中间
				floorCardModel.deleteEnable = 2
			}
		}
		if (floors.size == 1) {
			// 只存在一个楼层
			floors.last().deleteEnable = 3
		}

		// Type 0 replaces the models outright. Types 1 and 2 refill the adapter's list in place,
		// flag the new first or last row to animate, notify a single insertion, then clear the
		// flags after 300 ms. Any other value leaves the adapter unchanged.
		when (reloadType) {
			// 普通刷新
			0 -> {
				adapter?.setModels(models)
			}
			// 上新增刷新
			1 -> {
				adapter?.models?.clear()
				(adapter?.models as MutableList<IRsAdapterModel>?)?.addAll(models)
				(models.firstOrNull() as FloorCardModel?)?.animate = true
				adapter?.notifyItemInserted(0)
				contentView.postDelayed({
					refreshAfterPrepend()
				}, 300)
			}
			// 下新增刷新
			2 -> {
				adapter?.models?.clear()
				(adapter?.models as MutableList<IRsAdapterModel>?)?.addAll(models)
				(models.lastOrNull() as FloorCardModel?)?.animate = true
				adapter?.notifyItemInserted(floors.size - 1)
				contentView.postDelayed({
					refreshAfterAppend()
				}, 300)
			}
		}
		updateCoverVisibility(findViewById(R.id.recyclerView))
	}

	private fun refreshAfterPrepend() {
		adapter?.apply {
			// 防止重复出现动画，需要重置一下动画命令
			floors.forEach {
				it.animate = false
			}
			// Passes floors itself rather than a copy, as refreshAdapter does.
			this.setModels(floors)
		}
	}

	/**
	 * Same as refreshAfterPrepend, used after a bottom insertion.
	 */
	private fun refreshAfterAppend() {
		adapter?.apply {
			// 防止重复出现动画，需要重置一下动画命令
			floors.forEach {
				it.animate = false
			}
			this.setModels(floors)
		}
	}

	private fun updateFloors(floors: List<FloorModel>) {
		this.floors.clear()
		// Entries whose floor is 1000 are dropped, and each remaining entry's scan size, number,
		// selection, name and height are copied into a new card.
		this.floors.addAll(floors.filter {
			it.floor != 1000
		}.map { entity -> FloorCardModel().apply {
			this.scanSize = entity.scanSize
			this.floor = entity.floor
			this.selected = entity.selected
			this.floorName = entity.floorName
			this.floorHeight = entity.floorHeight
		} })
		if (this.floors.size > 1) {
			this.floors.sortByDescending { it.floor }
		}
	}

}
