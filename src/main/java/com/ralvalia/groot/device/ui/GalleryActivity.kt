/*
 * Builds a custom watch dial from album or camera photos, a text color and time-layout choices,
 * previews it in watchBandView and installs it on the connected watch. The install is a chain. The
 * watch's dial list is loaded through GalleryViewModel, and LiveData observers drive an optional
 * dial deletion. The worker handler then downloads the dial package, renders thumbnails (and GIF
 * frames for several photos), uploads a zip to OSS, registers the dial with the server and sends
 * layout and background over bleService. Selected photos are held both in the view model's list
 * and in chooserPhotoAdapter, so each change updates both. Every failure ends in
 * postInstallFailed.
 */
package com.ralvalia.groot.device.ui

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ralvalia.groot.base.ui.dialog.BottomDialog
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
import com.ralvalia.groot.device.adapter.GalleryLocationDialog
import com.ralvalia.groot.device.adapter.LocationAdapter
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.model.api.DeviceModuleApi
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult
import com.ralvalia.groot.device.model.impl.ReportImpl
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGalleryBinding
import com.ralvalia.groot.device.utils.ColorList
import com.ralvalia.groot.device.utils.DialHelper
import com.ralvalia.groot.device.utils.Gif
import com.ralvalia.groot.device.utils.GifUtil
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg
import com.ralvalia.groot.global.device.model.WstWatchFace
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult
import com.ralvalia.groot.global.permission.PermissionChecker
import com.ralvalia.groot.global.util.ResourcesUtil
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
import com.ralvalia.groot.lib.common.util.ZipUtil
import com.ralvalia.groot.lib.component.download.OkDownloadClient
import com.ralvalia.groot.lib.component.download.OnDownloadListener
import com.ralvalia.groot.lib.component.download.model.DownloadInfo
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.lib.common.Event
import com.zhihu.matisse.ImagePicker
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * 相册
 */
class GalleryActivity : BaseDeviceActivity() {
    /**
     * Null until onCreate inflates the layout. Every view access goes through ?., so calls made
     * before that are skipped.
     */
    private var binding: DeviceActivityGalleryBinding? = null

    /**
     * Request codes that onActivityResult uses to tell the album picker, the preview screen and
     * the camera apart.
     */
    private val albumRequestCode: Int = 24
    private val previewRequestCode: Int = 101

    private val cameraRequestCode: Int = 100

    val viewModel: GalleryViewModel by viewModels()

    /** 实际要拍的照片 */
    var photoUri: Uri? = null
    /**
     * Default limit on selected photos. When a device is present, initView replaces it with the
     * device's albumMaxNumber.
     */
    private var maxPhotoCount: Int = 10

    /**
     * Palette from ColorList. colorAdapter.selectedPosition indexes it, both for the preview paint
     * and for watchFace.textColor.
     */
    private val dialColorList: List<DeviceDialColorBean> by lazy { ColorList().createColorList(this) }
    /**
     * Holds its own list of the selected Uris. onActivityResult, onPhotoChildClick and the drag
     * listener keep it in step with viewModel.selectedPhotos.
     */
    private val chooserPhotoAdapter: ChooserPhotoAdapter by lazy { ChooserPhotoAdapter(ArrayList()) }

    private val colorAdapter: ColorAdapter by lazy { ColorAdapter(ArrayList()) }
    private val locationAdapter: LocationAdapter by lazy { LocationAdapter(ArrayList()) }
    private val matisse: Matisse by lazy {
        Matisse.from(this)
    }
    private val locationList: MutableList<Int> by lazy { ArrayList<Int>() }

    /**
     * Layout description sent to the watch by setWatchFaceLayout. onConfirmClick fills its time
     * and color fields, and saveDialThumbnails sets the background MD5.
     */
    private val watchFace: WstWatchFace by lazy { WstWatchFace() }
    /**
     * Carries the rounded background and thumbnail bitmaps that sendWatchFaceBackground transfers
     * to the watch.
     */
    private val watchFaceBg: RtkWatchFaceBg by lazy { RtkWatchFaceBg() }

    /**
     * Keys equal list positions here (0 and 1), so the stored index and the key sent as
     * timePosition agree.
     */
    private val timeLocationOptions: List<BottomDialog.Option> by lazy {
        // mutableListOf builds an ArrayList, which is why the dialogs' as? ArrayList casts
        // succeed.
        mutableListOf<BottomDialog.Option>().apply {
            for (i in 0..1) {
                when (i) {
                    0 -> add(BottomDialog.Option(0, getString(R.string.dial_time_top), null))
                    1 -> add(BottomDialog.Option(1, getString(R.string.dial_time_bottom), null))
                }
            }
        }
    }
    /**
     * List position and key differ here: positions 0 to 4 carry keys 1, 4, 2, 3, 0. The view model
     * stores the position and onConfirmClick sends the key. So position 1 sends 4, and position 4
     * (the default bottom choice) sends 0.
     */
    private val timeContentOptions: List<BottomDialog.Option> by lazy {
        mutableListOf<BottomDialog.Option>().apply {
            for (i in 0..4) {
                when (i) {
                    0 -> add(BottomDialog.Option(1, getString(R.string.time_content_date), null))
                    1 -> add(BottomDialog.Option(4, getString(R.string.time_content_heart_rate), null))
                    2 -> add(BottomDialog.Option(2, getString(R.string.time_content_week), null))
                    3 -> add(BottomDialog.Option(3, getString(R.string.time_content_step), null))
                    4 -> add(BottomDialog.Option(0, getString(R.string.time_content_none), null))
                }
            }
        }
    }

    /**
     * Read once from the dial_info extra. When it is absent, downloadDialResource returns without
     * doing anything.
     */
    private val dialInfo: DeviceDialMarketResult.Res.DialInfo? by lazy {
        intent.getParcelableExtra<DeviceDialMarketResult.Res.DialInfo>("dial_info")
    }

    /**
     * uploadCustomDial sets both to 2 when more than one photo is selected, otherwise to 1.
     */
    private var dialType = 1
    private var dialStyle = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding gets this activity as lifecycle owner so LiveData expressions in the layout
        // follow it. The view model is bound before the pending bindings are executed.
        val galleryBinding = DeviceActivityGalleryBinding.inflate(layoutInflater, null, false).apply {
            lifecycleOwner = this@GalleryActivity
            setViewModel(this@GalleryActivity.viewModel)
            executePendingBindings()
        }
        binding = galleryBinding
        setContentView(galleryBinding.root)
    }

    override fun initView() {
        binding?.titleBar?.setTitle(getString(R.string.custom_dial_title))
        // This is the same value the time-location dialog applies for its first option, which
        // matches the view model's starting index 0.
        binding?.watchBandView?.setPositionDraw(3)
        // The market dial image is shown at once and is also fetched to a file in the background.
        // onImageDownloaded stores its Uri as the fallback image used when no photo is selected.
        dialInfo?.dialGg?.let {
            binding?.watchBandView?.loadImage(url = it)
            downloadImage(it)
        }

        binding?.listRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.listRecyclerView?.adapter = colorAdapter
        colorAdapter.setNewData(dialColorList)
        binding?.gridRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.gridRecyclerView?.adapter = locationAdapter
        locationAdapter.setNewData(locationList)

        binding?.recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding?.recyclerView?.isNestedScrollingEnabled = true
        val callback = ItemDragAndSwipeCallback(chooserPhotoAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding?.recyclerView)
        // Dragging is wired through BaseQuickAdapter. With the last argument true, a long press on
        // the radio-button view starts a drag.
        chooserPhotoAdapter.enableDragItem(itemTouchHelper, R.id.ll_radio_button, true)
        chooserPhotoAdapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            }

            // Keeps selectedPosition on the same photo while items swap. If the selected item
            // moves from 2 to 3, the selection becomes 3. If item 3 moves into slot 2 while 2 is
            // selected, the selection becomes 3.
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
                Logger.logError(logTag, "from $from  to $to")
                Logger.logError(logTag, "getPosition: ${chooserPhotoAdapter.selectedPosition}")
                if (chooserPhotoAdapter.selectedPosition == from) {
                    chooserPhotoAdapter.selectedPosition = to
                } else {
                    if (chooserPhotoAdapter.selectedPosition == to) {
                        chooserPhotoAdapter.selectedPosition = from
                        Logger.logError(logTag, "from == to: ${chooserPhotoAdapter.selectedPosition}")
                    }

                }
            }

            // A drag reorders only the adapter's list, so the view model's list is cleared and
            // refilled from it to restore the same order.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewModel.selectedPhotos.value?.clear()
                viewModel.addSelectedPhotos(chooserPhotoAdapter.data)
            }
        })
        binding?.recyclerView?.adapter = chooserPhotoAdapter
        binding?.titleBar?.setOnBackClickListener(this::onCloseClick)
        // Without a current device, the frame keeps its layout size, maxPhotoCount stays 10 and
        // neither adapter gets a device.
        currentDevice?.let { device ->
            val deviceCapacity = device.deviceCapacity
            val frameLayoutParams = binding?.contentLayout?.layoutParams
            // Index 0 of each size array is used as the width and index 1 as the height, for the
            // frame and for the dial preview.
            frameLayoutParams?.width = deviceCapacity.dialConfig.actualDimensionsForTableFrame[0]
            frameLayoutParams?.height = deviceCapacity.dialConfig.actualDimensionsForTableFrame[1]
            binding?.contentLayout?.layoutParams = frameLayoutParams

            val dialLayoutParams = binding?.watchBandView?.layoutParams
            dialLayoutParams?.width = deviceCapacity.dialConfig.actualDimensionsForCustom[0]
            dialLayoutParams?.height = deviceCapacity.dialConfig.actualDimensionsForCustom[1]
            binding?.watchBandView?.layoutParams = dialLayoutParams
            Logger.logInfo(logTag, "getFrameImg=${deviceCapacity.dialConfig.frameImg}")

            // A frameImg value starting with http is loaded as a remote image. Anything else is
            // looked up as a drawable resource name.
            binding?.contentLayout?.let { frame ->
                if (deviceCapacity.dialConfig.frameImg.startsWith("http")) {
                    ImageLoader.loadBackground(context, deviceCapacity.dialConfig.frameImg, frame)
                } else {
                    frame.setBackgroundResource(ResourcesUtil.getDrawableId(context, deviceCapacity.dialConfig.frameImg))
                }
            }
            maxPhotoCount = deviceCapacity.dialConfig.albumMaxNumber

            chooserPhotoAdapter.device = device
            locationAdapter.device = device
        }
    }

    /**关闭点击*/
    private fun onCloseClick(view: View) {
        // interceptExit returns true while an install runs, or after it shows its own confirm
        // dialog. finish only runs when it declines.
        if (interceptExit()) {
            return
        }
        finish()
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun initData() {
        // nameText doubles as the install button and the status label. interceptExit also inspects
        // its text.
        binding?.nameText?.setOnClickListener(this::onConfirmClick)
        binding?.titleBar?.setOnBackClickListener(this::onBackClick)

        colorAdapter.setOnItemClickListener(this::onColorItemClick)

        locationAdapter.setOnItemClickListener(this::onLocationItemClick)

        chooserPhotoAdapter.setOnItemChildClickListener(this::onPhotoChildClick)

        // These observers advance the screen. ready opens the photo source dialog, items continues
        // the install with the watch's dial list, deleteResult resumes after a deletion, and
        // saveResult starts the OSS upload.
        viewModel.apply {

            ready.observe(this@GalleryActivity) { onChooseClick(it) }
            // items starts as an empty list and deleteResult as false, so their first callbacks
            // only dismiss the loading dialog and return.
            items.observe(this@GalleryActivity) { onSurfaceListChanged(it) }
            deleteResult.observe(this@GalleryActivity) { onDeleteSurfaceResult(it) }
            saveResult.observe(this@GalleryActivity) { onOssCredentialReady(it) }
        }

        // The listener returns true, so dividerView consumes every touch it gets.
        // onSaveStateChanged shows it for the install, and showInstallFailedUi hides it.
        binding?.dividerView?.setOnTouchListener { _, _ -> true }

        binding?.apply {
            // The !! calls rely on the view model's starting values (0, 0 and 4). So the rows
            // start with the dial_time_top, time_content_date and time_content_none strings.
            firstItemView.setRightText(timeLocationOptions[viewModel.index.value!!.peekContent()].title)
            secondItemView.setRightText(timeContentOptions[viewModel.count.value!!.peekContent()].title)
            thirdItemView.setRightText(timeContentOptions[viewModel.position.value!!.peekContent()].title)

            firstItemView.setOnClickListener {
                showTimeLocationDialog(this, it)
            }

            secondItemView.setOnClickListener {
                showTopContentDialog(this, it)
            }

            thirdItemView.setOnClickListener {
                showBottomContentDialog(this, it)
            }
        }
    }

    private fun showTimeLocationDialog(binding: DeviceActivityGalleryBinding, view: View) {
        // The dialog marks the stored index. A pick stores it in the view model, updates the row
        // label and redraws the preview with position 3 or 6.
        BottomDialog.Builder().setOptions(timeLocationOptions as? ArrayList<BottomDialog.Option>)
                .setCheckPosition(viewModel.index.value!!.peekContent())
                .setCallback {
                    Logger.logInfo(logTag, "BottomDialog onSelect:$it")
                    viewModel.postIndex(it)
                    binding.firstItemView.setRightText(timeLocationOptions[it].title)
                    when (it) {
                        0 -> {
                            this.binding?.watchBandView?.setPositionDraw(3)
                        }
                        1 -> {
                            this.binding?.watchBandView?.setPositionDraw(6)
                        }
                    }
                }.build(GalleryLocationDialog::class.java).show(supportFragmentManager, null)
    }

    /**
     * Stores the chosen list position, not its key, and passes that position to the preview's top
     * slot. onConfirmClick maps it to the key later.
     */
    private fun showTopContentDialog(binding: DeviceActivityGalleryBinding, view: View) {
        BottomDialog.Builder().setOptions(timeContentOptions as? ArrayList<BottomDialog.Option>)
                .setCheckPosition(viewModel.count.value!!.peekContent())
                .setCallback {
                    Logger.logInfo(logTag, "BottomDialog onSelect:$it")
                    viewModel.postCount(it)
                    binding.secondItemView.setRightText(timeContentOptions[it].title)
                    this.binding?.watchBandView?.setShowContentForTopPos(it)
                }.build(GalleryLocationDialog::class.java).show(supportFragmentManager, null)
    }

    /**
     * Works like the top-content dialog, but for the bottom slot and using the view model's
     * position value.
     */
    private fun showBottomContentDialog(binding: DeviceActivityGalleryBinding, view: View) {
        BottomDialog.Builder().setOptions(timeContentOptions as? ArrayList<BottomDialog.Option>)
                .setCheckPosition(viewModel.position.value!!.peekContent())
                .setCallback {
                    Logger.logInfo(logTag, "BottomDialog onSelect:$it")
                    viewModel.postPosition(it)
                    binding.thirdItemView.setRightText(timeContentOptions[it].title)
                    this.binding?.watchBandView?.setShowContentForBottomPos(it)
                }.build(GalleryLocationDialog::class.java).show(supportFragmentManager, null)
    }

    /**确认点击*/
    private fun onConfirmClick(view: View) {
        // The network and the watch connection are both checked before anything is shown, since
        // the install needs the server and the watch.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastDialog.showMessage(supportFragmentManager, getText(R.string.network_unavailable))
            return
        }

        if (!isDeviceConnected) {
            ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_not_connected))
            return
        }
        showLoadingDialog()

        // The layout fields are filled on every press, so changes made between presses are sent.
        // The option lists turn the stored positions into keys.
        watchFace.apply {
            timePosition = (timeLocationOptions[viewModel.index.value!!.peekContent()].key)
            timeTopContent = (timeContentOptions[viewModel.count.value!!.peekContent()].key)
            timeBottomContent = (timeContentOptions[viewModel.position.value!!.peekContent()].key)

            textColor = (dialColorList[colorAdapter.selectedPosition].colorValue)
        }
        // Until text holds the downloaded dial package path, the watch's dial list is loaded: its
        // check starts downloadDialResource, which posts that path and makes the dial.
        if (null == viewModel.text.value?.peekContent()) {
            viewModel.loadDeviceSurfaceList(bleService, currentDevice)
            return
        }


        // This branch runs once text holds a package path, for example on a retry after an earlier
        // download succeeded. One decoded image serves as both background and thumbnail: the
        // selected photo, or the downloaded market image when no photo is selected.
        val uris = viewModel.selectedPhotos.value

        val photo = viewModel.photo.value?.peekContent()

        val selectedIndex = chooserPhotoAdapter.selectedPosition

        saveDialThumbnails(ImageUtil.decodeBitmap(context, if ((uris?.size
                        ?: 0) > 0) uris?.get(selectedIndex) else photo),
                ImageUtil.decodeBitmap(context, if ((uris?.size
                                ?: 0) > 0) uris?.get(selectedIndex) else photo))
    }

    private fun onBackClick(view: View) {
        if (interceptExit()) {
            return
        }
        finish()
    }

    private fun onColorItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Sends the hex form of the picked color to the view model, then marks the color as
        // selected and repaints the preview text with it.
        viewModel.postMessage(ColorList().colorToHex(dialColorList[position].colorValue))
        colorAdapter.selectedPosition = position
        colorAdapter.notifyDataSetChanged()
        if (dialColorList.isNotEmpty()) {
            binding?.watchBandView?.setPaintColor(dialColorList[position].colorValue)
        }
    }

    private fun onLocationItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        locationAdapter.selectedPosition = position
        locationAdapter.notifyDataSetChanged()

        // List positions start at 0 while the preview's positions start at 1, so position 0 draws
        // position 1.
        binding?.watchBandView?.setPositionDraw(position + 1)
    }

    /**
     * Entry point of the download step. It is reached with the connection state after a deletion,
     * or when no deletion is needed. A false value only shows a toast.
     */
    private fun onSaveStateChanged(b: Boolean) {
        if (!b) {
            ToastDialog.showMessage(supportFragmentManager, getText(R.string.device_not_connected))
            return
        }
        binding?.dividerView?.visibility = View.VISIBLE
        downloadDialInBackground()
    }

    /**
     * Callers run in network, BLE and worker callbacks, so the failure UI is posted to the UI
     * handler.
     */
    private fun postInstallFailed() {
        GlobalHandler.getGlobalUiHandler().post { showInstallFailedUi() }
    }

    /**
     * Putting back the dial_install text is what lets interceptExit allow leaving again.
     */
    private fun showInstallFailedUi() {
        binding?.dividerView?.visibility = View.GONE
        dismissLoadingDialogOnUi()
        binding?.nameText?.text = getString(R.string.dial_install)
        ToastDialog.showMessage(supportFragmentManager, getString(R.string.dial_install_failed))
        val reportImpl = ReportImpl()
        // Reports the dial id, or the text null when dial_info or its id is missing.
        // sendWatchFaceBackground reports the same way, with 1 in place of 0.
        reportImpl.reportStatistics(null, dialInfo?.id?.toString()
                ?: "null", "0", "1")
    }

    /**
     * Runs on the worker thread. Each selected photo that decodes is scaled to 368 by 448 and
     * saved as image<index>.png, so a photo that fails to decode leaves a gap, for example image0
     * and image2. The bitmaps are combined into one GIF, whose frames are saved to the GIF frame
     * directory. saveDialThumbnails then continues with the photo and thumbnail passed in.
     */
    private fun generateDialGif(photo: Bitmap, thumbnail: Bitmap) {
        // Old images are removed first, so files from an earlier, larger selection don't remain.
        FileUtil.deleteDirectory(DeviceConstants.getImageDir(context))
        val bitmapList: MutableList<Bitmap> = ArrayList()

        var uris = viewModel.selectedPhotos.value
        if (uris == null) {
            uris = ArrayList()
        }
        for (index in uris.indices) {
            var sourceBitmap: Bitmap? = null

            try {
                sourceBitmap = ImageUtil.decodeBitmap(context, uris[index])
            } catch (e: Exception) {
                Logger.logError(logTag, "decodeBitmap imageBitmap Exception:${ExceptionUtils.getStackMessage(e)}")
            }
            if (null != sourceBitmap) {
                val finalBitmap = ImageUtil.scaleBitmap(sourceBitmap, 368f, 448f)
                ImageUtil.saveBitmap(finalBitmap, "${DeviceConstants.getImageDir(context)}${File.separator}image$index.png")

                bitmapList.add(finalBitmap)
            }
        }

        // The GIF directory is emptied and recreated before the timestamped output is written into
        // it.
        FileUtil.deleteDirectory(DeviceConstants.getGifDir(context))
        FileUtil.createDirIfNotExists(DeviceConstants.getGifDir(context))
        val targetName: String = DeviceConstants.getGifDir(context) + System.currentTimeMillis() + ".gif"

        Gif.Builder().setBitmaps(bitmapList)
                .setOutputPath(targetName)
                .setDelay(200)
                .start(object : Gif.ResultCallback {
                    override fun onFailure(e: String) {
                        Logger.logInfo(logTag, "pngToGif >> onFailure")
                        postInstallFailed()
                    }

                    override fun onSuccess(source: String) {
                        Logger.logInfo(logTag, "pngToGif >> onSuccess")
                        val gifDecode = GifUtil.decode(targetName)
                        // A GIF that fails to decode skips frame saving, but the install still
                        // continues to the thumbnails.
                        if (null != gifDecode) {
                            GifUtil.saveFrames((DeviceConstants.getGifFrameDir(context)), gifDecode)
                        }
                        saveDialThumbnails(photo, thumbnail)
                    }
                })

    }

    /**
     * The label, enabled state and selected state change together, so the button looks and acts
     * disabled whenever b is false.
     */
    private fun updateStatusText(textId: Int, b: Boolean) {
        binding?.nameText?.text = getString(textId)
        binding?.nameText?.isEnabled = b
        binding?.nameText?.isSelected = b
    }

    /**
     * Asks for storage read permission. A denial offers the app settings page, and a grant opens
     * the picker.
     */
    private fun pickPhotosFromAlbum() {
        RunningPermission(context).permissions("android.permission.READ_EXTERNAL_STORAGE")
                .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                    override fun onDenied(permissions: List<String>) {
                        Logger.logInfo(logTag, "onDenied:$permissions")
                        ConfirmDialog.Builder().setContent(getString(R.string.permission_storage_denied))
                                .setConfirm(getString(R.string.go_to_settings)) {
                                    SystemUtil.gotoAppSettingPage(context)

                                }.build()
                                .show(supportFragmentManager, null)
                    }

                    override fun onGranted(permissions: List<String>) {
                        matisse.choose(MimeType.ofImageWithoutGif())
                                .run {
                                    // The picker only allows the remaining room: with 10 allowed
                                    // and 3 selected, at most 7 more can be picked. Results return
                                    // with albumRequestCode.
                                    ImagePicker.open(this, maxPhotoCount - (viewModel.selectedPhotos.value?.size
                                            ?: 0), true, albumRequestCode)
                                }
                    }
                })
    }

    /**
     * Renders the background from photo and the preview thumbnail from thumbnail, and saves both.
     * It records the background's MD5 in watchFace and loads both bitmaps into watchFaceBg. Only
     * when both saves succeed is the thumbnail zipped and an upload slot requested from the
     * server. The reply goes to saveResult on the UI thread, whose observer starts the OSS upload.
     * A null photo fails the install at once.
     */
    private fun saveDialThumbnails(photo: Bitmap?, thumbnail: Bitmap?) {
        if (photo == null) {
            Logger.logInfo(logTag, "bitmap is null")
            postInstallFailed()
            return
        }
        // The photo is scaled to the device's dial pixel size, or to 0 by 0 when the device or its
        // config is missing. It is then rounded with the config radius, or 12 without one.
        val tPhoto = ImageUtil.scaleBitmap(photo,
                currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(0)?.toFloat() ?: 0f,
                currentDevice?.deviceCapacity?.dialConfig?.deviceDialPixel?.get(1)?.toFloat() ?: 0f)
        val radius = currentDevice?.deviceCapacity?.dialConfig?.radius?.toFloat() ?: 12f
        val thumpImage = ImageUtil.roundBitmap(tPhoto, radius)
        val previewWidth = currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(0)?.toFloat() ?: 0f
        val previewHeight = currentDevice?.deviceCapacity?.dialConfig?.devicePreviewSize?.get(1)?.toFloat() ?: 0f
        // The thumbnail uses the preview size instead, with the same corner radius.
        val strokeThumpImage = ImageUtil.roundBitmap(ImageUtil.scaleBitmap(thumbnail, previewWidth, previewHeight), radius)
        val thumpSaved = ImageUtil.saveBitmap(thumpImage, DeviceConstants.getBackgroundPath(context))
        val strokeSaved = ImageUtil.saveBitmap(strokeThumpImage, DeviceConstants.getThumbnailPath(context))
        watchFace.apply {
            // An empty MD5 is stored when the background file could not be saved.
            backgroundPictureMd5 = if (thumpSaved) FileUtil.getFileMD5(File(DeviceConstants.getBackgroundPath(context))) else ""
        }
        Logger.logInfo(logTag, "WstWatchFace: ${GSON.toJson(watchFace)}")
        Logger.logInfo(logTag, "save thumpImage = $thumpSaved 》》 save strokeThumpImage c = $strokeSaved")
        watchFaceBg.apply {
            bitmap = thumpImage
            thumbnailBitmap = strokeThumpImage
        }
        Logger.logInfo(logTag, "RtkWatchFaceBg: ${GSON.toJson(watchFaceBg)}")
        if (thumpSaved && strokeSaved) {
            // Only the thumbnail file goes into the zip. The background travels to the watch
            // inside watchFaceBg.
            ZipUtil.zip(FileUtil.createFileIfNotExists(DeviceConstants.getZipPath(context)), File(DeviceConstants.getThumbnailPath(context)))
            DeviceModuleApi.uploadImgToOss("zip", 1, "", object : AsyncCallback<RestResult<ImgSaveOssResult>, Error>() {
                override fun onFailure(error: Error) {
                    Logger.logInfo(logTag, "imgSaveOss onFailure = $error")
                    postInstallFailed()
                }

                override fun onSuccess(result: RestResult<ImgSaveOssResult>) {
                    // the result carries upload credentials, so it is not logged
                    Logger.logInfo(logTag, "imgSaveOss onSuccess")
                    // postSaveResult uses setValue, which must run on the main thread, hence
                    // runOnUiThread.
                    runOnUiThread { viewModel.postSaveResult(result.result) }
                }
            })
        } else {
            postInstallFailed()
        }
    }

    /**
     * Called with the server's entries for the dials on the watch. isSingle is true for 0 or 1
     * photos and is passed to showDialList negated. When showDialList returns true, the download
     * starts directly. Otherwise its dialog lets the user pick a dial to delete; the deletion goes
     * through deleteSurface and resumes in onDeleteSurfaceResult.
     */
    private fun checkDialInstall(uris: List<Uri> = ArrayList(), surfaceInfoList: List<DeviceDial.SurfaceInfo> = ArrayList(), resourcePath: String = ResourceLoader.getString(context, R.string.custom_dial_name)) {

        val isSingle = uris.size == 0 || uris.size == 1
        val dialHelper = DialHelper()

        if (dialHelper.showDialList(context, !isSingle, surfaceInfoList.toMutableList(), viewModel.size.value, supportFragmentManager) { _, position, chooseDeviceDialog ->
                    if (chooseDeviceDialog.getSurfaceInfos().isEmpty()) {
                        // An empty list gives nothing to index, so the pick is ignored.
                        return@showDialList
                    }
                    val surfaceInfo = chooseDeviceDialog.getSurfaceInfos()[position]
                    showLoadingDialog()
                    viewModel.deleteSurface(surfaceInfo.id, bleService)
                }) {

            onSaveStateChanged(isDeviceConnected)
        }
    }

    /**
     * Offers camera, album and cancel in that order, matching indexes 0, 1 and 2 below. The limit
     * check runs before any choice, cancel included, so a full selection only shows the max-photo
     * toast.
     */
    private fun showPhotoSourceDialog() {

        val modeList: MutableList<String> = ArrayList()
        modeList.add(getString(R.string.user_account_camera))
        modeList.add(getString(R.string.user_account_album))
        modeList.add(getString(R.string.user_cancel))

        OptionItemDialog().apply {
            setShowCancel(false)
            setOptions(modeList) { index ->
                if (viewModel.selectedPhotos.value?.size == maxPhotoCount) {
                    ToastDialog.showMessage(supportFragmentManager, String.format(LocaleUtil.getDefault(), this@GalleryActivity.getString(R.string.max_choose_photo), maxPhotoCount))
                    return@setOptions
                }
                when (index) {
                    0 -> takePhoto()
                    1 -> pickPhotosFromAlbum()
                    2 -> dismiss()
                }
            }
        }.show(supportFragmentManager, "selectAvatarModeDialog")
    }

    /**
     * Makes the output Uri for the camera. From Android 10 a MediaStore entry is inserted, on
     * external storage when it is mounted and on internal storage otherwise; the insert can return
     * null. Before Android 10 a timestamped .jpg is created under SDCard.getContextPictureDir.
     * From Android 7 that file is shared through a FileProvider, since file Uris can't be passed
     * to another app there. Older versions use a plain file Uri.
     */
    private fun createPhotoUri(): Uri? {
        val sdkVersion = Build.VERSION.SDK_INT
        return when {
            sdkVersion >= Build.VERSION_CODES.Q -> {
                when (Environment.getExternalStorageState()) {
                    Environment.MEDIA_MOUNTED -> contentResolver
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                    else -> contentResolver
                            .insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
                }

            }

            else -> with(FileUtil.createFileIfNotExists(SDCard.getContextPictureDir(context) + File.separator + System.currentTimeMillis() + ".jpg")) {
                when {
                    // The authority is the package name plus .fileprovider, which must match the
                    // provider declared for this app.
                    sdkVersion >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(this@GalleryActivity, packageName + ".fileprovider", this)
                    else -> Uri.fromFile(this)
                }
            }
        }
    }

    /**
     * Runs on the worker thread with a client built by uploadToOss. The object key is the entry of
     * filenameList picked by progress, which starts at 0, so the first name is used unless
     * progress changes. The zip from saveDialThumbnails is uploaded. On success the first url from
     * the same server reply goes to uploadCustomDial; an empty url list fails the install.
     */
    private fun uploadPictureToOss(oss: OSS) {
        val imgSaveOssResult = viewModel.saveResult.value?.peekContent()

        val bucket = imgSaveOssResult?.bucket
        val objectKey = viewModel.progress.value?.peekContent()?.let { imgSaveOssResult?.filenameList?.get(it) }
        val uploadFilePath = DeviceConstants.getZipPath(context)
        val request = PutObjectRequest(bucket, objectKey, uploadFilePath)
        request.setProgressCallback { _, currentSize, totalSize ->
            Logger.logDebug("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }
        oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Logger.logInfo(logTag, "startOssSinglePicture onSuccess = ${GSON.toJson(result)}")
                val filesUrl = imgSaveOssResult?.url
                if (!filesUrl.isNullOrEmpty()) {
                    uploadCustomDial(filesUrl[0])
                } else {
                    postInstallFailed()
                }
            }

            // Either exception may be null, so each is read through ?.; any failure ends the
            // install.
            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                clientExcepion?.printStackTrace()
                Logger.logError(logTag, "ErrorCode = ${serviceException?.errorCode}")
                Logger.logError(logTag, "RequestId= ${serviceException?.requestId}")
                Logger.logError(logTag, "HostId= ${serviceException?.hostId}")
                Logger.logError(logTag, "RawMessage= ${serviceException?.rawMessage}")
                postInstallFailed()
            }
        })
    }

    /**
     * Registers the uploaded dial with the server, using the current device's pid (0 without a
     * device) and dial_info's dialModel. The server's returned id is carried through the device
     * steps, so a failed transfer can delete that entry.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun uploadCustomDial(dialInstallUrl: String) {

        Logger.logInfo(logTag, "dialInstall url = $dialInstallUrl")
        val uris = viewModel.selectedPhotos.value ?: ArrayList()
        // One photo or none gives type and style 1. Two or more give 2, so 3 photos send 2 and 2.
        if (uris.isNotEmpty() && uris.size > 1) {
            dialType = 2
            dialStyle = 2
        } else {
            dialType = 1
            dialStyle = 1
        }

        DeviceModuleApi.uploadCustomDial(currentDevice?.pid
                ?: 0, dialInstallUrl, dialType, dialStyle, dialInfo!!.dialModel, object : AsyncCallback<RestResult<Int>, Error>() {
            override fun onFailure(error: Error) {
                Logger.logError(logTag, "uploadCustomDial onFailure = $error")
                postInstallFailed()
            }

            override fun onSuccess(resultData: RestResult<Int>) {
                val dialInstallId: Int? = resultData.result

                Logger.logInfo(logTag, "uploadCustomDial onSuccess = $dialInstallId")
                // The device steps run on the worker handler, away from this callback's thread.
                GlobalHandler.getGlobalWorkerHandler().post { startDialInstallAck(dialInstallId) }
            }

        })

    }

    /**
     * The background is sent to the device only after the layout succeeds. Either failure restores
     * the button background, deletes the server entry created
     * by uploadCustomDial and reports failure; the delete's own outcome is ignored. Only the
     * background success finishes the install.
     */
    private fun startDialInstallAck(dialInstallId: Int?) {
        // The button background is cleared on the UI thread before the transfers start.
        // setBackgroundDefault puts it back on failure, and finishInstall restores it on success.
        runOnUiThread { clearDialBackground() }

        // The layout goes first, with the values onConfirmClick put into watchFace and the MD5
        // that saveDialThumbnails recorded.
        bleService.setWatchFaceLayout(watchFace, object : AsyncCallback<Void?, Error>() {
            override fun onSuccess(v: Void?) {
                Logger.logInfo(logTag, "setWatchFaceLayout onSuccess")
                sendWatchFaceBackground(dialInstallId)
            }

            override fun onFailure(error: Error) {
                Logger.logInfo(logTag, "setWatchFaceLayout onFailure")
                runOnUiThread { setBackgroundDefault() }
                DeviceModuleApi.deleteDial(dialInstallId!!, currentDevice!!.pid, object : AsyncCallback<RestResult<Int>, Error>() {
                    override fun onSuccess(result: RestResult<Int>) {
                    }

                    override fun onFailure(error: Error) {
                    }
                })
                postInstallFailed()
            }
        })
    }

    /**
     * Second device step: sends watchFaceBg. On success it removes the dial cache directory and
     * the downloaded package, reports the dial with 1 and 1, and finishes on the UI handler. On
     * failure it deletes the server entry the same way the layout step does. Progress from the
     * watch is forwarded to updateProgress on the UI thread.
     */
    private fun sendWatchFaceBackground(dialInstallId: Int?) {
        bleService.setRtkWatchFaceBackground(watchFaceBg, object : AsyncCallback<Void?, Error>() {
            override fun onSuccess(v: Void?) {
                Logger.logInfo(logTag, "setRtkWatchFaceBackground onSuccess")
                FileUtil.deleteDirectory(DeviceConstants.getDialCacheDir(context))
                // text holds the downloaded package path from downloadDialResource. The file is
                // removed once the watch has the dial.
                viewModel.text.value?.let {
                    FileUtil.deleteFile(it.peekContent())
                }

                val reportImpl = ReportImpl()
                reportImpl.reportStatistics(null, dialInfo?.id?.toString()
                        ?: "null", "1", "1")
                GlobalHandler.getGlobalUiHandler().post { finishInstall() }

            }

            override fun onFailure(error: Error) {
                Logger.logInfo(logTag, "setRtkWatchFaceBackground onFailure")
                runOnUiThread { setBackgroundDefault() }
                DeviceModuleApi.deleteDial(dialInstallId!!, currentDevice!!.pid, object : AsyncCallback<RestResult<Int>, Error>() {
                    override fun onSuccess(result: RestResult<Int>) {
                    }

                    override fun onFailure(error: Error) {
                    }
                })
                postInstallFailed()
            }

            override fun onProgress(progress: Float) {
                Logger.logInfo(logTag, "setRtkWatchFaceBackground onProgress $progress")
                GlobalHandler.getGlobalUiHandler().post { updateProgress(progress) }

            }
        })
    }

    private fun clearDialBackground() {
        binding?.nameText?.background = null
    }

    private fun setBackgroundDefault() {
        binding?.nameText?.background = getDrawable(R.drawable.bg_install_button)
    }

    private fun updateProgress(progress: Float) {
        // Progress is a fraction. 0.456 gives 45 and the install-progress text, while 1.0 gives
        // 100 and the complete text. The bar gets the same integer.
        val p: Int = (progress * 100).toInt()
        Logger.logError(logTag, "progress: $p")
        if (p >= 100) {
            binding?.nameText?.text = getString(R.string.dial_install_complete)
        } else {
            binding?.nameText?.text = String.format(getString(R.string.device_watch_dial_install_progress), p)
        }
        binding?.progressBar?.progress = p
    }

    /**
     * Runs on the UI handler after the background transfer succeeds. The status text becomes the
     * success string with the button disabled, then the activity closes. finish is called
     * directly, so interceptExit is not consulted.
     */
    private fun finishInstall() {
        binding?.nameText?.background = getDrawable(R.drawable.bg_install_button)
        dismissLoadingDialogOnUi()
        updateStatusText(R.string.dial_install_success, false)
        ToastDialog.showMessage(supportFragmentManager, getString(R.string.dial_install_success))
        finish()
    }

    /**
     * Moves the package download off the UI thread. Later steps expect the worker thread; for
     * example, capturePreview blocks on its latch.
     */
    private fun downloadDialInBackground() {
        GlobalHandler.getGlobalWorkerHandler().post { downloadDialResource() }
    }

    /**
     * Runs on the worker handler and returns silently when there is no dial_info. On success it
     * records the package path, then captures the drawn preview, overlays included, as the
     * thumbnail. More than one photo goes through the GIF path; zero or one goes straight to
     * thumbnails. If the capture or the decoded photo is null, the install fails.
     */
    private fun downloadDialResource() {
        if (dialInfo == null) {
            return
        }
        downloadDialTar(dialInfo?.dialResource, object : AsyncCallback<String, Error>() {
            override fun onSuccess(result: String) {
                Logger.logInfo(logTag, "downloadTar onSuccess:$result")
                // This callback runs on the worker thread.
                runOnUiThread { viewModel.postText(result) }
                // The photos and the selected index are read here on the worker thread. The
                // selected photo is used, or the downloaded market image when no photo is
                // selected.
                val uris = viewModel.selectedPhotos.value
                val photo = viewModel.photo.value?.peekContent()
                val selectedIndex = chooserPhotoAdapter.selectedPosition
                val drawingCache = capturePreview()
                val bitmap = ImageUtil.decodeBitmap(context, if ((uris?.size ?: 0) > 0) uris?.get(selectedIndex) else photo)
                if (drawingCache != null && bitmap != null) {
                    if ((uris?.size ?: 0) > 1) {
                        generateDialGif(bitmap, drawingCache)
                    } else {
                        saveDialThumbnails(bitmap, drawingCache)
                    }
                } else {
                    postInstallFailed()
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
     * Called on the worker thread. Views must be touched on the UI thread, so the capture is
     * posted there and the latch holds this thread until the copy is made. The copy is taken
     * because the drawing cache belongs to the view and can be replaced later. Returns null when
     * the binding or the cache is missing.
     */
    private fun capturePreview(): Bitmap? {
        val latch = CountDownLatch(1)
        var capture: Bitmap? = null
        runOnUiThread {
            binding?.watchBandView?.buildDrawingCache()
            capture = binding?.watchBandView?.drawingCache?.copy(Bitmap.Config.ARGB_8888, false)
            latch.countDown()
        }
        latch.await()
        return capture
    }

    /**
     * Runs on the worker thread after saveResult receives the server reply. Builds an OSS client
     * from the reply's endpoint and temporary STS credentials and hands it to uploadPictureToOss.
     * A missing reply fails the install.
     */
    private fun uploadToOss() {
        val imgSaveOssResult = viewModel.saveResult.value?.peekContent()
        if (null == imgSaveOssResult) {
            Logger.logError(logTag, "imgSaveOssResult is null")
            postInstallFailed()
            return
        }
        val credentialProvider = OSSStsTokenCredentialProvider(imgSaveOssResult.accessKeyId, imgSaveOssResult.accessKeySecret, imgSaveOssResult.securityToken)

        //  如有需要设置连接参数，则设置，如无特殊需求，则忽略
        val conf = ClientConfiguration()
        // Sets connection and socket timeouts of 15 seconds, at most 5 concurrent requests and 2
        // retries per failed request.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        val oss: OSS = OSSClient(context, imgSaveOssResult.endpoint, credentialProvider, conf)

        uploadPictureToOss(oss)
    }

    /**
     * Glide's submit().get() blocks until the file is ready, so the download runs on its own
     * thread.
     */
    private fun downloadImage(picUrl: String) {
        Thread { downloadImageFile(picUrl) }.start()
    }

    private fun downloadImageFile(picUrl: String) {
        try {
            val future = Glide.with(context).asFile().load(picUrl).submit()
            val file = future.get()
            val uri = UriUtil.getUri(context, file.absoluteFile)
            runOnUiThread { onImageDownloaded(file, uri) }
        } catch (e: Exception) {
            // A failure is only printed, so photo stays unset and no fallback image exists.
            e.printStackTrace()
        }
    }

    /**
     * Stores the file path through postErrorMessage, and stores the Uri as photo, the image used
     * when no photo is selected.
     */
    private fun onImageDownloaded(file: File, uri: Uri?) {
        viewModel.postErrorMessage(file.path)
        viewModel.postPhoto(uri)
        Logger.logInfo(logTag, "downLoadImage absoluteFile: ${file.absoluteFile}")
        Logger.logInfo(logTag, "downLoadImage path: ${file.path}")
        Logger.logInfo(logTag, "downLoadImage uri: $uri")
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled picker, preview or camera changes
        // nothing.
        if (resultCode != RESULT_OK) {
            return
        }
        // Album and camera results both go through the preview screen first. Only the uriList that
        // the preview returns is added to the selection.
        if (requestCode == albumRequestCode) {
            val pathList = Matisse.obtainPathResult(data) as ArrayList<String>
            val uriList = Matisse.obtainResult(data) as ArrayList<Uri>
            Logger.logInfo(logTag, "相册返回图片 ：" + GSON.toJson(pathList))
            openPhotoPreview(uriList)
        } else if (requestCode == previewRequestCode) {
            val uriList: ArrayList<Uri>? = data?.getParcelableArrayListExtra("uriList")
            // The first batch also loads its first photo into the preview. Later batches are only
            // appended, so the preview keeps its current photo. Both branches update the count,
            // for example 4/10.
            if (null != uriList && uriList.isNotEmpty() && viewModel.selectedPhotos.value.isNullOrEmpty()) {
                viewModel.addSelectedPhotos(uriList)
                chooserPhotoAdapter.addData(uriList)
                binding?.watchBandView?.loadImage(viewModel.selectedPhotos.value?.get(0))
                binding?.descriptionText?.text = "${viewModel.selectedPhotos.value?.size
                        ?: 0}/$maxPhotoCount"
            } else {
                if (null != uriList && uriList.isNotEmpty() && !viewModel.selectedPhotos.value.isNullOrEmpty()) {
                    viewModel.addSelectedPhotos(uriList)
                    chooserPhotoAdapter.addData(uriList)
                    binding?.descriptionText?.text = "${viewModel.selectedPhotos.value?.size
                            ?: 0}/$maxPhotoCount"
                }
            }
        } else if (requestCode == cameraRequestCode) {
            // takePhoto stored photoUri because the camera writes to the EXTRA_OUTPUT Uri, and the
            // result intent is not relied on to carry it.
            photoUri?.run {
                val uriList = ArrayList<Uri>()
                uriList.add(this)
                Logger.logInfo(logTag, "调用系统相机返回 ：" + photoUri)
                openPhotoPreview(uriList)
            }

        }

    }

    /**
     * The preview screen gets the candidates as uriList and returns the kept ones under the same
     * key, with previewRequestCode.
     */
    private fun openPhotoPreview(uriList: ArrayList<Uri>) {
        startActivityForResult(Intent(context, DeviceWatchDialAlbumPreviewActivity::class.java).apply {
            putParcelableArrayListExtra("uriList", uriList)
        }, previewRequestCode)
    }

    override fun onBackPressed() {
        if (interceptExit()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the downloaded dial package if the activity closes before the install deletes
        // it.
        viewModel.text.value?.let {
            FileUtil.deleteFile(it.peekContent())
        }
    }

    /**
     * Downloads dialResource under its last path segment into the dial download directory, which
     * is emptied first; a resource ending in /dials/a.tar is saved as a.tar. On completion it
     * reports the local path only if the file exists, and a download error otherwise. A download
     * failure is passed through. Results go out through imageCallback's sendSuccessMessage and
     * sendFailureMessage.
     */
    private fun downloadDialTar(dialResource: String?, imageCallback: AsyncCallback<String, Error>) {
        Logger.logInfo(logTag, "downloadTar dialResource=$dialResource")
        val index = dialResource!!.lastIndexOf("/")
        val name = dialResource.substring(index + 1)
        FileUtil.deleteDirectory(DeviceConstants.getDialDownloadDir(context))
        val okDownloadClient = OkDownloadClient()

        val download: MutableList<DownloadInfo> = ArrayList()
        val downloadInfo = DownloadInfo().apply {
            setUrl(dialResource)
            localPath = DeviceConstants.getDialDownloadDir(context) + name
        }
        download.add(downloadInfo)

        okDownloadClient.addListener(object : OnDownloadListener {
            override fun onStart() {
                Logger.logInfo(logTag, "addDownloadListener onStart")
            }

            override fun onProgress(p: Float) {
                Logger.logInfo(logTag, "addDownloadListener onProgress = $p")
            }

            override fun onComplete() {
                Logger.logInfo(logTag, "addDownloadListener onComplete")
                val tarFilePath = downloadInfo.localPath
                Logger.logInfo(logTag, "addDownloadListener tarFilePath=$tarFilePath")
                val tarFile = File(tarFilePath)
                if (tarFile.exists()) {
                    imageCallback.sendSuccessMessage(tarFilePath)
                } else {
                    imageCallback.sendFailureMessage(Error("download error"))
                }
            }

            override fun onFailure(p: Error) {
                Logger.logInfo(logTag, "addDownloadListener onFailure = $p")
                imageCallback.sendFailureMessage(p)
            }

            override fun onCancel() {
            }
        })
        okDownloadClient.start(download, false)
    }

    /**
     * Decides whether leaving is blocked. Any status text other than dial_install, such as
     * progress or success, blocks silently. With no photos and color and location at their first
     * entries, nothing would be lost, so leaving is allowed. Otherwise a confirm dialog asks, and
     * its confirm finishes the activity.
     */
    private fun interceptExit(): Boolean {

        if (binding?.nameText?.text.toString() != getString(R.string.dial_install)) {

            return true
        }

        if (chooserPhotoAdapter.data.size == 0 && colorAdapter.selectedPosition == 0 && locationAdapter.selectedPosition == 0) {
            return false
        }
        if (binding?.nameText?.text.toString() == getString(R.string.dial_install)) {
            ConfirmDialog.Builder()
                    .setContent(getString(R.string.dialog_exit_tip))
                    .setCancel(getString(R.string.dialog_cancel)) { }
                    .setConfirm(getString(R.string.dialog_confirm)) {
                        finish()
                    }.build().show(supportFragmentManager, "confirmDialog")
            return true
        }
        return false
    }

    /**
     * Handles the delete and radio-button views of a photo item. Keeps the view model's list, the
     * adapter and selectedPosition in step.
     */
    private fun onPhotoChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val photoUris = viewModel.selectedPhotos.value
        if (photoUris.isNullOrEmpty()) {
            return
        }
        when (view.id) {
            R.id.iv_delete -> {
                val selectedPosition = chooserPhotoAdapter.selectedPosition
                // Deleting the selected photo resets the selection to 0 and previews the photo
                // that becomes first after removal: photo 1 when photo 0 is deleted, else photo 0.
                // With [a, b, c] and b selected, deleting b previews a.
                if (position == selectedPosition) {
                    chooserPhotoAdapter.selectedPosition = 0
                    chooserPhotoAdapter.notifyItemChanged(0, 0)
                    if ((viewModel.selectedPhotos.value?.size ?: 0) > 0) {
                        binding?.watchBandView?.apply {
                            loadImage(viewModel.selectedPhotos.value?.run {
                                if (position == 0) {
                                    get(if ((viewModel.selectedPhotos.value?.size ?: 0) > 1) 1 else 0)
                                } else {
                                    get(0)
                                }
                            })
                        }
                    }
                } else if (position < selectedPosition) {
                    // the selection moves up one place when an earlier photo is removed
                    chooserPhotoAdapter.selectedPosition = selectedPosition - 1
                    chooserPhotoAdapter.notifyItemChanged(selectedPosition - 1, selectedPosition - 1)
                }

                // Removal comes after the selection and preview updates, since those read the list
                // before it shrinks.
                viewModel.selectedPhotos.value?.removeAt(position)
                chooserPhotoAdapter.remove(position)
                binding?.descriptionText?.text = "${viewModel.selectedPhotos.value?.size
                        ?: 0}/$maxPhotoCount"
                // With no photos left, the preview falls back to the market dial image.
                if ((viewModel.selectedPhotos.value?.size ?: 0) == 0) {
                    chooserPhotoAdapter.selectedPosition = 0
                    dialInfo?.dialGg?.let {
                        binding?.watchBandView?.loadImage(url = it)
                    }
                }
            }
            R.id.ll_radio_button -> {
                Log.e(logTag, "chooserPhotoAdapter.getPosition(): " + chooserPhotoAdapter.selectedPosition + ",,, position: " + position)
                // The old and new items are both refreshed, so only one radio button shows as
                // selected. The preview then shows the chosen photo.
                chooserPhotoAdapter.notifyItemChanged(chooserPhotoAdapter.selectedPosition, chooserPhotoAdapter.selectedPosition)
                chooserPhotoAdapter.selectedPosition = position
                chooserPhotoAdapter.notifyItemChanged(position, chooserPhotoAdapter.selectedPosition)
                binding?.watchBandView?.apply {
                    loadImage(viewModel.selectedPhotos.value?.run {
                        get(position)
                    })
                }
            }
        }
    }

    /**
     * Runs when ready changes. A full selection shows the max-photo toast instead of the source
     * dialog.
     */
    private fun onChooseClick(b: Boolean?) {
        if (viewModel.selectedPhotos.value?.size == maxPhotoCount) {
            ToastDialog.showMessage(supportFragmentManager, String.format(LocaleUtil.getDefault(), getString(R.string.max_choose_photo), maxPhotoCount))
            return
        }
        showPhotoSourceDialog()
    }

    /**
     * Receives the server's entries for the dials on the watch. A null or empty value, including
     * the empty starting list, only dismisses the loading dialog, so the install stops there.
     */
    private fun onSurfaceListChanged(o: Any?) {
        runOnUiThread { dismissLoadingDialogOnUi() }
        val surfaceInfos = o as? MutableList<DeviceDial.SurfaceInfo> ?: return
        if (surfaceInfos.isEmpty()) {
            return
        }
        checkDialInstall(viewModel.selectedPhotos.value ?: ArrayList(), surfaceInfos)
    }

    /**
     * The starting false value and a failed delete only dismiss the loading dialog. A successful
     * delete goes on to the download with the current connection state.
     */
    private fun onDeleteSurfaceResult(event: Event<Boolean>) {
        dismissLoadingDialogOnUi()
        if (!event.peekContent()!!) {
            return
        }
        onSaveStateChanged(isDeviceConnected)
    }

    /**
     * The OSS upload is network work, so it is posted to the worker handler.
     */
    private fun onOssCredentialReady(event: Event<ImgSaveOssResult>?) {
        if (event?.peekContent() != null) {
            GlobalHandler.getGlobalWorkerHandler().post { uploadToOss() }
        }
    }

    /**
     * With camera permission, the output Uri is created and the camera opened at once. Otherwise
     * permission is requested first and the same steps run on grant, while a denial offers the app
     * settings page.
     */
    private fun takePhoto() {
        val checkSelfPermission = PermissionChecker.hasPermission(this, "android.permission.CAMERA")
        if (checkSelfPermission) {
            photoUri = createPhotoUri()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, cameraRequestCode)
        } else {
            Logger.logInfo("123321", checkSelfPermission.toString())
            RunningPermission(context).permissions("android.permission.CAMERA")
                    .requestPermissions(object : RunningPermission.OnRequestPermissionCallback {
                        override fun onDenied(permissions: List<String>) {
                            ConfirmDialog.Builder()
                                    .setContent(getString(R.string.permission_camera_denied))
                                    .setConfirm(getString(R.string.go_to_settings)) {

                                        SystemUtil.gotoAppSettingPage(context)

                                    }.build().show(supportFragmentManager, null)
                        }

                        override fun onGranted(permissions: List<String>) {
                            photoUri = createPhotoUri()
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            startActivityForResult(intent, cameraRequestCode)
                        }
                    })
        }

    }

    companion object {
        /** The log tag of the gallery screen, for the callbacks that log under it. */
        @JvmStatic
        fun getLogTagOf(activity: GalleryActivity): String = activity.logTag
    }
}
