/*
 * Fetches a binding QR link for the current device's did from UserApi, draws it as a QR bitmap
 * with ZXing and lays a logo over its center. The user can then save the image to the shared image
 * collection. The flow runs initData, then fetchBindCode, then renderQrCode for code 0, then
 * overlayLogo, which sets composedBitmap, and finally the image view. The save button writes
 * composedBitmap in one of two ways. Below Android 10 it first gets storage permission, then saves
 * a JPEG on the worker handler. From Android 10 on, it writes a PNG into DCIM directly on the
 * click thread.
 */
package com.ralvalia.groot.user.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.GetWXSportDeviceBindResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

public class AccessWechatSportActivity extends BaseUserActivity implements View.OnClickListener {
    public View alreadyBoundView;
    public View qrContainer;
    public View fetchButton;
    public View saveButton;
    public RyImageView qrImageView;
    public FeatureTitleBar titleBar;
    /**
     * The size of both the encoded matrix and the pixel array. At 500 by 500 the array holds
     * 250000 ints.
     */
    public int qrWidth = 500;
    public int qrHeight = 500;
    public String qrUrl;
    public Bitmap logoBitmap;
    public Bitmap qrBitmap;
    /**
     * Null until overlayLogo succeeds. While it is null, the save button does nothing.
     */
    public Bitmap composedBitmap;
    /**
     * When this is null or empty, no fetch runs, either from initData or from the retry button.
     */
    public String deviceDid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.g, false, true);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.V)).setTitleStyle(1);

        alreadyBoundView = findViewById(R.id.c);
        qrContainer = findViewById(R.id.U1);
        fetchButton = findViewById(R.id.V2);
        saveButton = findViewById(R.id.o3);
        qrImageView = findViewById(R.id.q2);

        fetchButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        deviceDid = ModuleManager.getInstance().getDeviceService().getDevice().getDid();
        if (!TextUtils.isEmpty(deviceDid)) {
            fetchBindCode(deviceDid);
        }
    }

    /**
     * Returns early if either bitmap is null or has a zero side. In that case composedBitmap keeps
     * its previous value.
     */
    public final void overlayLogo(Bitmap rawBitmap, Bitmap logoBitmap) {
        if (rawBitmap == null) {
            return;
        }
        if (logoBitmap == null) {
            return;
        }
        int rawWidth = rawBitmap.getWidth();
        int rawHeight = rawBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        if (rawWidth == 0 || rawHeight == 0) {
            return;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return;
        }

        // Scales the logo to one sixth of the QR width. For a 500 px wide QR and a 100 px logo:
        // 500 / 6 / 100 ≈ 0.833, so the logo is drawn about 83 px wide.
        float scaleFactor = rawWidth * 1.0f / 6 / logoWidth;
        composedBitmap = Bitmap.createBitmap(rawWidth, rawHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(composedBitmap);
            canvas.drawBitmap(rawBitmap, 0, 0, null);
            // Scaling about the center keeps a centered logo centered. The logo drawn at 200 to
            // 300 maps to about 208 to 292 with a factor of 0.833.
            canvas.scale(scaleFactor, scaleFactor, rawWidth / 2, rawHeight / 2);
            canvas.drawBitmap(logoBitmap, (rawWidth - logoWidth) / 2, (rawHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            composedBitmap = null;
            e.getStackTrace();
        }
    }

    public final void renderQrCode(String url) {
        try {
            // An empty URL leaves the image view showing whatever it showed before.
            if (url.isEmpty()) {
                return;
            }
            //配置参数
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            // Pixels are ARGB in row-major order: set modules become opaque black and the rest
            // opaque white. The index is y * qrWidth + x, so x = 3, y = 2 gives 1003.
            int[] rawQrData = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        rawQrData[y * qrWidth + x] = 0xff000000;
                    } else {
                        rawQrData[y * qrWidth + x] = 0xffffffff;
                    }
                }
            }
            //加LOGO
            qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(rawQrData, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r);
            overlayLogo(qrBitmap, logoBitmap);
            // Shows composedBitmap rather than qrBitmap. If overlayLogo returns early, the view
            // gets the previous composedBitmap, or null on the first render.
            qrImageView.setImageBitmap(composedBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the image twice. The first time is into memory, only to measure the JPEG size for
     * the SIZE column. The second is into the stream of the inserted row. Returns the new Uri, or
     * null when the insert yields no row or any exception is thrown.
     */
    public final Uri insertBitmapToMediaStore(Context context, Bitmap bitmap, String fileName) {
        OutputStream outputStream = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(3686400);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            long size = bos.size();
            bos.close();
            String filePath = SDCard.getCacheDir(context) + File.separator + fileName;
            // Any existing file at the cache path is deleted before that path is recorded as the
            // row's DATA column.
            FileUtil.deleteFile(filePath);
            ContentValues contentValues = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            long time = System.currentTimeMillis() / 1000;
            contentValues.put(MediaStore.Images.Media.DATE_ADDED, time);
            contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, time);
            // DATE_TAKEN is added only on Android 10 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, time);
            }
            contentValues.put(MediaStore.Images.Media.SIZE, size);
            contentValues.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            contentValues.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                return null;
            }
            outputStream = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            if (new File(filePath).exists()) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            // Asks the media scanner to index the new entry before returning its Uri.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream here when the block above left it open, including after an
            // exception.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 请求微信运动二维码
     *
     * @param did 设备did
     */
    public final void fetchBindCode(String did) {
        UserApi.getWxSportDeviceBindInfo(did, new AsyncCallback<RestResult<GetWXSportDeviceBindResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag,"AccessWechatSportActivity.startFetchCode fail" + error);
            }

            @Override
            public void onSuccess(RestResult<GetWXSportDeviceBindResult> result) {
                // A null result payload changes no views and writes no log.
                GetWXSportDeviceBindResult data = result.getResult();
                if (data != null) {
                    // Code 0 shows the QR image and hides the fetch button and the bound view.
                    // Code 1 shows only the bound view. Any other code shows the container with
                    // the fetch button for a retry and hides the QR image.
                    if (data.code == 0) {
                        qrUrl = data.url;
                        renderQrCode(qrUrl);
                        qrContainer.setVisibility(View.VISIBLE);
                        qrImageView.setVisibility(View.VISIBLE);
                        fetchButton.setVisibility(View.GONE);
                        alreadyBoundView.setVisibility(View.GONE);
                    } else if (data.code == 1) {
                        // Code 1 leaves the fetch button and QR image visibility as they already
                        // were.
                        qrContainer.setVisibility(View.GONE);
                        alreadyBoundView.setVisibility(View.VISIBLE);
                    } else {
                        qrContainer.setVisibility(View.VISIBLE);
                        qrImageView.setVisibility(View.GONE);
                        fetchButton.setVisibility(View.VISIBLE);
                        alreadyBoundView.setVisibility(View.GONE);
                    }
                    Logger.logInfo(logTag,"AccessWechatSportActivity.startFetchCode result.code:" + data.code);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.V2) {
            // The retry reuses the did read in initData rather than reading the device again.
            if (!TextUtils.isEmpty(deviceDid)) {
                fetchBindCode(deviceDid);
            }
        } else if (v.getId() == R.id.o3) {
            if (composedBitmap != null) {
                // Below Android 10, storage permission is requested before
                // insertBitmapToMediaStore runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    RunningPermission runningPermission = new RunningPermission(context)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                    runningPermission.requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            // Posted to the global worker handler, so compression and the media
                            // insert run off the click thread. The toast is also shown from that
                            // runnable.
                            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The file name carries the current time in milliseconds, so
                                    // repeated saves get different names. This path saves a JPEG,
                                    // while the Android 10 path saves a PNG.
                                    Uri uri = insertBitmapToMediaStore(context, composedBitmap, "hey_wx_qr_" + System.currentTimeMillis() + ".jpg");
                                    if (uri != null) {
                                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.X));
                                    } else {
                                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.W));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.W));
                        }
                    });
                } else {
                    // From Android 10 on, the row goes under DCIM by RELATIVE_PATH, with no
                    // permission request.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "hey_wx_qr_" + System.currentTimeMillis() + ".png");
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    if (uri == null) {
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.W));
                        return;
                    }
                    try {
                        OutputStream fos = getContentResolver().openOutputStream(uri);
                        composedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (fos != null) {
                            fos.close();
                        }
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.X));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception, the inserted row is deleted so no empty entry is left
                        // behind, and the failure toast is shown.
                        getContentResolver().delete(uri, null, null);
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.W));
                    }
                }
            }
        }
    }
}
