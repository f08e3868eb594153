/*
 * Lets the user record or pick one clip, preview it inside a device-sized band frame with a chosen
 * text color and position, and install the result as a custom dial on the connected device. The
 * dial's GIF is fetched in the background first. The install button asks the view model for the
 * device's surface list, and DialHelper may have the user delete a surface before installing.
 * Install is a chain across the UI and worker handlers: download the dial tar, render and save
 * bitmaps, zip the preview, get upload credentials, put the zip, register its URL with the server,
 * then send the surface over bleService. The failure branches of that chain call
 * postInstallFailed, while success clears caches and closes the page.
 */
package com.ralvalia.groot.device.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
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
import com.ralvalia.groot.device.adapter.ColorAdapter
import com.ralvalia.groot.device.adapter.LocationAdapter
import com.ralvalia.groot.device.adapter.VideoChooserAdapter
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult
import com.ralvalia.groot.device.model.impl.ReportImpl
import com.ralvalia.groot.device.ui.databinding.DeviceVideoBandLayoutBinding
import com.ralvalia.groot.device.utils.ColorList
import com.ralvalia.groot.device.utils.DialHelper
import com.ralvalia.groot.device.utils.GifUtil
import com.ralvalia.groot.device.video.CameraActivity
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo
import com.ralvalia.groot.global.model.entity.DeviceDialInfo
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.global.util.ResourcesUtil
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.storage.SDCard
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
import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread

class VideoBandActivity : BaseDeviceActivity() {
    /**
     * Set only in onCreate; every view access goes through binding?, so a call made before that
     * point does nothing instead of throwing.
     */
    private var binding: DeviceVideoBandLayoutBinding? = null
    /**
     * Carries state between the steps of the install chain as LiveData events: selectedUris, title
     * and uri of the downloaded GIF, fileName of a picked or edited GIF, the chosen color in
     * message, the tar path in directory, and the upload credentials in imageResult.
     */
    private val viewModel by viewModels<VideoBandViewModel>()
    private val matisse by lazy { Matisse.from(this) }
    private val videoAdapter by lazy { VideoChooserAdapter(ArrayList()) }
    private val colorAdapter by lazy { ColorAdapter(ArrayList()) }
    private val locationAdapter by lazy { LocationAdapter(ArrayList()) }
    val moviesDirectory by lazy { SDCard.getContextMoviesDir(this) }  /* 相册目录*/
    /**
     * The first entry is the fallback color that uploadCustomDial sends when the user never tapped
     * a color.
     */
    private val colorList by lazy { ColorList().createColorList(this) }
    /**
     * Starts empty and is handed to locationAdapter as its data in initData.
     */
    private val locationList by lazy { mutableListOf<Int>() }
    /**
     * When this extra is absent, no GIF loads, and downloadDialResource returns without starting
     * anything; uploadCustomDial asserts it is non-null.
     */
    private val dialInfo by lazy { intent.getParcelableExtra<DeviceDialMarketResult.Res.DialInfo>("dial_info") }

    /**
     * Sent to the server as the upload type; uploadCustomDial maps 1 to STATIC and any other
     * value, so this 2, to DYNAMIC.
     */
    private var uploadType = 2

    /**
     * Sent to the server as videoSurface and stored as the installed surface's faceType.
     */
    private var faceType = 3

    /**
     * The activity is set as the binding's lifecycle owner so LiveData-bound expressions in the
     * layout update as the view model posts values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DeviceVideoBandLayoutBinding.inflate(layoutInflater, null, false)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.executePendingBindings()
        this.binding = binding
        setContentView(binding.root)
    }

    /**
     * Shows the dial GIF as a placeholder while a file copy of it downloads, then sizes the
     * preview and frame views from the device's dialConfig, where index 0 is width and index 1 is
     * height. The device is also handed to the clip and location adapters.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        //加载GIF
        dialInfo?.dialGg?.let {
            binding?.watchBandView?.loadImage(null, it)
            startGifDownload(it)
        }
        binding?.watchBandView?.setTextSizes(30.67f, 15.15f)
        binding?.titleBar?.setTitle(getString(R.string.video_dial_title))
        // Counter of chosen clips against the limit of one; the delete and result branches rewrite
        // it from selectedUris.
        binding?.textView2?.text = "0/1"

        // showExitConfirm returns true when it keeps the page open (install running or confirm
        // dialog shown), so finish runs only on false.
        binding?.titleBar?.setBackClickListener {
            if (showExitConfirm().not()) finish()
        }
        //画背景预览图
        currentDevice?.let {
            val deviceCapacity = it.deviceCapacity
            val layoutParams = binding?.watchBandView?.layoutParams
            layoutParams?.width = deviceCapacity.dialConfig.actualDimensionsForCustom[0]
            layoutParams?.height = deviceCapacity.dialConfig.actualDimensionsForCustom[1]
            binding?.watchBandView?.layoutParams = layoutParams
            val tableFrameParams = binding?.imageView1?.layoutParams
            tableFrameParams?.width = deviceCapacity.dialConfig.actualDimensionsForTableFrame[0]
            tableFrameParams?.height = deviceCapacity.dialConfig.actualDimensionsForTableFrame[1]
            Logger.logInfo(logTag, "getFrameImg=" + deviceCapacity.dialConfig.frameImg)
            binding?.imageView1?.let { viewFrames ->
                if (deviceCapacity.dialConfig.frameImg.startsWith("http")) {
                    ImageLoader.loadUrl(context, deviceCapacity.dialConfig.frameImg, viewFrames)
                } else {
                    viewFrames.setBackgroundResource(ResourcesUtil.getDrawableId(context, deviceCapacity.dialConfig.frameImg))
                }
            }
            videoAdapter.device = it
            locationAdapter.device = it
        }
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        // Install button. The network, connection and GIF checks run in that order, and each one
        // stops the tap with its own message. The surface list it requests comes back through the
        // items observer.
        binding?.textView1?.setOnClickListener {
            if (NetworkUtil.isNetworkAvailable(context).not()) {
                ToastDialog.showMessage(supportFragmentManager, getText(R.string.network_unavailable))
                return@setOnClickListener
            }
            //表壳连接状态 是否连上
            if (isDeviceConnected().not()) {
                ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_disconnected))
                return@setOnClickListener
            }
            // Both title and uri are posted only after fetchGifFile finishes downloading the dial
            // GIF. Until then, or if that download failed, tapping install shows a message and
            // starts the download again.
            if (viewModel.title.value?.peekContent() == null || viewModel.uri.value?.peekContent() == null) {
                dialInfo?.dialGg?.let { startGifDownload(it) }
                ToastDialog.showMessage(supportFragmentManager, getString(R.string.device_dial_install_failed))
                return@setOnClickListener
            }
            showLoadingDialog()
            viewModel.getDeviceSurfaceList(isDeviceConnected(), bleService, currentDevice)
        }
        binding?.recyclerView1?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView1?.adapter = locationAdapter
        locationAdapter.setNewData(locationList)
        // The preview counts positions from 1, so tapping the first item draws position 1, while
        // selectedPosition stays zero-based and is sent later as the surface's local value.
        locationAdapter.setOnItemClickListener { _, _, position ->
            locationAdapter.selectedPosition = position
            locationAdapter.notifyDataSetChanged()
            binding?.watchBandView?.setPositionDraw(position + 1)
        }
        binding?.recyclerView2?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView2?.adapter = colorAdapter
        colorAdapter.setNewData(colorList)
        // The hex form goes to viewModel.message, which uploadCustomDial reads as the installed
        // color; the preview gets the raw color value.
        colorAdapter.setOnItemClickListener { _, _, position ->
            viewModel.postMessage(ColorList().colorToHex(colorList[position].colorValue))
            colorAdapter.selectedPosition = position
            colorAdapter.notifyDataSetChanged()
            if (colorList.isEmpty()) return@setOnItemClickListener
            binding?.watchBandView?.setPaintColor(colorList[position].colorValue)
        }
        binding?.recyclerView3?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView3?.adapter = videoAdapter
        // The clip strip has two child buttons: delete and preview. With no selected uris, both
        // taps are ignored.
        videoAdapter.setOnItemChildClickListener { _, view, position ->
            val uris = viewModel.selectedUris.value
            if (uris.isNullOrEmpty()) return@setOnItemChildClickListener
            when (view.id) {
                R.id.iv_delete -> {
                    // Deleting the selected clip moves the selection to 0 and previews the clip
                    // that will be first after removal. For example, with [A, B] and A deleted,
                    // index 1 (B) is shown; in every other case index 0 is shown. The choice is
                    // made before removeAt, so the indices refer to the list before deletion.
                    if (position == videoAdapter.selectedPosition) {
                        videoAdapter.selectedPosition = 0
                        videoAdapter.notifyItemChanged(0, 0)
                        if((viewModel.selectedUris.value?.size?:0)>0){
                            binding?.watchBandView?.loadImage(viewModel.selectedUris.value?.let {
                                val index = if (position==0){
                                    if ((viewModel.selectedUris.value?.size?:0) >1) {
                                        1
                                    }else{
                                        0
                                    }
                                }else{
                                    0
                                }
                                it[index]
                            })
                        }
                    } else {
                        videoAdapter.selectedPosition -= 1
                        videoAdapter.notifyItemChanged(videoAdapter.selectedPosition, videoAdapter.selectedPosition)
                    }
                    // The view model list and the adapter are trimmed at the same index so that
                    // position p means the same clip in both.
                    viewModel.selectedUris.value?.removeAt(position)
                    videoAdapter.remove(position)
                    binding?.textView2?.text = "${viewModel.selectedUris.value?.size ?: 0}/1"
                    // Once no clips are left, the preview falls back to the dial's own GIF.
                    if ((viewModel.selectedUris.value?.size ?: 0) == 0) {
                        videoAdapter.selectedPosition = 0
                        dialInfo?.dialGg?.let { binding?.watchBandView?.loadImage(null, it) }
                    }
                }
                R.id.iv_preview -> {
                    videoAdapter.selectedPosition = position
                    binding?.watchBandView?.loadImage(viewModel.selectedUris.value?.get(position))
                }
                else -> {
                }
            }
        }
        // Clips can be reordered by dragging the preview button. When a drag ends, the dropped
        // item becomes selected and selectedUris is rebuilt from the adapter's order, so the two
        // lists match again.
        val callback = ItemDragAndSwipeCallback(videoAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding?.recyclerView3)
        videoAdapter.enableDragItem(itemTouchHelper, R.id.iv_preview, true)
        videoAdapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {

            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                videoAdapter.selectedPosition = pos
                viewModel.selectedUris.value?.clear()
                viewModel.addSelectedUris(videoAdapter.data)
            }
        })


        viewModel.apply {
            // Each loading event either shows the one-clip limit message or opens the camera/album
            // choice.
            loading.observe(this@VideoBandActivity, {
                if (viewModel.selectedUris.value?.size == 1) {
                    ToastDialog.showMessage(
                        supportFragmentManager,
                        String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_video), 1)
                    )
                    return@observe
                }

                showSelectOptions()
            })
            // The surface list arrives off the UI thread, so the loading dialog is dismissed
            // through runOnUiThread. A value of another type or an empty list ends the flow
            // silently, with no message.
            items.observe(this@VideoBandActivity, {
                runOnUiThread {
                    dismissLoadingDialogOnUi()
                }
                val surfaceInfos = it as? MutableList<DeviceDial.SurfaceInfo> ?: return@observe
                if (surfaceInfos.isEmpty()) return@observe
                checkAndInstallDial(viewModel.selectedUris.value ?: mutableListOf(), surfaceInfos)
            })
            // Posted after the user deletes a surface from the DialHelper dialog; only a true
            // result goes on to install, and a false one just dismisses the loading dialog.
            deleteResult.observe(this@VideoBandActivity, {
                dismissLoadingDialogOnUi()
                if (!it.peekContent()) {
                    return@observe
                }
                startInstall(this@VideoBandActivity.isDeviceConnected())
            })
            // saveDialImages posts the upload credentials here on the UI thread; the upload itself
            // is moved back to the worker handler.
            imageResult.observe(this@VideoBandActivity, {
                if (it.peekContent() != null) {
                    GlobalHandler.getGlobalWorkerHandler().post {
                        uploadDialToOss()
                    }
                }
            })
        }

        // The overlay consumes every touch. startInstall shows it and showInstallFailed hides it,
        // so the page cannot be edited while an install runs.
        binding?.contentView?.setOnTouchListener { _, _ -> true }
    }

    /**
     * Builds an OSS client from the temporary STS keys and endpoint in imageResult: 15 000 ms
     * connect and socket timeouts, up to 5 concurrent requests and 2 retries. The client is then
     * passed to uploadDialImage.
     */
    private fun uploadDialToOss() {
        val imgSaveOssResult = viewModel.imageResult.value?.peekContent()
        val imageSaveOssResult = imgSaveOssResult
            ?: run {
                Logger.logError(logTag, "imgSaveOssResult is null")
                postInstallFailed()
                return
            }
        val provider = OSSStsTokenCredentialProvider(imageSaveOssResult.accessKeyId, imageSaveOssResult.accessKeySecret, imageSaveOssResult.securityToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        val oss = OSSClient(context, imageSaveOssResult.endpoint, provider, conf)
        uploadDialImage(oss)
    }

    private fun closePage() {
        finish()
    }

    /**
     * The options are matched by index: 0 camera, 1 album, 2 cancel. The built-in cancel is hidden
     * because cancel is already the third option, and the one-clip limit is checked again at tap
     * time.
     */
    private fun showSelectOptions() {
        val options = mutableListOf<String>()
        val closeStr = getString(R.string.user_cancel)
        options.add(getString(R.string.user_account_camera))
        options.add(getString(R.string.user_account_album))
        options.add(closeStr)
        val dialog = OptionItemDialog()
        dialog.setShowCancel(false)
        dialog.setOptions(options) {
            if (viewModel.selectedUris.value?.size == 1) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_video), 1)
                )
                return@setOptions
            }
            when (it) {
                0 -> openCamera()
                1 -> openAlbum()
                2 -> dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "selectAvatarModeDialog")
    }

    /**
     * All three permissions must be granted before the camera screen opens. A denial offers a
     * shortcut to the app settings page, and the recording returns to onActivityResult under
     * request code 105.
     */
    private fun openCamera() {
        RunningPermission(context)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(permissions: MutableList<String>?) {
                    Logger.logError(logTag, "We need RECORD_AUDIO permission. noPermission     never =  $permissions")
                    ConfirmDialog.Builder()
                        .setContent(getString(R.string.camera_permission_denied))
                        .setConfirm(getString(R.string.go_to_settings)) {
                            SystemUtil.gotoAppSettingPage(context)
                        }
                        .build().show(supportFragmentManager, null)
                }

                override fun onGranted(permissions: MutableList<String>?) {
                    Logger.logInfo(logTag, "We need RECORD_AUDIO permission. hasPermission    all = ")
                    startActivityForResult(Intent(context, CameraActivity::class.java), 105)
                }
            })
    }

    /**
     * Three request codes meet here. 105 (camera) and 24 (album) both lead to the editing screen
     * under 102, except that an album GIF skips it. 102 adds the returned GIF as the clip. Any
     * result other than RESULT_OK is ignored.
     */
    @SuppressLint("SetTextI18n")
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            105 -> { //录制视频结果
                val videoPath = data!!.getStringExtra("videoPath")
                Logger.logError(logTag, "选择视频返回: $videoPath")
                if (!TextUtils.isEmpty(videoPath)) {
                    val i = Intent(context, DeviceWatchDialVideoEditingActivity::class.java)
                    i.putExtra("videoUrl", videoPath)
                    startActivityForResult(i, 102)
                } else {
                    Logger.logInfo(logTag, "REQUEST_VIDEO_RECORD videoUrl is null")
                }
            }
            24 -> { //相册选择
                // The picker was opened with at most one selectable item, so only the first path
                // is used.
                val videoPathList = Matisse.obtainPathResult(data) as ArrayList<String>
                Logger.logInfo(logTag, "相册返回video ：" + GSON.toJson(videoPathList))
                if (videoPathList.size > 0) {
                    val gifPath = videoPathList[0]
                    // A picked GIF skips the editing screen. It is decoded and saved to the GIF
                    // output path on a background thread, then added as the clip.
                    if (gifPath.endsWith(".gif")) {
                        //转换时显示转圈
                        showLoadingDialog()
                        gifToMp4(gifPath)
                    } else {
                        val  i = Intent(context, DeviceWatchDialVideoEditingActivity::class.java)
                        i.putExtra("videoUrl", videoPathList[0])
                        startActivityForResult(i, 102)
                    }
                }
            }

            102 -> { //gif裁剪 结果
                // postFileName records this GIF's path; downloadDialResource then decodes it in
                // place of the downloaded dial GIF held in title.
                val mGifPath = data?.getStringExtra("gifPath")
                Logger.logInfo(logTag, "mGifPath = $mGifPath")
                val uri = UriUtil.getUri(context, File(mGifPath))
                val uris = arrayListOf<Uri>()
                uris.add(uri)
                if (!TextUtils.isEmpty(mGifPath)) {
                    viewModel.postFileName(mGifPath!!)
                    // Nothing is added when selectedUris has no value yet.
                    if (viewModel.selectedUris.value == null) return
                    // Both branches add the clip to the view model and the adapter together, but
                    // only the first clip replaces the preview automatically.
                    if (viewModel.selectedUris.value!!.isEmpty()) {
                        viewModel.addSelectedUris(uris)
                        videoAdapter.addData(uris)
                        binding?.watchBandView?.loadImage(viewModel.selectedUris.value?.get(0))
                        binding?.textView2?.text = "${viewModel.selectedUris.value?.size ?: 0}/1"
                    } else if (viewModel.selectedUris.value!!.isNotEmpty()) {
                        viewModel.addSelectedUris(uris)
                        videoAdapter.addData(uris)
                        binding?.textView2?.text = "${viewModel.selectedUris.value?.size ?: 0}/1"
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onDeviceStateChange(state: Device.State) {

    }

    override fun onBackPressed() {
        if (showExitConfirm().not()) super.onBackPressed()
    }

    /**
     * Returns true when the page must stay open. While the button shows anything other than the
     * install label (progress, finishing or success), back is swallowed. With no clips and both
     * selections still at 0, it returns false so the page closes at once. Otherwise it shows a
     * confirm dialog whose confirm button closes the page.
     */
    private fun showExitConfirm(): Boolean {
        if (binding?.textView1?.text.toString() != getString(R.string.device_dial_install)) {
            return true
        }

        if (videoAdapter.data.size == 0 && colorAdapter.selectedPosition == 0 && locationAdapter.selectedPosition == 0) {
            return false
        }
        if (binding?.textView1?.text.toString() == getString(R.string.device_dial_install)) {
            ConfirmDialog.Builder().setContent(getString(R.string.exit_confirm_content))
                .setCancel(getString(R.string.exit_confirm_cancel)) { }
                .setConfirm(getString(R.string.exit_confirm_ok)) { closePage() }
                .build()
                .show(supportFragmentManager, "confirmDialog")
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // title holds the path of the GIF file fetched by fetchGifFile; that file is deleted when
        // the page goes away.
        viewModel.title.value?.let { FileUtil.deleteFile(it.peekContent()) }
    }


    /**
     * 开始安装表盘
     */
    private fun startInstall(connect: Boolean) {
        if (!connect) {
            ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_disconnected))
            return
        }
        binding?.contentView?.visibility = View.VISIBLE
        startDialDownload()
    }

    private fun startDialDownload() {
        GlobalHandler.getGlobalWorkerHandler().post {
            downloadDialResource()
        }
    }

    /**
     * On a successful tar download, the tar path is stored as directory (later the surface's
     * tarOutputPath). The selected uris, GIF uri and selected index are captured before the thread
     * hops that follow.
     */
    private fun downloadDialResource() {
        if (dialInfo == null) return
        downloadTarFile(dialInfo?.dialResource, object : AsyncCallback<String, Error>() {
            override fun onSuccess(tarFilePath: String) {
                Logger.logInfo(logTag, "downloadTar onSuccess:$tarFilePath")
                //上传相关初始化
                viewModel.postDirectory(tarFilePath)
                //获取视频帧
                val videoResourceUri = viewModel.selectedUris.value
                val gif: Uri? = viewModel.uri.value?.peekContent()
                //表盘图片
                val image = videoAdapter.selectedPosition
                // The drawing cache of the preview view, with its text, color and position,
                // becomes the frame image that is scaled into the preview file. It is taken on
                // the UI thread; decoding and saving continue on the worker thread.
                GlobalHandler.getGlobalUiHandler().post {
                    binding?.watchBandView?.buildDrawingCache()
                    val dialBandBitmap = binding?.watchBandView?.drawingCache
                    GlobalHandler.getGlobalWorkerHandler().post {
                        // The selected clip at the adapter's selectedPosition is used when any
                        // clips exist, otherwise the downloaded GIF's uri. A GIF that decodes from
                        // fileName, or else title, then replaces that bitmap with a frame of its
                        // own. The decoded GIF is saved to the GIF output path, which is later
                        // sent as gifOutputPath.
                        var dialBitmap = ImageUtil.getBitmapFromUri(context, videoResourceUri?.let { if (it.size > 0) it[image] else gif } ?: gif)
                        Logger.logError(logTag, "GIF_PATH: ${viewModel.fileName.value?.peekContent()}")
                        val path = viewModel.fileName.value?.peekContent() ?: viewModel.title.value?.peekContent()
                        val decode = GifUtil.decodeGif(path)
                        if (decode != null) {
                            dialBitmap = decode.getFrame()
                            //  存储到本地
                            GifUtil.saveGif(DeviceConstants.getGifOutputPath(context), decode)
                        }
                        saveDialImages(dialBitmap, dialBandBitmap)
                    }
                }
            }

            override fun onFailure(error: Error) {
                Logger.logError(logTag, "downloadTar onFailure:$error")
                dismissLoadingDialogOnUi()
                postInstallFailed()
            }
        })
    }

    /**
     * Safe to call from worker or callback threads because it only posts showInstallFailed to the
     * UI handler.
     */
    private fun postInstallFailed() {
        GlobalHandler.getGlobalUiHandler().post {
            showInstallFailed()
        }
    }

    /**
     * Resetting the button text to the install label lets showExitConfirm allow leaving again. The
     * statistics call differs from the success report only in its third argument.
     */
    private fun showInstallFailed() {
        binding?.contentView?.visibility = View.GONE
        dismissLoadingDialogOnUi()
        binding?.textView1?.text = getString(R.string.device_dial_install)
        ToastDialog.showMessage(supportFragmentManager, getString(R.string.device_dial_install_failed))
        ReportImpl().reportStatistics(null, dialInfo?.id.toString(), "0", "1")
    }

    /**
     * When showDialList returns true, the install starts at once. Otherwise the way onward is the
     * dialog callback: it deletes the chosen surface via the view model, and the result returns
     * through the deleteResult observer.
     */
    private fun checkAndInstallDial(
        videoResourceUri: List<Uri> = ArrayList(),
        surfaceInfos: List<DeviceDial.SurfaceInfo> = ArrayList(),
        message: String = ResourceLoader.getString(context, R.string.device_dial_install_message)
    ) {
        val dialHelper = DialHelper()
        val isInstall = dialHelper.showDialList(context, true,
                        surfaceInfos.toMutableList(), viewModel.surfaceCount.value, supportFragmentManager) { _, index, dialog ->
                            if (dialog.getSurfaceInfos().isEmpty()) {
                                return@showDialList
                            }
                            val surfaceInfo: DeviceDial.SurfaceInfo = dialog.getSurfaceInfos()[index]
                            showLoadingDialog()
                            viewModel.deleteSurface(surfaceInfo.id, bleService)
                        }
        if (isInstall) {
            startInstall(isDeviceConnected())
        }
    }

    /**
     * 保存表盘
     */
    private fun saveDialImages(dialBitmap: Bitmap?, dialFrameBitmap: Bitmap?) {

        // 处理表盘背景图
        var bitmap: Bitmap
        if (dialBitmap != null) {
            bitmap = ImageUtil.scaleBitmap(dialBitmap, currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(0)?.toFloat()
                    ?: 0f, currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(1)?.toFloat() ?: 0f)
            val dialConfig = currentDevice?.deviceCapacity?.dialConfig
            val radius = dialConfig?.radius?.toFloat() ?: 12f  // 圆角
            bitmap = ImageUtil.roundCorner(bitmap, radius)

            var previewBitmap: Bitmap = ImageUtil.scaleBitmap(dialFrameBitmap, currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(0)?.toFloat()
                    ?: 0f, currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(1)?.toFloat() ?: 0f)
            previewBitmap = ImageUtil.roundCorner(previewBitmap, radius)
            val thumpImage = ImageUtil.saveBitmap(bitmap, DeviceConstants.getThumbnailPath(context))
            val strokeThumpImage = ImageUtil.saveBitmap(previewBitmap, DeviceConstants.getPreviewPath(context))
            Logger.logInfo(logTag, "save thumpImage = $thumpImage 》》 save strokeThumpImage c = $strokeThumpImage")

            if (thumpImage && strokeThumpImage) {
                // This zip path is the file uploadDialImage puts; the thumbnail is not in it and
                // reaches the device by its own path in the surface info.
                val tarOutFile = FileUtil.createFileIfNotExists(DeviceConstants.getZipPath(context))
                ZipUtil.zip(
                        tarOutFile,
                        File(DeviceConstants.getPreviewPath(context))
                )
                DeviceModuleApi.uploadImgToOss("zip", 1, "", object : AsyncCallback<RestResult<ImgSaveOssResult>, Error>() {
                    override fun onSuccess(t: RestResult<ImgSaveOssResult>) {
                        Logger.logInfo(logTag, "imgSaveOss onSuccess")
                        runOnUiThread {
                            viewModel.postImageResult(t.result)
                        }
                    }

                    override fun onFailure(error: Error) {
                        Logger.logInfo(logTag, "imgSaveOss onFailure = $error")
                        postInstallFailed()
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
     * The object key is the entry of filenameList at the view model's tabIndex, and the bucket
     * comes from the same credentials. Upload progress is only logged. On success the first
     * returned URL is registered with the server.
     */
    private fun uploadDialImage(oss: OSS) {
        val imgSaveOssResult = viewModel.imageResult.value?.peekContent()
        val bucket = imgSaveOssResult?.bucket
        val filename = viewModel.tabIndex.value?.peekContent()?.let { index ->
            imgSaveOssResult?.filenameList?.get(index)
        }
        val filepath = DeviceConstants.getZipPath(context)
        val put = PutObjectRequest(bucket, filename, filepath)
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
            Logger.logDebug("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                Logger.logInfo(logTag, "startOssSinglePicture onSuccess = " + GSON.toJson(result))
                if (imgSaveOssResult == null || imgSaveOssResult.url.isNullOrEmpty()) {
                    postInstallFailed()
                } else {
                    //将url返回的地址  上传自己的服务器
                    uploadCustomDial(imgSaveOssResult.url[0])
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                clientExcepion?.printStackTrace()
                Logger.logError(logTag, "ErrorCode = " + serviceException?.errorCode)
                Logger.logError(logTag, "RequestId= " + serviceException?.requestId)
                Logger.logError(logTag, "HostId= " + serviceException?.hostId)
                Logger.logError(logTag, "RawMessage= " + serviceException?.rawMessage)
                postInstallFailed()
            }
        })
    }

    /**
     * 上传表盘到自己的服务器
     */
    private fun uploadCustomDial(url: String) {
        Logger.logInfo(logTag, "dialInstall url = $url")
        val pid = currentDevice!!.pid
        val type = uploadType
        val videoSurface = faceType
        DeviceModuleApi.uploadCustomDial(pid, url, type, videoSurface, dialInfo!!.dialModel, object : AsyncCallback<RestResult<Int>, Error>() {
            override fun onSuccess(t: RestResult<Int>) {
                //返回的dialId
                val id: Int? = t.result
                Logger.logInfo(logTag, "uploadCustomDial onSuccess = $id")
                GlobalHandler.getGlobalWorkerHandler().post {
                    val surfaceInfo: DeviceDialCustomInfo = DeviceDialCustomInfo()
                    surfaceInfo.id = id!!
                    surfaceInfo.type = if (uploadType == 1) DeviceDialInfo.Type.STATIC else DeviceDialInfo.Type.DYNAMIC
                    surfaceInfo.previewPath = DeviceConstants.getPreviewPath(context)
                    surfaceInfo.thumbnail = DeviceConstants.getThumbnailPath(context)
                    surfaceInfo.faceType = faceType
                    // 表盘编辑点击 设置背景色
                    surfaceInfo.color = viewModel.message.value?.peekContent()
                            ?: ColorList().colorToHex(colorList[0].colorValue)
                    // Zero-based, one less than the value the preview received in setPositionDraw.
                    surfaceInfo.local = locationAdapter.selectedPosition
                    surfaceInfo.tarOutputPath = viewModel.directory.value?.peekContent()
                    surfaceInfo.gifOutputPath = DeviceConstants.getGifOutputPath(context)
                    runOnUiThread {
                        dialInstallPrepare(this@VideoBandActivity)
                    }
                    bleService.installDeviceSurface(surfaceInfo, object : AsyncCallback<Void, Error>() {
                        override fun onSuccess(unused: Void?) {
                            Logger.logInfo(logTag, "installDeviceWatchCustomSurface onSuccess")
                            FileUtil.deleteDirectory(DeviceConstants.getDialCacheDir(context))
                            // 安装成功-返回前将gif视频删除
                            viewModel.title.value?.let { FileUtil.deleteFile(it.peekContent()) }
                            // 上传安装成功数据采集
                            ReportImpl().reportStatistics(null, dialInfo?.id.toString(), "1", "1")
                            GlobalHandler.getGlobalUiHandler().post {
                                dialInstallDone(this@VideoBandActivity)
                            }
                        }

                        override fun onFailure(error: Error) {
                            Logger.logInfo(logTag, "installDeviceWatchCustomSurface onFailure : $error")
                            runOnUiThread {
                                binding?.textView1?.background = ContextCompat.getDrawable(this@VideoBandActivity, R.drawable.device_dial_install_button_bg)
                            }
                            //删除这张表盘
                            DeviceModuleApi.deleteDial(id!!, currentDevice!!.pid, object : AsyncCallback<RestResult<Int>, Error>() {

                                override fun onSuccess(t: RestResult<Int>) {
                                }

                                override fun onFailure(error: Error) {
                                }

                            })
                            postInstallFailed()
                        }

                        override fun onProgress(progress: Float) {
                            // Install progress arrives off the UI thread, so each update is posted
                            // to the UI handler.
                            GlobalHandler.getGlobalUiHandler().post { dialInstallProgress(progress, this@VideoBandActivity) }
                        }
                    })
                }
            }

            override fun onFailure(error: Error) {
                Logger.logError(logTag, "uploadCustomDial onFailure = " + error)
                postInstallFailed()
            }
        })
    }

    private fun dialInstallPrepare(activity: VideoBandActivity) {
        // The background is cleared while the button shows progress text; dialInstallDone and the
        // install failure branch put it back.
        activity.binding?.textView1?.background = null
    }

    /**
     * The success label does not equal the install label, so showExitConfirm would swallow back;
     * the page finishes itself right after the toast.
     */
    private fun dialInstallDone(activity: VideoBandActivity) {
        activity.binding?.textView1?.background = ContextCompat.getDrawable(activity, R.drawable.device_dial_install_button_bg)
        dismissLoadingDialogOnUi()
        setButtonState(R.string.device_dial_install_success, false)
        ToastDialog.showMessage(activity.supportFragmentManager, activity.getString(R.string.device_dial_install_success))
        activity.finish()
    }

    private fun dialInstallProgress(progress: Float, activity: VideoBandActivity) {
        // The progress fraction becomes a truncated percent: 0.425 gives 42. From 100 on, the
        // finishing text replaces the percentage, and the bar gets the same value.
        val currentProgress = (progress * 100).toInt()
        Logger.logError(logTag, "progress: $currentProgress")
        if (currentProgress >= 100) {
            activity.binding?.textView1?.text = activity.getString(R.string.device_dial_install_finishing)
        } else {
            activity.binding?.textView1?.text = String.format(activity.getString(R.string.device_watch_dial_install_progress), currentProgress)
        }
        activity.binding?.progressBar?.progress = currentProgress
    }

    /**
     * 开始gif的下载
     */
    private fun startGifDownload(downloadAddress: String) {
        // Glide's blocking get must not run on the main thread, so the fetch runs on a new thread.
        Thread { fetchGifFile(downloadAddress) }.start()
    }

    /**
     * 下载gif文件
     */
    private fun fetchGifFile(uri: String) {
        // A failed fetch is only printed, so title and uri stay unset. On success both are posted
        // on the UI thread: title as the cached file path, uri as its content uri.
        try {
            val gifFile = Glide.with(context).asFile().load(uri).submit().get()
            val ditImage: Uri? = UriUtil.getUri(context, gifFile.absoluteFile)
            runOnUiThread {
                //存储GIF文件路径
                viewModel.postTitle(gifFile.path)
                viewModel.postUri(ditImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 下载tar文件
     */
    private fun downloadTarFile(dialResource: String?, callback: AsyncCallback<String,Error>) {
        // The local file name is the text after the last "/": ".../dials/x.tar" gives "x.tar". The
        // download directory is cleared first so that only a file from this download can pass the
        // exists check in onComplete.
        Logger.logInfo(logTag, "downloadTar dialResource=$dialResource")
        val resource = dialResource!!
        val startIndex = resource.lastIndexOf("/") + 1
        val tarName = resource.substring(startIndex)
        FileUtil.deleteDirectory(DeviceConstants.getTarDownloadDir(context))
        val downloadClient = OkDownloadClient()
        val downloadList: MutableList<DownloadInfo?> = ArrayList()
        val downloadInfo = DownloadInfo()
        downloadInfo.url = resource
        downloadInfo.localPath = DeviceConstants.getTarDownloadDir(context) + tarName
        downloadList.add(downloadInfo)
        downloadClient.addListener(object : OnDownloadListener {
            override fun onStart() {
                Logger.logInfo(logTag, "addDownloadListener onStart")
            }

            override fun onProgress(progress: Float) {
                Logger.logInfo(logTag, "addDownloadListener onProgress = $progress")
            }

            override fun onComplete() {
                Logger.logInfo(logTag, "addDownloadListener onComplete")
                val tarFilePath: String = downloadInfo.localPath
                Logger.logInfo(logTag, "addDownloadListener tarFilePath=$tarFilePath")
                if (File(tarFilePath).exists()) {
                    callback.sendSuccessMessage(tarFilePath)
                } else {
                    callback.sendFailureMessage(Error("download error"))
                }
            }

            override fun onFailure(error: Error?) {
                Logger.logInfo(logTag, "addDownloadListener onFailure = $error")
                callback.sendFailureMessage(error)
            }

            override fun onCancel() {
            }
        })
        downloadClient.start(downloadList, false)
    }

    /**
     * Decoding and saving run on a new thread behind the loading dialog. A GIF that decodes is
     * then fed through the 102 branch with its original path, which also stores that path in
     * fileName.
     */
    private fun gifToMp4(path: String) {
        thread {
            val decode = GifUtil.decodeGif(path)
            if (decode != null) {
                //  存储到本地
                GifUtil.saveGif(DeviceConstants.getGifOutputPath(context), decode)
            }
            runOnUiThread {
                dismissLoadingDialogOnUi()
                // The GIF is the clip, as an edited one comes back from the editing screen; one
                // that can't be read is only logged, as the editor's failures are.
                if (decode != null) {
                    onActivityResult(102, Activity.RESULT_OK, Intent().putExtra("gifPath", path))
                } else {
                    Logger.logError(logTag, "gifToMp4 decode failed: $path")
                }
            }
        }
    }

    /**
     * Enabled and selected are switched together, so the button's look follows whether it can be
     * tapped.
     */
    private fun setButtonState(@StringRes resId: Int, enable: Boolean) {
        binding?.textView1?.text = getString(resId)
        binding?.textView1?.isEnabled = enable
        binding?.textView1?.isSelected = enable
    }

    private fun openAlbum() {
        RunningPermission(context)
            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(permissions: MutableList<String>?) {
                    Logger.logInfo(logTag, "onDenied:$permissions")
                    ConfirmDialog.Builder()
                        .setContent(getString(R.string.album_permission_denied))
                        .setConfirm(getString(R.string.go_to_settings)) {
                            SystemUtil.gotoAppSettingPage(context)
                        }
                        .build().show(supportFragmentManager, null)
                }

                // The movies directory is cleared through the view model before the picker opens.
                // The picker takes video and GIF under request code 24. maxSelectable is 1 minus
                // the clips already chosen: 0 clips give 1, and 1 clip gives 0.
                override fun onGranted(permissions: MutableList<String>?) {
                    viewModel.deleteDirectory(moviesDirectory)
                    val mimeTypeSet = MimeType.ofVideoAndGif()
                    val maxSelectable = 1 - (viewModel.selectedUris.value?.size ?: 0)
                    ImagePicker.open(matisse.choose(mimeTypeSet), maxSelectable, true, 24)
                }
            })
    }

    companion object
}
