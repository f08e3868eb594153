/*
 * Shows a bottom-anchored dialog listing DeviceDial.SurfaceInfo items in a three-column grid,
 * remembers which one the user tapped and hands its index to onConfirm. A list can be supplied
 * through setSurfaceInfos at any time; it goes straight into the lazily created adapter and is
 * pushed again in onViewCreated, so a list given before the view exists still appears. Tapping an
 * item moves the highlight; the subtitle text confirms and the title text cancels, and both of
 * them dismiss the dialog.
 */
package com.ralvalia.groot.device.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment
import com.ralvalia.groot.device.adapter.ChooseDeviceAdapter
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceChooserDeviceItemBinding
import com.ralvalia.groot.global.device.model.DeviceDial

/**
 * 选择设备的对话框
 */
class ChooseDeviceDialog(private val onConfirm: ((ChooseDeviceDialog, Int) -> Unit)? = null) : BaseDialogFragment() {

    private var surfaceInfos: MutableList<DeviceDial.SurfaceInfo>? = null
    // 当前选中的位置，默认为0
    private var selectedIndex = 0

    private var binding: DeviceChooserDeviceItemBinding? = null

    /**
     * Built on first use, so setSurfaceInfos can fill it before onCreateView attaches it to the
     * RecyclerView.
     */
    private val adapter by lazy {
        ChooseDeviceAdapter(mutableListOf())
    }

    private fun updateAdapter() {
        adapter.setNewData(surfaceInfos)
    }

    fun getSurfaceInfos(): MutableList<DeviceDial.SurfaceInfo> {
        // Returns a new empty list while no list has been set, so callers never receive null.
        return surfaceInfos ?: mutableListOf()
    }

    fun setSurfaceInfos(value: MutableList<DeviceDial.SurfaceInfo>?) {
        // A null argument leaves both the stored list and the adapter contents as they were.
        if (value == null) return
        surfaceInfos = value
        adapter.setNewData(surfaceInfos)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DeviceChooserDeviceItemBinding.inflate(layoutInflater, container, false)
        // The hosting context must be a LifecycleOwner, or this `as` cast throws
        // ClassCastException.
        binding.lifecycleOwner = context as LifecycleOwner
        this.binding = binding
        binding.recyclerView?.layoutManager = GridLayoutManager(context, 3)
        this.binding?.recyclerView?.adapter = adapter
        return this.binding?.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setAnimationStyle((R.style.dialogAnimation))
        setGravity(Gravity.BOTTOM)
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            titleText?.setOnClickListener {
                onCancelClick(this@ChooseDeviceDialog, it)
            }
            subtitleText?.setOnClickListener {
                onConfirmClick(this@ChooseDeviceDialog, it)
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(this@ChooseDeviceDialog, adapter, view, position)
        }
        // Pushes the stored list again so that data set before the view was created is displayed.
        updateAdapter()
    }

    private fun onCancelClick(dialog: ChooseDeviceDialog, view: View) {
        dialog.dismiss()
    }
    private fun onConfirmClick(dialog: ChooseDeviceDialog, view: View) {
        // If nothing was tapped, selectedIndex is still 0, so the first item's index is reported.
        dialog.onConfirm?.invoke(dialog, dialog.selectedIndex)
        dialog.dismiss()
    }

    /**
     * Redraws the old row, stores the tapped position as both selectedIndex and the adapter's
     * selectedPosition, then redraws the new row, passing the index itself as the change payload;
     * tapping the selected item again just refreshes it twice.
     */
    private fun onItemClick(
        dialog: ChooseDeviceDialog,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // 重置之前选择的设备
        dialog.adapter.notifyItemChanged(dialog.selectedIndex, dialog.selectedIndex)
        // 更新选择的设备
        dialog.selectedIndex = position
        // 设置新的选中位置
        dialog.adapter.selectedPosition = dialog.selectedIndex
        // 通知新的选择的设备更新
        dialog.adapter.notifyItemChanged(dialog.selectedIndex, dialog.selectedIndex)
    }

}
