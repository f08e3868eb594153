/*
 * Adapter for a draggable list of PeoPleEntity rows that fills each row through data binding. The
 * caller can toggle an editable mode that controls whether the row avatar shows.
 */
package com.ralvalia.groot.device.ui.adapter

import android.annotation.SuppressLint
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceAddPeopleItemBinding
import com.ralvalia.groot.global.model.entity.PeoPleEntity

class AddPeopleAdapter(list:MutableList<PeoPleEntity>):BaseItemDraggableAdapter<PeoPleEntity,BaseViewHolder>(R.layout.device_add_people_item,list) {

    /**
     * Registers the row's delete view as a child click target, so taps reach the adapter's
     * item-child click listener rather than the row click.
     */
    override fun convert(helper: BaseViewHolder?, item: PeoPleEntity?) {
        helper?.apply {
            addOnClickListener(R.id.device_add_people_item_delete)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEditable(editable:Boolean){
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Defaults to true, so avatars show until setEditable(false) is called.
     */
    private var editable = true

    /**
     * The row binding takes its person from mData at this position, and editable shows the
     * row's avatar (hidden while not editable).
     */
    override fun onBindViewHolder(holder: BaseViewHolder, positions: Int) {
        super.onBindViewHolder(holder, positions)
        val binding = DataBindingUtil.bind<DeviceAddPeopleItemBinding>(holder.itemView)
        binding?.run {
            setPerson(mData[positions])
            setHideAvatar(!editable)
            executePendingBindings()
        }
    }
}
