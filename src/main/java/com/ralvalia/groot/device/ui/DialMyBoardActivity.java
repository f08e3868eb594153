/*
 * Shows the boards stored on a connected device in a three-column grid, where the user can make
 * one board the active one or, in edit mode, delete boards that are not selected. Both initData
 * and the CONNECTED state call loadBoardList, which fetches the list through the BLE service and
 * copies it into boardList, the list the adapter draws from. A selection is shown at once and
 * rolled back if the device rejects it. A deletion is removed from the grid only after the device
 * confirms it. After either succeeds, the list request is sent again. The editMode flag is flipped
 * by the title bar and read by the adapter on every redraw.
 */
package com.ralvalia.groot.device.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DialMyBoardActivity extends BaseDeviceActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public RecyclerView recyclerView;
    /**
     * While true, convert shows a delete button and overlay on each unselected board; the title
     * bar's right button flips it.
     */
    public boolean editMode = false;
    public MyBoardAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so the grid changes only by mutating it
     * and calling notifyDataSetChanged; assigning a new list here would detach it from the
     * adapter.
     */
    public ArrayList<BoardInfo> boardList = new ArrayList<>();

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Only CONNECTED triggers a reload; any other state leaves the grid as it is.
        switch (state) {

            case CONNECTED:
                loadBoardList();
                break;
        }
    }

    /**
     * Loads the board list; a cached list is shown first, then the device's list.
     */
    public final void loadBoardList() {
        // When disconnected, no request is made and the grid keeps its current contents.
        if (isDeviceConnected()) {
            getBleService().getDeviceSurfaceList(new AsyncCallback<List<BoardInfo>, Error>() {
                @Override
                public void onCache(List<BoardInfo> list) {
                    Logger.logInfo(logTag, "DialMyBoardActivity.getDeviceSurfaceList onSuccess onCache:" + GSON.toJson(list));
                    // Each callback replaces the whole list, so the device's list fully overwrites
                    // a cached one shown a moment earlier.
                    replaceBoardList(list);
                }

                @Override
                public void onSuccess(List<BoardInfo> list) {
                    Logger.logInfo(logTag, "DialMyBoardActivity.getDeviceSurfaceList onSuccess:" + GSON.toJson(list));
                    replaceBoardList(list);
                }

                @Override
                public void onFailure(Error error) {
                    // On failure, whatever was last shown, possibly the cached list, stays on
                    // screen.
                    Logger.logError(logTag, "DialMyBoardActivity.getDeviceSurfaceList onFailure:" + error);
                }
            });
        }
    }

    /**
     * Sends the list request again after a change but ignores the returned list; the grid was
     * already updated in memory by the caller.
     */
    public final void refreshDeviceSurfaceCache() {
        getBleService().getDeviceSurfaceList(new AsyncCallback<List<BoardInfo>, Error>() {
            @Override
            public void onSuccess(List<BoardInfo> list) {
                Logger.logInfo(logTag, "DialMyBoardActivity.getDeviceSurfaceList refresh Cache success");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "DialMyBoardActivity.getDeviceSurfaceList refresh Cache fail:" + error);
            }
        });
    }

    /**
     * The text names the action the button will perform next: Done while editing, Edit otherwise.
     */
    public final void updateTitle() {
        if (editMode) {
            titleBar.setRightText(getString(R.string.title_action_done));
        } else {
            titleBar.setRightText(getString(R.string.title_action_edit));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_my_board);
    }

    /**
     * Clears and refills instead of reassigning, so the adapter keeps reading the same list;
     * adapter must already be set by initView.
     */
    public final void replaceBoardList(List<BoardInfo> list) {
        boardList.clear();
        boardList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public final void deleteSurface(int index) {
        if (isDeviceConnected()) {
            // Refuses to delete the last remaining board; with one board in the list, a toast is
            // shown and no request or dialog follows.
            if (boardList.size() < 2) {
                Toast.makeText(context, getString(R.string.dial_board_delete_min_tip), Toast.LENGTH_SHORT).show();
                return;
            }

            showLoadingDialog(getString(R.string.dial_board_deleting));

            // The board object is captured before the asynchronous call and later removed by
            // identity, not by index, so a position shift in the meantime does not remove a
            // different board.
            final BoardInfo board = boardList.get(index);
            getBleService().deleteDeviceSurface(board.mId, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    dismissLoadingDialogOnUi();
                    boardList.remove(board);
                    adapter.notifyDataSetChanged();
                    // Runs only after the device has confirmed the deletion.
                    refreshDeviceSurfaceCache();
                }

                @Override
                public void onFailure(Error type) {
                    // On failure the list is left untouched and the error is only logged.
                    dismissLoadingDialogOnUi();
                    Logger.logError(logTag, "DialMyBoardActivity.deleteDeviceSurface onFailure:" + type);
                }
            });
        }
    }

    public final void selectSurface(int index) {
        if (isDeviceConnected()) {
            // Snapshot of the currently selected boards, kept as references so the selection can
            // be restored by id if the device rejects the change.
            final ArrayList<BoardInfo> previousList = new ArrayList<>();
            for (BoardInfo boardInfo : boardList) {
                if (boardInfo.mIsSelected) {
                    previousList.add(boardInfo);
                }
            }
            final BoardInfo info = boardList.get(index);
            // Selection is applied at once, before the device answers: every board with the tapped
            // id becomes selected and all others are cleared. For example, with ids [0, 3, 5] and
            // 0 selected, tapping index 2 selects 5 and clears 0.
            for (BoardInfo boardInfo : boardList) {
                if (boardInfo.mId == info.mId) {
                    boardInfo.mIsSelected = true;
                } else {
                    boardInfo.mIsSelected = false;
                }
            }
            adapter.notifyDataSetChanged();

            getBleService().setDeviceSurface(info.mId, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    refreshDeviceSurfaceCache();
                }

                @Override
                public void onFailure(Error type) {
                    // Rolls back: a board is reselected only if its id appears in the snapshot. In
                    // the example above, the snapshot {0} restores 0 and clears 5.
                    for (BoardInfo boardInfo : boardList) {
                        boardInfo.mIsSelected = false;
                        for (BoardInfo previous : previousList) {
                            if (previous.mId == boardInfo.mId) {
                                boardInfo.mIsSelected = true;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Logger.logError(logTag, "DialMyBoardActivity.setDeviceSurface onFailure:" + type);
                }
            });
        }
    }

    @Override
    public void initData() {
        loadBoardList();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.dial_my_board_title)).setRightText(getString(R.string.title_action_edit)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, then redraws so convert can add or hide the delete buttons on
                // each board.
                if (editMode) {
                    editMode = false;
                } else {
                    editMode = true;
                }
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // Three boards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyBoardAdapter(boardList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
                // Ignores a position that is no longer inside the current list, which can happen
                // after the list is replaced.
                if (i < boardList.size()) {
                    if (view.getId() == R.id.btn_delete) {
                        final BoardInfo tapped = boardList.get(i);
                        ConfirmDialog dialog = new ConfirmDialog.Builder().setContent(getString(R.string.dial_board_delete_confirm)).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The board is the one captured when the dialog was built; its
                                // current position is looked up only when the user confirms.
                                for (int k = 0; k < boardList.size(); k++) {
                                    // If the board has vanished by the time the user confirms, for
                                    // example after a reload, the loop finds no match and nothing
                                    // is deleted.
                                    if (boardList.get(k).mId == tapped.mId) {
                                        deleteSurface(k);
                                        return;
                                    }
                                }
                            }
                        }).build();
                        dialog.show(getSupportFragmentManager(), "confirmDialog");
                    } else if (view.getId() == R.id.layout_board) {
                        // Tapping a board that is already selected still sends the set request to
                        // the device.
                        selectSurface(i);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public class MyBoardAdapter extends BaseQuickAdapter<BoardInfo, BaseViewHolder> {

        public MyBoardAdapter(List<BoardInfo> data) {
            super(R.layout.item_dial_my_board, data);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, BoardInfo item) {
            // Both child views must be registered here so their clicks reach onItemChildClick in
            // initView.
            baseViewHolder.addOnClickListener(R.id.layout_board).addOnClickListener(R.id.btn_delete);
            // Ids 0 to 9 each map to their own preview image, and only id 0 shows the default
            // flag; any other id sets neither the image nor the flag.
            if (item.mId == 0) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_0).setVisible(R.id.default_flag, true);
            } else if (item.mId == 1) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_1).setVisible(R.id.default_flag, false);
            } else if (item.mId == 2) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_2).setVisible(R.id.default_flag, false);
            } else if (item.mId == 3) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_3).setVisible(R.id.default_flag, false);
            } else if (item.mId == 4) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_4).setVisible(R.id.default_flag, false);
            } else if (item.mId == 5) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_5).setVisible(R.id.default_flag, false);
            } else if (item.mId == 6) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_6).setVisible(R.id.default_flag, false);
            } else if (item.mId == 7) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_7).setVisible(R.id.default_flag, false);
            } else if (item.mId == 8) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_8).setVisible(R.id.default_flag, false);
            } else if (item.mId == 9) {
                baseViewHolder.setImageResource(R.id.iv_board, R.drawable.dial_board_preview_9).setVisible(R.id.default_flag, false);
            }

            // Selected boards get the selected background and the grey status text; all other
            // boards get the unselected background and green status text.
            if (item.mIsSelected) {
                baseViewHolder.getView(R.id.layout_board).setBackgroundResource(R.drawable.board_bg_selected);
                TextView textView = baseViewHolder.getView(R.id.tv_board_status);
                textView.setTextColor(Color.parseColor("#AAAAAA"));
                textView.setText(getString(R.string.dial_board_status_selected));
            } else {
                baseViewHolder.getView(R.id.layout_board).setBackgroundResource(R.drawable.board_bg_unselected);
                TextView textView = baseViewHolder.getView(R.id.tv_board_status);
                textView.setTextColor(Color.parseColor("#00E07F"));
                textView.setText(getString(R.string.dial_board_status_unselected));
            }


            // The delete control appears only in edit mode and never on the selected board, so the
            // active board cannot be deleted from the grid.
            if (editMode && !item.mIsSelected) {
                baseViewHolder.setVisible(R.id.btn_delete, true).setVisible(R.id.edit_overlay, true);
            } else {
                baseViewHolder.setVisible(R.id.btn_delete, false).setVisible(R.id.edit_overlay, false);
            }
        }
    }
}
