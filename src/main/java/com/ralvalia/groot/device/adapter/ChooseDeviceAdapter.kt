/*
 * Shows dial SurfaceInfo entries as rounded, bordered thumbnails and gives the selected one a
 * coloured border. A full bind (no payloads) sets the corner radius from the current device's dial
 * config, tags the image with its appExhibit URL, and either loads that URL directly or, for a URL
 * ending in "zip", goes through loadStrokeThumb. loadStrokeThumb reuses an unpacked cache when the
 * zip is already on disk, or posts a download to the global worker handler that unzips the archive
 * and loads the png. A bind with payloads skips the image work and only repaints the border. The
 * other onBindViewHolder overload pushes the item, the adapter and the row position into the row's
 * data binding.
 */
package com.ralvalia.groot.device.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.base.ui.widgets.StrokeImageView
import com.ralvalia.groot.device.DeviceConstants
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceChooseDeviceItemBinding
import com.ralvalia.groot.global.device.model.DeviceDial
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.util.FileUtil
import com.ralvalia.groot.lib.common.util.ZipUtil
import com.ralvalia.groot.lib.component.download.OkDownloadClient
import com.ralvalia.groot.lib.component.download.OnDownloadListener
import com.ralvalia.groot.lib.component.download.model.DownloadInfo
import com.ralvalia.groot.lib.log.Logger
import java.io.File
import java.io.IOException

class ChooseDeviceAdapter(list: List<DeviceDial.SurfaceInfo?>) : BaseQuickAdapter<DeviceDial.SurfaceInfo, BaseViewHolder>(R.layout.device_choose_device_item, list) {

    /**
     * Index of the bordered row, compared with layoutPosition; changing it does not notify the
     * adapter.
     */
    var selectedPosition: Int = 0

    companion object {

        // Downloads the zipped stroke thumbnail, unpacks it and shows the contained image
        private fun downloadStrokeThumb(appExhibit: String, path: String, adapter: ChooseDeviceAdapter,
                                        image: ImageView, strokeThumbPath: String, radius: Int) {
            // A one-entry download list: the archive at appExhibit is saved to the zip path built
            // in loadStrokeThumb.
            val downList: MutableList<DownloadInfo> = ArrayList()
            val info = DownloadInfo()
            info.url = appExhibit
            info.localPath = path
            downList.add(info)
            OkDownloadClient().apply {
                addListener(object : OnDownloadListener {
                    override fun onStart() {

                    }

                    override fun onProgress(progress: Float) {

                    }

                    override fun onComplete() {
                        // The image is then read from StrokeThumb<hash>/StrokeThumb.png beside the
                        // zip, so the archive has to unpack to that path.
                        val strokeThumbFile = File(path)
                        try {
                            ZipUtil.unzip(strokeThumbFile, true)
                            // The view may have been rebound to another dial while the download
                            // ran; the tag set in onBindViewHolder is compared with this URL so
                            // the png only goes into a view still showing this dial.
                            if (image.getTag(R.id.imageView) == appExhibit) {
                                ImageLoader.loadRoundedUrlWithoutCache(adapter.mContext, image, strokeThumbPath,
                                        R.drawable.placeholder, radius, true)
                            }
                        } catch (e: IOException) {
                            // Deleting the zip on an unzip error means the next bind finds no file
                            // and downloads again, instead of trying to load a png that was never
                            // unpacked.
                            strokeThumbFile.delete()
                            e.printStackTrace()
                            Logger.logError(BaseQuickAdapter.TAG, "IOException: ${e.message}")
                        }
                    }

                    // Failure and cancel do nothing here; a later full bind retries only if no zip
                    // was left at the path.
                    override fun onFailure(error: Error) {

                    }

                    override fun onCancel() {

                    }

                })
            }.start(downList, true)
        }
    }

    /**
     * Cache files are named by the hash of the URL. For a hash of 3 these are
     * clock_face_zip/StrokeThumb3.zip and StrokeThumb3/StrokeThumb.png, so only the dial with that
     * URL reuses them.
     */
    fun loadStrokeThumb(
            helper: BaseViewHolder, image: ImageView, appExhibit: String, context: Context, radius: Int) {
        // The cache check is on the zip, not the png: an existing zip is taken to mean the png is
        // already unpacked. hashCode may be negative, giving a name such as StrokeThumb-42.zip.
        val param: String = DeviceConstants.getCachePath(context).toString() + "clock_face_zip" + File.separator +
                "StrokeThumb" + appExhibit.hashCode() + ".zip"
        val strokeThumbPath = DeviceConstants.getCachePath(context) + "clock_face_zip" + File.separator +
                "StrokeThumb" + appExhibit.hashCode() + File.separator + "StrokeThumb.png"
        if (FileUtil.fileExists(param)) {
            ImageLoader.loadRoundedUrlWithoutCache(mContext, image, strokeThumbPath,
                    R.drawable.placeholder, radius, true)
        } else {
            // The adapter is captured so the companion function can use its mContext when the
            // download finishes.
            val adapter = this
            // The download is started from the global worker handler rather than inside the bind
            // call.
            GlobalHandler.getGlobalWorkerHandler().post {
                downloadStrokeThumb(appExhibit, param, adapter, image, strokeThumbPath, radius)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: DeviceDial.SurfaceInfo?) {
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val image = holder.getView<StrokeImageView>(R.id.imageView)
        if (payloads.isEmpty()) {
            // The radius comes from the current device's dial config, and is 13 when the service,
            // device, capacity or dialConfig is null.
            val radius = ModuleManager.getInstance().getDeviceService()?.getDevice()?.getDeviceCapacity()?.dialConfig?.radius
                    ?: 13
            image.setCornerRadius(radius)
            // The tag records which URL this view is meant to show, for the check in
            // downloadStrokeThumb's onComplete.
            image.setTag(R.id.imageView, mData[position]?.appExhibit)
            // For example, an appExhibit ending in "dial.zip" takes the download-and-unzip path,
            // while one ending in "dial.png" is loaded directly below.
            if (mData[position]?.appExhibit?.endsWith("zip") == true) {
                mData[position].appExhibit?.let {
                    loadStrokeThumb(holder, image, it, mContext, radius)
                }
            } else {
                ImageLoader.loadRoundedUrlWithoutCache(mContext, image, mData[position]?.appExhibit, R.drawable.placeholder, radius, true)
            }
        }
        // This runs for both full and payload binds, so a notifyItemChanged with any payload moves
        // the border without reloading the image; border colour 0 is fully transparent.
        if (selectedPosition == holder.layoutPosition) {
            image.setBorderColor(Color.parseColor("#00EDB0"))
        } else {
            image.setBorderColor(0)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // executePendingBindings applies the item, adapter and position at once instead of waiting
        // for the next frame.
        val binding: DeviceChooseDeviceItemBinding? = DataBindingUtil.bind(holder.itemView)
        binding?.run {
            setSurfaceInfo(mData[position])
            setAdapter(this@ChooseDeviceAdapter)
            setPosition(holder.layoutPosition)
            executePendingBindings()
        }
    }

}
