/*
 * Shows a list of permission groups, one PermissionsEntity row each, and lets the user grant the
 * ones that are not yet open. initView fills the adapter from permissionsEntityList, which builds
 * every row from the view model's permission arrays and checks whether each is already granted.
 * initData wires row clicks: open rows are ignored, the notification-listener row starts that
 * settings screen, and the others go through RunningPermission, which on denial leads to a confirm
 * dialog or app settings. Every screen started here uses request code 11, and onActivityResult
 * rebuilds the whole list a second after such a return, so changes made in settings appear.
 */
package com.ralvalia.groot.user.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvalia.groot.base.ui.abs.BaseActivity
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.permission.RunningPermission
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.model.PerManageViewModel
import com.ralvalia.groot.user.adapters.PerManageAdapter
import com.ralvalia.groot.user.model.entity.PermissionsEntity
import com.ralvalia.groot.user.ui.databinding.UserActivityPerManagerBinding
import kotlin.concurrent.thread

class PerManageActivity : BaseActivity() {
    /**
     * Set in onCreate. initView reaches the views only through safe calls, so if it ran before
     * this is assigned, the recycler setup would be skipped without an error.
     */
    private var binding: UserActivityPerManagerBinding? = null
    private val viewModel: PerManageViewModel by viewModels()
    /**
     * Starts with an empty list. Its contents are replaced as a whole by setNewData in initView
     * and refreshData.
     */
    private val adapter: PerManageAdapter by lazy { PerManageAdapter(ArrayList()) }
    /**
     * Created on the first row click and then reused for every later permission request.
     */
    private val permission: RunningPermission by lazy { RunningPermission(context) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached. setContentView attaches the root below.
        // executePendingBindings applies the view model's values right away, not on the next
        // frame.
        val binding = UserActivityPerManagerBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@PerManageActivity
            setViewModel(this@PerManageActivity.viewModel)
            executePendingBindings()
        }
        this.binding = binding
        setContentView(binding.root)
    }

    override fun initView() {
        // The rows are shown as a vertical list.
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.adapter = adapter
        // permissionsEntityList waits for its worker thread to finish, so the adapter receives the
        // fully built list here.
        adapter.setNewData(permissionsEntityList());
    }

    override fun initData() {
        // The row is read from the adapter's data at the clicked position. The as? cast makes a
        // row of any other type do nothing.
        adapter.setOnItemClickListener { itemAdapter, view, position ->

            (itemAdapter.data[position] as? PermissionsEntity)?.run {

                // Clicks on rows already marked open are ignored. A permission revoked elsewhere
                // only shows as closed after the list is rebuilt.
                if (perIsOpen) return@setOnItemClickListener

                // A manual row with an action and no runtime permissions never reaches the
                // permission request. Example: the notification row has manualOpen true, a null
                // permissionsList and the notification-listener action, so it starts that screen
                // with code 11 and returns. A manual row with any other action and no permissions
                // just returns. runCatching absorbs a failure to start the activity.
                if (manualOpen && !TextUtils.isEmpty(action)) {
                    val permissions = permissionsList
                    if (permissions == null || permissions.isEmpty()) {
                        if (action == Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) {
                            runCatching {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    val intent =
                                        Intent(action)
                                    startActivityForResult(intent, 11)
                                } else {
                                    val intent =
                                        Intent(action)
                                    startActivityForResult(intent, 11)
                                }
                            }
                        }
                        return@setOnItemClickListener
                    }
                }

                // Requests the row's permissions as an array. The array is null when the row's
                // list is null. Rows with manualOpen false always reach this point.
                permission
                    .permissionGroups(permissionsList?.toTypedArray())
                    .requestPermissions(
                        object : RunningPermission.OnRequestPermissionCallback {
                            override fun onGranted(permission: MutableList<String>?) {
                                // Changes the entity in place and redraws only this position
                                // instead of rebuilding every row.
                                perIsOpen = true
                                itemAdapter.notifyItemChanged(position)
                            }

                            // If the row has denial text, a confirm dialog shows it, and its
                            // button opens the row's action screen, or app settings when the
                            // action is null. Without denial text, app settings open at once.
                            // Every runtime row built in permissionsEntityList has a null action,
                            // so for them the button always leads to app settings.
                            override fun onDenied(permission: MutableList<String>?) {
                                customPerContent?.let { confirmContent ->
                                    ConfirmDialog.Builder()
                                        .setContent(confirmContent)
                                        .setConfirm(getString(com.ralvalia.groot.user.ui.R.string.permission_go_settings)) { view ->
                                            this@run.action?.let {
                                                val intent = Intent(this@run.action)
                                                startActivityForResult(intent, 11)
                                            }?: openAppSettings()
                                        }
                                        .build().show(supportFragmentManager, null)

                                } ?: openAppSettings()
                            }

                        })

            }

        }
    }

    /**
     * Builds nine rows in a fixed order: camera, audio, storage, location, contacts, call log,
     * phone, SMS and notification. The work runs on a new thread, and join() makes the caller wait
     * for it. The plain ArrayList is filled only by that thread, and the join makes its additions
     * visible to the caller. Each runtime row's perIsOpen wraps the view model value's !! in
     * runCatching, so a missing array yields false instead of an exception.
     */
    private fun permissionsEntityList(): MutableList<PermissionsEntity> {

        val result = ArrayList<PermissionsEntity>()

        thread {

            result.add(
                PermissionsEntity().apply {
                    // Example: if viewModel.camera has no value, permissionsList becomes null and
                    // the !! throws inside runCatching, so perIsOpen is false. A click then
                    // requests with a null array.
                    updateEntity(title = getString(com.ralvalia.groot.user.ui.R.string.permission_camera_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_camera_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_camera_storage_denied_desc),
                        permissionsList = viewModel.camera.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.camera.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null)

                }
            )

            result.add(
                PermissionsEntity().apply {
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_audio_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_audio_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_audio_denied_desc),
                        permissionsList = viewModel.audio.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.audio.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )
                }
            )

            result.add(
                PermissionsEntity().apply {
                    // The storage row reuses the camera row's denial text.
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_storage_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_storage_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_camera_storage_denied_desc),
                        permissionsList = viewModel.storage.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.storage.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )

                }
            )

            result.add(
                PermissionsEntity().apply {
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_location_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_location_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_location_denied_desc),
                        permissionsList = viewModel.location.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.location.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )
                }
            )

            // The contacts row, like the call log row below, uses its title as the denial text. So
            // customPerContent is never null here, and a denial still shows the dialog.
            result.add(
                PermissionsEntity().apply {
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_contacts_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_contacts_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_contacts_title),
                        permissionsList = viewModel.contacts.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.contacts.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )

                }
            )

            result.add(
                PermissionsEntity().apply {
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_call_log_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_call_log_content),
                        customPerContent = getString(com.ralvalia.groot.user.ui.R.string.permission_call_log_title),
                        permissionsList = viewModel.callLog.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.callLog.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )
                }
            )

            result.add(
                PermissionsEntity().apply {
                    // The denial text is a format string filled with the readable names of the
                    // phone group's permissions, using the locale from LocaleUtil. Example: a
                    // group of READ_PHONE_STATE and CALL_PHONE inserts both names joined by the
                    // separator. A missing group passes an empty list, which gives an empty
                    // string.
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_phone_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_phone_content),
                        customPerContent = String.format(
                            LocaleUtil.getDefault(),
                            getString(com.ralvalia.groot.user.ui.R.string.permission_phone_denied_desc),
                            permissionNames(viewModel.phone.value?.toMutableList() ?: mutableListOf())
                        ),
                        permissionsList = viewModel.phone.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.phone.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )
                }
            )

            // Built the same way as the phone row. permissionNames knows only RECEIVE_SMS and
            // READ_SMS from this group, so other SMS permissions get no name in the text.
            result.add(
                PermissionsEntity().apply {
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_sms_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_sms_content),
                        customPerContent = String.format(
                            LocaleUtil.getDefault(),
                            getString(com.ralvalia.groot.user.ui.R.string.permission_sms_denied_desc),
                            permissionNames(viewModel.sms.value?.toMutableList() ?: mutableListOf())
                        ),
                        permissionsList = viewModel.sms.value?.toList(),
                        perIsOpen = runCatching { PermissionChecker.hasPermissions(context, *viewModel.sms.value!!) }.getOrDefault(
                            false
                        ),
                        manualOpen = false,
                        action = null
                    )

                }
            )

            result.add(PermissionsEntity().apply {
                // updateEntity runs only on API 22 and above. On older devices the entity is still
                // added, with whatever defaults PermissionsEntity has.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // This row has no runtime permissions. Its state comes from whether this
                    // package is an enabled notification listener, and a click sends the user to
                    // the listener settings instead.
                    updateEntity(
                        title = getString(com.ralvalia.groot.user.ui.R.string.permission_notification_title),
                        content = getString(com.ralvalia.groot.user.ui.R.string.permission_notification_content),
                        customPerContent = null,
                        permissionsList = null,
                        perIsOpen = notificationEnabled(),
                        manualOpen = true,
                        action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                    )
                }
            })

        }.join()

        return result

    }

    /**
     * A lambda held in a property and called as notificationEnabled(). If the listener lookup
     * throws, runCatching turns that into false, so the row shows as closed.
     */
    private val notificationEnabled = {
        runCatching {
            NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(this.packageName)
        }.getOrDefault(false)
    }

    /**
     * Joins the readable names of the given permissions.
     *
     * @param permissionList permissions to describe
     * @return the joined names, or an empty string
     */
    private fun permissionNames(permissionList: List<String>?): String {
        // Each permission is compared, ignoring case, against seven known names. Every match
        // appends a one-character separator followed by the localized name. Unknown permissions
        // are logged and skipped. Names keep the input order, and a repeated permission is named
        // twice.
        var needPermissions: String = ""
        if (permissionList == null || permissionList.isEmpty()) {
            return needPermissions
        }
        val stringBuffer = StringBuilder()
        for (permission in permissionList) {
            // Every entry is logged, whether or not it matches a known name.
            Logger.logInfo(
                logTag,
                "AppNotificationManager.getNeedPermissions permission:$permission"
            )
            if (permission.equals(
                    "android.permission.READ_PHONE_STATE",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_read_phone_state))
            }
            if (permission.equals(
                    "android.permission.CALL_PHONE",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_call_phone))
            }
            if (permission.equals(
                    "android.permission.READ_CALL_LOG",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_read_call_log))
            }
            if (permission.equals(
                    "android.permission.ANSWER_PHONE_CALLS",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_answer_phone_calls))
            }
            if (permission.equals(
                    "android.permission.RECEIVE_SMS",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_receive_sms))
            }
            if (permission.equals(
                    "android.permission.READ_SMS",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_read_sms))
            }
            if (permission.equals(
                    "android.permission.READ_CONTACTS",
                    ignoreCase = true
                )
            ) {
                stringBuffer.append("\u3001")
                    .append(context.getString(com.ralvalia.groot.user.ui.R.string.permission_name_read_contacts))
            }
        }
        val sb = stringBuffer
        // Only when at least one name matched is the leading separator removed. With no match the
        // result stays empty.
        if (sb.length > 0) {
            val str = stringBuffer.toString()
            // Example: [READ_SMS, X, RECEIVE_SMS] builds separator, SMS-read name, separator,
            // SMS-receive name. substring(1) drops only the first separator, leaving the two names
            // joined by one separator.
            val substring = str.substring(1)
            needPermissions = substring
            Logger.logInfo(logTag, "needPermissions:$needPermissions")
        }
        return needPermissions
    }

    /**
     * Replaces every row with freshly checked ones, which also discards in-place changes such as
     * perIsOpen set by onGranted.
     */
    private fun refreshData() {
        adapter.setNewData(permissionsEntityList())
    }

    /**
     * Copies all fields onto the entity. The list is copied into a new mutable list, so later
     * changes to the entity's list do not touch the caller's list.
     */
    private fun PermissionsEntity.updateEntity(
        title: String?,
        content: String?,
        customPerContent: String?,
        permissionsList: List<String>?,
        perIsOpen: Boolean,
        manualOpen: Boolean,
        action: String?
    ) {
        this.title = title
        this.content = content
        this.customPerContent = customPerContent
        this.permissionsList = permissionsList?.toMutableList()
        this.perIsOpen = perIsOpen
        this.action = action
        this.manualOpen = manualOpen
    }

    /**
     * Opens this app's details page. If starting it throws, the general settings screen opens
     * instead. That second start is not wrapped. Both use code 11, so returning from either
     * triggers a refresh.
     */
    private fun openAppSettings() {
        val i = Intent()
        try {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", context.packageName, null));
            startActivityForResult(i, 11)
        } catch (e: Exception) {
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), 11);
        }
    }

    /**
     * Any result code triggers the rebuild for request 11, including a cancel. The rebuild is
     * posted to the global UI handler with a 1000 ms delay rather than run at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            GlobalHandler.getGlobalUiHandler()
                .postDelayed({ refreshData() }, 1000L)
        }
    }
}
