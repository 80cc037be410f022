/*
 * Fetches the list of identities from the server and lets the user pick one as their own identity.
 * initContent sets the title, installs an adapter that reads mData, then starts the request. The
 * request's callback stores the list, flags the entry whose source matches the identity held by
 * UserCenter, and refreshes the rows. Tapping a row moves the flag to that entry, writes its
 * source and text into the user model, saves the model through UserCenter.update, and redraws the
 * list. Selection state lives only in the isSelected flags of the shared model objects.
 */
package com.lansaren.dimensionplus.activity

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.BaseListModel
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.model.UserCenter
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitManager
import com.tendcloud.dot.DotOnclickListener
import retrofit2.Response

class IdentitySwitchActivity : BaseTitleActivity() {
    override fun createContentView(context: Context, root: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.activity_identity_switch, root, false)
        return view
    }

    override fun initContent() {
        this.setPageTitle(R.string.choose_identity)
        setupRecyclerView()
        loadIdentities()
    }

    /**
     * Stays null until a successful response arrives; the adapter counts a null list as zero rows.
     */
    private var mData: List<IdentityModel>? = null
    private fun setupRecyclerView(){
        this.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        this.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(object : RecyclerView.Adapter<IdentityViewHolder>(){
            override fun onCreateViewHolder(group: ViewGroup, i: Int): IdentityViewHolder {
               return IdentityViewHolder(LayoutInflater.from(group.context).inflate(R.layout.layout_item_switch_identity, group, false))
            }

            override fun onBindViewHolder(holder: IdentityViewHolder, index: Int) {
                // The whole list and the RecyclerView are passed in so the row's click handler can
                // clear the other flags and refresh every row.
                holder.bind(this@IdentitySwitchActivity.findViewById(R.id.recyclerView), mData,  mData?.get(index))
            }

            override fun getItemCount(): Int {
                return mData?.size ?: 0
            }
        })
        this@IdentitySwitchActivity.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(IdentityItemDecoration())
    }

    private fun loadIdentities(){
        RetrofitManager.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService::class.java).getIdentify().a(object : ApiCallback<BaseResultModel<BaseListModel<List<IdentityModel>>>>() {
            override fun a(model: BaseResultModel<BaseListModel<List<IdentityModel>>>?, response: Response<BaseResultModel<BaseListModel<List<IdentityModel>>>>?, e: Throwable?) {
                // Only a result with code 0 and non-null data is used; a null model, another code
                // or an error leaves mData and the rows unchanged.
                if (model != null && model.code == 0 && model.data != null){

                    mData = model.data!!.getList()
                    // The identity the user currently has is shown as selected
                    mData?.forEach {it.isSelected = (it.source == UserCenter.getInstance().getIdentity()) }

                    // All rows are rebound, because the selection flags set just above can differ
                    // from what was last drawn.
                    this@IdentitySwitchActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                }
            }
        })
    }
    private class IdentityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * With a null value the name text is not touched, so a recycled row keeps its old name,
         * and the tick is hidden.
         */
        fun bind(parent: RecyclerView, sources: List<IdentityModel>?, value: IdentityModel?) {
            value?.run {
                itemView.findViewById<TextView>(R.id.nameTxView).setText(this.text)
            }
            itemView.findViewById<ImageView>(R.id.selectView).setVisibility(if (value?.isSelected == true) View.VISIBLE else View.GONE)
            // Tapping an item makes it the user's identity and saves the user
            itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener{
                sources?.forEach {
                    // Matching uses equals, so tapping the second of three entries leaves the
                    // flags false, true, false.
                    it.isSelected = (it == value)
                }
                // Both fields are set before update so the saved model holds them together; a null
                // value stores null in both.
                UserCenter.getInstance().getUserModel().identity = value?.source
                UserCenter.getInstance().getUserModel().identityHanZi = value?.text
                UserCenter.getInstance().update(UserCenter.getInstance().getUserModel())
                parent.adapter?.notifyDataSetChanged()
            })
        }
    }
    class IdentityItemDecoration : RecyclerView.ItemDecoration() {
        // 1dp gap below each item
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // One dp is converted to pixels and truncated, so a density of 2.0 gives 2px and a
            // density of 1.5 gives 1px.
            outRect.set(0, 0,0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, view.context.resources.displayMetrics).toInt())
        }
    }
}
