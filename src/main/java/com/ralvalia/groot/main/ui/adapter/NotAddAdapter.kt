/*
 * Shows a draggable list of string keys, each drawn as an icon background plus a label chosen by
 * the key. Seven known keys each have their own drawable and string. An unknown or null key falls
 * back to the same pair as "STAMINA_RESULT_DATA". Taps on child view y are forwarded to the
 * adapter's child-click listener. Before the base pass runs convert, each row gets a data binding
 * attached to its view.
 */
package com.ralvalia.groot.main.ui.adapter

import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.main.ui.R

class NotAddAdapter(dataList: List<String>) :
    BaseItemDraggableAdapter<String, BaseViewHolder>(R.layout.E, dataList) {

    /**
     * Setting this property does not change the list the base adapter holds.
     */
    var dataList: List<String> = dataList

    /**
     * Rows are reused, so every branch sets both the background and the text, and a reused row
     * never keeps the previous key's look.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        val view = helper.getView<ImageView>(R.id.D)
        if (null != item) {
            when (item) {
                "STAMINA_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.f)
                    helper.setText(R.id.N0, mContext.getString(R.string.n))
                }
                "BLOOD_OXYGEN_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.e)
                    helper.setText(R.id.N0, mContext.getString(R.string.t))
                }
                "SLEEP_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.s)
                    helper.setText(R.id.N0, mContext.getString(R.string.s))
                }
                "CALORIE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.g)
                    helper.setText(R.id.N0, mContext.getString(R.string.o0))
                }
                "HEART_RATE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.r)
                    helper.setText(R.id.N0, mContext.getString(R.string.m))
                }
                "PRESSURE_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.q)
                    helper.setText(R.id.N0, mContext.getString(R.string.q))
                }
                "STEP_RESULT_DATA" -> {
                    view.setBackgroundResource(R.drawable.t)
                    helper.setText(R.id.N0, mContext.getString(R.string.m0))
                }
                else -> {
                    view.setBackgroundResource(R.drawable.f)
                    helper.setText(R.id.N0, mContext.getString(R.string.n))
                }
            }
        } else {
            view.setBackgroundResource(R.drawable.f)
            helper.setText(R.id.N0, mContext.getString(R.string.n))
        }
        // Registered on every bind, which is harmless because the listener lives on the adapter,
        // not on the row.
        helper.addOnClickListener(R.id.y)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Attaches or reuses a data binding on the item view before super calls convert.
        val binding: ViewDataBinding? = DataBindingUtil.bind<ViewDataBinding>(holder.itemView)
        super.onBindViewHolder(holder, position)
    }
}
