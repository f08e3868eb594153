package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.base.BaseDeviceActivity

/**
 * Adds no members of its own beyond BaseDeviceActivity.
 */
class GalleryActivity : BaseDeviceActivity() {
}
