/*
 * Adapter for a draggable contact list of PeoPleEntity rows, bound through data binding. It also
 * checks whether a given row starts a letter section.
 */
package com.ralvalia.groot.device.ui.adapter

import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceContactLitsItemBinding
import com.ralvalia.groot.global.addressbook.findFirstIndexOfLetter
import com.ralvalia.groot.global.model.entity.PeoPleEntity

class ContactListAdapter(list:MutableList<PeoPleEntity>):BaseItemDraggableAdapter<PeoPleEntity, BaseViewHolder>(R.layout.device_contact_lits_item,list) {

    override fun convert(helper: BaseViewHolder?, item: PeoPleEntity?) {
        helper?.run {
            // Checkbox taps go to the adapter's item-child click listener rather than to the row
            // click.
            this.addOnClickListener(R.id.device_contact_lits_item_checkbox)
        }
    }

    /**
     * True only when index equals what findFirstIndexOfLetter returns for the adapter's data and
     * the first character of string. An empty string throws here, because string[0] has no
     * character to read.
     */
    fun matchesSectionIndex(string:String,index:Int):Boolean{
        return findFirstIndexOfLetter(data,string[0]) == index
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val binding = DataBindingUtil.bind<DeviceContactLitsItemBinding>(holder.itemView)
        binding?.run {
            setPerson(mData[position])
            // The binding receives the adapter and the position alongside the person.
            // executePendingBindings applies all three right away instead of on the next frame.
            setAdapter(this@ContactListAdapter)
            setPosition(position)
            executePendingBindings()
        }
    }
}
