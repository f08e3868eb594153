/*
 * Collects a follow-up message and up to six pictures for an existing feedback thread and posts
 * them to the server. Submission is a chain of callbacks. submitFeedback checks the text,
 * compresses the pictures with Luban and asks the server for OSS credentials and object names.
 * uploadPicture then sends the compressed files one at a time, and the last upload calls
 * submitFeedbackWithImages; with no pictures, submitFeedbackWithoutImages runs directly. With the
 * log box ticked, both submit methods may first fetch the device log, then go through
 * submitFeedbackRequest, which zips local logs before calling addTalkData. The fields content,
 * ossResult, compressedPaths and uploadIndex carry state between these asynchronous steps.
 */
package com.ralvalia.groot.user.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.ImgSaveOssResult;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;
import com.ralvalia.groot.user.log.LogManager;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.Feedback;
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
 * Implements View.OnClickListener itself so that the submit view can register this activity as its
 * click handler in initView.
 */
public class ContinueFeedbackActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyNestedScrollView scrollView;
    public EditText feedbackEditText;
    public CheckBox deviceLogCheckBox;
    public TextView submitView;
    public TextView pictureCountView;

    /**
     * Paths the picker returned, plus a trailing empty string while fewer than six are held; the
     * adapter shows that empty entry as the tile that opens the picker.
     */
    public List<String> picturePaths;
    /**
     * Filled by the compressor in the order it reports files, and read by index in uploadPicture,
     * so entry i is uploaded under the i-th OSS object name.
     */
    public List<String> compressedPaths;
    public RyRecyclerView pictureRecyclerView;

    public PictureAdapter pictureAdapter;

    /**
     * Number of real pictures, taken before the empty placeholder entry is appended, so it never
     * counts that entry; 0 sends the submit down the no-picture path.
     */
    public int pictureCount = 0;
    /**
     * Suffix of the first picked file only, sent to saveImageToOss as the extension for the whole
     * batch.
     */
    public String imageExtension;
    /**
     * Cursor of the sequential upload; startOssUpload resets it to 0 and each successful upload
     * advances it by one.
     */
    public int uploadIndex ;
    public Feedback feedback;
    /**
     * Server reply holding the bucket, endpoint, temporary credentials, object names and the url
     * value that is later passed as the feedback's picture list.
     */
    public ImgSaveOssResult ossResult;
    /**
     * Text captured when submit is pressed; the submit callbacks read this field rather than the
     * edit text, so later edits do not change what is sent.
     */
    public String content;

    public final void scrollToBottom() {
        // The scroll runs 300 ms after the edit text gains focus, so the resized layout is
        // measured before scrollTo reads the scroll view's height.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }

    /**
     * Submits text and image URLs once the pictures are uploaded; with the device-log box ticked,
     * the log archive goes along too.
     */
    public final void submitFeedbackWithImages() {

        // With the log box ticked, the device log is fetched before sending, but only when a
        // device exists and is connected.
        if (deviceLogCheckBox.isChecked()) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            Device device = deviceService.getDevice();
            // Without a usable device the feedback still goes out, with the locally zipped logs
            // and the picture URLs.
            if (device == null || !device.isConnected()) {
                if (device == null) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device is null");
                } else if (!device.isConnected()) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device not connected");
                }
                submitFeedbackRequest(content, ossResult.url, null);

            } else {
                // Non-cancelable, so the user cannot dismiss it while the device log transfer
                // runs.
                final PendingFeedbackDialogFragment dialogFragment = new PendingFeedbackDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setMessage(getString(R.string.s3));
                dialogFragment.show(getSupportFragmentManager(), null);

                deviceService.getDeviceLogFile(new AsyncCallback<Integer, Error>() {
                    @Override
                    public void onProgress(float progress) {
                        // The callback reports progress as a fraction, which the dialog shows as a
                        // percentage; 0.42 becomes 42.
                        dialogFragment.setProgress(progress * 100, null);
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        dialogFragment.dismissAllowingStateLoss();
                        // A fetched log is not passed here; submitFeedbackRequest always zips the
                        // app's local logs itself.
                        submitFeedbackRequest(content, ossResult.url, null);
                    }

                    @Override
                    public void onFailure(Error error) {
                        // Even when the device log fails, the feedback is still submitted after
                        // the dialog closes.
                        submitView.setEnabled(true);
                        dialogFragment.dismissAllowingStateLoss();
                        Logger.logError(logTag, "SubmitFeedbackActivity DevLogManager.startGetDevLogData fail:" + error);
                        submitFeedbackRequest(content, ossResult.url, null);
                    }
                });
            }
        } else {
            // When the log box is not ticked, the text goes out with the picture URLs and no log
            // archive, and the activity closes only when the server reports true.
            UserApi.addTalkData(feedback.getId(), content, null, ossResult.url, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    // A false result counts as a failure: the user sees a message and can press
                    // submit again.
                    if (result.getResult()) {
                        Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                        startSuccessActivity();
                        finish();
                    } else {
                        submitView.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    submitView.setEnabled(true);
                    Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirrors submitFeedbackWithImages but passes no picture URLs; submitFeedback calls it when
     * pictureCount is 0.
     */
    public final void submitFeedbackWithoutImages() {

        if (deviceLogCheckBox.isChecked()) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            Device device = deviceService.getDevice();
            if (device == null || !device.isConnected()) {
                if (device == null) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device is null");
                } else if (!device.isConnected()) {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startCommit device not connected");
                }
                // A null url list marks a text-only submission for both submitFeedbackRequest and
                // addTalkData.
                submitFeedbackRequest(content, null, null);

            } else {
                final PendingFeedbackDialogFragment dialogFragment = new PendingFeedbackDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setMessage(getString(R.string.s3));
                dialogFragment.show(getSupportFragmentManager(), null);

                deviceService.getDeviceLogFile(new AsyncCallback<Integer, Error>() {
                    @Override
                    public void onProgress(float progress) {
                        dialogFragment.setProgress(progress * 100, null);
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        dialogFragment.dismissAllowingStateLoss();
                        submitFeedbackRequest(content, null, null);
                    }

                    @Override
                    public void onFailure(Error error) {
                        submitView.setEnabled(true);
                        dialogFragment.dismissAllowingStateLoss();
                        Logger.logError(logTag, "SubmitFeedbackActivity DevLogManager.startGetDevLogData fail:" + error);
                        submitFeedbackRequest(content, null, null);
                    }
                });
            }
        } else {
            // Without the log box, only the thread id and text are posted; the log and picture
            // arguments are null.
            UserApi.addTalkData(feedback.getId(), content, null, null, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    if (result.getResult()) {
                        Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                        startSuccessActivity();
                        finish();
                    } else {
                        submitView.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    submitView.setEnabled(true);
                    Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public final void startSuccessActivity() {
        startActivity(new Intent(context, FeedbackSuccessActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24 is the request code passed to ImagePicker.open in the item click listener, so only
        // picker results are handled here.
        if (requestCode == 24 && resultCode == RESULT_OK) {
            Log.i("GetPictureResult ", String.valueOf(Matisse.obtainOriginalState(data)));
            // The new selection replaces the previous one rather than adding to it.
            picturePaths = Matisse.obtainPathResult(data);
            // The count is taken before refreshPictureList appends the empty placeholder, so it
            // reflects only the real pictures.
            pictureCount = picturePaths.size();
            refreshPictureList();

            // The extension is the text after the last dot of the first path; for "a.photo.jpg"
            // the dot at index 7 gives "jpg", and a name with no dot gives index -1 and so the
            // whole name.
            String imageFilename = picturePaths.get(0);
            int suffixIndex = imageFilename.lastIndexOf(".");
            imageExtension = imageFilename.substring(suffixIndex + 1);

            updatePictureCountText();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the submit view is registered with this listener in initView.
        if (id == R.id.E) {
            submitFeedback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.C);
    }

    public final void updatePictureCountText() {
        // The string resource is a format with one integer slot filled by pictureCount; it is
        // refreshed at start and after each pick.
        pictureCountView.setText(String.format(getString(R.string.w3), pictureCount));
    }

    /**
     * Validates the text, compresses any pictures, then requests OSS names and uploads, and the
     * last upload submits; every failure path below re-enables the submit view.
     */
    public final void submitFeedback() {
        // The text is stored in the content field because the asynchronous submit steps read it
        // after this method returns.
        content = feedbackEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, getString(R.string.j3), Toast.LENGTH_SHORT).show();
            return;
        }
        // The text may be at most 150 characters; 151 is rejected with a message that includes the
        // limit.
        final int contentLength = 150;
        if (content.length() > contentLength) {
            Toast.makeText(context, String.format(getString(R.string.k3), contentLength), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before any asynchronous work starts so that a second tap cannot start a
        // parallel submission; failure callbacks turn it back on.
        submitView.setEnabled(false);
        if (pictureCount > 0) {
            compressedPaths = new ArrayList<>();
            // Files of 200 KB or less and GIFs are not compressed; the listener still reports a
            // file for each picture it handles.
            Luban.with(context).load(picturePaths)
                    .ignoreBy(200)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // 图片大于 200KB 才压缩，且不压缩 GIF
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    compressedPaths.add(file.getPath());
                    // The OSS request starts only once the number of reported files equals
                    // pictureCount; with three pictures, the third onSuccess triggers it.
                    if (compressedPaths.size() == pictureCount) {
                        // The server returns one object name per picture plus temporary
                        // credentials, and the uploads start from that reply.
                        UserApi.saveImageToOss(imageExtension, pictureCount, "feedback", new AsyncCallback<RestResult<ImgSaveOssResult>, Error>() {
                            @Override
                            public void onSuccess(RestResult<ImgSaveOssResult> result) {
                                // Stored on the activity because startOssUpload, uploadPicture and
                                // submitFeedbackWithImages all read it later.
                                ossResult = result.getResult();
                                startOssUpload();
                            }

                            @Override
                            public void onFailure(Error error) {
                                submitView.setEnabled(true);
                                Logger.logError(logTag, "SubmitFeedbackActivity FeedbackApi.imgSaveOss fail:" + error);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A compression error ends the submission here and lets the user retry.
                    submitView.setEnabled(true);
                    Toast.makeText(context, getString(R.string.v3), Toast.LENGTH_SHORT).show();
                }
            }).launch();
        } else {
            submitFeedbackWithoutImages();
        }
    }

    /**
     * Uploads the file at uploadIndex to its matching object name; each success calls this method
     * again with the same client until the list is done.
     */
    public final void uploadPicture(final OSS oss) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossResult.bucket, ossResult.filenameList.get(uploadIndex), compressedPaths.get(uploadIndex));

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Logger.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.logDebug("PutObject", "UploadSuccess");
                Logger.logDebug("ETag", result.getETag());
                Logger.logDebug("RequestId", result.getRequestId());
                // The index is advanced only after a confirmed upload, so a failure leaves it
                // pointing at the file that failed.
                uploadIndex += 1;
                // Stops at the shorter of the two lists; with three names and three files, indices
                // 0, 1 and 2 upload, and at 3 the submit begins.
                if (uploadIndex < ossResult.filenameList.size() && uploadIndex < compressedPaths.size()) {
                    uploadPicture(oss);
                } else {
                    Logger.logInfo(logTag, "SubmitFeedbackActivity startOssSinglePicture success");
                    // The feedback names the pictures' URLs, so it goes out only once all are uploaded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moved to the main thread because submitFeedbackWithImages shows a
                            // dialog and updates views.
                            submitFeedbackWithImages();
                        }
                    });
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failed upload stops the chain: later pictures are not sent and the feedback is
                // not submitted.
                submitView.setEnabled(true);
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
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

    public final void startOssUpload() {

        // Uploads start only if both the server reply and the compressed files are present;
        // otherwise nothing happens and submit stays disabled.
        if (ossResult != null && compressedPaths != null) {
            // The client signs requests with the temporary key, secret and token from the server
            // reply rather than with fixed credentials.
            OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(ossResult.accessKeyId, ossResult.accessKeySecret, ossResult.securityToken);

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数

            // A new client is built for each submission because the credentials and endpoint come
            // from that submission's reply.
            final OSS oss = new OSSClient(context, ossResult.endpoint, provider, conf);
            // Reset so that a second attempt after a failed upload starts again from the first
            // picture.
            uploadIndex = 0;
            uploadPicture(oss);
        }
    }

    /**
     * The content parameter hides the field of the same name; callers pass the field, so the
     * values match. The callback is optional and is only told of success or failure.
     */
    public final void submitFeedbackRequest(String content, final List<String> urlList, final AsyncCallback<Void, Error> callback) {
        // Local logs are zipped first, and the result string is sent as the log argument of
        // addTalkData.
        LogManager.getInstance().zipLogs(new AsyncCallback<String, Error>() {
            @Override
            public void onSuccess(String result) {
                UserApi.addTalkData(feedback.getId(), content, result, urlList, new AsyncCallback<RestResult<Boolean>, Error>() {
                    @Override
                    public void onSuccess(RestResult<Boolean> result) {
                        // Logs are cleared only after the server accepts the feedback, so a failed
                        // post keeps them for the next attempt.
                        if (result.getResult()) {
                            // The success message and closing of the activity wait until the logs
                            // are cleared.
                            LogManager.getInstance().clearLogs(new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void result) {
                                    Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                                    startSuccessActivity();
                                    finish();
                                    if (callback != null) {
                                        callback.sendSuccessMessage(null);
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    // The feedback is already posted at this point, so the success
                                    // text is shown, but the activity stays open with submit
                                    // enabled again.
                                    submitView.setEnabled(true);
                                    Toast.makeText(context, getString(R.string.t3), Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.sendFailureMessage(error);
                                    }
                                }
                            });
                        } else {
                            submitView.setEnabled(true);
                            Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        submitView.setEnabled(true);
                        Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                submitView.setEnabled(true);
                Toast.makeText(context, getString(R.string.q3), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The feedback thread comes from the launching intent; every submit path reads
        // feedback.getId(), so the extra must be present.
        if (getIntent().hasExtra("key_parcelable")) {
            feedback = getIntent().getParcelableExtra("key_parcelable");
        }
        updatePictureCountText();
    }

    public final void refreshPictureList() {
        // Appends the empty placeholder only when fewer than six entries are held; with six
        // pictures, no placeholder is added.
        if (picturePaths.size() < 6) {
            picturePaths.add("");
        }
        // The adapter receives the same list object, so later changes to picturePaths only show
        // after this call.
        pictureAdapter.setNewData(picturePaths);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.Z3));

        scrollView = findViewById(R.id.F3);
        feedbackEditText = findViewById(R.id.J);
        pictureCountView = findViewById(R.id.l2);
        deviceLogCheckBox = findViewById(R.id.E1);
        submitView = findViewById(R.id.E);

        submitView.setOnClickListener(this);
        feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottom();
                }
            }
        });

        feedbackEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Stops the parent scroll view from taking drags that start on the edit text, so long text
        // scrolls inside the field; the parent gets its touches back on release.
        feedbackEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the edit text still handle the touch for focus, cursor
                // placement and scrolling.
                return false;
            }
        });

        // Starts empty, so the first refresh shows only the placeholder tile.
        picturePaths = new ArrayList<>();
        pictureRecyclerView = findViewById(R.id.l3);
        // Three tiles per row; six pictures fill two rows.
        pictureRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Nested scrolling is turned off so the grid moves with the outer scroll view instead of
        // scrolling by itself.
        pictureRecyclerView.setNestedScrollingEnabled(false);
        pictureAdapter = new PictureAdapter();
        pictureRecyclerView.setAdapter(pictureAdapter);
        refreshPictureList();
        pictureAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 因为初始化的时候多加入了一条
                if (picturePaths.size() < 7) {
                    // Only a tap on the last entry opens the picker, which is the placeholder
                    // whenever fewer than six pictures are held.
                    if (position == picturePaths.size() - 1) {
                        // Without storage read permission, the tap only requests it with code 102
                        // and does not open the picker.
                        if (ContextCompat.checkSelfPermission(ContinueFeedbackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ContinueFeedbackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                        } else {
                            // Limits the choice to six non-GIF images and uses request code 24,
                            // which onActivityResult checks.
                            ImagePicker.open(Matisse.from(ContinueFeedbackActivity.this)
                                    .choose(MimeType.ofImageWithoutGif()), 6, false, 24);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds each path string to a grid cell, and treats an empty string as the placeholder entry.
     */
    public class PictureAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<String, com.chad.library.adapter.base.BaseViewHolder> {

        public PictureAdapter() {
            super(R.layout.y0);
        }

        @Override
        public void convert(com.chad.library.adapter.base.BaseViewHolder helper, String item) {
            // A non-empty path shows the picture and hides the placeholder view.
            if (!TextUtils.isEmpty(item)) {
                helper.getView(R.id.k2).setVisibility(View.VISIBLE);
                helper.getView(R.id.e).setVisibility(View.GONE);
                ImageLoader.loadUrl(context, item, (ImageView) helper.getView(R.id.k2));
            } else {
                // An empty entry hides the picture view and shows a fixed drawable in the
                // placeholder view.
                helper.getView(R.id.k2).setVisibility(View.GONE);
                helper.getView(R.id.e).setVisibility(View.VISIBLE);
                ImageLoader.loadImageRes(context, R.drawable.n, (ImageView) helper.getView(R.id.e));
            }
        }
    }
}
