/*
 * Lets the user pick a template mode (0 to 2) and a background image, then uploads that template
 * and image to the connected device over the service returned by getBleService. initView binds the
 * views and listeners, and initData then reads intent extras. These choose between the custom-mode
 * layout and the server-board layout, which arrives with a ready image path. onClick handles mode
 * selection and image picking. onActivityResult chains the picker result (101) to the clip screen
 * (102), then loads, scales and rewrites the image. saveBoard checks the shared state
 * (selectedMode, hasBoardImage, bmpSaved, boardBackgroundPath) before uploadBoard runs the chained
 * device calls.
 */
package com.ralvalia.groot.device.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.image.ImageUtil;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.dialog.CustomBoardSaveDialogFragment;
import com.ralvalia.groot.device.dialog.ProgressDialogFragment;
import com.ralvalia.groot.device.utils.AndroidBmpUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.CRCCoder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.zhihu.matisse.ImagePicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteOrder;
import java.util.List;

public class DialCustomBoardActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * View references are assigned only in initView; they are null before it runs, so initData,
     * updateModeViews and onActivityResult depend on initView having run first.
     */
    public RyImageView previewImage;
    public TextView saveText;
    public View chooseImageOption;
    public View customEditPanel;
    public TextView statusText;
    public FeatureTitleBar titleBar;
    public View mode0Option;
    public View mode1Option;
    public View mode2Option;
    public View mode0Panel;
    public View mode1Panel;
    public View mode2Panel;
    public RyImageView boardImage;
    public RyImageView mode0Preview;
    public RyImageView mode1Preview;
    public RyImageView mode2Preview;
    /**
     * Set only in the server-board branch of initData, where it becomes the title bar text.
     */
    public String serverBoardName;
    /**
     * Path of the chosen image; the scaled BMP is written back to this same path, and uploadBoard
     * reads the file from it.
     */
    public String boardBackgroundPath;
    /**
     * -1 means no mode chosen, and saveBoard refuses to continue; 0 to 2 pick the visible panel
     * set and the asset name, e.g. 1 reads template1.json.
     */
    public int selectedMode = -1;
    /**
     * Holds the 120x240 scaled bitmap after loading; the title bar action refuses to open the save
     * dialog while it is null.
     */
    public Bitmap boardBitmap;
    /**
     * Result of saveAsBmp; uploadBoard does nothing at all, not even a toast, when this is false.
     */
    public boolean bmpSaved;
    /**
     * Set once an image is loaded; saveBoard checks it separately from bmpSaved.
     */
    public boolean hasBoardImage = false;


    /**
     * CRCs of the JSON and BMP bytes, computed in uploadBoard and sent to the device with
     * startSurfaceAddStart.
     */
    public int boardCrc, jsonCrc;
    /**
     * 当前盘面数量，由前一个页面传入
     */
    public int currentBoardNumber;
    /**
     * From the intent; when true, saveBoard asks for confirmation and deletes slot 0 before
     * uploading.
     */
    public boolean hasCustomBoard = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout is inflated here; view lookup happens in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_custom_board);
    }

    /**
     * Combines the first two bytes little-endian, index 0 low and index 1 high; e.g. {0x34, 0x12}
     * gives 0x1234 = 4660. The array must have at least two elements.
     */
    public static int readUnsignedShortLe(final byte[] byteArray1) {
        return ((byteArray1[0] & 0xFF) | ((byteArray1[1] & 0xFF) << 8));
    }

    /**
     * Computes the CCITT CRC of all bytes with CRCCoder, narrows it to int, serializes it
     * little-endian with ByteUtil.intToBytes, and returns ByteUtil.getBytes(crcBytes, 0, 1).
     */
    public static byte[] ccittCrcLowByte(final byte[] bytes) {
        int crc16 = (int) CRCCoder.calculateCRC(CRCCoder.Parameters.CCITT, bytes);
        byte[] crcBytes = ByteUtil.intToBytes(crc16, ByteOrder.LITTLE_ENDIAN);
        return ByteUtil.getBytes(crcBytes, 0, 1);
    }

    public final void openImagePicker() {
        // Opens the Matisse picker for images excluding GIF; 101 is the request code that
        // onActivityResult handles.
        ImagePicker.open(Matisse.from(this).choose(MimeType.ofImageWithoutGif()), 1, 101);
    }

    /**
     * 刷新设备盘面列表缓存
     */
    public final void refreshDeviceSurfaceList() {
        // The returned list is ignored and failure is only logged, so the upload flow never waits
        // on or reacts to this call.
        getBleService().getDeviceSurfaceList(new AsyncCallback<List<BoardInfo>, Error>() {
            @Override
            public void onSuccess(List<BoardInfo> result) {
                Logger.logInfo(logTag, "DialCustomBoardActivity.getDeviceSurfaceList refresh Cache success");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "DialCustomBoardActivity.getDeviceSurfaceList refresh Cache fail:" + error);
            }
        });

    }

    /**
     * Returns null for a null uri, the uri path for no scheme or a file scheme, and the DATA
     * column of the first row for a content uri. Any other scheme, an empty cursor or a missing
     * column also yields null.
     */
    public static String resolveUriPath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (null == scheme) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // The cursor is closed only when the query returned one; a null cursor leaves path
            // null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the column is absent, which leaves path null.
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    public void openClipImage(Uri uri) {
        if (uri == null) {
            return;
        }
        // The clip screen receives type 2 and the uri as a string; request code 102 routes its
        // result back to onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("uri", uri.toString());
        gotoActivityForResult("/user/clip_image", bundle, 102);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: a cancelled or empty result is ignored, and only the first chosen uri
        // goes on to clipping.
        if (requestCode == 101) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            List<Uri> uriList = Matisse.obtainResult(data);
            if (!uriList.isEmpty()) {
                openClipImage(uriList.get(0));
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String path = resolveUriPath(getApplicationContext(), uri);
                boardBackgroundPath = path;
                boardBitmap = BitmapFactory.decodeFile(path);
                // The full-size decoded bitmap is shown before scaling, so the on-screen image is
                // not the 120x240 version that gets uploaded.
                boardImage.setImageBitmap(boardBitmap);
                Logger.logInfo(logTag, "mBoardBackgroundPath=" + boardBackgroundPath);
                // The scaled bitmap is written as BMP to the same path that uploadBoard later
                // reads. hasBoardImage is set whether or not the write succeeded.
                boardBitmap = ImageUtil.scaleBitmap(boardBitmap, 120.0F, 240.0F);
                bmpSaved = new AndroidBmpUtil().saveAsBmp(boardBitmap, boardBackgroundPath);
                hasBoardImage = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; all five listeners set in initView route here.
        if (v.getId() == R.id.save_text) {
            saveBoard();
        } else if (v.getId() == R.id.choose_image_option) {
            // Without read permission, this click only requests it with request code 100, and the
            // picker is not opened on the same click.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                openImagePicker();
            }
        } else if (v.getId() == R.id.mode0_option) {
            // Each mode option stores its index and then refreshes the panels through
            // updateModeViews.
            selectedMode = 0;
            updateModeViews();
        } else if (v.getId() == R.id.mode1_option) {
            selectedMode = 1;
            updateModeViews();
        } else if (v.getId() == R.id.mode2_option) {
            selectedMode = 2;
            updateModeViews();
        }
    }

    /**
     * Shows exactly one panel and preview pair matching selectedMode and sets the matching preview
     * drawable. Any other value, such as -1, leaves all views unchanged.
     */
    public final void updateModeViews() {
        if (selectedMode == 0) {
            previewImage.setImageDrawable(getResources().getDrawable(R.drawable.board_template_preview_0));
            mode0Panel.setVisibility(View.VISIBLE);
            mode0Preview.setVisibility(View.VISIBLE);
            mode1Panel.setVisibility(View.GONE);
            mode1Preview.setVisibility(View.GONE);
            mode2Panel.setVisibility(View.GONE);
            mode2Preview.setVisibility(View.GONE);
        } else if (selectedMode == 1) {
            previewImage.setImageDrawable(getResources().getDrawable(R.drawable.board_template_preview_1));
            mode0Panel.setVisibility(View.GONE);
            mode0Preview.setVisibility(View.GONE);
            mode1Panel.setVisibility(View.VISIBLE);
            mode1Preview.setVisibility(View.VISIBLE);
            mode2Panel.setVisibility(View.GONE);
            mode2Preview.setVisibility(View.GONE);
        } else if (selectedMode == 2) {
            previewImage.setImageDrawable(getResources().getDrawable(R.drawable.board_template_preview_2));
            mode0Panel.setVisibility(View.GONE);
            mode0Preview.setVisibility(View.GONE);
            mode1Panel.setVisibility(View.GONE);
            mode1Preview.setVisibility(View.GONE);
            mode2Panel.setVisibility(View.VISIBLE);
            mode2Preview.setVisibility(View.VISIBLE);
        }
    }

    public final void saveBoard() {
        // Checks run in order: mode, then image, then count. For the count limit, a value of 5
        // passes and 6 shows the limit toast; currentBoardNumber stays 0 when the intent lacked
        // it.
        if (selectedMode == -1) {
            Toast.makeText(context, getString(R.string.select_board_mode_tip), Toast.LENGTH_SHORT).show();
        } else if (!hasBoardImage) {
            Toast.makeText(context, getString(R.string.select_board_image_tip), Toast.LENGTH_SHORT).show();
        } else if (currentBoardNumber > 5) {
            Toast.makeText(context, getString(R.string.board_count_limit_tip), Toast.LENGTH_SHORT).show();
        } else {
            //删除旧的盘面
            if (hasCustomBoard) {
                // On confirm, slot 0 is deleted and uploadBoard runs only after deletion succeeds.
                // A deletion failure is only logged, with no toast.
                new ConfirmDialog.Builder()
                        .setContent(getString(R.string.replace_custom_board_confirm))
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AsyncCallback<Void, Error> asyncCallback = new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        uploadBoard();
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(logTag, "DialCustomBoardActivity.deleteDeviceCustomSurface onFailure:" + error);
                                    }
                                };
                                getBleService().deleteDeviceSurface(0, asyncCallback);
                            }
                        })
                        .build().show(getSupportFragmentManager(), "confirmDialog");
                // Returning here keeps the upload from starting before the user confirms and the
                // deletion finishes.
                return;
            }
            uploadBoard();
        }
    }

    /**
     * Runs only when bmpSaved is true. It shows a progress dialog, builds the JSON and BMP
     * payloads with their CRCs, and then, if connected, starts the device call chain.
     */
    public final void uploadBoard() {
        if (bmpSaved) {
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment.Builder().setTitle(getString(R.string.board_uploading)).build();
            progressDialog.show(getSupportFragmentManager(), null);


            AssetManager am = context.getAssets();
            StringBuilder json = new StringBuilder();
            // Lines are joined without newline characters; on IOException the trace is printed and
            // the upload continues with whatever was read, possibly empty.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("template" + selectedMode + ".json"), "utf-8"))) {
                String str;
                while ((str = br.readLine()) != null) {
                    json.append(str);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getBytes() with no argument uses the platform default charset, and both the CRC and
            // the upload use these exact bytes.
            final byte[] jsonBytes = json.toString().getBytes();
            jsonCrc = readUnsignedShortLe(ccittCrcLowByte(jsonBytes));

            // The same bytes read from the rewritten BMP file are used both for boardCrc and as
            // the upload payload.
            byte[] crcBytes = FileUtil.readFile(boardBackgroundPath);
            boardCrc = readUnsignedShortLe(ccittCrcLowByte(crcBytes));
            final byte[] bmpBytes = crcBytes;
            if (isDeviceConnected()) {
                // The chain is: start succeeds, JSON is sent, BMP is sent, the list is refreshed
                // and slot 0 is set. Every failure along the way dismisses the dialog and shows a
                // toast.
                AsyncCallback<Void,Error>  asyncCallback = new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void result) {
                        // JSON must go first: the BMP transfer is started only from this call's
                        // success callback.
                        getBleService().startSurfaceAddData(jsonBytes, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                getBleService().startSurfaceAddData(bmpBytes, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        //更新当前已有盘面的情况
                                        refreshDeviceSurfaceList();
                                        // Slot 0 is made the active board after upload. Success
                                        // dismisses the dialog and closes the screen; a failure
                                        // dismisses it and says so.
                                        getBleService().setDeviceSurface(0, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void result) {
                                                progressDialog.dismiss();
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                Logger.logError(logTag, "DialCustomBoardActivity.setDeviceCustomSurface onFailure:" + error);
                                                progressDialog.dismiss();
                                                Toast.makeText(context, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
                                            }

                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(logTag, "DialCustomBoardActivity.startSurfaceAddData bmpBytes onFailure:" + error);
                                        progressDialog.dismiss();
                                        Toast.makeText(context, getString(R.string.board_upload_failed), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        // Only the BMP transfer reports progress; the fraction is
                                        // scaled by 100, e.g. 0.42 becomes 42.
                                        progressDialog.setProgress(progress * 100);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(logTag, "DialCustomBoardActivity.startSurfaceAddData jsonBytes onFailure:" + error);
                                progressDialog.dismiss();
                                Toast.makeText(context, getString(R.string.board_upload_failed), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "DialCustomBoardActivity.startSurfaceAddStart onFailure:" + error);
                        progressDialog.dismiss();
                        Toast.makeText(context, getString(R.string.board_upload_failed), Toast.LENGTH_SHORT).show();
                    }

                };
                // Announces slot 0 with the JSON CRC and length and then the BMP CRC and length.
                // The same values are computed above from the same arrays that are sent next.
                getBleService().startSurfaceAddStart(0, jsonCrc, jsonBytes.length, boardCrc,
                        bmpBytes.length, asyncCallback);
            } else {
                // When no device is connected, nothing is sent; the dialog opened above is closed
                // and the failure toast shown.
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.board_upload_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {
        // currentBoardNumber keeps its default of 0 when the extra is absent.
        if (getIntent().hasExtra("current_board_number")) {
            currentBoardNumber = getIntent().getIntExtra("current_board_number", -1);
        }
        if (getIntent().hasExtra("has_custom_board")) {
            hasCustomBoard = getIntent().getBooleanExtra("has_custom_board", false);
        }
        // An int mode in key_parcelable selects the custom layout, with image picking shown and
        // the edit panel hidden; otherwise the server-board layout is used.
        if (getIntent().hasExtra("key_parcelable")) {
            selectedMode = getIntent().getIntExtra("key_parcelable", -1);
            updateModeViews();
            chooseImageOption.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.custom_board_mode_hint));
            customEditPanel.setVisibility(View.GONE);

        } else {
            if (getIntent().hasExtra("server_board_name")) {
                serverBoardName = getIntent().getStringExtra("server_board_name");
                titleBar.setTitle(serverBoardName);
            }
            if (getIntent().hasExtra("server_board_local_path")) {
                boardBackgroundPath = getIntent().getStringExtra("server_board_local_path");
                boardBitmap = BitmapFactory.decodeFile(boardBackgroundPath);
                // A path that cannot be decoded closes the screen immediately, so later code never
                // sees a null bitmap from this branch.
                if (boardBitmap == null) {
                    finish();
                    return;
                }
                boardImage.setImageBitmap(boardBitmap);
                // Follows the same scale-to-120x240 and BMP rewrite steps as the clip result in
                // onActivityResult, so both image sources upload the same way.
                boardBitmap = ImageUtil.scaleBitmap(boardBitmap, 120.0F, 240.0F);
                bmpSaved = new AndroidBmpUtil().saveAsBmp(boardBitmap, boardBackgroundPath);
                hasBoardImage = true;
            }
            // In the server-board layout the image cannot be changed, so the picker option is
            // hidden and the edit panel is shown.
            chooseImageOption.setVisibility(View.GONE);
            statusText.setText(getString(R.string.server_board_hint));
            customEditPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        // The right action hands the current scaled bitmap and selectedMode to
        // CustomBoardSaveDialogFragment, and requires an image to be loaded first.
        titleBar.setTitle(getString(R.string.custom_board_title)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boardBitmap == null) {
                    Toast.makeText(context, getString(R.string.select_board_image_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomBoardSaveDialogFragment dialogFragment = new CustomBoardSaveDialogFragment();
                dialogFragment.setBitmap(boardBitmap);
                dialogFragment.setBoardType(selectedMode);
                dialogFragment.show(getSupportFragmentManager(), null);
            }
        });
        // 标题栏图标随主题切换
        if (ThemeHelper.isDarkTheme()) {
            titleBar.setActionIcon(R.drawable.ic_title_action_dark);
        } else {
            titleBar.setActionIcon(R.drawable.ic_title_action);
        }

        previewImage = findViewById(R.id.preview_image);
        saveText = findViewById(R.id.save_text);
        chooseImageOption = findViewById(R.id.choose_image_option);
        statusText = findViewById(R.id.status_text);
        boardImage = findViewById(R.id.board_image);
        customEditPanel = findViewById(R.id.custom_edit_panel);
        mode0Option = findViewById(R.id.mode0_option);
        mode1Option = findViewById(R.id.mode1_option);
        mode2Option = findViewById(R.id.mode2_option);
        mode0Panel = findViewById(R.id.mode0_panel);
        mode1Panel = findViewById(R.id.mode1_panel);
        mode2Panel = findViewById(R.id.mode2_panel);
        mode0Preview = findViewById(R.id.mode0_preview);
        mode1Preview = findViewById(R.id.mode1_preview);
        mode2Preview = findViewById(R.id.mode2_preview);

        // All listeners point to this activity, so their clicks are handled in onClick by view id.
        mode0Option.setOnClickListener(this);
        mode1Option.setOnClickListener(this);
        mode2Option.setOnClickListener(this);
        saveText.setOnClickListener(this);
        chooseImageOption.setOnClickListener(this);
    }
}
