/*
 * Lets the user pick up to ten phone contacts and sends the picked ones to the device. Each time
 * the screen reaches STARTED it checks the contacts permission, reads the address book, gives each
 * contact an index letter and stores the list in the view model. The contacts observer then marks
 * entries passed in through the intent, sorts the list and shows it. When the view model's
 * refreshing value turns true or null, the entries that are marked or ticked go out through
 * bleService.
 */
package com.ralvalia.groot.device.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.permission.RunningPermission
import com.ralvalia.groot.base.ui.widgets.contact.LetterView
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.adapter.ContactListAdapter
import com.ralvalia.groot.device.ui.databinding.DeviceContactListBinding
import com.ralvalia.groot.device.ui.viewmodel.ContactListViewModel
import com.ralvalia.groot.global.addressbook.AddressBook
import com.ralvalia.groot.global.addressbook.LettersSorting
import com.ralvalia.groot.global.addressbook.findFirstIndexOfLetter
import com.ralvalia.groot.global.addressbook.toPinyin
import com.ralvalia.groot.global.model.entity.PeoPleEntity
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.regex.Pattern

class ContactListActivity : BaseDeviceActivity(), LetterView.OnLettersListViewListener {

    private val viewModel by viewModels<ContactListViewModel>()

    private val addressBook by lazy { AddressBook() }

    /**
     * Ticked count used for the limit of ten. It starts at the number of preselected contacts, so
     * those use up part of the limit.
     */
    private var checkedCount = 0

    private val adapter by lazy { ContactListAdapter(ArrayList()) }

    /**
     * Null when extra "12" is absent or is not a list. Entries are matched to address book rows by
     * equal name and phone, not by identity.
     */
    private val selectedPeople by lazy {
        intent.getSerializableExtra("12") as? MutableList<PeoPleEntity>
    }

    init {
        // repeatOnLifecycle runs loadContacts again each time the activity comes back to STARTED.
        // This includes the return from the settings screen opened by openAppSettings, so a
        // permission granted there is picked up.
        lifecycleScope.launch(Dispatchers.IO) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadContacts()
            }
        }
    }

    /**
     * Assigned in onCreate; initView reads it, so it must not run before the binding is inflated.
     */
    lateinit var mBinding: DeviceContactListBinding

    override fun initView() {

        checkedCount = selectedPeople?.size ?: 0

        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = adapter
        adapter.bindToRecyclerView(mBinding.recyclerView)
        LetterView.bind(mBinding.letterView, this)

    }

    override fun initData() {

        viewModel.getContacts().observe(this) { onContactsChanged(it) }
        viewModel.getRefreshing().observe(this) { onReadyChanged(it) }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
    }

    private fun onContactsChanged(list: List<PeoPleEntity>?) {
        // An empty or null list leaves the adapter showing its previous data.
        if (list.isNullOrEmpty()) return

        val selected = selectedPeople?.size ?: 0
        // Both branches set unCheck on the same entries; only the nesting of the two loops
        // differs.
        if (selected >= list.size) {
            //全部选中的
            selectedPeople?.forEach { source ->
                list.forEach {
                    if (source.name == it.name && source.phone == it.phone) {
                        it.unCheck = true
                    }
                }
            }
        } else {
            list.forEach {
                selectedPeople?.forEach { source ->
                    if (source.name == it.name && source.phone == it.phone) {
                        it.unCheck = true
                    }
                }
            }
        }
        // Sorting comes after marking and before setNewData, so the adapter's positions follow the
        // LettersSorting order.
        Collections.sort(list, LettersSorting())

        adapter.setNewData(list)
    }

    private fun onReadyChanged(ready: Boolean?) {
        // Only an explicit false is ignored, so both true and null start the submit.
        if (ready == false) return
        submitSelectedContacts()
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Position indexes adapter.data, the sorted list that setNewData received.
        val data = adapter.data[position] as PeoPleEntity
        when (view.id) {
            R.id.device_contact_lits_item_checkbox -> {
                val checkBox = view as? CheckBox
                if (checkBox?.isChecked == true) {
                    // The count and the entity flag change together, so submitSelectedContacts
                    // sees the same ticks that are counted here. With 3 preselected, the 8th tick
                    // takes the count to 11 and is then undone back to 10.
                    checkedCount++
                    data.isCheck = true
                } else {
                    checkedCount--
                    data.isCheck = false
                }
                // An 11th tick is undone on the checkbox and the entity, and is not counted.
                if (checkedCount > 10) {

                    ToastDialog.showMessage(
                        supportFragmentManager,
                        getString(R.string.contact_select_limit)
                    )
                    checkBox?.isChecked = false
                    data.isCheck = false
                    checkedCount--
                }
            }

        }

    }

    override fun onLetterChanged(letters: String) {
        // Only the first character of letters is used. The index is searched in the view model's
        // list, not in adapter.data, and is null when no contacts are loaded.
        val position = viewModel.getContacts().value?.let { findFirstIndexOfLetter(it, letters.toCharArray()[0]) }
        // A null index becomes -1, and if no view is found there nothing scrolls.
        val view = adapter.getViewByPosition(position ?: -1, R.id.tv_letter)
        view?.run {
            val top = this.top
            // Scrolls the outer scroll view to the header's top offset rather than scrolling the
            // RecyclerView.
            mBinding.scrollView.smoothScrollTo(0, top)
        }

    }

    private fun openAppSettings() {
        val localIntent = Intent()
        // If the app details screen cannot be started, the general settings screen is opened
        // instead. Both use request code 22.
        try {
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", context.packageName, null)
            startActivityForResult(localIntent, 22)
        } catch (e: Exception) {
            startActivityForResult(
                Intent("android.settings.SETTINGS"),
                22
            )
        }

    }

    private fun loadContacts() {
        // When the permission is missing, nothing is loaded until the dialog flow grants it or the
        // screen restarts.
        if (!PermissionChecker.hasPermission(
                this,
                "android.permission.READ_CONTACTS"
            )
        ) {
            showPermissionDialog()
        } else {
            val contacts = addressBook.getContacts(context)
            prepareContacts(contacts)
        }
    }

    private fun showPermissionDialog() {
        ConfirmDialog.Builder()
            .setContent(getString(R.string.contacts_permission_tip))
            .setConfirm(getString(R.string.permission_confirm)) {
                // Granting reads the contacts right away. Denying shows a second dialog whose
                // confirm button leads to the app settings.
                val runningPermission = RunningPermission(context).permissions("android.permission.READ_CONTACTS")
                runningPermission
                    .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?) {
                            Logger.logInfo(logTag, "openAddressPermissions onGranted: $permissions")
                            val contacts = addressBook.getContacts(context)
                            prepareContacts(contacts)
                        }

                        override fun onDenied(permissions: MutableList<String>?) {
                            Logger.logInfo(logTag, "openAddressPermissions onDenied: $permissions")
                            ConfirmDialog.Builder()
                                .setContent(getString(R.string.contacts_permission_tip))
                                .setConfirm(getString(R.string.permission_confirm)) {
                                    openAppSettings()
                                }
                                .build().show(supportFragmentManager, null)
                        }
                    })
            }
            .build().show(supportFragmentManager, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The permission check's result is not used here; reloading relies on the lifecycle loop
        // started in init.
        when (requestCode) {
            22 -> {
                PermissionChecker.hasPermission(
                    this,
                    "android.permission.READ_CONTACTS"
                )
            }
        }
    }


    override fun onBackPressed() {
        // Leaving with back reports RESULT_OK without sending anything to the device.
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DeviceContactListBinding.inflate(layoutInflater, null, false)
        // The lifecycle owner lets LiveData used in the layout's bindings update the views.
        mBinding.lifecycleOwner = this
        mBinding.setViewModel(viewModel)
        mBinding.executePendingBindings()
        setContentView(mBinding.root)
    }


    private fun prepareContacts(contacts: ArrayList<PeoPleEntity>?) {
        // A null or empty result never reaches the view model, so the observer is not triggered.
        if (contacts.isNullOrEmpty()) return
        contacts.forEach { contact ->
            if (contact.name.isNullOrEmpty()) {
                contact.letter = "#"
                return@forEach
            }
            contact.name?.run {
                // Takes the first character, runs it through toPinyin and keeps only the first
                // character of the result. For example, a result of "wang" is cut to "w" and
                // stored as "W".
                var name: String? = if (length > 1) substring(0, 1) else this
                name = name?.let { toPinyin(it) }
                name = if (!name.isNullOrEmpty() && name.length > 1) {
                    name.substring(0, 1)
                } else {
                    name
                }
                // matches() needs the whole string to be one ASCII letter, so a digit, a symbol or
                // an empty result gives "#".
                if (Pattern.compile("[a-zA-Z]").matcher(name).matches()) {
                    contact.letter = name?.uppercase()
                } else {
                    contact.letter = "#"
                }
            }
        }
        viewModel.setContacts(contacts)
    }


    fun submitSelectedContacts() {
        showLoadingDialog()
        val contacts = ArrayList<PeoPleEntity>()
        // Preselected entries (unCheck) and user-ticked entries (isCheck) are both sent, each at
        // most once.
        adapter.data.forEach {
            if (it.unCheck == true) {
                contacts.add(it)
            } else if (it.isCheck == true) {
                contacts.add(it)
            }
        }
        bleService.setContactList(contacts, object : AsyncCallback<Void, Error>() {
            override fun onSuccess(v: Void?) {
                Logger.logInfo(logTag, "setContactList onSuccess: $v")
                dismissLoadingDialogOnUi()
                // The screen closes only after the device accepts the list.
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailure(e: Error?) {
                Logger.logInfo(logTag, "setContactList bleError: ${e?.detail}")
                // On failure the loading dialog is dismissed and a message is shown, and the
                // screen stays open so the user can try again.
                dismissLoadingDialogOnUi()

                ToastDialog.showMessage(
                    supportFragmentManager, getString(R.string.set_contact_list_failed)
                )

            }
        })
    }

    companion object
}
