/*
 * Shows the contact list stored on the connected device, lets the user remove entries or add more
 * through ContactListActivity, and writes the list back over bleService. The adapter's data is the
 * working list; the view model holds the size from the last load as a baseline for exit checks,
 * plus a flag that switches the adapter into editable mode. The list is reloaded whenever the page
 * reaches STARTED and again when ContactListActivity returns RESULT_OK under request code 11.
 * Saving happens only from the title bar's right button in onEditClick.
 */
package com.ralvalia.groot.device.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.utils.ViewUtils
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.adapter.AddPeopleAdapter
import com.ralvalia.groot.device.ui.databinding.DeviceActivityAddPeopleBinding
import com.ralvalia.groot.device.ui.viewmodel.AddPeopleViewModel
import com.ralvalia.groot.global.model.entity.PeoPleEntity
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * 描述：添加联系人页<br>
 * 蓝牙使用：加载联系人列表<br>
 *          保存联系人列表<br>
 */
class AddPeopleActivity : BaseDeviceActivity() {
    /**
     * Created in onCreate; every use goes through safe calls, so an access before inflation does
     * nothing.
     */
    private var binding: DeviceActivityAddPeopleBinding? = null
    private val viewModel by viewModels<AddPeopleViewModel>()
    /**
     * Starts empty and is filled by loadContacts; its data is what gets counted, capped and saved.
     */
    private val peopleAdapter by lazy { AddPeopleAdapter(ArrayList()) }

    init {
        // Reload the contact list each time the page becomes visible
        lifecycleScope.launch {
            // repeatOnLifecycle reruns the block on every return to STARTED, for example after
            // coming back from ContactListActivity.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadContacts()
            }
        }
    }

    override fun initData() {
        // An add request from the view model routes into onAddEvent, which enforces the
        // ten-contact limit.
        viewModel.getSubmitEvent().observe(this) { onAddEvent() }
        peopleAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                onRemoveItemClick(adapter, view, position)
            }
        })
    }

    override fun initView() {
        binding?.titleBar
                ?.setTitle(getString(R.string.add_people_title))
                ?.setRightText(getString(R.string.edit))
                ?.setLeftClickListener(::onCloseClick)
                ?.setRightClickListener(::onEditClick)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.isNestedScrollingEnabled = false
        binding?.recyclerView?.adapter = peopleAdapter
    }

    /**
     * 加载联系人
     */
    fun loadContacts() {
        showLoadingDialog()
        // On success, null data leaves the list unchanged; on failure, only the loading dialog is
        // dismissed and the old list stays.
        bleService.getContactList(object : AsyncCallback<List<PeoPleEntity>, Error>() {
            override fun onSuccess(data: List<PeoPleEntity>?) {
                Logger.logInfo(logTag, "getContactList onSuccess: $data")
                dismissLoadingDialogOnUi()
                if (data != null) {
                    peopleAdapter.setNewData(data)
                    // Stores the loaded size as the baseline that tryExit compares against;
                    // removals never update it.
                    viewModel.setCount(data.size)
                    updateEmptyState()
                }
            }

            override fun onFailure(error: Error) {
                Logger.logInfo(logTag, "getContactList bleError: ${error.detail}")
                dismissLoadingDialogOnUi()
            }
        })
    }

    fun updateEmptyState() {
        val size = peopleAdapter.getData().size
        if (size == 0) {
            binding?.contentLayout?.visibility = View.VISIBLE
            binding?.scrollView?.visibility = View.GONE
            // The right button is enabled or disabled only while the editable flag is true;
            // otherwise its state is left alone.
            if (viewModel.getButtonEnabled().value?.peekContent() == true) {
                binding?.titleBar?.setRightEnabled(false)
            }
        } else {
            binding?.contentLayout?.visibility = View.GONE
            binding?.scrollView?.visibility = View.VISIBLE
            if (viewModel.getButtonEnabled().value?.peekContent() == true) {
                binding?.titleBar?.setRightEnabled(true)
            }
        }
    }

    fun tryExit() {
        val count = viewModel.getCount().value ?: 0
        val size = peopleAdapter.getData().size
        // The dialog appears only when actionText exists and is hidden, and items were removed
        // since the last load. For example, loading 5 and removing 2 gives count 5 > size 3, so a
        // confirmation dialog is shown. Additions never trigger it, and a null binding finishes
        // directly.
        if (binding?.actionText?.let { it.visibility == View.VISIBLE } == false) {
            if (count > size) {
                ConfirmDialog.Builder()
                        .setContent(getString(R.string.unsaved_changes_confirm))
                        .setConfirmListener { finish() }
                        .build()
                        .show(supportFragmentManager, null)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 11 matches the one used in onAddEvent.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            loadContacts()
        }
    }

    override fun onBackPressed() {
        tryExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; setContentView attaches the root. Setting lifecycleOwner lets
        // LiveData in the layout update the views.
        binding = DeviceActivityAddPeopleBinding.inflate(layoutInflater, null, false)
        binding?.apply {
            viewModel = this@AddPeopleActivity.viewModel
            lifecycleOwner = this@AddPeopleActivity
            executePendingBindings()
        }
        setContentView(binding?.root)
    }

    /**
     * 保存联系人列表
     */
    fun saveContactList() {
        // Sends the adapter's current list. Success is only logged; failure also shows a toast,
        // and the list on screen is kept as it is.
        bleService.setContactList(peopleAdapter.getData(), object: AsyncCallback<Void, Error>() {
            override fun onSuccess(data: Void?) {
                Logger.logInfo(logTag, "setContactList onSuccess: $data")
            }
            override fun onFailure(bleError: Error?) {
                Logger.logInfo(logTag, "setContactList bleError: ${bleError?.detail}")
                ToastDialog.showMessage(supportFragmentManager, getText(R.string.save_failed))
            }
        })
    }

    //region 点击事件
    private fun onAddEvent() {
        // With 10 or more entries, a toast is shown and ContactListActivity is not opened.
        if (peopleAdapter.data.size >= 10) {
            ToastDialog.showMessage(supportFragmentManager, getString(R.string.contact_limit_reached))
            return
        }
        val intent = Intent(this, ContactListActivity::class.java)
        // The list goes under key "12"; if it is not Serializable, the safe cast passes null.
        intent.putExtra("12", (peopleAdapter.data ?: ArrayList<PeoPleEntity>()) as? Serializable)
        startActivityForResult(intent, 11)
    }

    private fun onRemoveItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // Only the adapter changes, so tryExit will see the size drop below the saved count.
        adapter.remove(position)
        updateEmptyState()
    }

    private fun onCloseClick(view: View?) {
        tryExit()
    }

    private fun onEditClick(view: View?) {
        // A missing LiveData value gives null, which takes the same branch as false.
        viewModel.getButtonEnabled().value?.peekContent().let { isEditorSave ->
            ViewUtils.setVisible(isEditorSave == false, binding?.actionText)
            if (isEditorSave != true) {
                // saveContactList returns before its callback runs, so the flag, editable state
                // and title text change right after the request is sent, not after it succeeds.
                lifecycleScope.launch {
                    saveContactList()
                    viewModel.setButtonEnabled(isEditorSave != true)
                    peopleAdapter.setEditable(isEditorSave != true)
                    binding?.titleBar?.setRightText(getString(if (isEditorSave == true) R.string.edit_done else R.string.edit))
                }
            } else {
                // From a true flag, this sets the flag to false and turns off editing without
                // saving.
                viewModel.setButtonEnabled(isEditorSave != true)
                peopleAdapter.setEditable(isEditorSave != true)
                binding?.titleBar?.setRightText(getString(if (isEditorSave == true) R.string.edit_done else R.string.edit))
            }
        }
    }
    //endregion
}
