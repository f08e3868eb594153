/*
 * Shows PermissionsEntity rows in the user_per_manager_item layout by binding each item through
 * data binding in onBindViewHolder rather than in convert.
 */
package com.ralvalia.groot.user.adapters

import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.user.model.entity.PermissionsEntity
import com.ralvalia.groot.user.ui.R
import com.ralvalia.groot.user.ui.databinding.UserPerManagerItemBinding

class PerManageAdapter(list: MutableList<PermissionsEntity>) : BaseQuickAdapter<PermissionsEntity, BaseViewHolder>(
    R.layout.user_per_manager_item, list) {
    override fun convert(helper: BaseViewHolder, item: PermissionsEntity) {
        // do nothing
    }


    /**
     * The binding is set before the base call. When bind returns null, the row gets no item but
     * super still runs. executePendingBindings applies the new item immediately rather than on the
     * next frame.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val binding = DataBindingUtil.bind<UserPerManagerItemBinding>(holder.itemView)
        if (binding != null) {
            binding.setPermissions(data[position])
            binding.executePendingBindings()
        }
        super.onBindViewHolder(holder, position)
    }

}
