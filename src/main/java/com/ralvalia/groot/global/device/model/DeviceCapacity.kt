/*
 * Holds per-device feature flags and the watch-face dial configuration. Most flags default to
 * true; only isPair, isShowTodayReport, isSupportBtCall and isSupportMaxMin start false.
 * updateDialConfig fills dialConfig from a bound product, replacing missing or non-positive values
 * with defaults and deriving the scaled sizes through DeviceDimenUtil. hasDialConfig reports
 * whether that call has happened yet.
 */
package com.ralvalia.groot.global.device.model

import com.ralvalia.groot.global.model.entity.BindEntry
import com.ralvalia.groot.global.util.DeviceDimenUtil

class DeviceCapacity {
    /**
     * 是否有配对的能力
     */
    var isPair = false

    var isShowTodayReport = false

    // 是否支持蓝牙电话的功能
    var isSupportBtCall = false

    /**
     * 是否支持查看最大最小值的详情
     */
    var isSupportMaxMin = false

    /**
     * 是否有watch_app_config_info接口返回的设备的配置
     */
    var isBindSync = true

    /**
     * 是否首次绑定成功
     */
    var isGuide = true

    /**
     * 闹钟
     */
    var isAlarm = true

    /**
     * 使用时长
     */
    var isUsageWear = true

    /**
     * 勿扰
     */
    var isNotDisturb = true

    /**
     * 微信运动信息
     */
    var isWechatSport = true

    /**
     * 是否支持运动
     */
    var isSport = true

    /**
     * 喝水提醒
     */
    var isDrinkWater = true

    /**
     * 心率采集
     */
    var isHeartRate = true

    /**
     * 体能
     */
    var isStandards = true

    /**
     * 我的留言板
     */
    var isMyBoard = true

    /**
     * 静息心率
     */
    var isRestingHeartRate = true

    /**
     * 应用排序
     */
    var isApplicationOfSort = true

    /**
     * 重启手表
     */
    var isRestartWatch = true

    /**
     * 抬腕亮屏
     */
    var isRaiseBright = true

    /**
     * 远程拍照
     */
    var isRemoteCamera = true

    /**
     * 仪表盘框架
     */
    var cardSort = arrayOf<String>()

    /**
     * 结果数据
     */
    var isResultData = true

    /**
     * 心率异常提醒
     */
    var isRateAbnormal = true

    /**
     * 心率检测频率
     */
    var isClickRateFrequency = true

    /**
     * 老板机 手机管家
     */
    var isShowPhoneManger = true


    /**
     * 显示运动时长
     */
    var isShowSportDuration = true

    /**
     * 显示运动卡咋预计消耗
     */
    var isShowSportCalories = true

    /**
     * 表盘配置
     */
    var dialConfig = DialConfig()

    // 是否包含了表盘配置的信息
    fun hasDialConfig(): Boolean {
        // deviceDialPixel starts empty and updateDialConfig always sets it to two values, so this
        // is false only before that call.
        return dialConfig.deviceDialPixel.isNotEmpty()
    }

    /**
     * Copies the product's dial settings into dialConfig, falling back to local defaults wherever
     * the product gives no usable value.
     */
    fun updateDialConfig(product: BindEntry.Product) {
        var dialSize = intArrayOf(240, 280)
        var tableFrame = intArrayOf(181, 201)
        val default = intArrayOf(186, 214)
        //手表预览图自带的宽度, 比设备的尺寸多出来的一部分
        val deviceWidth = if (product.previewWidth > 0) product.previewWidth else 90
        // A size pair is taken only when it has exactly two positive values; for example, dialSize
        // [0, 280] keeps the 240x280 default.
        if (product.dialSize.size == 2 && product.dialSize[0] > 0 && product.dialSize[1] > 0) {
            dialSize = intArrayOf(product.dialSize[0], product.dialSize[1])
        }
        if (product.tableFrame.size == 2 && product.tableFrame[0] > 0 && product.tableFrame[1] > 0) {
            tableFrame = intArrayOf(product.tableFrame[0], product.tableFrame[1])
        }
        var frameImg = product.frameImg
        // Any frame image not starting with http is replaced by a fixed name.
        if (!frameImg.startsWith("http")) {
            frameImg = "device_watch_frame_mojito"
        }
        // realImg has no fallback: a value not starting with http leaves the previous
        // dialConfig.realImg in place.
        if (product.realImg.startsWith("http")) {
            dialConfig.realImg = product.realImg
        }
        // A zero or negative count becomes 1, which also overrides the field default of 10.
        val albumDialNumber = if (product.albumDialNumber > 0) product.albumDialNumber else 1
        val devicePreview: IntArray
        if (product.devicePreview.size == 2 && product.devicePreview[0] > 0 && product.devicePreview[1] > 0) {
            devicePreview = intArrayOf(product.devicePreview[0], product.devicePreview[1])
        } else {
            devicePreview = default
        }
        // Every field except realImg is overwritten here, so a later call replaces all earlier
        // dimensions; radius is copied without any check.
        dialConfig.run {
            deviceDialPixel = dialSize
            devicePreviewSize = devicePreview
            radius = product.radius
            // The UI, crop, custom and choose sizes all derive from dialSize and deviceWidth (the
            // preview width, or 90 when it is not positive). Only the table frame is converted
            // from its own pair.
            actualDimensionsForUI = DeviceDimenUtil.resolveHeightByAspect(dialSize, deviceWidth)
            actualDimensionsForCrop = DeviceDimenUtil.scaleSizeByAspectAndFactor(dialSize, deviceWidth, 3.33f)
            actualDimensionsForCustom = DeviceDimenUtil.scaleWithAspect(dialSize, deviceWidth, 1.378f)
            actualDimensionsForTableFrame = DeviceDimenUtil.toPixelSizes(tableFrame)
            actualDimensionsForChoose = DeviceDimenUtil.scaleDimenWithAspect(dialSize, deviceWidth, 1.1f)
            this.frameImg = frameImg
            albumMaxNumber = albumDialNumber
        }
    }

    /**
     * Mutable holder written by updateDialConfig; its empty arrays mean no product has been
     * applied yet.
     */
    class DialConfig {
        /**
         * 屏幕分辨率，生成表盘传递参数
         */
        var deviceDialPixel = intArrayOf()

        /**
         * 真实尺寸，给表盘预览控件使用
         */
        var actualDimensionsForUI = intArrayOf()

        /**
         * 原始尺寸(包含黑边尺寸)，给表盘裁剪使用(作为mobile的参考尺寸)
         */
        var actualDimensionsForCrop = intArrayOf()

        /**
         * 原始尺寸(包含黑边尺寸)，给自定义表盘编辑界面使用(作为mobile的参考尺寸)
         */
        var actualDimensionsForCustom = intArrayOf()

        /**
         * 实际的圆环框尺寸, 为设备真实尺寸，像素值
         */
        var actualDimensionsForTableFrame = intArrayOf()

        /**
         * 表盘对应表带颜色列表的尺寸尺寸,用于查询表带配置列表的预览数据, 为设备真实尺寸，像素值
         */
        var actualDimensionsForChoose = intArrayOf()

        /**
         * 预览尺寸
         */
        var devicePreviewSize = intArrayOf()

        /**
         * 设备背景图
         */
        var frameImg: String = ""

        /**
         * 最多可添加相册背景数量
         */
        var albumMaxNumber = 10

        //圆角角度,
        var radius: Int = 13

        //真实图片
        var realImg: String = ""
    }
}
