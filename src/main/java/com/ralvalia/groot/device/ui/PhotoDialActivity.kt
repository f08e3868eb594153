package com.ralvalia.groot.device.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog
import com.ralvalia.groot.base.ui.dialog.OptionItemDialog
import com.ralvalia.groot.base.ui.dialog.ToastDialog
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.base.ui.image.ImageUtil
import com.ralvalia.groot.base.ui.permission.RunningPermission
import com.ralvalia.groot.base.ui.theme.ResourceLoader
import com.ralvalia.groot.device.DeviceConstants
import com.ralvalia.groot.device.adapter.ChooserPhotoAdapter
import com.ralvalia.groot.device.adapter.ColorAdapter
import com.ralvalia.groot.device.adapter.LocationAdapter
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult
import com.ralvalia.groot.device.model.impl.ReportImpl
import com.ralvalia.groot.device.ui.databinding.DeviceActivityWatchDialPhotoBinding
import com.ralvalia.groot.device.utils.ColorList
import com.ralvalia.groot.device.utils.DialHelper
import com.ralvalia.groot.device.utils.Gif
import com.ralvalia.groot.device.utils.GifDecode
import com.ralvalia.groot.device.utils.GifUtil
import com.ralvalia.groot.device.view.ChooseDeviceDialog
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo
import com.ralvalia.groot.global.model.entity.DeviceDialInfo
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.global.util.ResourcesUtil
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.storage.SDCard
import com.ralvalia.groot.lib.common.util.ExceptionUtils
import com.ralvalia.groot.lib.common.util.FileUtil
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.common.util.SystemUtil
import com.ralvalia.groot.lib.common.util.UriUtil
import com.ralvalia.groot.lib.common.util.ZipUtil
import com.ralvalia.groot.lib.component.download.OkDownloadClient
import com.ralvalia.groot.lib.component.download.OnDownloadListener
import com.ralvalia.groot.lib.component.download.model.DownloadInfo
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.zhihu.matisse.ImagePicker
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.SelectionCreator
import java.io.File

/**
 * Fields here hold picker and screen state, while most intermediate results of the install chain
 * are written to and read back from viewModel, because each step runs in a separate callback on a
 * different thread.
 */
class PhotoDialActivity : BaseDeviceActivity() {

    private lateinit var binding: DeviceActivityWatchDialPhotoBinding

    /**
     * Set by createImageUri just before the camera starts and read back in onActivityResult,
     * because the camera writes its image to the EXTRA_OUTPUT Uri and the result Intent is not
     * used. If createImageUri returned null, the camera result is ignored.
     */
    private var cameraUri: Uri? = null
    /**
     * The three request codes tell onActivityResult which screen returned: the album picker, the
     * preview screen or the system camera.
     */
    private val REQUEST_CODE_MATISSE = 24
    private val REQUEST_CODE_PREVIEW = 101
    private val REQUEST_CODE_CAMERA = 100
    /**
     * Defaults to 10 and is replaced in initView by dialConfig.albumMaxNumber when a current
     * device exists. It drives the "n/max" prompt, the limit toast and the number of remaining
     * picks passed to the picker.
     */
    private var albumMaxNumber = 10

    private val viewModel by viewModels<PhotoDialViewModel>()

    /**
     * Indexes match colorAdapter positions, so a tapped position reads its color directly, and
     * entry 0 supplies the color in dialInstall when none was tapped.
     */
    private val colorList: List<DeviceDialColorBean> by lazy {
        ColorList().createColorList(this)
    }
    private val colorAdapter: ColorAdapter by lazy { ColorAdapter(ArrayList()) }
    private val locationAdapter: LocationAdapter by lazy { LocationAdapter(ArrayList()) }
    private val matisse: Matisse by lazy {
        Matisse.from(this)
    }

    /**
     * An empty list handed to locationAdapter.setNewData in initView; nothing in this activity
     * adds to it.
     */
    private val locationList: List<Int> by lazy {
        ArrayList()
    }
    private val chooserPhotoAdapter: ChooserPhotoAdapter by lazy {
        ChooserPhotoAdapter(ArrayList())
    }

    /**
     * Market dial from the "dial_info" extra, null when absent. dialGg is the default background,
     * dialResource the tar to download, dialModel goes to uploadCustomDial and id to the
     * statistics reports. requestDownloadTar stops when this is null, so dialInstall and its
     * dialInfo!! are only reached with it present.
     */
    private val dialInfo: DeviceDialMarketResult.Res.DialInfo? by lazy {
        intent.getParcelableExtra("dial_info")
    }

    /**
     * dialType and faceType are always set together in dialInstall: 2 when more than one photo is
     * selected, else 1. A dialType of 1 becomes DeviceDialInfo.Type.STATIC and anything else
     * DYNAMIC.
     */
    private var dialType = 1
    private var faceType = 1

    /**
     * Removes the local copy of the market background that downloadDialImage saved and whose path
     * sits in noticeMessage. Nothing is deleted if the download never finished.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.noticeMessage.value?.let {
            FileUtil.deleteFile(it.peekContent())
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_MATISSE) {
            val mSelected: List<String> = Matisse.obtainPathResult(data)
            val uriList = Matisse.obtainResult(data)
            Logger.logInfo(logTag, "相册返回图片 ：" + GSON.toJson(mSelected))
            // Cast to ArrayList because putParcelableArrayListExtra in openAlbumPreview requires
            // one.
            openAlbumPreview(uriList as ArrayList<Uri>)
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            val uriList = data?.getParcelableArrayListExtra<Uri>("uriList")
            // With an empty selection, the first returned image also becomes the preview
            // background. With images already selected, the new Uris are only appended and the
            // preview keeps the current image. Example: 2 selected, max 10, 3 returned → prompt
            // 5/10. selectedPosition is not changed in either branch.
            if (uriList?.isNotEmpty() == true && (viewModel.selectedUris.value.isNullOrEmpty())) {
                viewModel.addSelectedUris(uriList)
                chooserPhotoAdapter.addData(uriList)
                binding.bandTypeLayout.loadImage(viewModel.selectedUris.value?.get(0), null)
                binding.textPrompt.text = "${viewModel.selectedUris.value?.size ?: 0}/${albumMaxNumber}"
            } else if (uriList?.isNotEmpty() == true && (viewModel.selectedUris.value?.isNotEmpty() == true)) {
                viewModel.addSelectedUris(uriList)
                chooserPhotoAdapter.addData(uriList)
                binding.textPrompt.text = "${viewModel.selectedUris.value?.size ?: 0}/${albumMaxNumber}"
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // cameraUri is passed on as a one-element list so the camera and the album share the
            // same preview path.
            cameraUri?.let {
                val uriList = ArrayList<Uri>()
                uriList.add(it)
                Logger.logInfo(logTag, "调用系统相机返回 ：" + cameraUri)
                openAlbumPreview(uriList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent and attached by setContentView. lifecycleOwner is set so the
        // layout's LiveData bindings to viewModel update while the activity is alive.
        binding = DeviceActivityWatchDialPhotoBinding.inflate(layoutInflater, null, false)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.executePendingBindings()
        setContentView(binding.root)
    }

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.photo_dial_title))
        dialInfo?.let {
            // The background is shown at once from its URL and also downloaded to a local file.
            // The local copy is what gets decoded for the dial when no photo is selected, and its
            // presence unlocks the install button.
            val dialGg = it.dialGg
            if (dialGg != null) {
                binding.bandTypeLayout.loadImage(null, dialGg)
            }
            if (dialGg != null) {
                downloadDialImage(dialGg)
            }
        }
        //设置时间文字默认大小
        binding.bandTypeLayout.setTextSizes(30.67f, 15.15f)

        //底部 表盘颜色list
        binding.colorStyleList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.colorStyleList.adapter = colorAdapter
        colorAdapter.setNewData(colorList)

        //时间位置list
        binding.previewItemRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.previewItemRecycler.adapter = locationAdapter
        locationAdapter.setNewData(locationList)

        //已选图片list，支持拖动排序
        binding.previewDialRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.previewDialRecycler.isNestedScrollingEnabled = true
        // Dragging starts from the R.id.drag child view. The same id is handled as a tap in
        // initData's child click listener, where it selects the image to preview.
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(chooserPhotoAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(binding.previewDialRecycler)
        chooserPhotoAdapter.enableDragItem(itemTouchHelper, R.id.drag, true)
        chooserPhotoAdapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder?,
                from: Int,
                target: RecyclerView.ViewHolder?,
                to: Int
            ) {
                // Keeps selectedPosition on the same image while items swap. If the dragged item
                // is the selected one, the selection follows it to `to`; if the item it swapped
                // with is selected, that one moves to `from`. Example: selected 2, item 1 dragged
                // onto 2 → selection becomes 1.
                Logger.logError(logTag, "from $from  to $to")
                Logger.logError(logTag, "getPosition: ${chooserPhotoAdapter.selectedPosition}")
                //选中项跟随拖动位置变化
                if (chooserPhotoAdapter.selectedPosition == from) {
                    chooserPhotoAdapter.selectedPosition = to
                    return
                }
                if (chooserPhotoAdapter.selectedPosition == to) {
                    chooserPhotoAdapter.selectedPosition = from
                    Logger.logError(logTag, "from == to: ${chooserPhotoAdapter.selectedPosition}")
                }
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                //拖动结束后按新顺序同步已选图片
                viewModel.selectedUris.value?.clear()
                viewModel.addSelectedUris(chooserPhotoAdapter.data)
            }
        })
        binding.previewDialRecycler.adapter = chooserPhotoAdapter

        binding.titleBar.setOnBackClickListener {
            if (!shouldConfirmExit()) {
                finish()
            }
        }
        // With a current device, the frame view and the inner custom area are sized from
        // dialConfig, where index 0 is the width and index 1 the height. Without a device nothing
        // is resized, albumMaxNumber stays 10 and the adapters get no device.
        getCurrentDevice()?.let {
            val deviceCapacity = it.deviceCapacity
            val previewLayoutParams = binding.previewLayout.layoutParams
            previewLayoutParams?.width = deviceCapacity.dialConfig.actualDimensionsForTableFrame[0]
            previewLayoutParams?.height = deviceCapacity.dialConfig.actualDimensionsForTableFrame[1]
            binding.previewLayout.layoutParams = previewLayoutParams

            //自定义表盘 背景内容区域
            val bandTypeLayoutParams = binding.bandTypeLayout.layoutParams
            bandTypeLayoutParams?.width = deviceCapacity.dialConfig.actualDimensionsForCustom[0]
            bandTypeLayoutParams?.height = deviceCapacity.dialConfig.actualDimensionsForCustom[1]
            binding.bandTypeLayout.layoutParams = bandTypeLayoutParams

            Logger.logInfo(logTag, "getFrameImg=" + deviceCapacity.dialConfig.frameImg)
            binding.previewLayout.let { frameImage ->
                frameImage?.let { view ->
                    if (deviceCapacity.dialConfig.frameImg.startsWith("http")) {
                        ImageLoader.loadBackground(context, deviceCapacity.dialConfig.frameImg, view)
                    } else {
                        view.setBackgroundResource(
                            ResourcesUtil.getDrawableId(
                                context,
                                deviceCapacity.dialConfig.frameImg
                            )
                        )
                    }
                }
            }

            // The prompt is reset to 0/max here because no photo can be selected yet at this
            // point.
            albumMaxNumber = deviceCapacity.dialConfig.albumMaxNumber
            binding.textPrompt.text = "0/${albumMaxNumber}"
            chooserPhotoAdapter.device = it
            locationAdapter.device = it
        }
    }


    //颜色条 item 单击事件，item position位置 对应颜色 ；
    //更改预览图颜色，通过 watchBandView 的 setPaintColor 设置即可
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun initData() {

        // Install entry point. It needs network and a connected device, and it only proceeds once
        // the default background has been downloaded, meaning noticeMessage holds its path. The
        // device face list it requests arrives later through the surfaces observer.
        binding.percentText.setOnClickListener {
            if(!NetworkUtil.isNetworkAvailable(context)) {
                ToastDialog.showMessage(supportFragmentManager, getText(R.string.network_unavailable))
                return@setOnClickListener
            }
            if (!isDeviceConnected()) {
                ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_not_connected))
                return@setOnClickListener
            }

            if (viewModel.noticeMessage.value?.peekContent() != null && viewModel.noticeMessage.value?.peekContent() != null) {
                showLoadingDialog()
                viewModel.getDeviceSurfaceList(isDeviceConnected(), getBleService(), getCurrentDevice())
            }
        }

        binding.titleBar.setOnBackClickListener {
            if (!shouldConfirmExit()) {
                finish()
            }
        }

        // The tapped color's hex is stored in viewModel.errorMessage. dialInstall reads it back as
        // createDialInfo.color and falls back to colorList[0] when nothing was tapped.
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            viewModel.postErrorMessage(ColorList().colorToHex(colorList[position].colorValue))
            this.colorAdapter.selectedPosition = position
            this.colorAdapter.notifyDataSetChanged()
            if( colorList.isEmpty()){
                return@setOnItemClickListener
            }
            binding.bandTypeLayout.setPaintColor( colorList[position].colorValue)
        }
        // Adapter positions start at 0 while setPositionDraw receives position + 1, so the first
        // item draws layout 1. The unshifted selectedPosition is what dialInstall sends as
        // createDialInfo.local.
        locationAdapter.setOnItemClickListener { adapter, view, position ->
            this.locationAdapter.selectedPosition = position
            this.locationAdapter.notifyDataSetChanged()
            binding.bandTypeLayout.setPositionDraw(position + 1)
        }

        // Ignored while nothing is selected, so `position` always indexes a list holding the same
        // items as the adapter.
        chooserPhotoAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (viewModel.selectedUris.value.isNullOrEmpty()) {
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.delete -> {
                    // Deleting the selected image moves the selection to 0, and the preview shows
                    // whichever image will be at index 0 after removal. If index 0 itself was
                    // deleted and another image exists, that is the current index 1; otherwise it
                    // is the current index 0. Example: 3 images, selected index 0 deleted → old
                    // index 1 is shown and becomes the new index 0.
                    if (position == chooserPhotoAdapter.selectedPosition) {
                        chooserPhotoAdapter.selectedPosition = 0
                        chooserPhotoAdapter.notifyItemChanged(0, 0)
                        //取出位置为0的图片位置 且显示
                        if ((viewModel.selectedUris.value?.size ?: 0) > 0) {
                            binding?.bandTypeLayout?.loadImage(viewModel.selectedUris.value?.let { v ->
                                v[if (position == 0) if ((viewModel.selectedUris.value?.size
                                        ?: 0) > 1
                                ) 1 else 0 else 0]
                            }, null)
                        }
                    } else if (position < chooserPhotoAdapter.selectedPosition) {
                        chooserPhotoAdapter.selectedPosition -= 1
                        chooserPhotoAdapter.notifyItemChanged(chooserPhotoAdapter.selectedPosition, chooserPhotoAdapter.selectedPosition)
                    }
                    // Removal comes after the selection fix-up, so the index arithmetic above runs
                    // on the pre-removal list. The view model and the adapter drop the same index
                    // to stay aligned.
                    viewModel.selectedUris.value?.removeAt(position)
                    chooserPhotoAdapter.remove(position)
                    binding.textPrompt.text =
                        "${viewModel.selectedUris.value?.size ?: 0}/${albumMaxNumber}"
                    // With no images left, the selection resets to 0 and the preview returns to
                    // the market background URL, when one exists.
                    if ((viewModel.selectedUris.value?.size ?: 0) == 0) {
                        chooserPhotoAdapter.selectedPosition = 0

                        //如果一张图都没有，默认显示后台获取的默认背景图
                        dialInfo?.dialGg?.let { bgUrl ->
                            binding.bandTypeLayout.loadImage(null, bgUrl)
                        }
                    }
                }
                // Tapping the handle selects that image. The old and new selected rows are
                // refreshed with a payload, and the preview loads the Uri at the new position.
                R.id.drag -> {
                    Log.e(
                        logTag,
                        "chooserPhotoAdapter.getPosition(): ${chooserPhotoAdapter.selectedPosition},,, position: $position"
                    )
                    chooserPhotoAdapter.notifyItemChanged(
                        chooserPhotoAdapter.selectedPosition,
                        chooserPhotoAdapter.selectedPosition
                    )
                    chooserPhotoAdapter.selectedPosition = position
                    chooserPhotoAdapter.notifyItemChanged(
                        position,
                        chooserPhotoAdapter.selectedPosition
                    )
                    binding.bandTypeLayout.loadImage(
                        viewModel.selectedUris.value?.get(chooserPhotoAdapter.selectedPosition),
                        null
                    )
                }
            }
        }
        // Each loading emission opens the camera/album choice. When the selection is already at
        // albumMaxNumber, only the limit toast appears.
        viewModel.loading.observe(this, {
            if (viewModel.selectedUris.value?.size == albumMaxNumber) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_photo), albumMaxNumber)
                )
                return@observe
            }
            showPhotoSourceDialog()
        })
        // Answer to getDeviceSurfaceList. The loading dialog is dismissed on every emission. A
        // null, non-list or empty value stops here without showing the install dialog.
        viewModel.surfaces.observe(this, {
            runOnUiThread {
                dismissLoadingDialogOnUi()
            }
            val surfaces = it as? MutableList<DeviceDial.SurfaceInfo> ?: return@observe
            if (surfaces.isEmpty()) {
                return@observe
            }
            showInstallDialog(viewModel.selectedUris.value ?: arrayListOf(),
                surfaces,
                ResourceLoader.getString(context, R.string.install_dial_title))
        })
        // After a face is deleted from the install dialog, a true result continues straight to
        // download and install. A false result only dismisses the loading dialog.
        viewModel.deleteResult.observe(this, {
            dismissLoadingDialogOnUi()
            if (!it.peekContent()) {
                return@observe
            }
            prepareDownload(isDeviceConnected())
        })
        // saveResult is set when saveDialFiles gets upload credentials. Client creation and the
        // OSS upload are then moved onto the worker handler, off the main thread.
        viewModel.saveResult.observe(this, { imgSaveOss ->
            if (imgSaveOss?.peekContent() != null) {
                GlobalHandler.getGlobalWorkerHandler()
                    .post { createOssClientAndUpload() }
            }
        })
        // Swallows every touch so nothing can be edited while the mask is visible. prepareDownload
        // shows it and postInstallFailed hides it.
        binding.maskLayer.setOnTouchListener { _, _ -> true }
    }

    /**
     * Option positions follow the list order: 0 camera, 1 album, 2 cancel. The photo limit is
     * checked again when an option is chosen, not only when the dialog opens.
     */
    private fun showPhotoSourceDialog() {
        val cameraTxt = getString(R.string.user_account_camera)
        val albumTxt = getString(R.string.user_account_album)
        val cancelTxt = getString(R.string.user_cancel)
        //弹窗
        val items: MutableList<String> = ArrayList()
        items.add(cameraTxt)
        items.add(albumTxt)
        items.add(cancelTxt)

        val dialog =
            OptionItemDialog()
        dialog.setShowCancel(false)
        dialog.setOptions(items) { position: Int ->
            if (viewModel.selectedUris.value != null && viewModel.selectedUris.value?.size == albumMaxNumber) {
                ToastDialog.showMessage(supportFragmentManager, String.format(LocaleUtil.getDefault(),getString(R.string.max_choose_photo), albumMaxNumber))
                return@setOptions
            }
            when (position) {
                0 -> openCamera()
                1 -> openAlbum()
                2 -> dialog.dismiss()
                else -> {
                }
            }
        }
        dialog.show(supportFragmentManager, "selectAvatarModeDialog")
    }

    //相机
    fun openCamera() {
        //检查相机权限
        if (PermissionChecker.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraUri = createImageUri()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } else {
            RunningPermission(context)
                .permissions(Manifest.permission.CAMERA)
                .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                    override fun onDenied(permissions: List<String>) {
                        /**
                         * 相机权限被拒绝，弹窗
                         */
                        val confirmDialog: ConfirmDialog = ConfirmDialog.Builder()
                            .setContent(getString(R.string.camera_permission_denied))
                            .setConfirm(getString(R.string.go_to_settings)) {
                                SystemUtil.gotoAppSettingPage(
                                    context
                                )
                            }
                            .build()
                        confirmDialog.show(supportFragmentManager, null)
                    }

                    override fun onGranted(permissions: List<String>) {
                        cameraUri = createImageUri()
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                        startActivityForResult(intent, REQUEST_CODE_CAMERA)
                    }
                })
        }
    }

    /**
     * On Android 10 and above, inserts an empty MediaStore image row and returns its content Uri,
     * using external storage when mounted and internal otherwise; insert can return null. Below
     * 10, it creates a timestamped .jpg in the picture dir. On 7.0 and above that file is exposed
     * through the "<package>.fileprovider" authority, because file Uris may not be passed to other
     * apps there; earlier versions get a plain file Uri.
     */
    fun createImageUri(): Uri? {
        // 创建一个可供其他应用读写的uri。
        val contentUri: Uri?
        // 判断是否为Android 10 及以上设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // 创建一个使用外部存储的uri,这里适用于要进行IO流写入的需求
                contentUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues()
                )
            } else {
                // 创建一个使用内存储的uri,这里适用于要进行IO流写入的需求
                contentUri = contentResolver.insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    ContentValues()
                )
            }
        } else {
            // 准备交换对象
            val photoFile = FileUtil.createFileIfNotExists(
                SDCard.getContextPictureDir(context) + File.separator + System.currentTimeMillis() + ".jpg"
            )

            // 适配版本，如果是low版本直接赋值本地路径，高版本进行URI转换
            contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
            } else {
                Uri.fromFile(photoFile)
            }
        }
        return contentUri
    }

    //相册
    fun openAlbum() {
        RunningPermission(context)
            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .requestPermissions(object :
                RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(permissions: List<String>) {
                    Logger.logInfo(logTag, "onDenied:" + permissions.toString())
                    /**
                     * 存储权限被拒绝，弹窗
                     */
                    val confirmDialog: ConfirmDialog = ConfirmDialog.Builder()
                        .setContent(getString(R.string.storage_permission_denied))
                        .setConfirm(getString(R.string.go_to_settings)) {
                            SystemUtil.gotoAppSettingPage(
                                context
                            )
                        }
                        .build()
                    confirmDialog.show(supportFragmentManager, null)
                }

                override fun onGranted(permissions: List<String>) {
                    val selectionCreator: SelectionCreator = matisse.choose(MimeType.ofImageWithoutGif())
                    ImagePicker.open(selectionCreator,albumMaxNumber-(viewModel.selectedUris.value?.size?:0), true, REQUEST_CODE_MATISSE)
                }
            })
    }

    /**
     * isFixCount is true for zero or one photo, and its negation is passed to
     * DialHelper.showDialList. The lambda deletes the listed face at the tapped position through
     * the view model, and the flow resumes in the deleteResult observer. A true return from
     * showDialList starts download and install right away.
     */
    fun showInstallDialog(list: List<Uri>, surfaces: MutableList<DeviceDial.SurfaceInfo>, title: String) {
        var isFixCount = list.size == 0 || list.size == 1
        val dialHelper = DialHelper()
        val isInstall =
            dialHelper.showDialList(context,
                !isFixCount,
                surfaces,
                viewModel.surfaceCount.value,
                supportFragmentManager
            ) { _, position: Int, dialog: ChooseDeviceDialog ->
                //点击删除表盘。如果没有dial，则不删除
                if (dialog.getSurfaceInfos().isEmpty()) return@showDialList
                val deleteSurfaceId: DeviceDial.SurfaceInfo = dialog.getSurfaceInfos()[position]
                showLoadingDialog()
                viewModel.deleteSurface(deleteSurfaceId.id, getBleService())
            }
        if (isInstall) {
            prepareDownload(isDeviceConnected())
        }
    }
    
    @SuppressLint("UseCompatLoadingForDrawables")
    fun dialInstall(url: String?) {
        Logger.logInfo(logTag, "dialInstall url = $url")
        val uris: List<Uri> = viewModel.selectedUris.value ?: ArrayList()
        // More than one selected photo makes a type 2 dial built from the GIF frames; zero or one
        // photo makes a type 1 static dial.
        if(uris.isNotEmpty() && uris.size > 1){
            dialType = 2
            faceType = 2
        }else{
            dialType = 1
            faceType = 1
        }
        // pid 0 is sent when there is no current device.
        DeviceModuleApi.uploadCustomDial(
            getCurrentDevice()?.pid ?: 0,
            url,
            dialType,
            faceType,
            dialInfo!!.dialModel,
            object : AsyncCallback<RestResult<Int>, com.ralvalia.groot.lib.common.error.Error>() {
                override fun onSuccess(restResult: RestResult<Int>) {
                    val customId: Int = restResult.result
                    Logger.logInfo(logTag, "uploadCustomDial onSuccess = $customId")
                    GlobalHandler.getGlobalWorkerHandler().post {
                        val createDialInfo = DeviceDialCustomInfo()
                        createDialInfo.setId(customId)
                        createDialInfo.type = if (dialType  == 1) DeviceDialInfo.Type.STATIC else DeviceDialInfo.Type.DYNAMIC
                        createDialInfo.previewPath = DeviceConstants.getPreviewPath(context)
                        createDialInfo.thumbnail = DeviceConstants.getThumbnailPath(context)
                        createDialInfo.faceType = faceType

                        // Absent a tapped color, the hex of colorList[0] is used, so color is
                        // never null here.
                        val getErrorMessage = viewModel.errorMessage.value?.peekContent()
                        createDialInfo.color = getErrorMessage ?: ColorList().colorToHex(colorList[0].colorValue)
                        createDialInfo.local = locationAdapter.selectedPosition

                        // The tar path that requestDownloadTar posted to titleMessage after the
                        // download.
                        createDialInfo.tarOutputPath = viewModel.titleMessage.value?.peekContent()
                        createDialInfo.gifOutputPath = DeviceConstants.getGifFramesDir(context)
                        runOnUiThread {
                            // The button background is cleared while progress text is shown.
                            // Success and failure both restore confirm_button_bg.
                            binding?.percentText?.background = null
                        }
                        getBleService().installDeviceSurface(createDialInfo, object : AsyncCallback<Void?, com.ralvalia.groot.lib.common.error.Error>() {
                            override fun onProgress(progress: Float) {
                                GlobalHandler.getGlobalUiHandler()
                                    .post {
                                        // Progress arrives as a fraction, so 0.5 becomes 50. At
                                        // 100 or more the text switches to the complete string,
                                        // and the bar mirrors the same integer.
                                        val i = (progress * 100).toInt()
                                        Logger.logError(logTag, "progress: $i")
                                        if (i >= 100) {
                                            binding?.percentText?.text = getString(R.string.watch_dial_install_complete)
                                        } else {
                                            binding?.percentText?.text = java.lang.String.format(getString(R.string.watch_dial_install_progress), i)
                                        }
                                        binding?.progressBar?.progress = i
                                    }
                            }

                            override fun onSuccess(data: Void?) {
                                Logger.logInfo(logTag, "installDeviceWatchCustomSurface onSuccess")
                                //需要把文件夹移除干净
                                FileUtil.deleteDirectory(DeviceConstants.getDialWorkDir(context))
                                viewModel.noticeMessage.value?.let {
                                    FileUtil.deleteFile(it.peekContent())
                                }
                                //install end 记录一下安装状态
                                val reportImpl = ReportImpl()
                                // The third argument is "1" here and "0" in postInstallFailed, the
                                // only difference between the success and failure reports.
                                reportImpl.reportStatistics(null, "${dialInfo?.id}", "1", "1")
                                GlobalHandler.getGlobalUiHandler().post {

                                    binding?.percentText?.background = getDrawable(R.drawable.confirm_button_bg)
                                    dismissLoadingDialogOnUi()
                                    updateConfirmButton(R.string.watch_dial_install_success, false)
                                    ToastDialog.showMessage(supportFragmentManager, getString(R.string.watch_dial_install_success))
                                    // The screen closes after success, and updateConfirmButton has
                                    // already disabled the button before the toast.
                                    finish()
                                }
                            }

                            override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                                Logger.logInfo(logTag, "installDeviceWatchCustomSurface onFailure : $error")
                                runOnUiThread {
                                    binding?.percentText?.background = getDrawable(R.drawable.confirm_button_bg)
                                }
                                // When the device install fails, the dial just registered on the
                                // backend is deleted again by customId. That result is only
                                // logged, and the UI failure is posted either way.
                                // getCurrentDevice()!! expects the device to still be current at
                                // this point.
                                DeviceModuleApi.deleteDial(customId, getCurrentDevice()!!.pid,
                                    object : AsyncCallback<RestResult<Int>, com.ralvalia.groot.lib.common.error.Error>() {
                                        override fun onSuccess(result: RestResult<Int>) {
                                            Logger.logInfo(logTag, "deleteDial onSuccess")
                                        }

                                        override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                                            Logger.logError(logTag, "deleteDial onFailure = $error")
                                        }
                                    })
                                postInstallFailed()
                            }
                        })
                    }
                }

                override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                    Logger.logError(logTag, "uploadCustomDial onFailure = $error")
                    postInstallFailed()
                }
            })
    }

    /**
     * Single failure exit for every step of the chain. It always posts to the UI handler, so
     * callers on worker or callback threads can use it; it resets the button label, hides the
     * mask, dismisses loading and reports "0".
     */
    fun postInstallFailed() {
        GlobalHandler.getGlobalUiHandler().post {
            binding?.maskLayer?.visibility = View.GONE
            dismissLoadingDialogOnUi()
            binding.percentText.text = getString(R.string.watch_dial_install)
            ToastDialog.showMessage(supportFragmentManager, getString(R.string.watch_dial_install_failed))
            val reportImpl = ReportImpl()
            reportImpl.reportStatistics(null, "${dialInfo?.id}", "0", "1")
        }
    }

    override fun onBackPressed() {
        if (!shouldConfirmExit()) {
            super.onBackPressed()
        }
    }

    /**
     * 假如设置了背景图或者选择了图片，则在返回时进行二次弹窗确认
     */
    private fun shouldConfirmExit(): Boolean {
        if (binding.percentText.text.toString() != getString(R.string.watch_dial_install)) return true
        if (chooserPhotoAdapter.data.size == 0 && colorAdapter.selectedPosition == 0 && locationAdapter.selectedPosition == 0) return false
        if (binding.percentText.text.toString() == getString(R.string.watch_dial_install)) {
            ConfirmDialog.Builder()
                .setContent(getString(R.string.exit_edit_tip))
                .setCancel(getString(R.string.exit_edit_cancel)) { }
                .setConfirm(getString(R.string.exit_edit_confirm)) { finish() }.build()
                .show(supportFragmentManager, "confirmDialog")
            return true
        }
        return false
    }

    /**
     * The mask is shown before any background work starts, so the screen stays locked for the
     * whole chain until success finishes the activity or postInstallFailed hides it.
     */
    private fun prepareDownload(deviceConnected: Boolean) {
        if (!deviceConnected) {
            ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_not_connected))
            return
        }
        binding.maskLayer.visibility = View.VISIBLE
        requestDownloadTar()
    }

    /**
     * The whole chain runs from the worker handler. A missing dialInfo ends it silently, without a
     * failure toast or hiding the mask.
     */
    private fun requestDownloadTar() {
        GlobalHandler.getGlobalWorkerHandler().post {
            val info = dialInfo ?: return@post
            downloadTar(
                info.dialResource,
                object : AsyncCallback<String, com.ralvalia.groot.lib.common.error.Error>() {
                    override fun onSuccess(tarFilePath: String) {
                        Logger.logInfo(logTag, "downloadTar onSuccess:$tarFilePath")
                        // The tar path is kept in titleMessage; dialInstall reads it as
                        // tarOutputPath. This callback runs on the worker thread.
                        runOnUiThread { viewModel.postTitleMessage(tarFilePath) }
                        /**
                         * 真实的预览文件
                         */
                        val imageUris = viewModel.selectedUris.value
                        // Read on the worker thread before the UI post. position is the selected
                        // image, and pickedUri is the downloaded background used when no photo is
                        // selected.
                        val pickedUri = viewModel.pickedUri.value?.peekContent()
                        val position = chooserPhotoAdapter.selectedPosition
                        // Snapshot of the watch view, including the time text, color and position,
                        // used for the preview image in saveDialFiles. It is taken on the UI
                        // thread; decoding and saving continue on the worker thread.
                        GlobalHandler.getGlobalUiHandler().post {
                            // buildDrawingCache must run on the UI thread because it draws the
                            // view. The bitmap is then handed to the worker for decoding and file
                            // writes.
                            binding?.bandTypeLayout?.buildDrawingCache()
                            val drawingCache: Bitmap? = binding?.bandTypeLayout?.drawingCache
                            GlobalHandler.getGlobalWorkerHandler().post {
                                // Base image: the selected photo, or the background Uri when the
                                // list is empty. Example: 3 photos with position 1 → imageUris[1],
                                // and the GIF branch since the size is above 1.
                                val uri = if ((imageUris?.size ?: 0) > 0) imageUris?.get(position) else pickedUri
                                val imageBitmap: Bitmap? = ImageUtil.decodeBitmap(context, uri)
                                drawingCache?.let {
                                    // A missing snapshot or an image that fails to decode ends the
                                    // install through postInstallFailed.
                                    if (imageBitmap != null)

                                        if ((imageUris?.size ?: 0) > 1) {
                                            generateDialGif(imageBitmap, it)
                                        } else {
                                            saveDialFiles(imageBitmap, it)
                                        }
                                    else postInstallFailed()
                                } ?: postInstallFailed()
                            }
                        }
                    }

                    override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                        Logger.logError(logTag, "downloadTar onFailure:$error")
                        dismissLoadingDialogOnUi()
                        postInstallFailed()
                    }
                })
        }
    }

    //生成gif
    fun generateDialGif(imageBitmap: Bitmap, drawingCache: Bitmap) {
        // Clears the image dir, then decodes every selected Uri in list order. A Uri that throws
        // or decodes to null is logged and skipped, so the GIF can have fewer frames than the
        // selection and the imageN.png names can have gaps.
        FileUtil.deleteDirectory(DeviceConstants.getImageDir(context))
        var index = 0
        val bitmapList = ArrayList<Bitmap>()
        val imageUris = viewModel.selectedUris.value ?: ArrayList()
        while (index < imageUris.size) {
            var frameBitmap: Bitmap? = null
            try {
                frameBitmap =
                    imageUris.get(index).let { imageUri -> ImageUtil.decodeBitmap(context, imageUri) }
            } catch (e: Exception) {
                Logger.logError(logTag,
                    "decodeBitmap imageBitmap Exception:" + ExceptionUtils.getStackMessage(e))
            }
            if (frameBitmap != null) {
                // Each frame is scaled to 368 by 448 before it is saved and added to the GIF.
                val targetBitmap = ImageUtil.scaleBitmap(
                    frameBitmap,
                    368.0f,
                    448.0f,
                )
                ImageUtil.saveBitmap(targetBitmap,
                    DeviceConstants.getImageDir(context) + File.separator + "image" + index + ".png")
                bitmapList.add(targetBitmap)
            }
            index++
        }
        //清理掉表盘生成工程目录
        FileUtil.deleteDirectory(DeviceConstants.getGifDir(context))
        FileUtil.createDirIfNotExists(DeviceConstants.getGifDir(context))

        // The name is a timestamp. The success callback decodes this same gifPath rather than the
        // path it receives.
        val gifPath = DeviceConstants.getGifDir(context) + System.currentTimeMillis() + ".gif"
        Gif.Builder()
            .setBitmaps(bitmapList)
            .setOutputPath(gifPath)
            .setDelay(200)
            .start(object : Gif.ResultCallback {
                override fun onFailure(error: String?) {
                    Logger.logInfo(logTag, "pngToGif >> onFailure")
                    postInstallFailed()
                }

                override fun onSuccess(path: String?) {
                    Logger.logInfo(logTag, "pngToGif >> onSuccess") //生成结果
                    // 每一帧保存在指定的文件夹内
                    var decode: GifDecode? =
                        GifUtil.decode(gifPath)
                    if (decode != null) {
                        GifUtil.saveFrames(
                            DeviceConstants.getGifFramesDir(context),
                            decode
                        )
                    }
                    saveDialFiles(imageBitmap, drawingCache)
                }
            })
    }

    /**
     * Downloads dialResource into the tar dir under its last path segment; "x/y/face.tar" becomes
     * getTarDir + "face.tar". The dir is deleted first so no older tar remains. Success also
     * requires the file to exist after onComplete. A null dialResource throws at the !! before any
     * listener is added.
     */
    private fun downloadTar(
        dialResource: String?,
        callback: AsyncCallback<String, com.ralvalia.groot.lib.common.error.Error>,
    ) {
        Logger.logInfo(logTag, "downloadTar dialResource=$dialResource")
        //下载 tar
        val resource = dialResource!!
        val substring = resource.substring(resource.lastIndexOf("/") + 1)
        val tarFilePath: String = DeviceConstants.getTarDir(context) + substring
        FileUtil.deleteDirectory(DeviceConstants.getTarDir(context))
        val onDownloadListenerServiceImpl = OkDownloadClient()
        onDownloadListenerServiceImpl.addListener(object : OnDownloadListener {
            override fun onStart() {
                Logger.logInfo(logTag, "addDownloadListener onStart")
            }

            override fun onProgress(progress: Float) {
                Logger.logInfo(logTag, "addDownloadListener onProgress = $progress")
            }

            override fun onComplete() {
                Logger.logInfo(logTag, "addDownloadListener onComplete")
                Logger.logInfo(logTag, "addDownloadListener tarFilePath=$tarFilePath")
                val file = File(tarFilePath)
                if (file.exists()) {
                    callback.sendSuccessMessage(tarFilePath)
                } else {
                    callback.sendFailureMessage(com.ralvalia.groot.lib.common.error.Error("download error"))
                }
            }

            override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                Logger.logInfo(logTag, "addDownloadListener onFailure = $error")
                callback.sendFailureMessage(error)
            }

            override fun onCancel() {
            }
        })
        val downloadInfoList: MutableList<DownloadInfo> = ArrayList()
        val downloadInfo = DownloadInfo()
        downloadInfo.url = resource
        downloadInfo.localPath = tarFilePath
        downloadInfoList.add(downloadInfo)
        onDownloadListenerServiceImpl.start(downloadInfoList, false)
    }

    /**
     * The base image is scaled to deviceDialPixel for the thumbnail, and the view snapshot to
     * devicePreviewSize for the preview. Both get rounded corners using dialConfig.radius, or 12
     * without a device, and missing sizes fall back to 0. Both files must save before anything is
     * zipped.
     */
    private fun saveDialFiles(bitmap: Bitmap?, drawingCache: Bitmap) {
        if (bitmap != null) {
            var thumpImage: Boolean = false
            var strokeThumpImage: Boolean = false
            //预览图
            val thumbBitmap = ImageUtil.scaleBitmap(bitmap,
                getCurrentDevice()?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(0)
                    ?.toFloat() ?: 0.0f,
                getCurrentDevice()?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(1)
                    ?.toFloat() ?: 0.0f,)
            val roundedThumbBitmap = ImageUtil.roundCorner(thumbBitmap, getCurrentDevice()?.deviceCapacity?.dialConfig?.radius?.toFloat() ?: 12f)
            val previewBitmap = ImageUtil.scaleBitmap(drawingCache,
                getCurrentDevice()?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(0)
                    ?.toFloat() ?: 0.0f,
                getCurrentDevice()?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(1)
                    ?.toFloat() ?: 0.0f,)
            val roundedPreviewBitmap = ImageUtil.roundCorner(previewBitmap, getCurrentDevice()?.deviceCapacity?.dialConfig?.radius?.toFloat() ?: 12f)
            thumpImage = ImageUtil.saveBitmap(roundedThumbBitmap,
                DeviceConstants.getThumbnailPath(context))
            strokeThumpImage = ImageUtil.saveBitmap(roundedPreviewBitmap,
                DeviceConstants.getPreviewPath(context))
            Logger.logInfo(logTag, "save thumpImage = " + thumpImage + " 》》 save strokeThumpImage c = " + strokeThumpImage)
            if (thumpImage && strokeThumpImage) {
                //生成zip包
                ZipUtil.zip(FileUtil
                    .createFileIfNotExists(DeviceConstants.getZipPath(context)),
                    File(DeviceConstants.getPreviewPath(context)))

                // Requests upload credentials for a "zip" file. The response is posted to
                // saveResult on the UI thread, and the saveResult observer then starts the upload.
                DeviceModuleApi.uploadImgToOss("zip", 1, "",
                    object :
                        AsyncCallback<RestResult<ImgSaveOssResult>, com.ralvalia.groot.lib.common.error.Error>() {
                        override fun onFailure(error: com.ralvalia.groot.lib.common.error.Error) {
                            Logger.logInfo(logTag, "imgSaveOss onFailure = $error")
                            postInstallFailed()
                        }

                        override fun onSuccess(result: RestResult<ImgSaveOssResult>) {
                            Logger.logInfo(logTag, "imgSaveOss onSuccess")
                            runOnUiThread {
                                viewModel.postSaveResult(result.result)
                            }
                        }
                    })

            } else {
                postInstallFailed()
            }
        } else {
            Logger.logInfo(logTag, "bitmap is null")
            postInstallFailed()
        }
    }

    /**
     * Runs on the worker thread, posted from the saveResult observer. It authenticates with the
     * temporary key pair and security token from saveResult against its endpoint, and a missing
     * result fails the install.
     */
    fun createOssClientAndUpload() {
        //创建oss client
        val imgSaveOssResult: ImgSaveOssResult? = viewModel.saveResult.value?.peekContent()
        if (imgSaveOssResult == null) {
            Logger.logError(logTag, "imgSaveOssResult is null")
            postInstallFailed()
            return
        }
        val ossCredentialProvider =
            OSSStsTokenCredentialProvider(imgSaveOssResult.accessKeyId,
                imgSaveOssResult.accessKeySecret,
                imgSaveOssResult.securityToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        val ossClient: OSS = OSSClient(context,
            imgSaveOssResult.endpoint,
            ossCredentialProvider,
            conf)
        uploadImageToOss(ossClient)
    }

    /**
     * The object key is filenameList[index], with the index taken from viewModel.errorCode; when
     * errorCode has no value the key is null. The uploaded body is the zip at getZipPath.
     */
    fun uploadImageToOss(ossClient: OSS) {
        //上传文件
        val imgSaveOssResult: ImgSaveOssResult? = viewModel.saveResult.value?.peekContent()
        val bucketName = imgSaveOssResult?.bucket
        //上传图片信息
        val fileIndex: Int? = viewModel.errorCode.value?.peekContent()
        val fileUrl: String? = if (fileIndex != null) {
            imgSaveOssResult?.filenameList?.get(fileIndex)
        } else {
            null
        }
        val file = DeviceConstants.getZipPath(context)
        val put = PutObjectRequest(bucketName, fileUrl, file)
        put.setProgressCallback { request, currentSize, totalSize ->
            Logger.logDebug("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }
        val resultBack = imgSaveOssResult
        ossClient.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Logger.logInfo(logTag, "startOssSinglePicture onSuccess = " + GSON.toJson(result))
                // On success the dial URL passed on is url[0] from the credential result, not
                // anything from PutObjectResult. A null or empty list fails the install.
                val imgUrls = resultBack?.url
                if (imgUrls != null && imgUrls.isNotEmpty()) { //上传成功，获取返回表盘数据
                    val imgUrl = imgUrls[0]
                    dialInstall(imgUrl)
                } else {
                    postInstallFailed()
                }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?,
            ) {
                // 请求异常。
                clientExcepion?.printStackTrace()
                // 服务异常。
                Logger.logError(logTag, "ErrorCode = " + serviceException?.errorCode)
                Logger.logError(logTag, "RequestId= " + serviceException?.requestId)
                Logger.logError(logTag, "HostId= " + serviceException?.hostId)
                Logger.logError(logTag, "RawMessage= " + serviceException?.rawMessage)
                postInstallFailed()
            }
        })
    }

    /**
     * Label, enabled and selected state change together. Success calls this with false, so the
     * button cannot start a second install before the screen closes.
     */
    fun updateConfirmButton(stringId: Int, isEnable: Boolean) {
        binding.percentText.text = getString(stringId)
        binding.percentText.isEnabled = isEnable
        binding.percentText.isSelected = isEnable
    }

    /**
     * Connection changes are not handled here. Connection is checked instead on the install click
     * and in prepareDownload.
     */
    override fun onDeviceStateChange(state: Device.State) {

    }

    /**
     * The preview screen returns its confirmed list under the same "uriList" key, which
     * onActivityResult reads for REQUEST_CODE_PREVIEW.
     */
    private fun openAlbumPreview(uriList: ArrayList<Uri>) {
        val intent = Intent(context, DeviceWatchDialAlbumPreviewActivity::class.java)
        intent.putParcelableArrayListExtra("uriList", uriList)
        startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    /**
     * Fetches the URL into a file through Glide on a plain thread, where submit().get() blocks.
     * The path and a Uri are posted on the UI thread to noticeMessage and pickedUri. A failure is
     * only printed, which leaves noticeMessage empty, so pressing install does nothing.
     */
    private fun downloadDialImage(url: String) {
        Thread {
            try {
                val file: File = Glide.with(context).asFile().load(url).submit().get()
                val uri: Uri = UriUtil.getUri(context, file.absoluteFile)
                runOnUiThread {
                    //提前把后台默认背景图下载到本地
                    viewModel.postNoticeMessage(file.path)
                    viewModel.postPickedUri(uri)
                    Logger.logInfo(logTag, "downLoadImage absoluteFile: ${file.absoluteFile}")
                    Logger.logInfo(logTag, "downLoadImage path: ${file.path}")
                    Logger.logInfo(logTag, "downLoadImage uri: $uri")
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }.start()
    }
}
