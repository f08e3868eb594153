/*
 * Shows watch-face entries from the dial market in a swipeable banner and installs the selected
 * one onto the connected watch. Startup reads a dial id, and optionally a prepared list, from the
 * intent. onResume and each reconnect call loadDialDetail, which fetches the entry from the server
 * when the list is empty; then loadDeviceSurfaces asks the watch for its installed faces and the
 * server for their details, and onPageChanged sets the button state. Installing runs
 * onInstallClick, an optional slot-freeing step through DialHelper, downloadDial, and then
 * installDialFile over the BLE service. updateActionButton switches the screen between a button
 * mode and a progress mode, and failed downloads or installs end in postInstallFinished.
 */
package com.ralvalia.groot.device.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.R;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.model.impl.ReportImpl;
import com.ralvalia.groot.device.ui.adapter.DialMarketDetailBannerAdapter;
import com.ralvalia.groot.device.utils.DialHelper;
import com.ralvalia.groot.device.view.ChooseDeviceDialog;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.util.ResourcesUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

public class DeviceWatchDialDetailsActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Set once from the intent, then overwritten by onPageChanged, so it always follows the
     * visible page. onResume, reconnect reloads and the failure statistics reports read this value.
     */
    public int dialId;
    /**
     * Built in setupBanner over the dialInfoList object; loadDialDetail appends a fetched entry to
     * that list and then calls notifyDataSetChanged on this adapter.
     */
    public DialMarketDetailBannerAdapter bannerAdapter;
    public FeatureTitleBar titleBar;
    public RyTextView installButton; //安装按钮
    public Banner banner;  //表盘列表
    public View maskView; //已安装时显示的遮罩
    public RyTextView dialNameText; //表盘名字
    public RyTextView infoText;
    public RyTextView infoTitleText;
    /**
     * Its visibility marks an install in progress: onPageChanged leaves the button alone while it
     * is visible, and both back paths do nothing while installButton is hidden.
     */
    public RyRelativeLayout progressLayout; //安装进度条
    public ProgressBar progressBar;
    public ImageView frameImage;
    public ImageView customFrameImage;
    public TextView progressText;

    /**
     * Market entries shown in the banner, indexed by banner position. It is filled from the
     * "dial_list" extra, or with one server result when it starts empty.
     */
    public List<DeviceDialMarketResult.Res.DialInfo> dialInfoList = new ArrayList<>();
    public Device device;

    /**
     * Banner index of the current page. setupBanner and loadDialDetail set it from
     * findSelectedPosition, and the page listener updates it on each swipe.
     */
    public int selectedPosition = 0;
    /**
     * Ids of faces currently on the watch. loadDeviceSurfaces refills it, and a successful install
     * appends the market id. onPageChanged uses it to choose between the installed and install
     * states.
     */
    public List<Integer> myDialIds = new ArrayList<>();
    public List<DeviceDial.SurfaceInfo> filteredDialList = new ArrayList<>(); //已安装的动态表盘
    public List<DeviceDial.SurfaceInfo> dialList = new ArrayList<>(); //所有已安装的表盘

    /**
     * 0: 直接安装, 1: 先通过 DialHelper 检查是否需要替换已安装的表盘
     */
    public int installType = 1;
    /**
     * Slot limit handed to DialHelper. It is 6 until loadDeviceSurfaces replaces it with the
     * watch's dynamic plus static support counts.
     */
    public int maxSurfaceCount = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_watch_dial_details);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the installed state is re-read from the watch
        // each time. Once dialInfoList has entries, the server detail fetch is skipped.
        loadDialDetail(this.dialId);
    }

    @Override
    public void initData() {
        // Uses titleBar, installButton and banner, so initView must already have run. A deep-link
        // URI supplies only the id, which leaves dialInfoList empty so that loadDialDetail fetches
        // the entry.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String dialIdStr = uri.getQueryParameter("dial_id");
            if (!TextUtils.isEmpty(dialIdStr)) {
                // A non-numeric dial_id query value makes parseInt throw NumberFormatException.
                dialId = Integer.parseInt(dialIdStr);
            }
        } else {
            // A missing extra gives id 0. findSelectedPosition then falls back to index 0 unless
            // an entry has id 0.
            dialId = getIntent().getIntExtra("dial_id", 0);
            ArrayList<DeviceDialMarketResult.Res.DialInfo> dialInfoList = getIntent()
                    .getParcelableArrayListExtra("dial_list");
            if (dialInfoList != null) {
                Logger.logInfo(logTag, "DialInfo" + dialInfoList.toString());
                this.dialInfoList.clear();
                this.dialInfoList.addAll(dialInfoList);
            }

            if (getIntent().hasExtra("dial_name")) {
                String stringExtra = getIntent().getStringExtra("dial_name");
                titleBar.setTitleText(TextUtils.isEmpty(stringExtra) ?
                        getString(R.string.dial_details_title) :
                        stringExtra);
            }
        }

        // Starts in button mode but disabled. The button is enabled only after loadDeviceSurfaces
        // reaches onPageChanged for a dial that is not on the watch.
        updateActionButton(false, getString(R.string.dial_install));

        setupBanner();

        Logger.logInfo(logTag, "dialId = " + dialId);

        // The info block comes from the first entry only, not from the selected page. On the URI
        // path the list is still empty here, so the info views are left untouched.
        if (null != dialInfoList && dialInfoList.size() > 0) {
            DeviceDialMarketResult.Res.DialInfo dialInfo = dialInfoList.get(0);

            ViewUtils.setVisibleIf(dialInfo.getIsShowInfo() == 1, infoTitleText, infoText);

            infoText.setText(dialInfo.getDialInfo());
        }
        // Asynchronous: until the result arrives, and after a failure, installType keeps its
        // current value (1 by default).
        loadInstallType();
    }

    @Override
    public void onClick(View v) {
        // This id is the one installButton is bound to in initView, so only the install button
        // reaches onInstallClick.
        if (v.getId() == R.id.resId2131297679) {
            onInstallClick();
        }
    }

    public final void loadInstallType() {
        getBleService().getCouldInstallIsDialog(new AsyncCallback<Integer, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag, "getCouldInstallIsDialog onFailure: " + error.getDetail());
            }

            @Override
            public void onSuccess(Integer integer) {
                Logger.logInfo(logTag, "getCouldInstallIsDialog result: " + integer);
                installType = integer;
            }
        });
    }

    public final void loadDialDetail(int dialId) {
        Logger.logInfo(logTag, "getDialDetailById id= " + dialId);
        // Only an empty list triggers the server fetch. With a prepared list, or after a first
        // successful fetch, only the watch surfaces are reloaded.
        if (dialInfoList.isEmpty()) {
            DeviceModuleApi.getDialDetail(dialId, getCurrentDevice().getPid(),
                    new AsyncCallback<RestResult<DeviceDialMarketResult.Res.DialInfo>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getDialDetailById onFailure = " + DeviceWatchDialDetailsActivity.this.dialId);
                    postInstallFinished();
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onSuccess(RestResult<DeviceDialMarketResult.Res.DialInfo> result) {
                    Logger.logInfo(logTag, "getDialDetailById onSuccess= " + DeviceWatchDialDetailsActivity.this.dialId);
                    // A null body ends the chain here: no surfaces are loaded and the button stays
                    // disabled.
                    if (result.getResult() != null) {
                        DeviceWatchDialDetailsActivity.this.dialInfoList.add(result.getResult());
                        // Recomputes the index for the fetched entry. The banner page itself is
                        // not moved here.
                        selectedPosition = findSelectedPosition();
                        bannerAdapter.notifyDataSetChanged();
                        loadDeviceSurfaces();
                    }
                }
            });
        } else {
            loadDeviceSurfaces();
        }
    }

    public final void setupBanner() {
        // Relies on initView having set device; with no device the adapter is built without
        // setDevice.
        bannerAdapter = new DialMarketDetailBannerAdapter(context, dialInfoList);
        if (device != null) {
            bannerAdapter.setDevice(device);
        }
        banner.setAdapter(bannerAdapter, false);
        banner.isAutoLoop(false);
        // Gallery spacing values are passed straight to the banner library.
        banner.setBannerGalleryEffect(77, 10);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.logInfo(logTag, "mBanner onPageSelected position=" + position);
                // Stored before onPageChanged so that a later loadDeviceSurfaces refresh
                // re-applies the state of the page the user is on.
                selectedPosition = position;
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // For example, entry ids [5, 9, 12] and dialId 9 give page 1, and dialId 4 gives page 0.
        // The jump is skipped when there is nothing to show.
        selectedPosition = findSelectedPosition();
        if (!dialInfoList.isEmpty()) {
            banner.setCurrentItem(selectedPosition, false);
        }
    }

    public final void onInstallClick() {
        // Needs a connected watch; otherwise it shows a toast and does nothing else.
        if (!isDeviceConnected()) {
            ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.device_disconnected_tip));
            return;
        }
        // Reads the banner's own current item rather than selectedPosition, and ignores an index
        // past the list end.
        if (banner.getCurrentItem() < dialInfoList.size()) {
            final DeviceDialMarketResult.Res.DialInfo dialInfo = dialInfoList
                    .get(banner.getCurrentItem());
            if (dialInfo != null) {
                switch (installType) {
                    case 1:
                        // Dynamic means the market type equals TYPE_DYNAMIC. DialHelper receives
                        // that flag together with the installed list and maxSurfaceCount, and
                        // calls back with the chosen slot index.
                        boolean isDynamic = dialInfo.getDialType() == DeviceDialMarketResult.Res.DialInfo.TYPE_DYNAMIC;
                        filteredDialList.size();
                        boolean hasShow = new DialHelper().showDialList(
                                context,
                                isDynamic,
                                dialList,
                                maxSurfaceCount,
                                getSupportFragmentManager(),
                                ((dialHelper, integer, chooseDeviceDialog) -> onDialSlotChosen(dialInfo, dialHelper, integer, chooseDeviceDialog)));
                        // A false result ends the click here. Otherwise the switch exits and the
                        // download below starts at once.
                        if (!hasShow) {
                            return;
                        }
                        break;
                    // Type 0 skips the slot check and downloads straight away.
                    case 0:
                        break;
                    default:
                        // Any other installType is logged and still falls through to the download.
                        Logger.logError(logTag, "onError: " + installType);
                        break;
                }
                downloadDial(dialInfo);
            }
        }
    }

    /**
     * Called by DialHelper with the index picked in its dialog. It removes that face from the
     * watch first, and starts the download only after the watch confirms the deletion.
     */
    private Unit onDialSlotChosen(DeviceDialMarketResult.Res.DialInfo dialInfo, DialHelper dialHelper, Integer deletePosition, ChooseDeviceDialog mChooseDeviceDialog) {
        // deletePosition indexes the dialog's own surface list, not dialList or dialInfoList.
        int deleteSurfaceId = mChooseDeviceDialog.getSurfaceInfos().get(deletePosition).getId();
        getBleService().deleteDeviceSurface(deleteSurfaceId, new AsyncCallback<Void, Error>() {
            @Override
            public void onFailure(Error error) {
                // A failed delete skips the download and shows the install-failed state.
                postInstallFinished();
            }

            @Override
            public void onSuccess(Void aVoid) {
                downloadDial(dialInfo);
                // Both calls are asynchronous. The surface reload refreshes myDialIds and dialList
                // while the download runs.
                loadDeviceSurfaces();
            }
        });
        // The Kotlin lambda expects Unit, and the returned null is not used by this code.
        return null;
    }

    public final void downloadDial(DeviceDialMarketResult.Res.DialInfo dialInfo) {
        // Any text other than the install or installed strings puts updateActionButton into
        // progress mode, so the button is hidden and the bar is shown before any network work.
        updateActionButton(false, String.format(getString(R.string.dial_install_progress), 0));

        final String dialUrl = dialInfo.getDialResource();
        // With no resource URL it returns to an enabled install button without a toast or a
        // statistics report.
        if (TextUtils.isEmpty(dialUrl)) {
            dismissLoadingDialogOnUi();
            updateActionButton(true, getString(R.string.dial_install));
            return;
        }
        // For a URL ending in /dial_1234.tar, fileName is "dial_1234.tar" and dialName is
        // "dial_1234". installDialFile later reads the watch id from that name.
        final String fileName = dialUrl.substring(dialUrl.lastIndexOf("/") + 1);
        final String dialName = fileName.substring(0, fileName.lastIndexOf("."));
        Logger.logInfo(logTag, "filename = " + fileName);
        Logger.logInfo(logTag, "dialName = " + dialName);
        // A new client is created per install with a single-item list. The file is written under
        // the dial download directory using the URL's file name.
        OkDownloadClient multiThreadClient = new OkDownloadClient();
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(dialUrl);
        downloadInfo.setLocalPath(DeviceConstants.getDialDownloadDir(context) + fileName);
        downloadInfoList.add(downloadInfo);
        dismissLoadingDialogOnUi();
        multiThreadClient.addListener(new OnDownloadListener() {
            @Override
            public void onStart() {
                Logger.logInfo(logTag, "addDownloadListener onStart");
            }

            // Completion alone is not trusted; the file must exist at the expected path before the
            // install starts.
            @Override
            public void onComplete() {
                Logger.logInfo(logTag, "addDownloadListener onComplete");
                String tarFilePath = DeviceConstants.getDialDownloadDir(context) + fileName;
                Logger.logInfo(logTag, "addDownloadListener tarFilePath=" + tarFilePath);
                File file = new File(tarFilePath);
                if (file.exists()) {
                    installDialFile(tarFilePath, dialName, dialInfo, fileName);
                } else {
                    DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                    updateActionButton(true, getString(R.string.dial_install));
                }
            }

            @Override
            public void onProgress(float progress) {
                // Download progress is only logged. The bar moves during the BLE install stage.
                Logger.logInfo(logTag, "addDownloadListener onProgress = " + progress);
            }

            @Override
            public void onFailure(Error detail) {
                Logger.logInfo(logTag, "addDownloadListener onFailure = " + detail.toString());
                // Unlike cancel, a download failure also shows the failure toast and reports
                // statistics through postInstallFinished.
                postInstallFinished();
                DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                updateActionButton(true, getString(R.string.dial_install));
            }

            @Override
            public void onCancel() {
                Logger.logInfo(logTag, "addDownloadListener onCancel");
                DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                updateActionButton(true, getString(R.string.dial_install));
            }
        });
        multiThreadClient.start(downloadInfoList, false);
    }

    public final void loadDeviceSurfaces() {
        // Without a connection it only dismisses the loading dialog. myDialIds and the button then
        // keep their previous state.
        if (!isDeviceConnected()) {
            dismissLoadingDialogOnUi();
            return;
        }
        getBleService()
                .getDeviceWatchSurfaceList(true, new AsyncCallback<DeviceDial, Error>() {
                    @Override
                    public void onSuccess(DeviceDial deviceDial) {
                        Logger.logInfo(logTag, "getDeviceWatchSurfaceList onSuccess = "
                                + GSON.toJson(deviceDial));
                        myDialIds.clear();
                        for (DeviceDial.SurfaceInfo info : deviceDial.getSurfaceInfos()) {
                            myDialIds.add(info.getId());
                        }
                        Logger.logError(logTag, "mMyDialIdList: " + myDialIds.toString());
                        // The total slot count is passed to DialHelper on the next install click.
                        maxSurfaceCount = deviceDial.getDynamicSupportCount() + deviceDial.getStaticSupportCount();
                        // Builds the id list for the server. For ids 3 and 7 it appends "3," then
                        // "7]", giving "[3,7]".
                        StringBuilder builder = new StringBuilder();
                        builder.append("[");
                        for (int i = 0; i < deviceDial.getSurfaceInfos().size(); i++) {
                            DeviceDial.SurfaceInfo surfaceInfo = deviceDial.getSurfaceInfos().get(i);
                            surfaceInfo.isSelected();
                            if (i == deviceDial.getSurfaceInfos().size() - 1) {
                                builder.append(surfaceInfo.getId() + "]");
                            } else {
                                builder.append(surfaceInfo.getId() + ",");
                            }
                        }
                        // With no faces the loop never closes the bracket, so this produces "[]".
                        if (deviceDial.getSurfaceInfos().isEmpty()) {
                            builder.append("]");
                        }
                        DeviceModuleApi
                                .getDialList(builder.toString(),
                                        getCurrentDevice().getPid(),
                                        new AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, Error>() {
                                            @Override
                                            public void onFailure(Error error) {
                                                Logger.logInfo(logTag, "getMyDialList onFailure = " + error);
                                                dismissLoadingDialogOnUi();
                                            }

                                            @Override
                                            public void onSuccess(
                                                    RestResult<List<DeviceDial.SurfaceInfo>> result) {
                                                Logger.logInfo(logTag, "getDialList onSuccess = " + GSON.toJson(result));
                                                dialList.clear();
                                                // dialList holds every installed face, as returned
                                                // by the server, for DialHelper's replacement
                                                // dialog.
                                                dialList.addAll(result.getResult());
                                                filteredDialList.clear();
                                                // Streams need API 24. Both branches fill
                                                // filteredDialList with the same type-2 entries.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    filteredDialList.addAll(result.getResult().stream()
                                                    .filter(DeviceWatchDialDetailsActivity::isDynamicSurface).collect(Collectors.toList()));
                                                } else {
                                                    for (DeviceDial.SurfaceInfo surface : result.getResult()) {
                                                        if (isDynamicSurface(surface)) {
                                                            filteredDialList.add(surface);
                                                        }
                                                    }
                                                }
                                                // Refreshes the button for the page the user is on,
                                                // now that myDialIds is current.
                                                onPageChanged(selectedPosition);
                                                DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                                            }
                                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logInfo(logTag, "getDeviceWatchSurfaceList onFailure = " + error);
                        postInstallFinished();
                        dismissLoadingDialogOnUi();
                    }
                });
    }

    private static boolean isDynamicSurface(DeviceDial.SurfaceInfo surfaceInfo) {
        // Surface type 2 is treated as dynamic when filling filteredDialList.
        return surfaceInfo.getType() == 2;
    }

    public final void postInstallFinished() {
        // Defers onInstallFinished to the global UI handler rather than running it inside the
        // calling callback.
        GlobalHandler.getGlobalUiHandler().post(this::onInstallFinished);
    }

    private void onInstallFinished() {
        DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
        updateActionButton(true, getString(R.string.dial_install));
        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.dial_install_failed));
        // Reports with the current dialId field, which is the visible page's id, and "0" in the
        // slot where a successful install reports "1".
        new ReportImpl().reportStatistics(null, dialId + "", "0", "1");
    }

    /**
     * The watch-side id comes from the file name, not from installingDialInfo. The name must
     * contain "_", and the id is taken only when the name splits into exactly two parts; any
     * other split fails the install. For example, "dial_1234" gives id 1234. Type 1 maps to STATIC; every other type maps to DYNAMIC.
     */
    public final void installDialFile(final String tarFilePath, String dialName,
                                 final DeviceDialMarketResult.Res.DialInfo installingDialInfo, final String fileName) {
        if (!dialName.contains("_")) {
            // A name without "_" resets the button quietly. A name with the wrong number of parts
            // goes through postInstallFinished and shows the failure toast.
            dismissLoadingDialogOnUi();
            updateActionButton(true, getString(R.string.dial_install));
            return;
        }
        String id = "";
        final String[] split = dialName.split("_");
        if (split.length == 2) {
            id = split[1];
        } else {
            postInstallFinished();
            return;
        }

        final DeviceDialCloudInfo deviceDialCloudInfo = new DeviceDialCloudInfo();
        // A non-numeric suffix, such as "dial_abc", makes parseInt throw NumberFormatException.
        deviceDialCloudInfo.setId(Integer.parseInt(id));
        deviceDialCloudInfo.setType(installingDialInfo.getDialType() == DeviceDialMarketResult.Res.DialInfo.TYPE_STATIC ? DeviceDialInfo.Type.STATIC : DeviceDialInfo.Type.DYNAMIC);
        deviceDialCloudInfo.setResourceName(dialName);
        deviceDialCloudInfo.setLocalTarPath(tarFilePath);
        getBleService()
                .installDeviceSurface(deviceDialCloudInfo, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void result) {
                        // On success the temporary directory and the downloaded file are both
                        // removed before the success report.
                        FileUtil.deleteDirectory(DeviceConstants.getDialTempDir(context));
                        DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                        FileUtil.deleteFile(DeviceConstants.getDialDownloadDir(context) + fileName);
                        new ReportImpl().reportStatistics(null, installingDialInfo.getId() + "", "1", "1");
                        DeviceWatchDialDetailsActivity.this.progressText.setText(
                                String.format(getString(R.string.dial_install_progress), 0));
                        // Disabled installed state with the mask shown. The id is added to
                        // myDialIds so that swiping back to this page keeps that state.
                        updateActionButton(false, getString(R.string.dial_installed));
                        myDialIds.add(installingDialInfo.getId());
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "installSurface onFailure:" + error);
                        // On failure only the temporary directory is removed here; the downloaded
                        // file is not deleted in this callback.
                        FileUtil.deleteDirectory(DeviceConstants.getDialTempDir(context));
                        postInstallFinished();
                        DeviceWatchDialDetailsActivity.this.dismissLoadingDialogOnUi();
                        updateActionButton(true, getString(R.string.dial_install));
                    }

                    @Override
                    public void onProgress(float progress) {
                        Logger.logInfo(logTag, "onProgress = " + progress);
                        // Progress arrives as a fraction. 0.456 becomes 45 and shows as that
                        // percentage; 1.0 or more shows the processing text instead.
                        int p = (int) (progress * 100.0f);
                        if (p >= 100) {
                            DeviceWatchDialDetailsActivity.this.installButton
                                    .setText(getString(R.string.dial_install_processing));
                            DeviceWatchDialDetailsActivity.this.progressText
                                    .setText(getString(R.string.dial_install_processing));
                        } else {
                            DeviceWatchDialDetailsActivity.this.installButton
                                    .setText(String.format(getString(R.string.dial_install_progress), p));
                            DeviceWatchDialDetailsActivity.this.progressText
                                    .setText(String.format(getString(R.string.dial_install_progress), p));
                        }
                        DeviceWatchDialDetailsActivity.this.progressBar.setProgress(p);
                    }
                });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void updateActionButton(boolean enable, String buttonText) {
        // The mode is chosen by comparing the text with the two resource strings. Any other text
        // selects progress mode and is not displayed.
        if (buttonText.equals(getString(R.string.dial_installed))
                || buttonText.equals(getString(R.string.dial_install))) {
            installButton.setEnabled(enable);
            installButton.setSelected(enable);
            installButton.setText(buttonText);

            // The listener is replaced on every call so that it captures the current button text.
            maskView.setOnTouchListener((v, event) -> handleActionTouch(buttonText, v, event));

            if (buttonText.equals(getString(R.string.dial_installed))) {
                // In the installed state the mask is shown over the dial; in the install state it
                // is hidden.
                ViewUtils.setVisibleAll(maskView);
            } else {
                ViewUtils.setGoneAll(maskView);
            }

            ViewUtils.setVisibleAll(installButton);
            ViewUtils.setGoneAll(progressLayout);
        } else {
            installButton.setEnabled(false);
            installButton.setSelected(false);

            ViewUtils.setGoneAll(installButton);
            ViewUtils.setVisibleAll(progressLayout);

            // Progress mode always resets the label to 0%, whatever text was passed in.
            progressText.setText(
                    String.format(getString(R.string.dial_install_progress), 0));
        }
    }

    private boolean handleActionTouch(String buttonText, View v, MotionEvent event) {
        // Consumes the touch only when the captured text is the install string. In the installed
        // state, where the mask is visible, touches pass through.
        return buttonText.equals(getString(R.string.dial_install));
    }

    public final void onPageChanged(int position) {
        // Positions past the list end are ignored. The name is updated even while an install is
        // running, but the button is not.
        if (dialInfoList.size() > position) {
            DeviceDialMarketResult.Res.DialInfo dialInfo = dialInfoList.get(position);
            if (dialInfo != null) {
                this.dialId = dialInfo.getId();
                Logger.logInfo(logTag, "pageBoardChange mDialId=" + this.dialId + " position=" + position);
                dialNameText.setText(dialInfo.getDialName());
                // While the progress bar is visible the button must keep its progress mode;
                // otherwise a swipe would re-enable it mid-install.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (myDialIds.contains(dialInfo.getId())) {
                    updateActionButton(false, getString(R.string.dial_installed));
                } else {
                    updateActionButton(true, getString(R.string.dial_install));
                }
            }
        }
    }

    public final int findSelectedPosition() {
        // Returns the first index whose id equals dialId, or 0 when none matches or the list is
        // empty.
        int position = 0;
        for (int i = 0; i < dialInfoList.size(); i++) {
            DeviceDialMarketResult.Res.DialInfo di = dialInfoList.get(i);
            if (dialId == di.getId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the install button is hidden, which is the progress mode.
        if (installButton.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED: {
                // Only a new connection reloads. Other states leave the screen as it is until the
                // next CONNECTED event or onResume.
                loadDialDetail(this.dialId);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // Must run before initData and setupBanner, which use these views and the device field.
        titleBar = findViewById(R.id.resId2131297560);
        dialNameText = findViewById(R.id.tv_dial_name_other);
        maskView = findViewById(R.id.resId2131297874);
        progressLayout = findViewById(R.id.rl_progress_bar_detail);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.tv_progress_text);
        banner = findViewById(R.id.resId2131296378);
        installButton = findViewById(R.id.resId2131297679);
        installButton.setOnClickListener(this);
        infoTitleText = findViewById(R.id.tv_dial_info_title);
        infoText = findViewById(R.id.tv_dial_info);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: the title-bar back button closes the screen only when the
                // install button is showing.
                if (installButton.getVisibility() == View.VISIBLE) {
                    DeviceWatchDialDetailsActivity.this.finish();
                }
            }
        });

        frameImage = findViewById(R.id.tableFrameImg);
        customFrameImage = findViewById(R.id.customFrameImg);

        this.device = getCurrentDevice();

        // Both frame images are sized from the device's dial config, using index 0 as the width
        // and index 1 as the height. With no device they keep their layout sizes.
        if (device != null) {
            DeviceCapacity deviceCapacity = device.getDeviceCapacity();
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frameImage.getLayoutParams();
            params.width = deviceCapacity.getDialConfig().getActualDimensionsForTableFrame()[0];
            params.height = deviceCapacity.getDialConfig().getActualDimensionsForTableFrame()[1];
            frameImage.setLayoutParams(params);

            ConstraintLayout.LayoutParams framelayoutParams = (ConstraintLayout.LayoutParams) customFrameImage.getLayoutParams();
            framelayoutParams.width = deviceCapacity.getDialConfig().getActualDimensionsForCustom()[0];
            framelayoutParams.height = deviceCapacity.getDialConfig().getActualDimensionsForCustom()[1];
            customFrameImage.setLayoutParams(framelayoutParams);

            Logger.logInfo(logTag, "getFrameImg=" + deviceCapacity.getDialConfig().getFrameImg());

            // A value starting with "http" is loaded as a remote image. Any other value is looked
            // up as a drawable by name.
            if (deviceCapacity.getDialConfig().getFrameImg().startsWith("http")) {
                ImageLoader.loadUrl(context, deviceCapacity.getDialConfig().getFrameImg(), frameImage);
            } else {
                frameImage.setBackgroundResource(ResourcesUtil.getDrawableId(context, deviceCapacity.getDialConfig().getFrameImg()));
            }
        }
    }
}
