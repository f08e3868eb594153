/*
 * Decides whether a list of dials can be passed on directly or whether a confirmation dialog must
 * come first. showDialList sorts dials by type and checks the count against an install limit. It
 * then refills selectedDials, hands that list to a lazily created ChooseDeviceDialog and stores
 * the callback that the chooser forwards picked indices to. When a limit applies, it shows a
 * ConfirmDialog whose confirm button opens the chooser, and it returns false.
 */
package com.ralvalia.groot.device.utils

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.theme.ResourceLoader
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.view.ChooseDeviceDialog
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.log.Logger

class DialHelper {
    val tag = DialHelper::class.java.simpleName
    /**
     * Cleared and refilled on every showDialList call that has a non-empty list, then handed to
     * the chooser.
     */
    var selectedDials : MutableList<DeviceDial.SurfaceInfo> = mutableListOf()

    private val chooseDialog by lazy {
        ChooseDeviceDialog { dialog, index ->
            if (index < dialog.getSurfaceInfos().size) {
                onDialSelected?.invoke(this@DialHelper, index, dialog)
            }
        }
    }

    /**
     * Replaced on each non-empty showDialList call, so only the latest caller's callback receives
     * selections.
     */
    private var onDialSelected: ((DialHelper,Int, ChooseDeviceDialog) -> Unit)? = null

    fun showDialList(
        context: Context,
        isDynamic: Boolean,
        dialList : MutableList<DeviceDial.SurfaceInfo>,
        installCount : Int?,
        fragmentManager: FragmentManager?,
        onDialSelected : ((DialHelper,Int, ChooseDeviceDialog) -> Unit)?
    ) :Boolean{
        Logger.logInfo(tag,"""
            isDynamic: ${isDynamic},
            dialList: ${dialList.size},
            installCount: ${installCount},
        """.trimIndent())
        // An empty list returns before the callback, selectedDials or the chooser is touched, so
        // the previous callback stays in place.
        if (dialList.isEmpty()){
            return false
        }
        this@DialHelper.onDialSelected = onDialSelected
        val standardDial = mutableListOf<DeviceDial.SurfaceInfo>()
        dialList.forEach {
            if (it.type == 1){
                standardDial.add(it)
            }
        }
        val dynamicDial = mutableListOf<DeviceDial.SurfaceInfo>()
        dialList.forEach {
            if (it.type == 2){
                dynamicDial.add(it)
            }
        }

        val dynamicList = mutableListOf<DeviceDial.SurfaceInfo>()
        dialList.forEach {
            if (it.type == 2){
                dynamicList.add(it)
            }
        }
        // True once three or more entries have type 2.
        val threeCount = dynamicList.size >= 3

        val builder = ConfirmDialog.Builder()
        val dynamicTypeRes = R.string.watch_dial_type_dynamic
        var content = context.getString(dynamicTypeRes)
        // 已安装表盘数达到上限（默认 6 个）
        val isFull = dialList.size >= (installCount ?:6)
        if (isFull){
            content = context.getString(R.string.watch_manegement_delete)
        }
        // When both conditions hold, this message replaces the full message. Both format arguments
        // receive the same dynamic-type string.
        if (isDynamic && threeCount){
            content = String.format(
                LocaleUtil.getDefault(),
                ResourceLoader.getString(context,R.string.watch_dial_dynamic_limit),
                ResourceLoader.getString(context,dynamicTypeRes),
                ResourceLoader.getString(context,dynamicTypeRes))
        }
        builder.setContent(content)
        // The confirm button opens the chooser only when a FragmentManager was given.
        builder.setConfirmListener {
            fragmentManager?.run {
                chooseDialog.show(this,"chooseDeviceDialog")
            }
        }
        if (!isDynamic){
            selectedDials.clear()
            selectedDials.addAll(dialList)
            chooseDialog.setSurfaceInfos(selectedDials)
            if (isFull){
                fragmentManager?.run {
                    builder.build().show(this,null)
                }
                return false
            }
        }else{
            selectedDials.clear()
            // With three or more dynamic dials, the chooser is offered only those dials. Otherwise
            // it gets every dial.
            if (threeCount){
                selectedDials.addAll(dynamicDial)
            }else{
                selectedDials.addAll(dialList)
            }
            chooseDialog.setSurfaceInfos(selectedDials)
            // For example, isDynamic true with four dials, three of type 2, and installCount 6 is
            // not full but reaches threeCount. The chooser gets the three dynamic dials, the
            // confirm dialog is shown and the method returns false.
            if (isFull || threeCount){
                fragmentManager?.run {
                    builder.build().show(this,null)
                }
                return false
            }
        }
        // True means no confirm dialog was shown and the chooser was not opened here.
        return true
    }
}
