/*
 * Shows a watch's dial boards in three lists: nine built-in recommended boards, three custom-board
 * templates, and groups of backgrounds fetched from the server. initData seeds the two local
 * lists, asks the connected device which boards it already has, and fetches the server groups
 * while downloading every background image to local storage. Tapping a recommended board runs
 * installBoard, which sends that board's JSON and bitmap assets over BLE in a fixed chain of
 * callbacks. Tapping a custom template or a server background opens DialCustomBoardActivity.
 * installedBoards and hasCustomBoard hold the device state from the last query, and both are
 * passed on to that activity.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.dialog.ProgressDialogFragment;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.DialBackgroundResult;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.CRCCoder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for browsing and installing dial boards. The device connection comes from
 * BaseDeviceActivity, and list rows are built by the inner BaseQuickAdapter subclasses declared
 * below.
 */
public class DialBoardCenterActivity extends BaseDeviceActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    /**
     * Mirrors the device's board list. applyDeviceSurfaces replaces it wholesale, and installBoard
     * appends to it after a transfer. Its size enforces the install limit and is passed on as
     * current_board_number.
     */
    public ArrayList<BoardInfo> installedBoards = new ArrayList<>();
    public ArrayList<BoardInfo> recommendBoards = new ArrayList<>();
    public ArrayList<BoardInfo> customBoards = new ArrayList<>();
    public RecyclerView recommendRecycler;
    public RecyclerView customRecycler;
    public RecommendAdapter recommendAdapter;
    public CustomAdapter customAdapter;
    /**
     * The recommended board picked in the latest installBoard call, taken from recommendBoards by
     * list position.
     */
    public BoardInfo selectedBoard;
    public RecyclerView serverRecycler;
    public ArrayList<DialBackgroundResult> serverBackgrounds = new ArrayList<>();
    /**
     * The one active background download, kept so that a later loadDialBackgrounds can cancel it
     * before starting another.
     */
    public OkDownloadClient downloadClient;
    /**
     * Becomes true once the device reports a board with id 0. Nothing in this class sets it back
     * to false.
     */
    public boolean hasCustomBoard = false;
    /**
     * CRCs of the last installed board's JSON and bitmap, sent together with the data lengths in
     * the start command.
     */
    public int jsonCrc;
    public int bmpCrc;

    /**
     * Combines the first two bytes in little-endian order: {0x34, 0x12} gives 0x1234. The array
     * must have at least two elements, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int readUint16Le(byte[] data) {
        return (data[0] & 0xff) | ((data[1] & 0xff) << 8);
    }

    /**
     * Computes a CCITT CRC over data, turns the int into little-endian bytes, and returns the
     * slice ByteUtil.getBytes gives for arguments 0 and 1.
     */
    public static byte[] crcLowByte(byte[] data) {
        int crc = (int) CRCCoder.calculateCRC(CRCCoder.Parameters.CCITT, data);
        return ByteUtil.getBytes(ByteUtil.intToBytes(crc, ByteOrder.LITTLE_ENDIAN), 0, 1);
    }


    /**
     * Only a transition to CONNECTED triggers a fresh query of installed boards. All other states
     * are ignored here.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                refreshDeviceSurfaces();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_board_center);
    }

    /**
     * The default boards must be in recommendBoards before the device's list is applied, because
     * applyDeviceSurfaces only marks entries that already exist in it.
     */
    @Override
    public void initData() {
        addDefaultBoards();
        refreshDeviceSurfaces();
        loadDialBackgrounds();
    }

    /**
     * Wires the three lists to their adapters. The adapters hold the same ArrayList instances that
     * later callbacks fill, so notifyDataSetChanged is enough to show new data.
     */
    @Override
    public void initView() {
        titleBar = (FeatureTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.dial_board_center_title));
        recommendRecycler = (RecyclerView) findViewById(R.id.recommend_recycler);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(linearLayoutManager1);
        recommendAdapter = new RecommendAdapter(recommendBoards);
        recommendRecycler.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check guards against a click arriving after the list has changed.
                if (position < recommendBoards.size()) {
                    BoardInfo boardInfo = recommendBoards.get(position);
                    // Boards already marked installed ignore clicks, so installBoard is never run
                    // twice for one id from this list.
                    if (boardInfo.mIsInstalled) {
                        return;
                    }
                    if (view.getId() == R.id.install_button) {
                        installBoard(position, 1);
                    }
                }
            }
        });
        //自定义
        customRecycler = (RecyclerView) findViewById(R.id.custom_recycler);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(context);
        linearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        customRecycler.setLayoutManager(linearLayoutManager3);
        customAdapter = new CustomAdapter(customBoards);
        customRecycler.setAdapter(customAdapter);
        customAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the editor with the tapped template's id (0 to 2).
                if (position < customBoards.size()) {
                    BoardInfo boardInfo = new BoardInfo();
                    boardInfo = customBoards.get(position);
                    startCustomBoardActivity(boardInfo.mId);
                }
            }
        });
        //公版
        serverRecycler = (RecyclerView) findViewById(R.id.server_recycler);
        // This list keeps the default vertical orientation. Each row is a server group that holds
        // its own horizontal list, built in ServerAdapter.convert.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DialBoardCenterActivity.this.context);
        ServerAdapter serverAdapter = new ServerAdapter(serverBackgrounds);
        serverRecycler.setLayoutManager(linearLayoutManager);
        serverRecycler.setAdapter(serverAdapter);

        TextView mCustomTextView = (TextView) findViewById(R.id.custom_title_text);
        TextView mCustomDescTextView = (TextView) findViewById(R.id.custom_desc_text);
    }

    /**
     * Recommended ids run from 1 to 9 and custom ids from 0 to 2. These ids pick the drawables in
     * the adapters and the asset names used by installBoard.
     */
    public final void addDefaultBoards() {
        for (int i = 1; i <= 9; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.mId = i;
            recommendBoards.add(boardInfo);
        }
        for (int i = 0; i <= 2; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.mId = i;
            customBoards.add(boardInfo);
        }
    }

    /**
     * Copies asset "board<id>.bmp" into the app files directory the first time, then reads the
     * file copy. For id 3 this reads files/board3.bmp. Any exception is logged, and the empty
     * array is returned instead.
     */
    public final byte[] loadBoardBitmap(int id) {
        byte[] bitmapBytes = ByteUtil.EMPTY_BYTES;
        try {
            InputStream inputStream = context.getAssets().open("board" + id + ".bmp");
            String boardPath = context.getFilesDir().getPath() + File.separator + "board" + id + ".bmp";
            // The copy happens only when the target file is missing, so later calls reuse the file
            // already written.
            if (!FileUtil.fileExists(boardPath)) {
                FileUtil.createFileIfNotExists(boardPath);
                FileOutputStream fileOutputStream = new FileOutputStream(boardPath);
                byte[] buffer = new byte[1024];
                while (true) {
                    int length = inputStream.read(buffer);
                    if (length == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();
            }
            bitmapBytes = FileUtil.readFile(boardPath);
        } catch (Exception e) {
            Logger.logError("", "getBoardDataById fail " + e);
        }
        return bitmapBytes;
    }

    /**
     * Passes the template id, how many boards the device holds, and whether a custom board (id 0)
     * is present, so the editor starts from the same device state.
     */
    public final void startCustomBoardActivity(int id) {
        Intent intent = new Intent(context, DialCustomBoardActivity.class);
        intent.putExtra("key_parcelable", id);
        intent.putExtra("current_board_number", DialBoardCenterActivity.this.installedBoards.size());
        intent.putExtra("has_custom_board", hasCustomBoard);
        startActivity(intent);
    }

    /**
     * localPath must match the path loadDialBackgrounds gave the download: the background
     * directory plus the last URL segment.
     */
    public final void launchServerBoardActivity(String name, String localPath) {
        Intent intent = new Intent(context, DialCustomBoardActivity.class);
        intent.putExtra("server_board_name", name);
        intent.putExtra("server_board_local_path", localPath);
        intent.putExtra("current_board_number", DialBoardCenterActivity.this.installedBoards.size());
        intent.putExtra("has_custom_board", hasCustomBoard);
        startActivity(intent);
    }

    /**
     * Asks the service for the device list again after an install. The result here is only logged.
     */
    public final void refreshBoardCache() {
        getBleService().getDeviceSurfaceList(new AsyncCallback<List<BoardInfo>, Error>() {

            @Override
            public void onSuccess(List<BoardInfo> result) {
                Logger.logInfo(logTag, "DialBoardCenterActivity.getDeviceSurfaceList refresh Cache success");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "DialBoardCenterActivity.getDeviceSurfaceList refresh Cache fail:" + error);
            }
        });
    }

    /**
     * Does nothing while disconnected. onCache and onSuccess both apply their lists, so a cached
     * list may be shown first and then replaced by the fresh one.
     */
    public final void refreshDeviceSurfaces() {
        if (isDeviceConnected()) {
            getBleService().getDeviceSurfaceList(new AsyncCallback<List<BoardInfo>, Error>() {

                @Override
                public void onCache(List<BoardInfo> result) {
                    Logger.logInfo(logTag, "DialBoardCenterActivity.getDeviceSurfaceList onSuccess onCache:" + GSON.toJson(result));
                    applyDeviceSurfaces(result);
                }

                @Override
                public void onSuccess(List<BoardInfo> result) {
                    Logger.logInfo(logTag, "DialBoardCenterActivity.getDeviceSurfaceList onSuccess:" + GSON.toJson(result));
                    applyDeviceSurfaces(result);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DialBoardCenterActivity.getDeviceSurfaceList onFailure:" + error);
                }
            });
        }
    }

    /**
     * For each recommended board, scans the device list until an id matches and marks that board
     * installed. An empty list marks nothing and empties installedBoards. Flags only go from false
     * to true here.
     */
    public final void applyDeviceSurfaces(List<BoardInfo> boards) {
        for (BoardInfo recommendBoard : recommendBoards) {
            for (BoardInfo board : boards) {
                // Checked for every scanned entry before the id comparison, so an id 0 entry seen
                // during any scan sets the flag.
                if (board.mId == 0) {
                    hasCustomBoard = true;
                }
                if (recommendBoard.mId == board.mId) {
                    recommendBoard.mIsInstalled = true;
                    break;
                }
            }
        }
        installedBoards.clear();
        installedBoards.addAll(boards);
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the server groups shown on screen, then queues a download for every background in
     * every group.
     */
    public final void loadDialBackgrounds() {
        DeviceModuleApi.getDialBackgrounds(new AsyncCallback<RestResult<List<DialBackgroundResult>>, Error>() {

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "DialBoardCenterActivity.getDialBackground onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<List<DialBackgroundResult>> result) {
                serverBackgrounds.clear();
                serverBackgrounds.addAll(result.getResult());
                serverRecycler.getAdapter().notifyDataSetChanged();
                Logger.logInfo(logTag, "DialBoardCenterActivity.getDialBackground result:" + GSON.toJson(result));

                //下载
                List<DownloadInfo> downloadInfoList = new ArrayList<>();
                for (DialBackgroundResult backgroundResult : result.getResult()) {
                    for (DialBackgroundResult.Background nestede : backgroundResult.getBgs()) {
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.setUrl(nestede.getUrl());
                        // The file is named after the last URL segment. For example,
                        // ".../bg/a1.png" is stored as "a1.png" in the background directory.
                        // ServerAdapter uses the same rule when it builds the path to open.
                        downloadInfo.setLocalPath(DeviceConstants.getDialBackgroundDir(context) + nestede.getUrl().substring(nestede.getUrl().lastIndexOf("/") + 1));
                        downloadInfoList.add(downloadInfo);
                    }
                }
                // Cancels any earlier client first, so only the newest list is downloading.
                if (downloadClient != null) {
                    downloadClient.cancel();
                }
                downloadClient = new OkDownloadClient();
                downloadClient.start(downloadInfoList, false);
            }
        });
    }


    /**
     * Installs the recommended board at position. The chain runs start command, JSON data, bitmap
     * data, then setting the board as current, and each step starts only inside the previous
     * step's onSuccess. A failure at any transfer step dismisses the progress dialog and shows a
     * toast.
     */
    public final void installBoard(int position, int source) {
        // Refuses when six or more boards are already on the device. With five installed, one more
        // is still allowed, which reaches six.
        if (installedBoards.size() > 5) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.board_count_limit));
            return;
        }
        selectedBoard = recommendBoards.get(position);
        int id = selectedBoard.mId;

        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment.Builder().setTitle(getString(R.string.board_installing)).build();
        progressDialogFragment.show(getSupportFragmentManager(), null);
        AssetManager assetManager = context.getAssets();

        StringBuilder builder = new StringBuilder();
        try {
            // The asset is "<id>.json", for example "4.json". Lines are joined without their line
            // breaks. On IOException the builder keeps whatever was read, possibly nothing, and
            // the install goes on with that.
            InputStreamReader isr = new InputStreamReader(assetManager.open(id + ".json"), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String jsonLine;
            while ((jsonLine = bufferedReader.readLine()) != null) {
                builder.append(jsonLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getBytes() uses the platform default charset, which is UTF-8 on Android. These bytes are
        // both the CRC input and the payload, so their length matches what the device is told.
        byte[] jsonBytes = builder.toString().getBytes();

        byte[] bitmapBytes = loadBoardBitmap(id);
        // Both CRCs are computed before any transfer, because the start command needs them
        // together with both lengths.
        jsonCrc = readUint16Le(crcLowByte(jsonBytes));
        bmpCrc = readUint16Le(crcLowByte(bitmapBytes));

        if (isDeviceConnected()) {
            getBleService().startSurfaceAddStart(id, jsonCrc, jsonBytes.length, bmpCrc, bitmapBytes.length, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // id, jsonBytes and bitmapBytes are captured by the nested callbacks. They
                    // stay unchanged until the last step.
                    getBleService().startSurfaceAddData(jsonBytes, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            getBleService().startSurfaceAddData(bitmapBytes, new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void result) {
                                    //刷新设备表盘缓存
                                    refreshBoardCache();
                                    getBleService().setDeviceSurface(id, new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                            progressDialogFragment.dismiss();
                                            // Closes this screen once the device accepts the new
                                            // board as current.
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            Logger.logError(logTag, "DialBoardCenterActivity.setDeviceTargetSurface onFailure:" + error);
                                            progressDialogFragment.dismiss();
                                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.set_failed));
                                        }
                                    });
                                    for (BoardInfo recommendBoard : recommendBoards) {
                                        if (recommendBoard.mId == id) {
                                            recommendBoard.mIsInstalled = true;
                                            break;
                                        }
                                    }
                                    // Adds a minimal BoardInfo with only the id, so the next limit
                                    // check counts the new board.
                                    BoardInfo boardInfo = new BoardInfo();
                                    boardInfo.mId = id;
                                    installedBoards.add(boardInfo);
                                    recommendAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Error error) {
                                    Logger.logError(logTag, "DialBoardCenterActivity.startSurfaceAddData bmpBytes onFailure:" + error);
                                    progressDialogFragment.dismiss();
                                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.board_install_failed));
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Progress arrives as a fraction and is scaled for the dialog,
                                    // so 0.25 becomes 25. Only the bitmap transfer reports
                                    // progress.
                                    progressDialogFragment.setProgress(progress * 100);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "DialBoardCenterActivity.startSurfaceAddData jsonBytes onFailure:" + error);
                            progressDialogFragment.dismiss();
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.board_install_failed));
                        }
                    });
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DialBoardCenterActivity.startSurfaceAddStart onFailure:" + error);
                    progressDialogFragment.dismiss();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.board_install_failed));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Binds each recommended board's preview image and install state.
     */
    public class RecommendAdapter extends BaseQuickAdapter<BoardInfo, BaseViewHolder> {

        public RecommendAdapter(List<BoardInfo> data) {
            super(R.layout.item_recommend_board, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BoardInfo item) {
            // Registering install_button as a child view is what sends its taps to the
            // OnItemChildClickListener set in initView.
            helper.addOnClickListener(R.id.install_button);
            // Ids 1 to 9 map to preview drawables. Any other id sets no image.
            if (item.mId == 1) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_1);
            } else if (item.mId == 2) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_2);
            } else if (item.mId == 3) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_3);
            } else if (item.mId == 4) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_4);
            } else if (item.mId == 5) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_5);
            } else if (item.mId == 6) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_6);
            } else if (item.mId == 7) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_7);
            } else if (item.mId == 8) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_8);
            } else if (item.mId == 9) {
                helper.setImageResource(R.id.board_image, R.drawable.recommend_board_9);
            }

            // Installed boards get the grey "installed" style, and the rest get the green install
            // style. applyDeviceSurfaces and installBoard refresh these after they change
            // mIsInstalled.
            if (item.mIsInstalled) {
                helper.getView(R.id.install_button).setBackgroundResource(R.drawable.bg_board_installed);
                TextView tvDesc = (TextView) helper.getView(R.id.install_text);
                tvDesc.setTextColor(Color.parseColor("#AAAAAA"));
                tvDesc.setText(getString(R.string.board_installed));
            } else {
                helper.getView(R.id.install_button).setBackgroundResource(R.drawable.bg_board_install);
                TextView tvDesc = (TextView) helper.getView(R.id.install_text);
                tvDesc.setTextColor(Color.parseColor("#00E07F"));
                tvDesc.setText(getString(R.string.board_install));
            }
        }
    }

    /**
     * Maps the three custom template ids, 0 to 2, to their preview drawables. Taps reach the item
     * click listener set in initView.
     */
    public class CustomAdapter extends BaseQuickAdapter<BoardInfo, BaseViewHolder> {

        public CustomAdapter(List<BoardInfo> data) {
            super(R.layout.item_custom_board, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BoardInfo item) {
            helper.addOnClickListener(R.id.install_button);
            if (item.mId == 0) {
                helper.setImageResource(R.id.board_image, R.drawable.custom_board_0);
            } else if (item.mId == 1) {
                helper.setImageResource(R.id.board_image, R.drawable.custom_board_1);
            } else if (item.mId == 2) {
                helper.setImageResource(R.id.board_image, R.drawable.custom_board_2);
            }
        }
    }

    /**
     * Each group row shows its name and a horizontal list of that group's backgrounds. A new
     * layout manager and adapter are created on every bind.
     */
    public class ServerAdapter extends BaseQuickAdapter<DialBackgroundResult, BaseViewHolder> {

        public ServerAdapter(List<DialBackgroundResult> data) {
            super(R.layout.item_server_board_group, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DialBackgroundResult item) {
            helper.setText(R.id.group_name, item.getName());
            RecyclerView serverBoardRecycler = (RyRecyclerView) helper.getView(R.id.board_recycler);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DialBoardCenterActivity.this.context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            serverBoardRecycler.setLayoutManager(linearLayoutManager);
            ServerBoardAdapter serverBoardAdapter = new ServerBoardAdapter(item.getBgs());
            serverBoardRecycler.setAdapter(serverBoardAdapter);
            serverBoardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Opens the file saved under the same name the download step used, so it only
                    // exists once that download has finished.
                    if (position < item.getBgs().size()) {
                        DialBackgroundResult.Background background = item.getBgs().get(position);
                        launchServerBoardActivity(background.getName(), DeviceConstants.getDialBackgroundDir(context) + background.getUrl().substring(background.getUrl().lastIndexOf("/") + 1));
                    }
                }
            });
        }
    }

    /**
     * Shows each background's name and loads its preview straight from the remote URL, not from
     * the downloaded copy.
     */
    public class ServerBoardAdapter extends BaseQuickAdapter<DialBackgroundResult.Background, BaseViewHolder> {

        public ServerBoardAdapter(List<DialBackgroundResult.Background> data) {
            super(R.layout.item_server_board, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DialBackgroundResult.Background item) {
            helper.setText(R.id.board_name, item.getName());
            ImageView ivImg = (ImageView) helper.getView(R.id.board_image);
            ImageLoader.loadUrl(context, item.getUrl(), ivImg);
        }
    }
}
