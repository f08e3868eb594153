/*
 * Dialog that previews a board bitmap with its type icon and the stored account's uid and name,
 * and saves the framed view to the device gallery. Callers set the bitmap and board type before
 * the view is created, because onCreateView reads them only once. Pressing save captures the
 * drawing cache of the capture layout, requests storage permissions through RunningPermission and,
 * when they are granted, runs saveBitmapToGallery on the global worker handler. That method writes
 * a JPEG through MediaStore and returns its Uri, or null on failure; that result decides which
 * toast is shown.
 */
package com.ralvalia.groot.device.dialog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.SharedPrefsUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CustomBoardSaveDialogFragment extends DialogFragment {

    public RyImageView previewImage;
    public Bitmap bitmap;
    public RyImageView typeIcon;
    public RyTextView uidText;
    public RyTextView nameText;
    public View saveButton;
    public int boardType;
    public View captureView;


    /**
     * Must be called before onCreateView, the only place where previewImage receives the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Values 0, 1 and 2 select an icon in onCreateView. Any other value leaves the icon unset by
     * this code.
     */
    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_board_save, container, false);
        captureView = view.findViewById(R.id.layout_capture);
        RyImageView closeImage = view.findViewById(R.id.iv_close);
        previewImage = view.findViewById(R.id.iv_preview);
        previewImage.setImageBitmap(bitmap);
        typeIcon = view.findViewById(R.id.iv_board_type);

        if (boardType == 0) {
            typeIcon.setImageResource(R.drawable.drawableBoardType0);
        } else if (boardType == 1) {
            typeIcon.setImageResource(R.drawable.drawableBoardType1);
        } else if (boardType == 2) {
            typeIcon.setImageResource(R.drawable.drawableBoardType2);
        }
        RyImageView decorImage = view.findViewById(R.id.iv_decor);
        uidText = view.findViewById(R.id.tv_uid);
        nameText = view.findViewById(R.id.tv_name);

        // If no account is stored, the uid and name views keep their layout text. Each shown value
        // is a label string resource followed directly by the account value.
        AccountInfo accountInfo = SharedPrefsUser.getAccountInfo();
        if (accountInfo != null) {
            uidText.setText(getString(R.string.uid_label) + accountInfo.getUid());
            nameText.setText(getString(R.string.name_label) + accountInfo.getName());
        }

        saveButton = view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
            }
        });
        return view;
    }


    public final void saveToGallery() {
        // Captures the whole capture layout, not just the bitmap, so the saved image includes the
        // icon, uid and name as they appear on screen.
        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache();
        final Bitmap drawingCache = captureView.getDrawingCache();
        // Both storage permissions are requested on every save. A denial shows the failure toast
        // and saves nothing.
        RunningPermission permission = new RunningPermission(getContext());
        permission
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        Toast.makeText(getContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermissions) {
                        // Compression and the MediaStore writes run on the worker handler instead
                        // of the UI thread.
                        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The millisecond timestamp in the name gives each save a separate
                                // file name, for example "hey_board_share" followed by the
                                // millisecond count and ".jpg".
                                Uri uri = saveBitmapToGallery(getContext(), drawingCache, "hey_board_share" + System.currentTimeMillis() + ".jpg");
                                if (uri != null) {
                                    Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

    }

    /**
     * 将bitmap保存到相册中
     */
    public final Uri saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        // 首先保存图片
        OutputStream fos = null;
        // The first compression into memory only measures the JPEG size for the SIZE column,
        // because the real write happens after the row is inserted. Both passes use quality 90.
        // The buffer argument is an initial capacity and grows as needed.
        try {
            //分配的字节数
            ByteArrayOutputStream baos = new ByteArrayOutputStream(3686400);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            long size = baos.size();
            baos.close();
            // The path under the app cache directory is only recorded in the DATA column. Any
            // existing file at that path is deleted first.
            String saveTo = SDCard.getCacheDir(context) + File.separator + fileName;
            FileUtil.deleteFile(saveTo);
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            values.put(MediaStore.Images.Media.DATA, saveTo);// 保存图片的绝对路径
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);//图片名称
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); //设置文件类型
            // DATE_ADDED and DATE_MODIFIED are in seconds, e.g. 12,345,678 ms gives 12,345.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            values.put(MediaStore.Images.Media.DATE_ADDED, currentTimeSeconds);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeSeconds);
            // DATE_TAKEN is in milliseconds and only set on Android Q and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeSeconds * 1000);
            }
            values.put(MediaStore.Images.Media.SIZE, size);
            values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            // A null Uri from insert means no row was created. The method then returns null and
            // the caller shows the failure toast.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            // The image bytes go to the stream MediaStore opened for the new row, and the finally
            // block flushes and closes it.
            fos = contentResolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            // 最后通知图库更新
            if (new File(saveTo).exists()) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), saveTo, fileName, null);
            }
            // Asks the media scanner to pick up the new Uri before returning it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return uri;
        } catch (Exception e) {
            // Any exception, for example from a null bitmap, is logged and falls through to return
            // null.
            e.printStackTrace();
            Logger.logError(getClass().getName(), "saveBitmapToGallery Exception:" + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled in onStart, once the dialog window exists. It is centered, sized to
        // its content and shown over a 0.6 dim.
        Window window = getDialog().getWindow();

        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorDialogBackground)));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.dimAmount = 0.6f;
        window.setAttributes(wlp);
    }


}
