/*
 * Works like the other key-based draggable adapter: it maps each string key to an icon background
 * and a label, with the same fallback for unknown or null keys. It adds one more view, I, which is
 * shown or hidden according to the shared showAdd flag on every bind, and whose taps are forwarded
 * to the adapter's child-click listener. setShowAdd only stores the flag, so rows already on
 * screen keep their state until they are bound again.
 */
package com.ralvalia.groot.main.ui.adapter

import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.utils.ViewUtils
import com.ralvalia.groot.main.ui.R

class ShowAddAdapter(dataList: List<String>) :
    BaseItemDraggableAdapter<String, BaseViewHolder>(R.layout.G, dataList) {
    /**
     * Setting this property does not hand the new list to the base adapter.
     */
    var dataList: List<String> =
        dataList

    @JvmField
    var showAdd: Boolean = true

    override fun convert(holder: BaseViewHolder, item: String?) {
        // The flag is read at bind time, so after setShowAdd the list must be rebound (for example
        // with notifyDataSetChanged) before visible rows change.
        ViewUtils.setVisibleIf(
            showAdd,
            holder.getView<ImageView>(R.id.I)
        )
        val view = holder.getView<ImageView>(R.id.D)
        if (null != item) {
            when (item) {
                "STAMINA_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.f)
                    holder.setText(R.id.N0, mContext.getString(R.string.n))
                }
                "BLOOD_OXYGEN_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.e)
                    holder.setText(R.id.N0, mContext.getString(R.string.t))
                }
                "SLEEP_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.s)
                    holder.setText(R.id.N0, mContext.getString(R.string.s))
                }
                "CALORIE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.g)
                    holder.setText(R.id.N0, mContext.getString(R.string.o0))
                }
                "HEART_RATE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.r)
                    holder.setText(R.id.N0, mContext.getString(R.string.m))
                }
                "PRESSURE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.q)
                    holder.setText(R.id.N0, mContext.getString(R.string.q))
                }
                "STEP_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.t)
                    holder.setText(R.id.N0, mContext.getString(R.string.m0))
                }
                else -> {
                    view.setBackgroundResource(R.drawable.f)
                    holder.setText(R.id.N0, mContext.getString(R.string.n))
                }
            }
        } else {
            view.setBackgroundResource(R.drawable.f)
            holder.setText(R.id.N0, mContext.getString(R.string.n))
        }
        // The click target is the same view whose visibility showAdd drives.
        holder.addOnClickListener(R.id.I)
    }

    fun setShowAdd(showAdd: Boolean) {
        // Only assigns the flag. It does not refresh any rows.
        this.showAdd = showAdd
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Attaches or reuses a data binding on the item view before super calls convert.
        val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
        super.onBindViewHolder(holder, position)
    }
}
