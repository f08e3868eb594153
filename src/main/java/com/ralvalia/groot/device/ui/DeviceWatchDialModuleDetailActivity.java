/*
 * Runs a screen where the user customizes a watch dial template's four component slots and
 * installs the result on the connected device. initData loads the dial detail, which seeds the
 * default and selected slot arrays, draws the previews and fetches each slot's candidate
 * components into serverComponentMap. It also loads the device's surface list, which the server
 * resolves into full SurfaceInfo entries. Tapping a slot opens a bottom dialog built from that
 * cache, and a pick replaces the slot's entry and redraws its image. The install button runs a
 * chain: a capacity check, resource downloads, a preview bitmap uploaded to OSS, a server-side
 * custom dial record, and a BLE install whose progress is shown on the button.
 */
package com.ralvalia.groot.device.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralvalia.groot.base.ui.dialog.BigImgBottomDialog;
import com.ralvalia.groot.base.ui.dialog.BottomDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.image.ImageUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.manager.SurfaceManager;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.model.entity.DialTemplateConfig;
import com.ralvalia.groot.device.model.impl.ReportImpl;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityWatchDialModuleDetailBinding;
import com.ralvalia.groot.device.utils.DialHelper;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialModuleInfo;
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.UrlUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import groot.download.DownloadListenerHelper;

/**
 * Slot indexes run 0 to 3, and slot 0 is drawn in imageView4 while slots 1 to 3 are drawn in
 * imageView1 to imageView3. The text of binding.textView doubles as the install state that back
 * navigation and the touch mask check.
 */
public class DeviceWatchDialModuleDetailActivity extends BaseDeviceActivity {

    private DeviceActivityWatchDialModuleDetailBinding binding;

    /**
     * Download directory for the dial tar, the component resources and the preview PNG; every path
     * is built by plain string concatenation onto it.
     */
    private String dialDir;
    /**
     * Local path of the downloaded dial tar, set in startDownloadDialResources.
     * installDialToDevice checks that the file exists before it installs anything.
     */
    private String tarPath;
    /**
     * Path of the rendered preview PNG, set in uploadPreviewImage and passed to both the OSS
     * upload and the device install.
     */
    private String previewPath;
    /**
     * Stays null until loadDialDetail succeeds. refreshComponentPreviews and
     * startDownloadDialResources return early while it is null.
     */
    private DeviceDialMarketResult.Res.DialInfo dialInfo;

    /**
     * Template components keyed by slot index 0..n-1, filled once in loadDialDetail and never
     * replaced, so each slot's available type ids stay fixed after the user picks something else.
     */
    private final SparseArray<DialTemplateConfig.Component> defaultComponents = new SparseArray<>();
    /**
     * Starts as the same entries as defaultComponents. Picks from the dialogs overwrite existing
     * keys, so the keys stay contiguous from 0. These are the components that get downloaded and
     * installed.
     */
    private final SparseArray<DialTemplateConfig.Component> selectedComponents = new SparseArray<>();
    /**
     * Local resource path for each slot, rebuilt on every download and handed to the device
     * install as the component array.
     */
    private final SparseArray<String> componentPaths = new SparseArray<>();
    /**
     * Reused option lists that are cleared and refilled each time a dialog opens; slot 0 uses
     * chooseOptions and slots 1 to 3 use shortcutOptions.
     */
    private final ArrayList<BottomDialog.Option> chooseOptions = new ArrayList<>();
    private final ArrayList<BottomDialog.Option> shortcutOptions = new ArrayList<>();
    /**
     * Cache of candidate components keyed by the type-id string from buildAvailableTypeIds. Slots
     * with identical type-id lists share one entry and one request.
     */
    private final Map<String, List<DialTemplateConfig.Component>> serverComponentMap = new HashMap<>();

    /**
     * Filled only in loadSurfaceList: surfaces of type 1 go to staticDials, type 2 to
     * dynamicDials, and every returned surface to allSurfaces.
     */
    private List<DeviceDial.SurfaceInfo> staticDials = new ArrayList<>();
    private List<DeviceDial.SurfaceInfo> dynamicDials = new ArrayList<>();
    private List<DeviceDial.SurfaceInfo> allSurfaces = new ArrayList<>();
    /**
     * Comes from the launching intent and defaults to 0. It is sent with both install reports and
     * used to load the dial detail.
     */
    private int dialId = 0;
    /**
     * Capacity passed to DialHelper. It keeps the value 6 until a successful surface list replaces
     * it with the sum of the device's dynamic and static support counts.
     */
    private int supportCount = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other method reaches the views through this binding, so it must exist before any
        // listener or callback fires.
        binding = DeviceActivityWatchDialModuleDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public void initView() {
        // Slot 0 opens the large-image component dialog, while the three listeners below open the
        // shortcut dialog for slots 1, 2 and 3.
        binding.imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComponentOptions(0);
            }
        });
        binding.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShortcutOptions(1);
            }
        });
        binding.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShortcutOptions(2);
            }
        });
        binding.imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShortcutOptions(3);
            }
        });
        // The install button starts the whole install chain through the capacity check.
        binding.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInstallable();
            }
        });
        binding.titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's back arrow closes the screen only when the button reads install
                // or installed. While it shows a progress percentage or the finishing text, the
                // tap does nothing.
                if (binding.textView.getText().equals(getString(R.string.device_dial_install))
                        ||
                        binding.textView.getText().equals(getString(R.string.device_dial_installed)))
                    finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the title bar, so the system back is swallowed
        // during progress.
        if (binding.textView.getText().equals(getString(R.string.device_dial_install))
                ||
                binding.textView.getText().equals(getString(R.string.device_dial_installed)))
            super.onBackPressed();
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {
        dialDir = DeviceConstants.getDialDownloadDir(context);
        // dial_id is read only when dial_name is present; otherwise dialId stays 0 and
        // loadDialDetail(0) still runs.
        if (getIntent().hasExtra("dial_name")) {
            String title = getIntent().getStringExtra("dial_name");
            dialId = getIntent().getIntExtra("dial_id", 0);
            binding.titleBar.setTitle(title);
        }

        // The two loads are independent requests with no ordering between them, and each writes
        // its own fields.
        loadDialDetail(dialId);
        loadSurfaceList();
    }

    /**
     * Refreshes the device's surfaces, then lets DialHelper decide from allSurfaces and
     * supportCount whether the dial can be installed directly. When it can't, the only way forward
     * is the deletion callback passed to showDialList.
     */
    private void checkInstallable() {
        showLoadingDialog();
        SurfaceManager.fetchWatchSurfaces(context, getSupportFragmentManager(), getBleService(), 0, new AsyncCallback<Boolean, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Boolean result) {
                // The loading dialog is dismissed before downloads start, and uploadPreviewImage
                // shows it again once the downloads complete. The Boolean result of the fetch is
                // not consulted.
                dismissLoadingDialogOnUi();

                DialHelper dialHelper = new DialHelper();
                boolean isInstall = dialHelper.showDialList(context, false, allSurfaces, supportCount, getSupportFragmentManager(), (dialHelper1, integer, listDialog) -> {
                    // integer is a position in the list dialog's surfaces. That surface is deleted
                    // on the device, and only after the deletion succeeds does the download start
                    // and the surface list reload, so the capacity data used next time reflects
                    // the removal.
                    int surfaceId = listDialog.getSurfaceInfos().get(integer).getId();
                    getBleService().deleteDeviceSurface(surfaceId, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            startDownloadDialResources();
                            loadSurfaceList();
                        }

                        @Override
                        public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                            dismissLoadingDialogOnUi();
                        }
                    });
                    // The lambda hands null back as its result; the work continues in the
                    // asynchronous delete callback.
                    return null;
                });

                Logger.logInfo(logTag, "isInstall: " + isInstall);

                // When showDialList reports false, nothing more happens here, and installation
                // continues only if the user triggers the deletion callback.
                if (!isInstall) {
                    return;
                }

                startDownloadDialResources();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "canInstallSurface onFailure:" + error);
                dismissLoadingDialogOnUi();
            }
        });

    }

    /**
     * Asks the device for its installed surfaces, sends their ids to the server with the product
     * id, and stores the server's SurfaceInfo list. The server's answer, not the device's, fills
     * allSurfaces and the two typed lists.
     */
    private void loadSurfaceList() {
        getBleService().getDeviceWatchSurfaceList(true, new AsyncCallback<DeviceDial, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(DeviceDial result) {
                Logger.logInfo(logTag, "getDeviceWatchSurfaceList onSuccess = " + GSON.toJson(result));
                // The total capacity is the two device counts added together, for example 2
                // dynamic plus 4 static gives 6.
                supportCount = result.getDynamicSupportCount() + result.getStaticSupportCount();
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                // Builds a bracketed, comma-joined id list with no spaces, for example ids 3 and 7
                // give "[3,7]". The closing bracket is appended with the last id.
                for (int i = 0; i < result.getSurfaceInfos().size(); i++) {
                    DeviceDial.SurfaceInfo surfaceInfo = result.getSurfaceInfos().get(i);
                    if (i == result.getSurfaceInfos().size() - 1) {
                        builder.append(surfaceInfo.getId() + "]");
                    } else {
                        builder.append(surfaceInfo.getId() + ",");
                    }
                }
                // With no surfaces the loop never runs, so this closing bracket yields "[]".
                if (result.getSurfaceInfos().isEmpty()) {
                    builder.append("]");
                }

                DeviceModuleApi.getDialList(builder.toString(), getCurrentDevice().getPid(), new AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(RestResult<List<DeviceDial.SurfaceInfo>> result) {
                        Logger.logInfo(logTag, "getDialList onSuccess = " + GSON.toJson(result));

                        // All three lists are cleared before refilling, so a repeated load, such
                        // as the one after a deletion, replaces the data instead of appending to
                        // it.
                        staticDials.clear();
                        dynamicDials.clear();
                        allSurfaces.clear();

                        allSurfaces.addAll(result.getResult());

                        // Streams need API 24. Older versions take the loop below, which gives the
                        // same split: type 1 is static, type 2 is dynamic, and any other type
                        // appears only in allSurfaces.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            staticDials.addAll(result.getResult().stream().filter(surfaceInfo -> isStaticType(surfaceInfo)).collect(Collectors.toList()));
                            dynamicDials.addAll(result.getResult().stream().filter(surfaceInfo -> isDynamicType(surfaceInfo)).collect(Collectors.toList()));
                        } else {
                            for (DeviceDial.SurfaceInfo info : result.getResult()) {
                                if (info.getType() == 1) {
                                    staticDials.add(info);
                                } else if (info.getType() == 2) {
                                    dynamicDials.add(info);
                                }
                            }
                        }
                    }

                    private static boolean isDynamicType(DeviceDial.SurfaceInfo info) {
                        return info.getType() == 2;
                    }

                    private static boolean isStaticType(DeviceDial.SurfaceInfo info) {
                        return info.getType() == 1;
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        Logger.logInfo(logTag, "getMyDialList onFailure = " + error);
                        dismissLoadingDialogOnUi();
                    }
                });
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "getDeviceWatchSurfaceList onFailure = " + error);
                // A failed device query runs the install-failure path, which resets the button,
                // shows the failure message and reports a failed install, even when the query came
                // from initData.
                onInstallFailed();
                dismissLoadingDialogOnUi();
            }
        });
    }

    /**
     * Fetches the candidate components for one slot using that slot's type-id key, plus the
     * product id and firmware version. It makes no request for slots without type ids or for keys
     * already cached.
     */
    private void loadComponentList(int index) {
        Logger.logInfo(logTag, "getComponentList index=" + index);
        String typeIds = buildAvailableTypeIds(index);
        Logger.logInfo(logTag, "getComponentList ids=" + typeIds);
        if (TextUtils.isEmpty(typeIds)) {
            Logger.logError(logTag, "getComponentList ids is null and return");
            return;
        }
        if (serverComponentMap.containsKey(typeIds)) {
            Logger.logError(logTag, "getComponentList serverComponentMap has contain this type component list");
            return;
        }
        DeviceModuleApi.getComponentInfo(typeIds, getCurrentDevice().getPid(), getCurrentDevice().getFwVer(), new AsyncCallback<RestResult<List<DialTemplateConfig.Component>>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "getComponentList onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<List<DialTemplateConfig.Component>> result) {
                List<DialTemplateConfig.Component> components = result.getResult();
                Logger.logInfo(logTag, "getComponentList:" + GSON.toJson(components));
                // Empty results are not cached, so a later call with the same key asks the server
                // again.
                if (components.isEmpty()) return;
                serverComponentMap.put(typeIds, components);
            }
        });
    }

    /**
     * Loads the dial, stores it, and seeds both slot arrays from the template's component list at
     * indexes 0..n-1. A full preview refresh follows, and that refresh also starts the per-slot
     * component fetches.
     */
    private void loadDialDetail(int dialId) {
        DeviceModuleApi.getDialDetail(dialId, getCurrentDevice().getPid(), new AsyncCallback<RestResult<DeviceDialMarketResult.Res.DialInfo>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "getDialDetail onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<DeviceDialMarketResult.Res.DialInfo> result) {
                DeviceDialMarketResult.Res.DialInfo dialInfo = result.getResult();
                Logger.logInfo(logTag, "getDialDetail:" + GSON.toJson(dialInfo));
                if (dialInfo == null) return;

                // dialInfo is stored even when the template config below is missing. In that case
                // the slot arrays stay empty and every later step stops at its size check.
                DeviceWatchDialModuleDetailActivity.this.dialInfo = dialInfo;

                DialTemplateConfig dialTemplateConfig = dialInfo.getDialTemplateConfig();
                if (dialTemplateConfig == null) return;

                List<DialTemplateConfig.Component> templateConfigList = dialTemplateConfig.getComponentTypeList();
                for (int i = 0; i < templateConfigList.size(); i++) {
                    defaultComponents.put(i, templateConfigList.get(i));
                    selectedComponents.put(i, templateConfigList.get(i));
                }
                Logger.logInfo(logTag, "getDialDetail componentArray:" + selectedComponents.size());

                refreshComponentPreviews(-1);
            }
        });
    }

    /**
     * Opens the large-image picker for a slot. It only works after the dial detail and at least
     * one component list have arrived, and only when the slot's type-id key has a cached,
     * non-empty list.
     */
    private void showComponentOptions(int index) {
        Logger.logInfo(logTag, "optionsDataChart  index=" + index);
        if (selectedComponents.size() == 0 || serverComponentMap.size() == 0) return;
        DialTemplateConfig.Component component = selectedComponents.get(index);
        if (component == null) return;
        List<DialTemplateConfig.Component> componentList = serverComponentMap.get(buildAvailableTypeIds(index));
        if (componentList == null || componentList.isEmpty()) return;
        chooseOptions.clear();
        for (DialTemplateConfig.Component dialComponent : componentList) {
            chooseOptions.add(new BottomDialog.Option(dialComponent.getId(), dialComponent.getComponentName(), dialComponent.getPreviewPicture()));
        }
        // Pre-checks the option whose key equals the slot's current component id. For example,
        // candidates with ids 5, 8 and 9 and a current id of 8 check position 1, and a missing id
        // falls back to 0.
        int index1 = 0;
        for (int i = 0; i < chooseOptions.size(); i++) {
            if (chooseOptions.get(i).getKey() == component.getId()) {
                index1 = i;
                break;
            }
        }
        new BottomDialog.Builder()
                .setOptions(chooseOptions)
                .setCheckPosition(index1)
                .setCallback(new BottomDialog.Callback() {
                    @Override
                    public void onSelected(int position) {
                        Logger.logInfo(logTag, "BottomDialog onSelect:" + position);
                        // Positions outside the captured list leave the selection unchanged, but
                        // the slot is still redrawn.
                        if (position < componentList.size()) {
                            selectedComponents.put(index, componentList.get(position));
                        }
                        refreshComponentPreviews(index);
                    }
                }).build(BigImgBottomDialog.class).show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the same kind of picker as showComponentOptions for slots 1 to 3, but built as a plain
     * BottomDialog from shortcutOptions.
     */
    private void showShortcutOptions(int index) {
        Logger.logInfo(logTag, "optionsShortcut index=" + index);
        if (selectedComponents.size() == 0 || serverComponentMap.size() == 0) return;
        DialTemplateConfig.Component component = selectedComponents.get(index);
        List<DialTemplateConfig.Component> componentList = serverComponentMap.get(buildAvailableTypeIds(index));
        if (componentList == null || componentList.isEmpty()) return;
        shortcutOptions.clear();
        for (DialTemplateConfig.Component dialComponent : componentList) {
            shortcutOptions.add(new BottomDialog.Option(dialComponent.getId(), dialComponent.getComponentName(), dialComponent.getPreviewPicture()));
        }
        int index1 = 0;
        for (int i = 0; i < shortcutOptions.size(); i++) {
            if (shortcutOptions.get(i).getKey() == component.getId()) {
                index1 = i;
                break;
            }
        }
        new BottomDialog.Builder()
                .setOptions(shortcutOptions)
                .setCheckPosition(index1)
                .setCallback(new BottomDialog.Callback() {
                    @Override
                    public void onSelected(int position) {
                        Logger.logInfo(logTag, "BottomDialog onSelect:" + position);
                        if (position < componentList.size()) {
                            selectedComponents.put(index, componentList.get(position));
                        }
                        refreshComponentPreviews(index);
                    }
                }).build(BottomDialog.class).show(getSupportFragmentManager(), null);
    }

    /**
     * With index -1 it redraws the background and every slot image and requests each slot's
     * candidate list. Any other index redraws only that slot's image. Nothing is drawn until
     * dialInfo is loaded and both slot arrays hold at least four entries.
     */
    private void refreshComponentPreviews(int index) {
        if (dialInfo == null || selectedComponents.size() < 4 || defaultComponents.size() < 4) return;
        ImageView view = null;
        if (-1 == index) {
            ImageLoader.loadBackground(context, dialInfo.getDialGg(), binding.contentLayout);
            // Slots past index 3 have no image view and are skipped, so they get neither a preview
            // nor a component-list fetch.
            for (int i = 0; i < selectedComponents.size(); i++) {
                if (i == 0) {
                    view = binding.imageView4;
                } else if (i == 1) {
                    view = binding.imageView1;
                } else if (i == 2) {
                    view = binding.imageView2;
                } else if (i == 3) {
                    view = binding.imageView3;
                } else {
                    view = null;
                }
                DialTemplateConfig.Component component = selectedComponents.get(i);
                if (component == null || view == null) continue;
                ImageLoader.loadUrl(context, component.getPreviewPicture(), view);
                // This is the only caller of loadComponentList, so the pickers have options only
                // after a successful dial-detail load.
                loadComponentList(i);
            }
        } else if (index < selectedComponents.size()) {
            if (index == 0) {
                view = binding.imageView4;
            } else if (index == 1) {
                view = binding.imageView1;
            } else if (index == 2) {
                view = binding.imageView2;
            } else if (index == 3) {
                view = binding.imageView3;
            }
            DialTemplateConfig.Component component = selectedComponents.get(index);
            if (component == null || view == null) return;
            ImageLoader.loadUrl(context, component.getPreviewPicture(), view);
        }
    }

    // Key of the server component list: the template's available type ids, e.g. "[1, 2]"
    private String buildAvailableTypeIds(int index) {
        // Reads defaultComponents rather than the selection, so a slot's key does not change after
        // the user picks a different component.
        DialTemplateConfig.Component component = defaultComponents.get(index);
        if (component == null) return "";
        List<Integer> availableTypeIds = component.getAvailableTypeIds();
        // An empty string makes loadComponentList skip the slot and makes the map lookup in the
        // pickers return null.
        if (availableTypeIds.isEmpty()) return "";
        return Arrays.toString(availableTypeIds.toArray(new Integer[0]));
    }

    /**
     * Renders the customized dial into a PNG at the device's preview size, uploads it to OSS with
     * temporary credentials from the server, and registers it as a custom dial. The new dial id is
     * then passed to installDialToDevice.
     */
    private void uploadPreviewImage() {
        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The dialog goes through the UI handler.
                showLoadingDialog();
            }
        });
        // The file name is fixed, so each install overwrites the previous preview in dialDir.
        previewPath = dialDir + "preview.png";
        // This method runs on the UI handler, where runOnUiThread executes immediately. The slot
        // frame backgrounds are therefore already cleared when the bitmap is captured on the next
        // line.
        postPreviewBackgrounds(true);
        Bitmap bitmap = ImageUtil.getViewBitmap(binding.contentLayout);
        Bitmap scaledBitmap;
        Device device = getCurrentDevice();
        if (device != null) {
            // The device capability gives the target size as [width, height]; without a current
            // device, a fixed 280 by 336 size is used.
            int[] previewSize = device.getDeviceCapacity().getDialConfig().getDevicePreviewSize();
            int width = previewSize[0];
            int height = previewSize[1];
            scaledBitmap = ImageUtil.scaleBitmap(bitmap, width, height);
        } else {
            scaledBitmap = ImageUtil.scaleBitmap(bitmap, 280.0F, 336.0F);
        }
        ImageUtil.saveBitmap(scaledBitmap, previewPath);
        // The response supplies the endpoint, bucket, object names, public URLs and a temporary
        // key triple for the upload.
        DeviceModuleApi.uploadImgToOss("png", 1, "", new AsyncCallback<RestResult<ImgSaveOssResult>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logInfo(logTag, "imgSaveOss onFailure = " + error);
                onInstallFailed();
            }

            @Override
            public void onSuccess(RestResult<ImgSaveOssResult> result) {
                Logger.logInfo(logTag, "imgSaveOss onSuccess");
                ImgSaveOssResult ossResult = result.getResult();
                if (ossResult != null) {
                    // The upload needs at least one object name, and the first one becomes the key
                    // of the preview object.
                    if (ossResult.filenameList.isEmpty()) {
                        onInstallFailed();
                        return;
                    }
                    // The temporary key id, secret and security token from the server response
                    // authenticate the OSS client created below.
                    OSSStsTokenCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider
                            (ossResult.accessKeyId, ossResult.accessKeySecret, ossResult.securityToken);
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket 超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数
                    OSS oss = new OSSClient(context, ossResult.endpoint, ossCredentialProvider, conf);
                    // Uploads the local preview file at previewPath under the first server-issued
                    // object name.
                    PutObjectRequest put = new PutObjectRequest(ossResult.bucket, ossResult.filenameList.get(0), previewPath);
                    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            Logger.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        }
                    });

                    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            Logger.logInfo(logTag, "startOssSinglePicture onSuccess = " + GSON.toJson(result));
                            // The first public URL is the preview reference sent to
                            // uploadCustomDial together with the product id and the dial model;
                            // without a URL the install fails.
                            List<String> imgList = ossResult.url;
                            if (imgList != null && imgList.size() > 0) {
                                String url = imgList.get(0);
                                DeviceModuleApi.uploadCustomDial(getCurrentDevice().getPid(), url, 1, 1, dialInfo.getDialModel(), new AsyncCallback<RestResult<Integer>, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(RestResult<Integer> result) {
                                        // This id is the server-issued custom dial id. It shadows
                                        // the dialId field only inside this callback, and the
                                        // field keeps the market id used in reports.
                                        Integer dialId = result.getResult();
                                        Logger.logInfo(logTag, "uploadCustomDial onSuccess = " + dialId);
                                        installDialToDevice(dialId);
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        Logger.logError(logTag, "uploadCustomDial onFailure = " + error);
                                        onInstallFailed();
                                    }
                                });
                            } else {
                                onInstallFailed();
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException e, ServiceException ex) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (ex != null) {
                                Logger.logError(logTag, "ErrorCode = " + ex.getErrorCode());
                                Logger.logError(logTag, "RequestId= " + ex.getRequestId());
                                Logger.logError(logTag, "HostId= " + ex.getHostId());
                                Logger.logError(logTag, "RawMessage= " + ex.getRawMessage());
                            }
                            onInstallFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any callback thread. Resetting the button to
     * install also hides the touch mask. The report differs from the success report only in its
     * third argument, "0" here and "1" there.
     */
    private void onInstallFailed() {
        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialogOnUi();
                setButtonState(getString(R.string.device_dial_install));
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_dial_install_failed));
                new ReportImpl().reportStatistics(null, dialId + "", "0", "1");
            }
        });
    }

    /**
     * Queues the dial tar first and then one resource per selected slot in slot order, and records
     * each slot's local file in componentPaths. Once all downloads complete, the chain continues
     * with uploadPreviewImage.
     */
    private void startDownloadDialResources() {
        // Without a loaded dial or four selected slots there is nothing to install, so only the
        // loading dialog is dismissed.
        if (dialInfo == null || selectedComponents.size() < 4) {
            dismissLoadingDialogOnUi();
            return;
        }

        Logger.logInfo(logTag, "install " + selectedComponents.toString());

        // Cleared so that paths from an earlier install attempt cannot carry over into this one.
        componentPaths.clear();

        // The tar and the component files are named after the last segment of their URLs via
        // UrlUtil.getResName, so two resources with the same name would share one local file.
        tarPath = dialDir + UrlUtil.getResName(dialInfo.getDialResource());

        List<DownloadInfo> infos = new ArrayList<>();
        DownloadInfo dialResource = new DownloadInfo();
        dialResource.setUrl(dialInfo.getDialResource());
        dialResource.setLocalPath(tarPath);

        infos.add(dialResource);

        // get(i) relies on the selection keys being contiguous from 0, which holds because
        // loadDialDetail fills indexes 0..n-1 and picks only overwrite existing keys.
        for (int i = 0; i < selectedComponents.size(); i++) {
            DialTemplateConfig.Component component = selectedComponents.get(i);
            String resPath = dialDir + UrlUtil.getResName(component.getComponentResource());

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(component.getComponentResource());
            downloadInfo.setLocalPath(resPath);
            infos.add(downloadInfo);
            componentPaths.put(i, resPath);
        }

        OnDownloadListener onDownloadListener = new OnDownloadListener() {
            @Override
            public void onStart() {
                Logger.logInfo(logTag, "addDownloadListener onStart");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logInfo(logTag, "addDownloadListener onProgress = " + progress);
            }

            @Override
            public void onCancel() {
                DownloadListenerHelper.registerDownloadListener(this);
            }

            @Override
            public void onComplete() {
                Logger.logInfo(logTag, "addDownloadListener onComplete = ");
                // Moves off the download callback onto the UI handler. uploadPreviewImage
                // clears the frames and renders and writes the bitmap there.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        uploadPreviewImage();
                    }
                });
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logInfo(logTag, "addDownloadListener onFailure = " + error.toString());
                // A download failure only dismisses the loading dialog; unlike the later steps, it
                // does not call onInstallFailed.
                dismissLoadingDialogOnUi();
            }
        };

        OkDownloadClient client = new OkDownloadClient();
        client.addListener(onDownloadListener);
        client.start(infos, false);
    }

    /**
     * true removes the four frame backgrounds so they are absent from the captured preview, and
     * false restores the frame drawable after a successful install.
     */
    private void updatePreviewBackgrounds(boolean change) {
        if (change) {
            binding.frame4.setBackground(null);
            binding.frame2.setBackground(null);
            binding.frame1.setBackground(null);
            binding.frame3.setBackground(null);
        } else {
            binding.frame4.setBackground(getDrawable(R.drawable.device_component_frame_bg));
            binding.frame2.setBackground(getDrawable(R.drawable.device_component_frame_bg));
            binding.frame1.setBackground(getDrawable(R.drawable.device_component_frame_bg));
            binding.frame3.setBackground(getDrawable(R.drawable.device_component_frame_bg));
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void postPreviewBackgrounds(boolean change) {
        runOnUiThread(()->{
            updatePreviewBackgrounds(change);
        });
    }

    /**
     * In every state other than install, the mask is shown and its touch listener returns true,
     * which consumes touches on it. The text set last is what the back handlers compare against.
     */
    public void setButtonState(String buttonState) {
        binding.maskView.setOnTouchListener((view, motionEvent) -> !buttonState.equals(getString(R.string.device_dial_install)));
        if (buttonState.equals(getString(R.string.device_dial_install))) {
            ViewUtils.setGoneAll(binding.maskView);
        } else {
            ViewUtils.setVisibleAll(binding.maskView);
        }
        binding.textView.setText(buttonState);
    }

    /**
     * Sends the downloaded tar, the component paths and the preview to the device as a static dial
     * under the server-issued id. It returns silently if the tar file is missing.
     */
    private void installDialToDevice(int id) {
        dismissLoadingDialogOnUi();

        File file = new File(tarPath);
        if (!file.exists()) {
            return;
        }

        DeviceDialModuleInfo deviceDialInfo = new DeviceDialModuleInfo();
        deviceDialInfo.setId(id);
        deviceDialInfo.setPreviewPath(previewPath);
        deviceDialInfo.setType(DeviceDialInfo.Type.STATIC);
        deviceDialInfo.setTarPath(tarPath);
        deviceDialInfo.setComponentArray(componentPaths);

        Logger.logDebug(logTag, "transferResToDevice dialInfo=" + GSON.toJson(deviceDialInfo));

        // The button background is restored only on failure by resetButtonBackground; after a
        // successful install it stays cleared.
        binding.textView.setBackground(null);

        getBleService().installDeviceSurface(deviceDialInfo, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                // On failure the dial cache directory is deleted, the button background is
                // restored on the UI thread, and the server-side custom dial record is deleted.
                // The result of that deletion is only logged before the failure path runs.
                Logger.logError(logTag, "deleteCustomDial onFailure : " + error.getDetail());
                FileUtil.deleteDirectory(DeviceConstants.getDialCacheDir(context));
                GlobalHandler.getGlobalUiHandler().post(this::resetButtonBackground);
                DeviceModuleApi.deleteDial(id, getCurrentDevice().getPid(), new AsyncCallback<RestResult<Integer>, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(RestResult<Integer> result) {
                        Logger.logInfo(logTag, "deleteCustomDial onSuccess : " + result.getResult());
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        Logger.logInfo(logTag, "deleteCustomDial onFailure : " + error);
                    }
                });
                onInstallFailed();
            }

            private void resetButtonBackground() {
                binding.textView.setBackground(DeviceWatchDialModuleDetailActivity.this.getDrawable(R.drawable.device_install_button_bg));
            }

            @Override
            public void onSuccess(Void result) {
                // The cache directory is deleted before the UI update is posted, because the
                // success handling runs on the UI handler.
                FileUtil.deleteDirectory(DeviceConstants.getDialCacheDir(context));
                GlobalHandler.getGlobalUiHandler().post(this::onInstallSuccessUi);

            }

            // Restores the frames, switches the button to installed (which shows the touch mask)
            // and disables it, then reports a successful install with the market dialId.
            private void onInstallSuccessUi() {
                postPreviewBackgrounds(false);
                dismissLoadingDialogOnUi();
                setButtonState(getString(R.string.device_dial_installed));
                binding.textView.setEnabled(false);
                binding.textView.setSelected(false);
                new ReportImpl().reportStatistics(null, dialId + "", "1", "1");
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_dial_installed));
            }

            @Override
            public void onProgress(float progress) {
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is treated as a fraction, so 0.456 becomes 45 and is formatted
                        // into the progress text. Any value at or above 1.0 switches the text to
                        // the finishing string, while the bar gets the same percentage.
                        int percentage = (int) (progress * 100);
                        if (percentage >= 100) {
                            binding.textView.setText(getString(R.string.device_dial_install_finishing));
                        } else {
                            binding.textView.setText(String.format(getString(R.string.device_dial_install_progress), percentage));
                        }
                        binding.progressBar.setProgress(percentage);
                    }
                });
            }
        });
    }
}
