/*
 * Runs a feedback form screen. The form takes a contact, a description of up to 150 characters,
 * three choices picked on separate screens, up to six pictures and a checkbox for logs. submit()
 * checks the input, turns the chosen indices into API strings, stores them in fields and disables
 * the button. Without pictures it calls submitWithoutLog(). With pictures it compresses them on a
 * worker thread, asks the server for upload targets and credentials, uploads the pictures one
 * after another, and then calls submitWithLog() on the UI thread. The form fields carry the values
 * across these asynchronous steps, and sendFeedback() zips the app logs whenever logs are
 * attached.
 */
package com.ralvalia.groot.user.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyEditText;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.log.LogManager;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.widgets.PendingFeedbackDialogFragment;
import com.zhihu.matisse.ImagePicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The activity listens for clicks on the submit button and the three choice rows.
 * onActivityResult() receives what the picker and chooser screens return.
 */
public class SubmitFeedbackActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyNestedScrollView scrollView;
    public RyEditText contactInput;
    public EditText contentInput;
    public TextView contentCountText;
    public FeatureItemView sourceItem, typeItem, timeItem;
    /**
     * A value of -1 means nothing has been chosen yet. The chooser screens return indices starting
     * at 1, and refreshOptionLabels() and submit() map those indices to text.
     */
    public int sourceIndex = -1;
    public int typeIndex = -1;
    public int timeIndex = -1;
    public RyRecyclerView pictureRecycler;
    public PictureAdapter pictureAdapter;
    /**
     * Holds the chosen local paths, plus a trailing empty string when fewer than six pictures are
     * shown. The adapter draws that empty entry as the add tile.
     */
    public List<String> pictureList;
    /**
     * Filled by Luban callbacks, one path per compressed picture. Its size is compared with
     * pictureCount to decide when compression is complete.
     */
    public List<String> compressedPictures;
    public TextView picCountText;
    /**
     * Counts only the paths the picker returned, taken before refreshPictureList() appends its
     * placeholder. For example, three picks give a pictureCount of 3 while pictureList holds 4
     * entries.
     */
    public int pictureCount = 0;
    public CheckBox logCheckBox;
    public TextView submitButton;
    public String contact;
    public String content;
    public String problemType;
    public String problemTime;
    public String problemSource;
    /**
     * Taken from the first picked path and sent to saveImageToOss for the whole batch, so all
     * pictures are reported under one extension.
     */
    public String imageSuffix;
    /**
     * Server reply to saveImageToOss. It supplies the bucket, the endpoint, the STS credentials,
     * one target filename per picture and the url list passed along with the feedback.
     */
    public ImgSaveOssResult ossResult;
    /**
     * Position in the sequential upload chain. startOssUpload() resets it to 0 and each successful
     * upload advances it by one.
     */
    public int uploadIndex;
    public String accountContact;

    /**
     * Scrolls the outer scroll view so the bottom of its single child comes into view.
     */
    public final void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Called 300 ms later on the handler of the calling thread. Scrolling to the
                // child's height moves the view to its bottom edge.
                scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        }, 300);
    }

    /**
     * Used only on the picture path of submit(), after every picture is uploaded, so ossResult is
     * set here. The checkbox decides whether device and app logs go along. Without a connected
     * device, the zipped app logs are still sent.
     */
    public final void submitWithLog() {
        // Checked when the last upload has finished, not when the button was tapped, so any change
        // to the box during the upload still takes effect.
        if (logCheckBox.isChecked()) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            Device device = deviceService.getDevice();
            if (device != null && device.isConnected()) {
                // The dialog cannot be cancelled, so the user waits until the device log transfer
                // finishes or fails.
                PendingFeedbackDialogFragment fragment = new PendingFeedbackDialogFragment();
                fragment.setCancelable(false);
                fragment.setMessage(getString(R.string.s3));
                fragment.show(getSupportFragmentManager(), null);
                deviceService.getDeviceLogFile(new AsyncCallback<Integer, Error>() {
                    @Override
                    public void onSuccess(Integer result) {
                        // The device log was fetched, so sendFeedback now zips the app logs and
                        // submits them with the uploaded picture urls. The callback passed here
                        // only closes the progress dialog.
                        sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, ossResult.url, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                fragment.dismiss();
                            }

                            @Override
                            public void onFailure(Error error) {
                                fragment.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        fragment.dismiss();
                        Logger.logError(logTag, "SubmitFeedbackActivity DevLogManager.startGetDevLogData fail:" + error);
                        // The feedback is still sent when fetching the device log fails, with the
                        // zipped app logs and without a completion callback, because the dialog is
                        // already closed.
                        sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, ossResult.url, null);
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Scales the fraction to a percentage, so a progress of 0.42 is shown as
                        // 42.
                        fragment.setProgress(progress * 100, null);
                    }
                });
            } else {
                if (device == null) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device is null");
                } else if (!device.isConnected()) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device not connected");
                }
                sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, ossResult.url, null);
            }
        } else {
            // With the box unchecked, the feedback goes straight to the API with a null log url
            // and only the picture urls attached.
            UserApi.submitFeedback("feedback_problem", problemType, content, contact, null, null, problemTime, problemSource, ossResult.url, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    // A reply can arrive without error and still report false. That case is
                    // treated like a failure, so the button is re-enabled and the q3 message is
                    // shown.
                    if (result.getResult()) {
                        Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                        openSuccessPage();
                        finish();
                    } else {
                        submitButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    submitButton.setEnabled(true);
                    Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Used by submit() when no picture was picked, so the image url argument is null on every path
     * here. Otherwise the branches match submitWithLog(): device log plus app logs, app logs only,
     * or no logs at all.
     */
    public final void submitWithoutLog() {
        if (logCheckBox.isChecked()) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            Device device = deviceService.getDevice();
            if (device != null && device.isConnected()) {
                PendingFeedbackDialogFragment fragment = new PendingFeedbackDialogFragment();
                fragment.setCancelable(false);
                fragment.setMessage(getString(R.string.s3));
                fragment.show(getSupportFragmentManager(), null);
                deviceService.getDeviceLogFile(new AsyncCallback<Integer, Error>() {
                    @Override
                    public void onSuccess(Integer result) {
                        sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, null, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                fragment.dismiss();
                            }

                            @Override
                            public void onFailure(Error error) {
                                fragment.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        // This failure path re-enables the button before sendFeedback runs, while
                        // the same failure in submitWithLog() leaves that to sendFeedback.
                        submitButton.setEnabled(true);
                        fragment.dismiss();
                        Logger.logError(logTag, "SubmitFeedbackActivity DevLogManager.startGetDevLogData fail:" + error);
                        sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, null, null);
                    }

                    @Override
                    public void onProgress(float progress) {
                        fragment.setProgress(progress * 100, null);
                    }
                });
            } else {
                if (device == null) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device is null");
                } else if (!device.isConnected()) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device not connected");
                }
                sendFeedback("feedback_problem", problemType, content, contact, problemTime, problemSource, null, null);
            }
        } else {
            // With the box unchecked, both the log url and the image urls are null.
            UserApi.submitFeedback("feedback_problem", problemType, content, contact, null, null, problemTime, problemSource, null, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    if (result.getResult()) {
                        Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                        openSuccessPage();
                        finish();
                    } else {
                        submitButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    submitButton.setEnabled(true);
                    Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 is the picture picker opened in initView(). Each pick replaces the whole list
        // rather than adding to it.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            Log.i("GetPictureResult ", String.valueOf(Matisse.obtainOriginalState(data)));
            pictureList = Matisse.obtainPathResult(data);
            // The count is taken before refreshPictureList() appends its empty placeholder.
            pictureCount = pictureList.size();
            refreshPictureList();
            //获取图片扩展名
            String path = pictureList.get(0);
            // Keeps the text after the last dot, so "/sdcard/a.jpg" gives "jpg". A path with no
            // dot makes lastIndexOf return -1 and yields the whole path.
            imageSuffix = path.substring(path.lastIndexOf(".") + 1);
            refreshOptionLabels();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Requests 200, 300 and 400 come from the three chooser screens started in onClick().
            // Each returns the chosen index under "result_setting", and a missing extra falls back
            // to -1.
            if (data != null) {
                sourceIndex = data.getIntExtra("result_setting", -1);
                refreshOptionLabels();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            if (data != null) {
                typeIndex = data.getIntExtra("result_setting", -1);
                refreshOptionLabels();
            }
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            if (data != null) {
                timeIndex = data.getIntExtra("result_setting", -1);
                refreshOptionLabels();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The id checked here is the one initView() assigns to submitButton. The other three ids
        // belong to the choice rows.
        if (v.getId() == R.id.E) {
            submit();
        } else if (v.getId() == R.id.m2) {
            Intent intent = new Intent(context, ProblemSourceActivity.class);
            // Passes the current index so the chooser can show what is already selected. The
            // request code tells onActivityResult() which index to update.
            intent.putExtra("key_parcelable", sourceIndex);
            startActivityForResult(intent, 200);
        } else if (v.getId() == R.id.o2) {
            Intent intent = new Intent(context, ProblemTypeActivity.class);
            intent.putExtra("key_parcelable", typeIndex);
            startActivityForResult(intent, 300);
        } else if (v.getId() == R.id.n2) {
            Intent intent = new Intent(context, ProblemTimeActivity.class);
            intent.putExtra("key_parcelable", timeIndex);
            startActivityForResult(intent, 400);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout. The views are looked up and wired in initView().
        setContentView(R.layout.m0);
    }

    public final void openSuccessPage() {
        Intent intent = new Intent(context, FeedbackSuccessActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the right-hand labels of the three choice rows and the picture count from the
     * current indices and pictureCount. It runs on each change to the contact text and after each
     * chooser or picker result.
     */
    public final void refreshOptionLabels() {
        // The normal color is set first, so a row that was showing the placeholder color gets it
        // back once a value is chosen.
        sourceItem.setRightTextColor(ResourceLoader.getAttrColor(context, R.attr.b));
        typeItem.setRightTextColor(ResourceLoader.getAttrColor(context, R.attr.b));
        timeItem.setRightTextColor(ResourceLoader.getAttrColor(context, R.attr.b));

        if (sourceIndex == 1) {
            sourceItem.setRightText(getString(R.string.C3));
        } else if (sourceIndex == 2) {
            sourceItem.setRightText(getString(R.string.G3));
        } else if (sourceIndex == 3) {
            sourceItem.setRightText(getString(R.string.J3));
        } else {
            sourceItem.setRightText(getString(R.string.M3));
            sourceItem.setRightTextColor(ResourceLoader.getColor(context, R.color.h));
        }

        if (typeIndex == 1) {
            typeItem.setRightText(getString(R.string.x3));
        } else if (typeIndex == 2) {
            typeItem.setRightText(getString(R.string.D3));
        } else if (typeIndex == 3) {
            typeItem.setRightText(getString(R.string.F3));
        } else if (typeIndex == 4) {
            typeItem.setRightText(getString(R.string.E3));
        } else if (typeIndex == 5) {
            typeItem.setRightText(getString(R.string.K3));
        } else if (typeIndex == 6) {
            typeItem.setRightText(getString(R.string.N3));
        } else if (typeIndex == 7) {
            typeItem.setRightText(getString(R.string.P3));
        } else if (typeIndex == 8) {
            typeItem.setRightText(getString(R.string.L3));
        } else if (typeIndex == 9) {
            typeItem.setRightText(getString(R.string.B3));
        } else if (typeIndex == 10) {
            typeItem.setRightText(getString(R.string.S3));
        } else if (typeIndex == 11) {
            typeItem.setRightText(getString(R.string.H3));
        }else if (typeIndex == 12) {
            typeItem.setRightText(getString(R.string.I3));
        } else {
            typeItem.setRightText(getString(R.string.M3));
            typeItem.setRightTextColor(ResourceLoader.getColor(context, R.color.h));
        }

        if (timeIndex == 1) {
            timeItem.setRightText(getString(R.string.y3));
        } else if (timeIndex == 2) {
            timeItem.setRightText(getString(R.string.z3));
        } else if (timeIndex == 3) {
            timeItem.setRightText(getString(R.string.A3));
        } else if (timeIndex == 4) {
            timeItem.setRightText(getString(R.string.J3));
        } else {
            timeItem.setRightText(getString(R.string.M3));
            timeItem.setRightTextColor(ResourceLoader.getColor(context, R.color.h));
        }

        // The w3 format receives pictureCount, which counts only the picked pictures, so the empty
        // add tile is never included in the number shown.
        picCountText.setText(String.format(getString(R.string.w3), pictureCount));
    }

    /**
     * Validates the form, saves the values in fields for the asynchronous steps, disables the
     * button, and then picks the picture path or the direct path.
     */
    public final void submit() {
        contact = contactInput.getText().toString();
        // Input that is neither an email address nor a phone number is rejected here with the T3
        // message, before the empty and length checks that follow.
        if (!(EmailUtil.isEmail(contact) || PhoneUtil.isPhoneNumber(contact))) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.T3));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.T3));
            return;
        }
        // Contacts longer than 32 characters are rejected, and the limit is passed into the i3
        // message.
        if (contact.length() > 32) {
            ToastDialog.showMessage(getSupportFragmentManager(), String.format(getString(R.string.i3), 32));
            return;
        }
        content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.j3));
            return;
        }
        // The text watcher in initView() already trims the content to 150 characters, so this
        // check covers content that reaches here by another route.
        if (content.length() > 150) {
            ToastDialog.showMessage(getSupportFragmentManager(), String.format(getString(R.string.k3), 150));
            return;
        }

        // Maps the index from the type chooser to the API value. Any unknown index, including -1,
        // is sent as "else".
        if (typeIndex == 1) {
            problemType = "account";
        } else if (typeIndex == 2) {
            problemType = "device_bind";
        } else if (typeIndex == 3) {
            problemType = "device_connect";
        } else if (typeIndex == 4) {
            problemType = "bus_card";
        } else if (typeIndex == 5) {
            problemType = "gate_card";
        } else if (typeIndex == 6) {
            problemType = "notification";
        } else if (typeIndex == 7) {
            problemType = "sport_health";
        } else if (typeIndex == 8) {
            problemType = "health";
        } else if (typeIndex == 9) {
            problemType = "alarm";
        } else if (typeIndex == 10) {
            problemType = "weather";
        } else if (typeIndex == 11) {
            problemType = "device_setting";
        } else if (typeIndex == 12) {
            problemType = "device_operation";
        } else {
            problemType = "else";
        }

        // Unlike the type, an unset time or source is sent as null rather than a default string.
        if (timeIndex == 1) {
            problemTime = "appUpgrade";
        } else if (timeIndex == 2) {
            problemTime = "deviceUpgrade";
        } else if (timeIndex == 3) {
            problemTime = "normalUse";
        } else if (timeIndex == 4) {
            problemTime = "uncertainty";
        } else {
            problemTime = null;
        }

        if (sourceIndex == 1) {
            problemSource = "app";
        } else if (sourceIndex == 2) {
            problemSource = "device";
        } else if (sourceIndex == 3) {
            problemSource = "uncertainty";
        } else {
            problemSource = null;
        }
        // Disabling the button blocks a second submit while the request is in flight. The failure
        // callbacks turn it back on.
        submitButton.setEnabled(false);
        if (pictureCount > 0) {
            // Compression is posted to the global worker handler. Every UI update made from the
            // callbacks below is posted back through the global UI handler.
            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    compressedPictures = new ArrayList<>();
                    // In Luban, ignoreBy(200) leaves files under 200 KB uncompressed. The filter
                    // also skips empty paths and GIFs.
                    Luban.with(context).load(pictureList).ignoreBy(200).filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            compressedPictures.add(file.getPath());
                            // The server is asked for upload targets only once, when the number of
                            // compressed files reaches the number of picked pictures. The request
                            // passes the suffix of the first picture and the picture count.
                            if (compressedPictures.size() == pictureCount) {
                                UserApi.saveImageToOss(imageSuffix, pictureCount, "feedback", new AsyncCallback<RestResult<ImgSaveOssResult>, Error>() {
                                    @Override
                                    public void onSuccess(RestResult<ImgSaveOssResult> result) {
                                        ossResult = result.getResult();
                                        // The upload starts here and runs on in the background;
                                        // its last success submits the feedback with
                                        // ossResult.url.
                                        startOssUpload();
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        // If no upload targets can be obtained, the button is
                                        // re-enabled and no message is shown.
                                        Logger.logError(logTag, "SubmitFeedbackActivity FeedbackApi.imgSaveOss fail:" + error);
                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                submitButton.setEnabled(true);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression error re-enables the button and shows the v3 message.
                            // No upload is attempted.
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.setEnabled(true);
                                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.v3));
                                }
                            });
                        }
                    }).launch();
                }
            });
        } else {
            submitWithoutLog();
        }
    }

    /**
     * Uploads one picture per call and starts the next one from the success callback. Pictures
     * therefore go up one at a time, in index order. The chain stops at the shorter of
     * filenameList and compressedPictures, where the feedback is submitted. A failure ends the
     * chain and re-enables the button.
     */
    public final void uploadNextPicture(OSS oss) {
        // The same index selects both the server-assigned object name and the local compressed
        // file, so the two lists are paired by position.
        PutObjectRequest put = new PutObjectRequest(ossResult.bucket, ossResult.filenameList.get(uploadIndex), compressedPictures.get(uploadIndex));

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged. No dialog is shown during the upload.
                Logger.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.logDebug("PutObject", "UploadSuccess");
                Logger.logDebug("ETag", result.getETag());
                Logger.logDebug("RequestId", result.getRequestId());
                // Example: with 3 names and 3 files, the index goes 0 → 1 → 2 → 3, and at 3 the
                // chain stops and submits.
                uploadIndex++;
                if (uploadIndex < ossResult.filenameList.size() && uploadIndex < compressedPictures.size()) {
                    uploadNextPicture(oss);
                } else {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startOssSinglePicture success");
                    // The OSS callbacks are not assumed to run on the main thread, so
                    // submitWithLog(), which touches views, is posted to the UI handler.
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            submitWithLog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Button re-enabling goes through the UI handler. Client errors only print a stack
                // trace, and service errors log their code, request id, host id and raw message.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                });
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.logError("ErrorCode", serviceException.getErrorCode());
                    Logger.logError("RequestId", serviceException.getRequestId());
                    Logger.logError("HostId", serviceException.getHostId());
                    Logger.logError("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Builds an OSS client from the credentials in ossResult and starts the upload chain at the
     * first picture. It does nothing unless both the server reply and the compressed list exist.
     */
    public final void startOssUpload() {
        if (ossResult == null || compressedPictures == null) {
            return;
        }
        // The STS credentials come from the saveImageToOss reply instead of from the app, so they
        // are scoped to this upload.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossResult.accessKeyId, ossResult.accessKeySecret, ossResult.securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // The client waits 15 seconds for a connection or data, allows up to 5 requests at once,
        // and retries a failed request up to 2 times. The chain itself sends only one request at a
        // time.
        conf.setConnectionTimeout(15000);
        conf.setSocketTimeout(15000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        OSS oss = new OSSClient(context, ossResult.endpoint, credentialProvider, conf);
        uploadIndex = 0;
        uploadNextPicture(oss);
    }

    @Override
    public void initData() {
        // Prefills the contact with the account phone, or with the email when the phone is empty.
        // The contact stays blank when both are empty.
        AccountInfo accountInfo = getAccountInfo();
        if (!accountInfo.getPhone().isEmpty()) {
            accountContact = accountInfo.getPhone();
            contactInput.setText(accountContact);
        } else if (!accountInfo.getEmail().isEmpty()) {
            accountContact = accountInfo.getEmail();
            contactInput.setText(accountContact);
        }
        // Draws the initial labels, which are the placeholders because every index starts at -1.
        refreshOptionLabels();
    }

    /**
     * Zips the app logs, submits the feedback with the resulting log url, and clears the logs only
     * after the server accepts it. Each outcome is passed to onComplete when it is given, so the
     * dialog callers can close their progress dialog.
     */
    public final void sendFeedback(final String type, final String problemType, final String content, final String contact,
                              final String problemTime, final String problemSource, final List<String> imageUrls, final AsyncCallback<Void, Error> onComplete) {
        LogManager.getInstance().zipLogs(new AsyncCallback<String, Error>() {
            @Override
            public void onSuccess(String logUrl) {
                // The device log argument is always null here, and the zipped app logs go in the
                // log url position.
                UserApi.submitFeedback(type, problemType, content, contact, null, logUrl, problemTime, problemSource, imageUrls, new AsyncCallback<RestResult<Boolean>, Error>() {
                    @Override
                    public void onSuccess(RestResult<Boolean> result) {
                        if (result.getResult()) {
                            // The success page opens only after the logs are cleared, so the same
                            // logs are not sent with the next feedback.
                            LogManager.getInstance().clearLogs(new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void result) {
                                    Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                                    openSuccessPage();
                                    finish();
                                    if (onComplete != null) {
                                        onComplete.sendSuccessMessage(null);
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    // The server has already accepted the feedback at this point.
                                    // If clearing fails, the page stays open with the button
                                    // enabled and shows the same t3 message, and onComplete gets
                                    // the failure.
                                    submitButton.setEnabled(true);
                                    Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                                    if (onComplete != null) {
                                        onComplete.sendFailureMessage(error);
                                    }
                                }
                            });
                        } else {
                            submitButton.setEnabled(true);
                            Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                            if (onComplete != null) {
                                // A false result carries no error object, so onComplete receives
                                // null.
                                onComplete.sendFailureMessage(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        submitButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                        if (onComplete != null) {
                            onComplete.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                // If zipping fails, nothing is sent to the server.
                submitButton.setEnabled(true);
                Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                if (onComplete != null) {
                    onComplete.sendFailureMessage(error);
                }
            }
        });
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.Z3));
        scrollView = findViewById(R.id.F3);
        contentCountText = findViewById(R.id.j4);
        contactInput = findViewById(R.id.I);
        contentInput = findViewById(R.id.J);
        sourceItem = findViewById(R.id.m2);
        typeItem = findViewById(R.id.o2);
        timeItem = findViewById(R.id.n2);
        sourceItem.setOnClickListener(this);
        typeItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        picCountText = findViewById(R.id.l2);
        logCheckBox = findViewById(R.id.E1);
        submitButton = findViewById(R.id.E);
        submitButton.setOnClickListener(this);

        // Every change to the contact text redraws the labels, even though none of the labels
        // depend on the contact text.
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshOptionLabels();
            }
        });
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the description box gains focus, the outer view scrolls to the bottom so
                // the box is in view.
                if (hasFocus) {
                    scrollToBottom();
                }
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed or pasted past the limit is cut back to 150 characters. For example,
                // pasting 160 characters leaves 150 and shows "150/150". The delete triggers this
                // watcher again, which then finds the text within the limit.
                if (s.length() > 150) {
                    s.delete(150, s.length());
                }
                contentCountText.setText(s.length() + "/150");
            }
        });
        // The description box scrolls its own text, so long content scrolls inside the box instead
        // of growing it.
        contentInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During a press or a drag, the parent view is told not to take over the touch, so
                // the box can scroll its text. The parent is allowed to take touches again on
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the EditText itself, so cursor placement and
                // text selection still work.
                return false;
            }
        });

        pictureList = new ArrayList<>();
        pictureRecycler = findViewById(R.id.l3);
        // Pictures are shown in a three-column grid. Nested scrolling is turned off so the grid
        // moves along with the outer scroll view.
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        pictureRecycler.setNestedScrollingEnabled(false);
        pictureAdapter = new PictureAdapter();
        pictureRecycler.setAdapter(pictureAdapter);
        refreshPictureList();
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on the last tile opens the picker. That tile is the empty add entry
                // whenever fewer than six pictures are picked. With six pictures there is no
                // placeholder, so tapping the sixth picture opens the picker instead.
                if (pictureList.size() < 7) {
                    if (position == pictureList.size() - 1) {
                        if (ContextCompat.checkSelfPermission(SubmitFeedbackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // If the read permission is missing, this tap only requests it with
                            // code 101 and the picker does not open.
                            ActivityCompat.requestPermissions(SubmitFeedbackActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                        } else {
                            // The picker allows at most 6 images and no GIFs. It returns under
                            // request code 23, which onActivityResult() handles.
                            ImagePicker.open(Matisse.from(SubmitFeedbackActivity.this)
                                            .choose(MimeType.ofImageWithoutGif()),
                                    6,
                                    23);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends one empty entry as the add tile when fewer than six pictures are present, then hands
     * the list to the adapter. With six pictures no add tile is shown.
     */
    public final void refreshPictureList() {
        if (pictureList.size() < 6) {
            pictureList.add("");
        }
        pictureAdapter.setNewData(pictureList);
    }

    /**
     * Draws each grid cell from one entry of pictureList. A path shows the picture, and an empty
     * string shows the add icon.
     */
    public class PictureAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public PictureAdapter() {
            super(R.layout.y0);
        }

        @Override
        public void convert(BaseViewHolder helper, String item) {
            // The two image views are shown one at a time. A cell keeps a picture view and an
            // add-icon view, and each cell shows exactly one of them.
            if (!TextUtils.isEmpty(item)) {
                helper.getView(R.id.k2).setVisibility(View.VISIBLE);
                helper.getView(R.id.e).setVisibility(View.GONE);
                ImageLoader.loadUrl(context, item, (ImageView) helper.getView(R.id.k2));
            } else {
                helper.getView(R.id.k2).setVisibility(View.GONE);
                helper.getView(R.id.e).setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(context, R.drawable.n, (ImageView) helper.getView(R.id.e));
            }
        }
    }
}
