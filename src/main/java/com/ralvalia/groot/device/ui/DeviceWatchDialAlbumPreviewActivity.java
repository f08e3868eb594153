/*
 * Lets the user review picked images before they become watch dial pictures, then crops, scales
 * and saves them and returns the saved URIs. A horizontal thumbnail strip and a paged detail view
 * are both built on the selectedUris list. Dragging a thumbnail copies the new order into
 * sortedUris for the detail pages, and tapping or deleting a thumbnail moves the pager to match.
 * Done stays disabled until the detail adapter reports a finished load. Saving clips each page on
 * the UI thread, encodes JPEGs on the shared worker handler, then posts back to finish with
 * RESULT_OK and the saved URIs under the same "uriList" key it was launched with.
 */
package com.ralvalia.groot.device.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.image.ImageUtil;
import com.ralvalia.groot.base.ui.widgets.ClipViewLayout;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.ui.adapter.ImageDetailAdapter;
import com.ralvalia.groot.device.ui.adapter.NavigationImageAdapter;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.UriUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class DeviceWatchDialAlbumPreviewActivity extends BaseDeviceActivity {

    /**
     * Both adapters are constructed with this list, so edits here followed by a notify call show
     * up in both views.
     */
    private final ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Filled only when a drag ends, with the thumbnail order at that moment; until then it stays
     * empty, which removeImage checks before removing from it.
     */
    private final ArrayList<Uri> sortedUris = new ArrayList<>();
    private final NavigationImageAdapter navigationAdapter = new NavigationImageAdapter(selectedUris);
    private final ImageDetailAdapter detailAdapter = new ImageDetailAdapter(selectedUris);
    private FeatureTitleBar titleBar;
    private RyRecyclerView recyclerView;
    private ViewPager2 viewPager;
    private Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_watch_dial_album_preview);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                break;
            default:
        }
    }

    @Override
    public void initView() {
        device = getCurrentDevice();
        // The launching intent must carry "uriList"; without it uris is null and the size log
        // throws.
        List<Uri> uris = getIntent().getParcelableArrayListExtra("uriList");
        Logger.logInfo(logTag, "uriList = " + uris.size());
        selectedUris.addAll(uris);
        titleBar = findViewById(R.id.title_bar);
        // Done starts greyed and disabled; applyTitleBarStyle enables it once the detail adapter
        // signals its load finished.
        titleBar.setTitle("").setRightText(getString(R.string.done))
                .setRightTextColor(context.getResources().getColor(R.color.title_action_disabled))
                .setRightClickListener(this::onSaveClick).setLeftClickListener(this::onBackClick)
                .setRightEnabled(false);
        recyclerView = findViewById(R.id.rv_navigation);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        ItemDragAndSwipeCallback adapterItemTouchHelperCallback = new ItemDragAndSwipeCallback(navigationAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(adapterItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        navigationAdapter.enableDragItem(touchHelper, R.id.iv_navigation_image, true);
        navigationAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int from) {
                for (Uri uri : selectedUris) {
                    Logger.logInfo(logTag, "before：" + uri.toString());
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // After a drop the strip's data holds the new order, which is copied into
                // sortedUris and handed to the detail adapter so the pages match. The pager then
                // jumps, without animation, to the position where the item was dropped.
                List<Uri> uriList = navigationAdapter.getData();
                sortedUris.clear();
                sortedUris.addAll(uriList);
                detailAdapter.setNewData(sortedUris);
                viewPager.setCurrentItem(pos, false);
            }
        });
        viewPager = findViewById(R.id.view_pager);
        // Swiping is off, so the pager moves only through the setCurrentItem calls made by the
        // thumbnail handlers.
        viewPager.setUserInputEnabled(false);
        // Every page is kept attached because startCompression clips pages by walking the pager's
        // inner RecyclerView children, and a page that was not kept attached would not be among
        // them.
        viewPager.setOffscreenPageLimit(selectedUris.size());
        bindListeners();
        detailAdapter.setDevice(device);
    }

    public final void bindListeners() {
        navigationAdapter.setOnDelClickListener(this::removeImage);
        navigationAdapter.setOnItemClickListener(this::onNavigationItemClick);
        detailAdapter.setOnLoadFinishListener(this::applyTitleBarStyle);
        recyclerView.setAdapter(navigationAdapter);
        viewPager.setAdapter(detailAdapter);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void initData() {
        navigationAdapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();
    }

    private void removeImage(Uri pos) {
        // Removing the only image would leave nothing to preview, so the exit dialog is shown
        // instead.
        if (selectedUris.size() == 1) {
            showExitDialog();
            return;
        }
        // Selection moves to the previous thumbnail, or stays at the same index when the first is
        // removed. For example, removing index 2 of 4 selects index 1, and removing index 0 keeps
        // index 0, which is now the old second image.
        int index = selectedUris.indexOf(pos);
        if (index > 0) {
            navigationAdapter.setSelectedPosition(index - 1);
        } else {
            navigationAdapter.setSelectedPosition(index);
        }
        selectedUris.remove(pos);
        // sortedUris is empty until a drag has ended, so this removal only applies after a
        // reorder.
        if (sortedUris.size() > 0) {
            sortedUris.remove(pos);
        }
        navigationAdapter.notifyDataSetChanged();
        // The detail pager gets a single item-removed notice, while the strip is fully refreshed
        // because its selected position also changed.
        detailAdapter.notifyItemRemoved(index);
        viewPager.setCurrentItem(navigationAdapter.getSelectedPosition(), false);
    }

    private void onNavigationItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        navigationAdapter.setSelectedPosition(position);
        navigationAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, false);
    }

    private void applyTitleBarStyle() {
        titleBar.setRightTextColor(
                context.getResources().getColor(R.color.title_action_enabled)).setRightEnabled(true);
    }

    private void onSaveClick(View view) {
        showLoadingDialog();
        startCompression();
    }

    private void onBackClick(View view) {
        showExitDialog();
    }

    public final void showExitDialog() {
        new ConfirmDialog.Builder()
                .setContent(getString(R.string.exit_dial_album_preview_tip))
                .setCancel(getString(R.string.cancel), DeviceWatchDialAlbumPreviewActivity::onExitConfirmClick)
                .setConfirm(getString(R.string.confirm), this::onExitCancelClick)
                .build()
                .show(getSupportFragmentManager(), "confirmDialog");
    }

    public static void onExitConfirmClick(View v) {
    }

    private void onExitCancelClick(View v) {
        finish();
    }

    public final void startCompression() {
        // Cropping runs on the UI thread and encoding on the shared worker thread. The result is
        // handed back on the UI thread.
        Handler worker = GlobalHandler.getGlobalWorkerHandler();
        Handler ui = GlobalHandler.getGlobalUiHandler();
        // ViewPager2's first child is its internal RecyclerView. Each attached page is cast to
        // ClipViewLayout, and its clip() call supplies the cropped bitmap.
        RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
        int itemSize = rv.getChildCount();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < itemSize; i++) {
            bitmaps.add(((ClipViewLayout) rv.getChildAt(i)).clip());
        }
        // Clipping touches views and stays on the UI thread; only the encoding is posted to the
        // worker handler.
        worker.post(() -> compressImages(ui, bitmaps));
    }

    // Saves every cropped page as a JPEG scaled to the dial size.
    private void compressImages(Handler ui, List<Bitmap> bitmaps) {
        ArrayList<Uri> saveUris = new ArrayList<>();
        // Dial size used when no device is available
        int compressWidth = 368;
        int compressHeight = 448;
        if (device != null) {
            // With a device, its dial pixel pair supplies the width at index 0 and the height at
            // index 1.
            compressWidth = device.getDeviceCapacity().getDialConfig().getDeviceDialPixel()[0];
            compressHeight = device.getDeviceCapacity().getDialConfig().getDeviceDialPixel()[1];
        }
        for (Bitmap bitmap : bitmaps) {
            Logger.logError(logTag, "bitmap:" + bitmap);
            Uri saveUri = UriUtil.getUri(context, FileUtil.createFileIfNotExists(DeviceConstants.getDialAlbumDir(context)
                    + "cropped_" + System.currentTimeMillis() + ".jpg"));
            // A page that fails is logged and skipped, so saveUris can hold fewer entries than
            // bitmaps. Try-with-resources closes the stream either way.
            try (OutputStream os = getContentResolver().openOutputStream(saveUri)) {
                (ImageUtil.scaleBitmap(bitmap, compressWidth, compressHeight))
                        .compress(Bitmap.CompressFormat.JPEG, 100, os);
                saveUris.add(saveUri);
                Logger.logInfo(logTag, "saveUri:" + saveUri);
            } catch (Exception e) {
                Logger.logError(logTag, "startCompress Exception:" + ExceptionUtils.getStackMessage(e));
            }
        }
        // The result goes back to the UI thread before the dialog is dismissed and the activity
        // finishes.
        ui.post(() -> finishWithUris(saveUris));
    }

    private void finishWithUris(ArrayList<Uri> saveUris) {
        dismissLoadingDialogOnUi();
        Intent intent = new Intent();
        // Uses the same key as the incoming intent, now holding the saved file URIs rather than
        // the picked ones.
        intent.putParcelableArrayListExtra("uriList", saveUris);
        setResult(RESULT_OK, intent);
        finish();
    }

}
