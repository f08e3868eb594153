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
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup

import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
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
import com.ralvalia.groot.base.ui.image.ImageUtil
import com.ralvalia.groot.base.ui.permission.RunningPermission
import com.ralvalia.groot.base.ui.theme.ResourceLoader
import com.ralvalia.groot.device.DeviceConstants
import com.ralvalia.groot.device.adapter.AestheticStyleAdapter
import com.ralvalia.groot.device.adapter.ChooserPhotoAdapter
import com.ralvalia.groot.device.adapter.ColorAdapter
import com.ralvalia.groot.device.adapter.LocationAdapter
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult
import com.ralvalia.groot.device.model.entity.ImageStyle
import com.ralvalia.groot.device.model.entity.PictureStyle
import com.ralvalia.groot.device.model.impl.ReportImpl
import com.ralvalia.groot.device.ui.databinding.DeviceAestheticLayoutBinding
import com.ralvalia.groot.device.utils.ColorList
import com.ralvalia.groot.device.utils.DialHelper
import com.ralvalia.groot.device.utils.Gif
import com.ralvalia.groot.device.utils.GifDecode
import com.ralvalia.groot.device.utils.GifUtil
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo
import com.ralvalia.groot.global.model.entity.DeviceDialInfo
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.storage.SDCard
import com.ralvalia.groot.lib.common.util.ExceptionUtils
import com.ralvalia.groot.lib.common.util.FileUtil
import com.ralvalia.groot.lib.common.util.LocaleUtil
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.common.util.SystemUtil
import com.ralvalia.groot.lib.common.util.UriUtil
import com.ralvalia.groot.lib.common.util.UrlUtil
import com.ralvalia.groot.lib.common.util.ZipUtil
import com.ralvalia.groot.lib.component.download.OkDownloadClient
import com.ralvalia.groot.lib.component.download.OnDownloadListener
import com.ralvalia.groot.lib.component.download.model.DownloadInfo
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.style.StyleTransferModelExecutor
import com.zhihu.matisse.ImagePicker
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

/**
 * Members such as currentDevice, bleService, isDeviceConnected, context, logTag and the
 * loading-dialog helpers are used here but not declared in this class; every view access goes
 * through the nullable binding.
 */
class AestheticActivity : BaseDeviceActivity() {
    /**
     * Set once in onCreate; every use goes through ?. so a call before inflation does nothing
     * rather than throwing.
     */
    private var binding: DeviceAestheticLayoutBinding? = null
    /**
     * Filled by requestCameraPermission just before the camera is launched with request code 100,
     * and read or cleared again in onActivityResult for that code.
     */
    private var cameraUri: Uri? = null

    private val viewModel: AestheticViewModel by viewModels()
    private val matisse: Matisse by lazy { Matisse.from(this@AestheticActivity) }
    /**
     * Holds the chosen photo uris shown in previewDialRecycler; its order is copied back into
     * viewModel.selectedUris after every drag, so the two lists stay index-aligned.
     */
    private val chooserPhotoAdapter: ChooserPhotoAdapter by lazy { ChooserPhotoAdapter(ArrayList()) }
    private val colorAdapter: ColorAdapter by lazy { ColorAdapter(ArrayList()) }
    private val locationAdapter: LocationAdapter by lazy { LocationAdapter(ArrayList()) }
    private val aestheticStyleAdapter: AestheticStyleAdapter by lazy {
        AestheticStyleAdapter(ArrayList())
    }
    /**
     * Built once; entry 0 is the fallback color that installDialSuccess uses when no color was
     * ever tapped.
     */
    private val colorList: MutableList<DeviceDialColorBean> by lazy {
        ColorList().createColorList(this)
    }
    private val locationList: MutableList<Int> by lazy {
        ArrayList<Int>()
    }
    /**
     * Read from the launching intent's "dial_info" extra and may be null; downloadDialTarOf stops
     * early in that case, while installDial dereferences it with !!.
     */
    private val dialInfo: DeviceDialMarketResult.Res.DialInfo? by lazy {
        intent.getParcelableExtra("dial_info")
    }
    /**
     * Created lazily on the first styling run, which always happens on the global worker handler
     * through switchStyle.
     */
    private val styleExecutor: StyleTransferModelExecutor by lazy {
        StyleTransferModelExecutor(this)
    }
    // 单张图片为1，多张图片为2
    private var dialType: Int = 1
    /**
     * Always set to the same value as dialType in installDial, then sent to uploadCustomDial and
     * stored in DeviceDialCustomInfo.faceType.
     */
    private var faceType: Int = 1

    /**
     * Wires the three horizontal pickers and the photo strip, and subscribes to every view-model
     * event that drives the styling and install chains.
     */
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun initData() {
        binding?.imageStyleList?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.imageStyleList?.adapter = aestheticStyleAdapter
        // Tapping a style marks it selected and immediately re-runs styling with that index on the
        // current photo.
        aestheticStyleAdapter.setOnItemClickListener { _, _, position ->
            aestheticStyleAdapter.selectedPosition = position
            aestheticStyleAdapter.notifyDataSetChanged()
            switchStyle(position)
        }
        // The install button checks in this order: styles loaded, network, device connection. Only
        // when the styled uri, the preview bitmap and the dial file path all exist does it start
        // the install chain; otherwise the tap does nothing, without any message.
        binding?.percentText?.setOnClickListener {
            // The comparison with true means a style list that was never posted (null) passes this
            // guard; only a posted empty list stops here.
            if (viewModel.imageStyles.value?.peekContent()?.isEmpty() == true) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    getText(R.string.aesthetic_style_empty)
                )
                return@setOnClickListener
            }
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    getText(R.string.network_unavailable)
                )
                return@setOnClickListener
            }
            if (!isDeviceConnected) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    getText(R.string.device_not_connected)
                )
                return@setOnClickListener
            }
            if (viewModel.uri.value?.peekContent() != null && viewModel.bitmap.value?.peekContent() != null && viewModel.dialName.value?.peekContent() != null) {
                showLoadingDialog()
                // The result comes back through the surfaceInfos observer, which dismisses the
                // loading dialog opened just above.
                viewModel.loadDeviceSurfaceList(
                    isDeviceConnected,
                    bleService,
                    currentDevice
                )
            }
        }

        binding?.previewItemRecycler?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.previewItemRecycler?.adapter = locationAdapter
        locationAdapter.setNewData(locationList)
        locationAdapter.setOnItemClickListener { _, _, position ->
            locationAdapter.selectedPosition = position
            locationAdapter.notifyDataSetChanged()
            // The view expects a one-based position, so list item 0 draws at position 1 and item 2
            // at position 3.
            binding?.bandTypeLayout?.setPositionDraw(position + 1)
        }

        binding?.colorStyleList?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.colorStyleList?.adapter = colorAdapter
        colorAdapter.setNewData(colorList)
        colorAdapter.setOnItemClickListener { _, _, position ->
            viewModel.postErrorMessage(ColorList().colorToHex(colorList[position].colorValue))
            colorAdapter.selectedPosition = position
            colorAdapter.notifyDataSetChanged()
            if (colorList.isNotEmpty()) {
                binding?.bandTypeLayout?.setPaintColor(colorList[position].colorValue)
            }
        }

        binding?.previewDialRecycler?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.previewDialRecycler?.adapter = chooserPhotoAdapter
        chooserPhotoAdapter.setOnItemChildClickListener { _, view, position ->
            if (viewModel.selectedUris.value.isNullOrEmpty()) return@setOnItemChildClickListener

            when (view.id) {
                // When the deleted photo is the selected one, the selection moves to item 0;
                // otherwise the selected index drops by one, e.g. selected 2 with item 0 deleted
                // becomes 1.
                R.id.deleteIV -> {
                    if (position == chooserPhotoAdapter.selectedPosition) {
                        chooserPhotoAdapter.selectedPosition = 0
                        chooserPhotoAdapter.notifyItemChanged(0, 0)
                    } else {
                        chooserPhotoAdapter.selectedPosition -= 1
                        chooserPhotoAdapter.notifyItemChanged(chooserPhotoAdapter.selectedPosition, chooserPhotoAdapter.selectedPosition)
                    }
                    // Removing the same index from both the view-model list and the adapter keeps
                    // them aligned for later position lookups.
                    viewModel.selectedUris.value?.removeAt(position)
                    chooserPhotoAdapter.remove(position)
                    // The counter's limit of one matches the one-photo checks in
                    // onPhotoChoiceSelected, the loading observer and requestGalleryPermission.
                    binding?.textPrompt?.text = (viewModel.selectedUris.value?.size ?: 0).toString() + "/1"
                    if ((viewModel.selectedUris.value?.size ?: 0) == 0) {
                        chooserPhotoAdapter.selectedPosition = 0
                    }
                    // Restyles after deletion; with no photos left, generateStyledImage falls back
                    // to the dial preview bitmap held in the view model.
                    switchStyle(aestheticStyleAdapter.selectedPosition)
                }
                R.id.image -> {
                    chooserPhotoAdapter.selectedPosition = position
                    chooserPhotoAdapter.notifyItemChanged(position, position)
                    switchStyle(aestheticStyleAdapter.selectedPosition)
                }
            }
        }

        // Dragging starts only from the R.id.image child, the same view that selects a photo on
        // click.
        val itemDrag = ItemDragAndSwipeCallback(chooserPhotoAdapter)
        val runItemTouchHelper = ItemTouchHelper(itemDrag)
        runItemTouchHelper.attachToRecyclerView(binding?.previewDialRecycler)
        chooserPhotoAdapter.enableDragItem(runItemTouchHelper, R.id.image, true)
        chooserPhotoAdapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }

            override fun onItemDragMoving(
                viewHolder: RecyclerView.ViewHolder,
                i: Int,
                viewHolder1: RecyclerView.ViewHolder,
                i1: Int
            ) {
            }

            // After a drop, the selection follows the dropped index and the view-model list is
            // rebuilt from the adapter's new order.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, i: Int) {
                chooserPhotoAdapter.selectedPosition = i
                viewModel.selectedUris.value?.clear()
                viewModel.addSelectedUris(chooserPhotoAdapter.data)
            }
        })
        // The loading event is used here only as the trigger that opens the photo source picker;
        // with one photo already chosen it shows the limit message, formatted with 1, instead.
        viewModel.loading.observe(this) {
            if (viewModel.selectedUris.value?.size == 1) {
                ToastDialog.showMessage(
                    supportFragmentManager,
                    String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_photo), 1)
                )
                return@observe
            }
            showPickerDialog()
        }
        // Ends the install path silently when the device reports no surfaces; otherwise
        // checkDialInstalled decides whether one must be deleted first. The loading dialog is
        // dismissed in both cases.
        viewModel.surfaceInfos.observe(this) {
            runOnUiThread { dismissLoadingDialogOnUi() }
            @Suppress("UNCHECKED_CAST")
            val list = it as? MutableList<DeviceDial.SurfaceInfo> ?: return@observe
            if (list.isEmpty()) {
                return@observe
            }
            checkDialInstalled(viewModel.selectedUris.value ?: ArrayList(), list)
        }
        // Fires after deleteSurface; a false result stops the install, while true continues to the
        // dial download exactly as a direct success in checkDialInstalled would.
        viewModel.deleteResult.observe(this)
        {
            dismissLoadingDialogOnUi()
            if (!it.peekContent()) {
                return@observe
            }
            showPreviewPanel(isDeviceConnected)
        }
        // Server style definitions arrive here after loadDialPreviewImage asks for them; their
        // images are downloaded before any style can be applied.
        viewModel.pictureStyles.observe(this) {
            it?.peekContent()?.let { styles ->
                downloadPictureStyles(styles)
            }
        }
        viewModel.imageStyles.observe(this) {
            it?.peekContent()?.let { imageList ->
                aestheticStyleAdapter.setNewData(imageList)
            }
        }
        // dialName carries the local path of the cached dial preview image, which is drawn when no
        // styled photo has been produced yet.
        viewModel.dialName.observe(this) {
            it?.peekContent()?.let { fileName ->
                binding?.bandTypeLayout?.loadImage(null, fileName)
            }

        }
        // uri carries the cropped styled photo posted by cropAndSaveImage, replacing the drawn
        // image each time styling finishes.
        viewModel.uri.observe(this) {
            it?.peekContent()?.let { imageUri ->
                binding?.bandTypeLayout?.loadImage(imageUri, null)
            }
        }
        // saveResult holds the OSS credentials and target names from uploadImgToOss; the client is
        // built and the upload started off the UI thread.
        viewModel.saveResult.observe(this) {
            if (it.peekContent() == null) return@observe
            GlobalHandler.getGlobalWorkerHandler().post {
                initOssClient()
            }
        }
        // The mask swallows every touch while visible; showPreviewPanel shows it at install start
        // and showFailureState hides it again.
        binding?.maskLayer?.setOnTouchListener { _, _ -> true }
    }

    /**
     * Loads the dial preview from dialInfo.dialGg when present, which starts the style chain, then
     * sizes the preview views from the device capacity. Without a current device it returns before
     * sizing, and the adapters never receive a device.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        binding?.titleBar?.setTitle(getString(R.string.aesthetic_title))
        dialInfo?.dialGg?.let(this::loadDialPreviewImage)
        binding?.bandTypeLayout?.setTextSizes(30.67f, 15.15f)
        binding?.textPrompt?.text = "0/1"
        binding?.titleBar?.setOnBackClickListener {
            // confirmDiscardChanges returns false only when leaving needs no confirmation, so true
            // means the back press is either swallowed or handed to the confirm dialog.
            if (!confirmDiscardChanges()) finish()
        }
        val device = currentDevice ?: return
        val capacity = device.deviceCapacity
        val layoutParams: ViewGroup.LayoutParams? = binding?.bandTypeLayout?.layoutParams
        // Index 0 of each dimension array is taken as width and index 1 as height, both here and
        // for the table-frame layout below.
        layoutParams?.width = capacity.dialConfig.actualDimensionsForCustom[0]
        layoutParams?.height = capacity.dialConfig.actualDimensionsForCustom[1]
        binding?.bandTypeLayout?.layoutParams = layoutParams
        val previewLayoutParams: ViewGroup.LayoutParams? =
            binding?.previewScaleLayout?.layoutParams
        previewLayoutParams?.width = capacity.dialConfig.actualDimensionsForTableFrame[0]
        previewLayoutParams?.height = capacity.dialConfig.actualDimensionsForTableFrame[1]
        binding?.previewScaleLayout?.layoutParams = previewLayoutParams
        chooserPhotoAdapter.device = device
        locationAdapter.device = device
        aestheticStyleAdapter.device = device
    }

    /**
     * The binding gets this activity as lifecycle owner and the view model as its variable before
     * the root becomes the content view, so layout bindings can observe LiveData from the first
     * frame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceAestheticLayoutBinding.inflate(layoutInflater, null, false).apply {
            this.lifecycleOwner = this@AestheticActivity
            setViewModel(this@AestheticActivity.viewModel)
            executePendingBindings()
        }
        setContentView(binding!!.root)
    }

    /**
     * Removes the Glide cache copy of the dial preview whose path was posted as dialName;
     * installDialSuccess deletes the same file on success.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.dialName.value?.let { FileUtil.deleteFile(it.peekContent()) }
    }

    /**
     * Starts the install's download stage only when connected; the mask then blocks further input
     * until success finishes the activity or failure hides it.
     */
    private fun showPreviewPanel(connect: Boolean) {
        if (!connect) {
            ToastDialog.showMessage(
                supportFragmentManager,
                getText(R.string.device_not_connected)
            )
            return
        }
        binding?.maskLayer?.visibility = View.VISIBLE
        startDialDownload()
    }

    /**
     * Text, enabled and selected state change together, so the button's look always matches
     * whether it can be tapped.
     */
    private fun updateActionButton(@StringRes id: Int, enable: Boolean) {
        binding?.percentText?.text = getString(id)
        binding?.percentText?.isEnabled = enable
        binding?.percentText?.isSelected = enable
    }

    /**
     * Runs on the worker handler. The source is the first selected photo, or the dial preview
     * bitmap when none is chosen; a style that fails to decode, including an index outside an
     * empty style list, gives a null style bitmap, which styleAndSaveImage treats as the end of
     * the run.
     */
    private fun generateStyledImage(
        localImageUris: List<Uri>,
        styles: List<ImageStyle>,
        index: Int
    ) {
        // Every run writes to this single fixed path, so a new styling result always overwrites
        // the previous one.
        val newSavePath = DeviceConstants.styleImageDir(context) + "styleImage.jpg"

        Logger.logError("Aesthetic", localImageUris.isEmpty().toString())
        // runCatching turns a decode exception into null, which ends the run with the loading
        // dialog dismissed.
        val bitmap: Bitmap? = kotlin.runCatching {
            if (localImageUris.isEmpty()) {
                viewModel.bitmap.value?.peekContent()
            } else {
                ImageUtil.decodeBitmap(
                    context,
                    localImageUris[0]
                )
            }
        }.getOrNull()
        if (bitmap == null) {
            dismissLoadingDialogOnUi()
            return
        }
        val styleBitmap: Bitmap? = try {
            ImageUtil.decodeBitmap(
                context,
                styles[index].uri
            )
        } catch (e: Exception) {
            Logger.logError(
                logTag,
                "decodeBitmap styleBitmap Exception:" + ExceptionUtils.getStackMessage(e)
            )
            null
        }
        // 宽度超过384时按比例缩小到384
        val ratio: Float = if (bitmap.width > 384) bitmap.width / 384f else 1f
        // Traced: a 1536x2048 photo gives ratio 4 and scales to 384x512, while a 300x400 photo
        // keeps ratio 1 and its size.
        val scaledWidth = bitmap.width / ratio
        val scaledHeight = bitmap.height / ratio
        val scaledBitmap: Bitmap? = ImageUtil.scaleBitmap(
            bitmap,
            scaledWidth,
            scaledHeight
        )
        scaledBitmap?.let {
            styleAndSaveImage(styleExecutor, it, styleBitmap, newSavePath)
        }
    }

    /**
     * Reads the style list and photo list on the calling thread, shows the loading dialog, and
     * hands the slow decoding and model work to the worker handler; that dialog is dismissed at
     * the end of the chain.
     */
    private fun switchStyle(index: Int) {
        val styles = viewModel.imageStyles.value?.peekContent() ?: mutableListOf()
        Logger.logInfo(
            logTag,
            "switchStyle index= $index"
        )
        val localImageUris = viewModel.selectedUris.value ?: mutableListOf()
        showLoadingDialog()
        GlobalHandler.getGlobalWorkerHandler().post {
            generateStyledImage(localImageUris, styles, index)
        }
    }

    /**
     * Downloads every style image into the style download directory, named after the last part of
     * its URL, while building a parallel ImageStyle list that points at those files. Two styles
     * whose URLs end in the same name share one local file.
     */
    private fun downloadPictureStyles(surfaceInfos: List<PictureStyle>) {
        val styleList = mutableListOf<ImageStyle>()
        val downloadInfoList = mutableListOf<DownloadInfo>()

        for (style: PictureStyle in surfaceInfos) {
            val destFile = DeviceConstants.styleDownloadDir(context) + UrlUtil.getResName(style.imgUrl)
            val downloadInfo = DownloadInfo()
                .also {
                    it.url = style.imgUrl
                    it.localPath = destFile
                }.also {
                    downloadInfoList.add(it)
                }
            ImageStyle().also {
                it.name = style.imgName
                it.path = downloadInfo.localPath
            }.also {
                styleList.add(it)
            }
        }
        Logger.logError("Aesthetic", downloadInfoList.toString())
        Logger.logError("Aesthetic", styleList.toString())
        OkDownloadClient().also {
            it.addListener(object : OnDownloadListener {
                override fun onStart() {
                }

                // Runs once the whole batch has finished: each style gets a content uri for its
                // downloaded file, then the list is published on the UI thread and the first style
                // is applied.
                override fun onComplete() {
                    Logger.logError("Aesthetic", "onComplete")
                    // Clears the previous list first so a repeated download does not append
                    // duplicates.
                    viewModel.clearImageStyles()
                    val imageStyles = mutableListOf<ImageStyle>()
                    for (imgStyle in styleList) {
                        imgStyle.uri = UriUtil.getUri(context, File(imgStyle.path))
                        imageStyles.add(imgStyle)
                    }
                    this@AestheticActivity.runOnUiThread {
                        viewModel.postImageStyles(imageStyles)
                        // switchStyle is only called for a non-empty list, so index 0 always
                        // exists there.
                        if (imageStyles.isNotEmpty()) {
                            switchStyle(0)
                        }
                    }
                }

                // On failure no styles are posted; only the loading dialog is closed, and the
                // style list stays as before.
                override fun onFailure(error: Error) {
                    Logger.logError("Aesthetic", error.detail)
                    dismissLoadingDialogOnUi()
                }

                override fun onProgress(progress: Float) {

                }

                override fun onCancel() {
                }
            })
        }.start(downloadInfoList, false)
    }

    /**
     * Returns true while the activity should stay open. A button label other than the install text
     * (progress or success) swallows back; an untouched screen returns false so the caller
     * finishes; otherwise the exit dialog is shown and finishing is left to its confirm button.
     */
    private fun confirmDiscardChanges(): Boolean {
        if (binding?.percentText?.text.toString() != getString(R.string.dial_install)) return true
        // Nothing changed means no photos and the first color and first position still selected.
        if (chooserPhotoAdapter.data.size == 0 && colorAdapter.selectedPosition == 0
            && locationAdapter.selectedPosition == 0
        ) return false
        if (binding?.percentText?.text.toString() == getString(R.string.dial_install)) {
            ConfirmDialog.Builder().setContent(getString(R.string.aesthetic_exit_confirm))
                .setCancel(getString(R.string.aesthetic_exit_cancel)) { }
                .setConfirm(getString(R.string.aesthetic_exit_ok)) { finish() }.build()
                .show(supportFragmentManager, "confirmDialog")
            return true
        }
        return false
    }

    /**
     * dialResource must be non-null. The local name is everything after the first slash, e.g.
     * "dials/a/b.tar" becomes "a/b.tar", and a value with no slash keeps its whole text because
     * indexOf returns -1.
     */
    fun downloadDialTarball(dialResource: String?, callback: AsyncCallback<String, Error>) {
        Logger.logInfo(
            logTag,
            "downloadTar dialResource=$dialResource"
        )
        val index = dialResource!!.indexOf("/")
        val tarName = dialResource.substring(index + 1)
        // Emptying the tar directory first leaves only this download in it, so the later install
        // reads the freshly fetched file.
        FileUtil.deleteDirectory(DeviceConstants.dialTarDir(context))
        val client = OkDownloadClient()
        val list: MutableList<DownloadInfo> = ArrayList()
        val ota = DownloadInfo()
        ota.url = dialResource
        ota.localPath = DeviceConstants.dialTarDir(context) + tarName
        list.add(ota)
        client.addListener(object : OnDownloadListener {
            override fun onComplete() {
                Logger.logInfo(
                    logTag,
                    "addDownloadListener onComplete"
                )
                val tarFilePath = ota.localPath
                Logger.logInfo(
                    logTag,
                    "addDownloadListener tarFilePath=$tarFilePath"
                )
                val file = File(tarFilePath)
                // A completed download still fails the callback when the expected file is missing,
                // so callers receive a path only when the file exists.
                if (file.exists()) {
                    callback.sendSuccessMessage(tarFilePath)
                } else {
                    callback.sendFailureMessage(Error("download error"))
                }
            }

            override fun onFailure(error: Error) {
                Logger.logInfo(
                    logTag,
                    "addDownloadListener onFailure = $error"
                )
                callback.sendFailureMessage(error)
            }

            override fun onProgress(progress: Float) {
                Logger.logInfo(
                    logTag,
                    "addDownloadListener onProgress = $progress"
                )
            }

            override fun onStart() {
                Logger.logInfo(
                    logTag,
                    "addDownloadListener onStart"
                )
            }

            override fun onCancel() {
            }
        })
        client.start(list, false)
    }

    /**
     * Runs on a plain thread because Glide's submit().get() blocks until the file is cached. On
     * success the UI thread gets the decoded bitmap, the cache file path and the style request for
     * the device pid; any exception is only printed, so the style chain never starts.
     */
    private fun loadDialPreviewImage(dialGg: String) {
        Thread {
            try {
                val future = Glide.with(context)
                    .asFile()
                    .load(dialGg)
                    .submit()
                val cacheFile = future.get()
                val resultUri: Uri = UriUtil.getUri(context, File(cacheFile.path))
                val previewBitmap = kotlin.runCatching {
                    ImageUtil.decodeBitmap(context, resultUri)
                }.getOrNull()
                runOnUiThread {
                    Logger.logError("Aesthetic DownLoadImage", "path = ${cacheFile.path}")
                    viewModel.postBitmap(previewBitmap)
                    viewModel.postDialName(cacheFile.path)
                    viewModel.loadPictureStyles(currentDevice.pid)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Runs on the worker handler via cropInBackground: the styled image is scaled to 368x448 and
     * written as a quality-100 JPEG to a new timestamped file. The uri is posted through the given
     * UI handler, and when writing fails the list stays empty, so only the loading dialog is
     * dismissed.
     */
    private fun cropAndSaveImage(imageUri: Uri, handler: Handler) {
        val uris = ArrayList<Uri>()

        val bitmap = ImageUtil.decodeBitmap(
            context, imageUri
        )
        Logger.logError(this.logTag, "bitmap:$bitmap")

        val saveFile = FileUtil.createFileIfNotExists(
            DeviceConstants.croppedImageDir(context) + "cropped_" + System.currentTimeMillis() + ".jpg"
        )
        val destinationUri = UriUtil.getUri(context, saveFile)

        try {
            contentResolver.openOutputStream(destinationUri).use { stream ->
                val croppedBitmap = ImageUtil.scaleBitmap(
                    bitmap,
                    368f, 448f
                )
                croppedBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    stream
                )
                uris.add(destinationUri)
                Logger.logError(
                    logTag,
                    "saveUri:$destinationUri"
                )
                Logger.logError("Aesthetic", uris.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Posted after the try block so the loading dialog closes whether or not the write
        // succeeded.
        handler.post {
            dismissLoadingDialogOnUi()
            uris.firstOrNull()?.let { viewModel.postUri(it) }
        }
    }

    /**
     * Runs on the worker handler from the saveResult observer and builds an OSS client from the
     * temporary STS credentials and endpoint the server returned; with no result the install fails
     * at once.
     */
    private fun initOssClient() {
        val imgSaveOssResult = viewModel.saveResult.value?.peekContent()
        if (imgSaveOssResult == null) {
            Logger.logError(logTag, "imgSaveOssResult is null")
            postFailureToUi()
            return
        }
        val credentialProvider =
            OSSStsTokenCredentialProvider(
                imgSaveOssResult.accessKeyId,
                imgSaveOssResult.accessKeySecret,
                imgSaveOssResult.securityToken
            )
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        val oss = OSSClient(
            context,
            imgSaveOssResult.endpoint,
            credentialProvider,
            conf
        )
        uploadImageToOss(oss)
    }

    /**
     * Uploads the local zip to the returned bucket, using as object key the filenameList entry at
     * the index held in the progress event. On success the first URL from the server result is
     * handed to installDial; an empty URL list or an upload error ends in the failure state.
     */
    private fun uploadImageToOss(
        oss: OSS
    ) {
        val imgSaveOssResult = viewModel.saveResult.value?.peekContent()
        val bucketName = imgSaveOssResult?.bucket
        val objectKey = viewModel.progress.value?.peekContent()?.let { position ->
            imgSaveOssResult?.filenameList?.get(position)
        }
        val savePath = DeviceConstants.zipPath(context)
        val put = PutObjectRequest(bucketName, objectKey, savePath)
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize -> // put progress
                Logger.logDebug(
                    "PutObject",
                    "currentSize: $currentSize totalSize: $totalSize"
                )
            }
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Logger.logInfo(
                    logTag,
                    "startOssSinglePicture onSuccess = " + GSON.toJson(result)
                )
                val imgSaveOss = imgSaveOssResult?.url
                if (!imgSaveOss.isNullOrEmpty()) {
                    installDial(imgSaveOss[0])
                } else {
                    postFailureToUi()
                }
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // request exception
                clientExcepion?.printStackTrace()
                Logger.logError(
                    logTag,
                    "ErrorCode = " + serviceException?.errorCode
                )
                Logger.logError(
                    logTag,
                    "RequestId= " + serviceException?.requestId
                )
                Logger.logError(
                    logTag,
                    "HostId= " + serviceException?.hostId
                )
                Logger.logError(
                    logTag,
                    "RawMessage= " + serviceException?.rawMessage
                )
                postFailureToUi()
            }
        })
    }

    /**
     * Registers the uploaded dial with the server: more than one selected photo sets both type
     * fields to 2, otherwise to 1. The returned dial id is handed to the worker handler for the
     * device install.
     */
    private fun installDial(ossUrl: String) {
        Logger.logInfo(
            logTag,
            "dialInstall url = $ossUrl"
        )
        val urls = viewModel.selectedUris.value ?: mutableListOf()
        if (urls.isNotEmpty() && urls.size > 1) {
            dialType = 2
            faceType = 2
        } else {
            dialType = 1
            faceType = 1
        }
        DeviceModuleApi.uploadCustomDial(
            currentDevice.pid, ossUrl, dialType, faceType,
            dialInfo!!.dialModel,
            object : AsyncCallback<RestResult<Int>, Error>() {
                override fun onFailure(error: Error) {
                    Logger.logError(logTag, "uploadCustomDial onFailure = $error")
                    postFailureToUi()
                }

                override fun onSuccess(result: RestResult<Int>) {
                    val dialId = result.result
                    Logger.logInfo(logTag, "uploadCustomDial onSuccess = $dialId")
                    GlobalHandler.getGlobalWorkerHandler().post {
                        installDialSuccess(dialId)
                    }
                }
            })
    }

    /**
     * Assembles the install request from earlier steps: STATIC type for dialType 1 and DYNAMIC
     * otherwise, the saved preview and thumbnail paths, the tapped color or the first color's hex,
     * the selected position index, the tar path posted in downloadDialTarOf and the GIF output
     * path.
     */
    private fun installDialSuccess(dialId: Int) {
        val deviceDialCustomInfo = DeviceDialCustomInfo()
        deviceDialCustomInfo.id = dialId
        deviceDialCustomInfo.type =
            if (dialType == 1) DeviceDialInfo.Type.STATIC else DeviceDialInfo.Type.DYNAMIC
        deviceDialCustomInfo.previewPath = DeviceConstants.previewImagePath(context)
        deviceDialCustomInfo.thumbnail = DeviceConstants.thumbnailPath(context)
        deviceDialCustomInfo.faceType = faceType
        deviceDialCustomInfo.color =
            viewModel.errorMessage.value?.peekContent() ?: ColorList().colorToHex(
                colorList[0].colorValue
            )
        deviceDialCustomInfo.local = locationAdapter.selectedPosition
        deviceDialCustomInfo.tarOutputPath =
            viewModel.message.value?.peekContent()
        deviceDialCustomInfo.gifOutputPath =
            DeviceConstants.gifOutputPath(context)
        // The button background is cleared on the UI thread for the install and restored by
        // finishInstall or the failure branch below.
        runOnUiThread { binding?.percentText?.background = null }
        bleService.installDeviceSurface(deviceDialCustomInfo, object : AsyncCallback<Void, Error>() {
            override fun onSuccess(result: Void?) {
                Logger.logInfo(
                    logTag,
                    "installDeviceWatchCustomSurface onSuccess"
                )
                // On success the custom-dial cache and the preview image file are deleted and a
                // "1" result is reported before finishing on the UI thread.
                FileUtil.deleteDirectory(DeviceConstants.customDialCacheDir(context))
                viewModel.dialName.value?.let { event -> FileUtil.deleteFile(event.peekContent()) }
                ReportImpl()
                    .reportStatistics(
                        null,
                        dialInfo?.id.toString(),
                        "1",
                        "1"
                    )
                GlobalHandler.getGlobalUiHandler().post { finishInstall() }
            }

            override fun onFailure(error: Error) {
                Logger.logInfo(
                    logTag,
                    "installDeviceWatchCustomSurface onFailure : $error"
                )
                runOnUiThread {
                    binding?.percentText?.background =
                        ContextCompat.getDrawable(this@AestheticActivity, R.drawable.install_button_bg)
                }
                // A failed device install also asks the server to delete the dial record just
                // created; that call's outcome is ignored and the failure state is shown
                // regardless.
                DeviceModuleApi.deleteDial(
                    dialId, currentDevice.pid,
                    object : AsyncCallback<RestResult<Int>, Error>() {
                        override fun onSuccess(result: RestResult<Int>) {
                        }

                        override fun onFailure(error: Error) {
                        }
                    }
                )
                postFailureToUi()
            }

            // Progress callbacks may arrive off the UI thread, so each one is posted to the UI
            // handler before the views are touched.
            override fun onProgress(progress: Float) {
                GlobalHandler.getGlobalUiHandler().post {
                    updateInstallProgress(progress)
                }
            }
        })
    }

    /**
     * Converts a fraction to a whole percentage by truncation, e.g. 0.456 shows 45; at 1.0 or
     * above the finishing text replaces the percentage.
     */
    private fun updateInstallProgress(progress: Float) {
        val progressInt = (progress * 100).toInt()
        Logger.logError(
            logTag,
            "progress: $progressInt"
        )
        if (progressInt >= 100) {
            binding?.percentText?.text = getString(R.string.dial_install_finishing)
        } else {
            binding?.percentText?.text =
                String.format(getString(R.string.device_watch_dial_install_progress), progressInt)
        }
        binding?.progressBar?.progress = progressInt
    }

    /**
     * Restores the button background, shows the success label and message, and closes the
     * activity.
     */
    private fun finishInstall() {
        binding?.percentText?.background =
            ContextCompat.getDrawable(this, R.drawable.install_button_bg)
        dismissLoadingDialogOnUi()
        updateActionButton(R.string.dial_install_success, false)
        ToastDialog.showMessage(supportFragmentManager, getString(R.string.dial_install_success))
        finish()
    }

    /**
     * Failure can be reported from worker, OSS and network callbacks, so it is always posted to
     * the UI handler.
     */
    private fun postFailureToUi() {
        GlobalHandler.getGlobalUiHandler().post { showFailureState() }
    }

    /**
     * Hides the touch mask, resets the button to the install text so it can be tapped again, and
     * reports a "0" result.
     */
    private fun showFailureState() {
        binding?.maskLayer?.visibility = View.GONE
        dismissLoadingDialogOnUi()
        binding?.percentText?.text = getString(R.string.dial_install)
        ToastDialog.showMessage(supportFragmentManager, getString(R.string.dial_install_failed))
        ReportImpl()
            .reportStatistics(null, dialInfo?.id.toString(), "0", "1")
    }

    /**
     * When granted, a fresh output uri is created and the camera writes its picture there; the
     * result returns under request code 100. When denied, a dialog offers the app settings page.
     */
    private fun requestCameraPermission() {
        RunningPermission(context)
            .permissions(Manifest.permission.CAMERA)
            .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(permissions: List<String>) {
                    ConfirmDialog.Builder()
                        .setContent(getString(R.string.permission_camera_denied))
                        .setConfirm(getString(R.string.permission_go_setting)) {
                            SystemUtil.gotoAppSettingPage(context)
                        }
                        .build()
                        .show(supportFragmentManager, null)
                }

                override fun onGranted(permissions: List<String>) {
                    cameraUri = createImageUri()
                    val intentCamera =
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intentCamera.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        cameraUri
                    )
                    startActivityForResult(intentCamera, 100)
                }

            })
    }

    /**
     * Positions follow the menu order built in showPickerDialog: 0 camera, 1 album, 2 cancel. With
     * one photo already chosen, only the limit message is shown, whatever was tapped.
     */
    private fun onPhotoChoiceSelected(
        dialog: OptionItemDialog,
        position: Int
    ) {
        if (viewModel.selectedUris.value?.size == 1) {
            ToastDialog.showMessage(
                supportFragmentManager,
                String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_photo), 1)
            )
            return
        }
        when (position) {
            0 -> {
                requestCameraPermission()
            }
            1 -> {
                requestGalleryPermission()
            }
            2 -> {
                dialog.dismiss()
            }
        }
    }

    private fun requestGalleryPermission() {
        RunningPermission(context).permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                override fun onDenied(permissions: List<String>) {
                    Logger.logInfo(logTag, "onDenied:$permissions")
                    ConfirmDialog.Builder()
                        .setContent(getString(R.string.permission_storage_denied))
                        .setConfirm(getString(R.string.permission_go_setting)) {
                            SystemUtil.gotoAppSettingPage(context)
                        }
                        .build()
                        .show(supportFragmentManager, null)
                }

                override fun onGranted(permissions: List<String>) {
                    val mimeTypes = MimeType.ofImageWithoutGif()
                    // The remaining slot count is 1 minus the current number of photos, so after
                    // the earlier one-photo check this is normally 1; the picker result returns
                    // under request code 24.
                    val canSelectCount =
                        1 - (viewModel.selectedUris.value?.size ?: 0)
                    val creator = matisse.choose(mimeTypes)
                    ImagePicker.open(creator, canSelectCount, true, 24)
                }
            })
    }

    /**
     * The three entries are added in the order onPhotoChoiceSelected relies on, and the dialog's
     * own cancel button is hidden because cancel is the third entry.
     */
    private fun showPickerDialog() {
        val commonMenuText: ArrayList<String> = ArrayList()
        commonMenuText.add(getString(R.string.user_account_camera))
        commonMenuText.add(getString(R.string.user_account_album))
        commonMenuText.add(getString(R.string.user_cancel))
        val optionItemDialog = OptionItemDialog()
        optionItemDialog.setShowCancel(false)
        optionItemDialog.setOptions(commonMenuText) { position: Int ->
            onPhotoChoiceSelected(
                optionItemDialog,
                position
            )
        }
        optionItemDialog.show(supportFragmentManager, "selectAvatarModeDialog")
    }

    /**
     * isAll is true for zero or one photo and is passed negated to showDialList. When that call
     * returns true the download stage starts directly; otherwise the install continues only if an
     * entry is tapped in the dialog, whose deleteSurface result arrives through the deleteResult
     * observer.
     */
    fun checkDialInstalled(
        resultUris: List<Uri>,
        surfaceInfos: MutableList<DeviceDial.SurfaceInfo>,
        installDialMode: String = ResourceLoader.getString(context, R.string.install_dial_mode)
    ) {
        val isAll = resultUris.size == 0 || resultUris.size == 1
        val success = DialHelper().showDialList(
            context,
            !isAll,
            surfaceInfos,
            viewModel.surfaceCount.value,
            supportFragmentManager
        ) { _, position, dialog ->
            if (dialog.getSurfaceInfos().isEmpty()) return@showDialList
            val item = dialog.getSurfaceInfos()[position]
            showLoadingDialog()
            viewModel.deleteSurface(item.id, bleService)
        }

        if (success) {
            showPreviewPanel(isDeviceConnected)
        }
    }

    /**
     * The tar download and the image processing after it start from the worker handler, never the
     * UI thread.
     */
    fun startDialDownload() {
        GlobalHandler.getGlobalWorkerHandler().post {
            downloadDialTarOf()
        }
    }

    /**
     * The watch view's drawing cache, taken on the UI thread, is the styled preview, and the uri
     * is the cropped styled photo, decoded on the worker handler. More than one selected photo
     * takes the GIF path. If either bitmap is missing, the install fails.
     */
    private fun downloadDialTarOf() {
        if (dialInfo == null) return
        downloadDialTarball(dialInfo?.dialResource, object :
            AsyncCallback<String, Error>() {
            override fun onSuccess(result: String) {
                Logger.logInfo(
                    logTag,
                    "downloadTar onSuccess:$result"
                )
                // The tar path is kept in the message event; installDialSuccess reads it back as
                // tarOutputPath.
                viewModel.postMessage(result)
                val uris = viewModel.selectedUris.value
                val resourceUri = viewModel.uri.value?.peekContent()
                GlobalHandler.getGlobalUiHandler().post {
                    binding?.bandTypeLayout?.buildDrawingCache()
                    val styleBitmap =
                        binding?.bandTypeLayout?.drawingCache
                    GlobalHandler.getGlobalWorkerHandler().post {
                        val resourceBitmap = ImageUtil.decodeBitmap(context, resourceUri)
                        if (styleBitmap != null && resourceBitmap != null) {
                            // Both branches end in processAndUploadDial; the GIF branch first
                            // builds and saves the animation from every selected photo.
                            if ((uris?.size ?: 0) > 1) {
                                generateGifFromStyles(resourceBitmap, styleBitmap)
                            } else {
                                processAndUploadDial(resourceBitmap, styleBitmap)
                            }
                        } else {
                            postFailureToUi()
                        }
                    }
                }
            }

            override fun onFailure(error: Error) {
                Logger.logError(
                    logTag,
                    "downloadTar onFailure:$error"
                )
                dismissLoadingDialogOnUi()
                postFailureToUi()
            }
        })
    }

    /**
     * The photo is resized to a square of its longer side before the model runs, then a region
     * with the photo's original aspect ratio is cut from the top-left of the model output. The
     * result is saved to savePath and handed to cropInBackground.
     */
    private fun styleAndSaveImage(
        styleExecutor: StyleTransferModelExecutor,
        resultBitmap: Bitmap,
        styleBitmap: Bitmap?,
        savePath: String
    ) {
        Logger.logError(
            "Aesthetic",
            "destPath:$savePath"
        )
        val newLength =
            if (resultBitmap.width > resultBitmap.height) resultBitmap.width else resultBitmap.height
        val resultBmp = ImageUtil.resizeBitmap(
            resultBitmap,
            newLength, newLength
        )
        val outputBitmap: Bitmap? =
            styleBitmap?.let { sTBmp ->
                styleExecutor.execute(
                    resultBmp,
                    sTBmp
                ).styledImage
            }
        // No style bitmap, or no image from the executor, ends the run here with the loading
        // dialog closed.
        if (outputBitmap == null) {
            dismissLoadingDialogOnUi()
            return
        }
        // 按原图宽高比裁出风格化结果
        val afterWidth: Int
        val afterHeight: Int
        // Traced: for a 384x512 photo and a 384x384 output, the portrait branch keeps height 384
        // and computes width 384*384/512 = 288; integer division truncates any remainder.
        if (resultBitmap.width > resultBitmap.height) {
            afterWidth = outputBitmap.width
            afterHeight = resultBitmap.height * afterWidth / resultBitmap.width
        } else {
            afterHeight = outputBitmap.height
            afterWidth = resultBitmap.width * afterHeight / resultBitmap.height
        }
        val after =
            Bitmap.createBitmap(
                afterWidth,
                afterHeight,
                outputBitmap.config
            )
        // Copies the top-left afterWidth x afterHeight pixels of the model output one at a time
        // into the new bitmap.
        for (i in 0 until after.width) {
            for (j in 0 until after.height) {
                after.setPixel(i, j, outputBitmap.getPixel(i, j))
            }
        }
        ImageUtil.saveBitmap(after, savePath)
        val uri = UriUtil.getUri(
            AppRuntime.application, File(
                savePath
            )
        )
        cropInBackground(uri)
    }

    /**
     * Makes two rounded images: the styled photo scaled to the device's dial pixel size as the
     * thumbnail, and the captured watch view scaled to the preview size. Only the preview file is
     * zipped before server upload credentials are requested; missing capacity values fall back to
     * size 0 and radius 12.
     */
    private fun processAndUploadDial(
        resultBitmap: Bitmap?,
        styleBitmap: Bitmap
    ) {
        if (resultBitmap == null) {
            Logger.logInfo(logTag, "bitmap is null")
            postFailureToUi()
            return
        }
        val scaledThumbBitmap = ImageUtil.scaleBitmap(
            resultBitmap,
            currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(0)
                ?.toFloat() ?: 0f, currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(
                1
            )?.toFloat() ?: 0f
        )
        val dialRadius = currentDevice?.deviceCapacity?.dialConfig?.radius?.toFloat() ?: 12f
        val roundedThumbBitmap = ImageUtil.roundCorner(
            scaledThumbBitmap,
            dialRadius
        )
        val strokeThumbBitmap = ImageUtil.scaleBitmap(
            styleBitmap,
            currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(0)
                ?.toFloat() ?: 0f, currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(
                1
            )?.toFloat() ?: 0f
        )
        val roundedStrokeThumbBitmap = ImageUtil.roundCorner(
            strokeThumbBitmap,
            dialRadius
        )

        val thumpImage =
            ImageUtil.saveBitmap(roundedThumbBitmap, DeviceConstants.thumbnailPath(context))
        val strokeThumpImage = ImageUtil.saveBitmap(
            roundedStrokeThumbBitmap,
            DeviceConstants.previewImagePath(context)
        )
        Logger.logInfo(
            logTag,
            "save thumpImage = $thumpImage 》》 save strokeThumpImage c = $strokeThumpImage"
        )
        // Both saves must succeed before the zip is built; otherwise the install fails here.
        if (thumpImage && strokeThumpImage) {
            val destFile: File =
                FileUtil.createFileIfNotExists(DeviceConstants.zipPath(context))
            val source = File(DeviceConstants.previewImagePath(context))
            ZipUtil.zip(destFile, source)
            DeviceModuleApi.uploadImgToOss(
                "zip", 1, "",
                object : AsyncCallback<RestResult<ImgSaveOssResult>, Error>() {
                    override fun onFailure(error: Error) {
                        Logger.logInfo(logTag, "imgSaveOss onFailure = $error")
                        postFailureToUi()
                    }

                    override fun onSuccess(result: RestResult<ImgSaveOssResult>) {
                        Logger.logInfo(
                            logTag,
                            "imgSaveOss onSuccess = " + GSON.toJson(result.result)
                        )
                        // Posting saveResult on the UI thread triggers its observer, which moves
                        // the OSS upload back to the worker handler.
                        runOnUiThread { viewModel.postSaveResult(result.result) }
                    }
                }
            )
        } else {
            postFailureToUi()
        }
    }

    /**
     * Decoding and writing the cropped file happen on the worker; the result and the dialog
     * dismissal come back through the UI handler.
     */
    private fun cropInBackground(uri: Uri) {
        val workerHandler = GlobalHandler.getGlobalWorkerHandler()
        val uiHandler = GlobalHandler.getGlobalUiHandler()
        workerHandler.post { cropAndSaveImage(uri, uiHandler) }
    }

    /**
     * Sends the picked or captured uris to the preview screen; its confirmed list comes back under
     * request code 101 in the "uriList" extra.
     */
    fun uploadDialAlbum(resultUriList: ArrayList<Uri>) {
        val intent = Intent(context, DeviceWatchDialAlbumPreviewActivity::class.java)
        intent.putParcelableArrayListExtra("uriList", resultUriList)
        startActivityForResult(intent, 101)
    }

    /**
     * Each selected photo becomes a 368x448 PNG frame named by its index, and a photo that fails
     * to decode is skipped, leaving a gap in the numbering. The frames form a GIF with delay 200
     * in a freshly emptied directory, which is decoded and re-saved to the output path before
     * continuing into processAndUploadDial.
     */
    private fun generateGifFromStyles(resultBitmap: Bitmap, styleBitmap: Bitmap) {
        FileUtil.deleteDirectory(DeviceConstants.gifFrameDir(context))
        val bitmaps = mutableListOf<Bitmap>()
        val uris = viewModel.selectedUris.value ?: mutableListOf()
        for ((index, uri) in uris.withIndex()) {
            val bitmap: Bitmap? = try {
                ImageUtil.decodeBitmap(context, uri)
            } catch (e: Exception) {
                Logger.logError(
                    logTag,
                    "decodeBitmap imageBitmap Exception:" + ExceptionUtils.getStackMessage(e)
                )
                null
            }
            bitmap ?: continue
            val bmp = ImageUtil.scaleBitmap(bitmap, 368f, 448f)
            val destFile = DeviceConstants.gifFrameDir(context) +
                    File.separator + "image" + index + ".png"
            ImageUtil.saveBitmap(bmp, destFile)
            bitmaps.add(bmp)
        }
        FileUtil.deleteDirectory(DeviceConstants.gifDir(context))
        FileUtil.createDirIfNotExists(DeviceConstants.gifDir(context))
        val gifFile = DeviceConstants.gifDir(context) + System.currentTimeMillis() + ".gif"
        Gif.Builder()
            .setBitmaps(bitmaps).setOutputPath(gifFile).setDelay(200)
            .start(object : Gif.ResultCallback {
                override fun onSuccess(path: String) {
                    Logger.logInfo(
                        logTag,
                        "pngToGif >> onSuccess"
                    )
                    val decode: GifDecode? = GifUtil.decodeGif(gifFile)
                    // A GIF that cannot be decoded is not copied to the output path, yet the
                    // install still continues.
                    if (decode != null) {
                        GifUtil.saveGif(DeviceConstants.gifOutputPath(context), decode)
                    }
                    processAndUploadDial(resultBitmap, styleBitmap)
                }

                override fun onFailure(errorMsg: String) {
                    Logger.logInfo(
                        logTag,
                        "pngToGif >> onFailure"
                    )
                    postFailureToUi()
                }
            })
    }

    /**
     * From Q on, an empty MediaStore image row is inserted on external storage when mounted and on
     * internal storage otherwise; older versions create a timestamped file in the app's picture
     * directory, exposed through this package's FileProvider from N on or as a plain file uri
     * before N. The insert may return null.
     */
    fun createImageUri(): Uri? {
        val imageUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val state = Environment.getExternalStorageState()
            imageUri = if (Environment.MEDIA_MOUNTED == state) {
                // MediaStore
                val contentValues = ContentValues()
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            } else {
                contentResolver.insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    ContentValues()
                )
            }
        } else {
            // FileProvider
            val imageName = SDCard.getContextPictureDir(context) + File.separator +
                    System.currentTimeMillis() + ".jpg"
            val file = FileUtil.createFileIfNotExists(imageName)
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    packageName + ".fileprovider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
        }
        return imageUri
    }

    /**
     * Every successful result ends in the single selected-photo list: picker and camera results
     * (24 and 100) go through the preview screen first, and only its confirmed list (101) is
     * stored.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for all request codes. A cancelled camera capture on Q or
        // later also removes the empty image row created for it.
        if (resultCode != RESULT_OK) {
            if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cameraUri?.let { contentResolver.delete(it, null, null) }
                cameraUri = null
            }
            return
        }
        when (requestCode) {
            // The path list is only logged; the uri list is what moves on to the preview screen.
            24 -> {
                val pathResultList: ArrayList<String> =
                    Matisse.obtainPathResult(data) as ArrayList<String>
                val resultUriList: ArrayList<Uri> =
                    Matisse.obtainResult(data) as ArrayList<Uri>
                Logger.logInfo(
                    logTag,
                    "相册返回图片 ：" + GSON.toJson(pathResultList)
                )
                uploadDialAlbum(resultUriList)
            }
            100 -> {
                // A null cameraUri skips the result, so nothing is forwarded.
                cameraUri?.also {
                    val resultUriList: ArrayList<Uri> = ArrayList<Uri>()
                    resultUriList.add(it)
                    Logger.logInfo(
                        logTag,
                        "调用系统相机返回 ：$cameraUri"
                    )
                    uploadDialAlbum(resultUriList)
                }
            }
            101 -> {
                val resultList =
                    data?.getParcelableArrayListExtra<Uri>("uriList")
                // The first photo added to an empty selection triggers restyling; photos added to
                // an existing selection only extend the list and counter.
                if (!resultList.isNullOrEmpty() && (viewModel.selectedUris.value.isNullOrEmpty())) {
                    viewModel.addSelectedUris(resultList)
                    chooserPhotoAdapter.addData(resultList)
                    viewModel.selectedUris.value?.get(0)
                    switchStyle(aestheticStyleAdapter.selectedPosition)
                    binding?.textPrompt?.text = (viewModel.selectedUris.value?.size ?: 0).toString() + "/1"
                } else if (!resultList.isNullOrEmpty() && viewModel.selectedUris.value.isNullOrEmpty()
                    .not()
                ) {
                    viewModel.addSelectedUris(resultList)
                    chooserPhotoAdapter.addData(resultList)
                    binding?.textPrompt?.text = (viewModel.selectedUris.value?.size ?: 0).toString() + "/1"
                }
            }
        }
    }

    /**
     * Connection changes need no handling here; the install button and showPreviewPanel read
     * isDeviceConnected when they run.
     */
    override fun onDeviceStateChange(newState: Device.State) {}

    /**
     * Same rule as the title-bar back button: the system back action runs only when
     * confirmDiscardChanges returns false.
     */
    override fun onBackPressed() {
        if (!confirmDiscardChanges()) super.onBackPressed()
    }

    companion object
}
