/*
 * Places up to five scanned devices as tappable markers around the center of a radar. addDevice
 * only fills the list. The size is recorded by the global layout listener, and layoutItems then
 * rebuilds every marker from the list and that size. A tap reports the device's full value through
 * the listener. Callers must call layoutItems themselves after adding devices, because neither
 * addDevice nor a size change redraws the markers.
 */
package com.ralvalia.groot.device.widgets.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.lib.common.util.RandomUtil;

import java.util.Vector;

public class RadarScanLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These two arrays work as a pair, indexed by a device's position in the list. Their five
     * entries match the cap of five in addDevice.
     */
    public int[] angleOffsets = new int[]{0, 72, 160, 250, 340};
    public float[] radiusRatios = new float[]{0.1f, 0.7f, 0.8f, 0.9f, 1f};
    public boolean isWatch = false;
    public float itemSize;
    public float ringSize;
    public int viewWidth;
    public int viewHeight;
    /**
     * contains() compares through ScannedDevice.equals, and that decides what counts as a
     * duplicate.
     */
    public Vector<ScannedDevice> devices = new Vector<>();
    public OnRippleViewClickListener listener;

    public RadarScanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this listener fills viewWidth and viewHeight, and layoutItems draws nothing until
        // they are positive.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        itemSize = ResourceLoader.getDimension(getContext(), R.dimen.radar_item_size);
        ringSize = ResourceLoader.getDimension(getContext(), R.dimen.radar_ring_size);
    }

    /**
     * Returns true when the device was added or was already present while fewer than five are
     * held. Once five are held it returns false, even for a duplicate.
     */
    public boolean addDevice(ScannedDevice device) {
        if (devices.size() < 5) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
            return true;
        }
        return false;
    }

    public void layoutItems() {
        // Views are cleared before the early returns, so a call with no size or no devices leaves
        // the layout empty.
        removeAllViews();
        if (viewWidth <= 0 || viewHeight <= 0) return;
        if (devices == null || devices.size() <= 0) return;

        int w2 = viewWidth >> 1;
        int h2 = viewHeight >> 1;

        // 随机波动初始角度在加上预设角度，防止内容重复
        float randomAngleOffset = (float) RandomUtil.randomFloat() * 360;
        for (int i = 0; i < devices.size(); i++) {
            ScannedDevice device = devices.get(i);
            float curAngle = angleOffsets[i] + randomAngleOffset;
            // The ring sits inside the width, so the usable radius is half the width minus half
            // the ring, scaled per slot: width 600 and ring 40 give 280, and slot 1 (0.7) gives
            // 196.
            float radius = (viewWidth / 2f - ringSize / 2f) * radiusRatios[i];
            // Angles run clockwise from the top. x uses sin and y subtracts cos because screen y
            // grows downward; at 90° the marker sits radius to the right of center at the same
            // height.
            float x = w2 + Math.round(radius * Math.sin(Math.toRadians(curAngle)));
            float y = h2 - Math.round(radius * Math.cos(Math.toRadians(curAngle)));
            final RadarItemView itemView = new RadarItemView(getContext());
            itemView.setItemIcon(ResourceLoader.getDrawable(getContext(), isWatch ? R.drawable.ic_radar_watch : R.drawable.ic_radar_device));
            itemView.setItemValue(device.getMac());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the stored full value, not the shortened label.
                        listener.onItemClick(v, itemView.getValue());
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.TOP;
            // The horizontal offset takes off half of itemSize, while the vertical one takes off
            // half of ringSize.
            params.leftMargin = (int) (x - (itemSize / 2f));
            params.topMargin = (int) (y - (ringSize / 2f));
            addView(itemView, params);
        }
    }

    public void clearDevices() {
        devices.clear();
        removeAllViews();
    }

    @Override
    public void onGlobalLayout() {
        int w = getWidth();
        int h = getHeight();
        // Only records the new size; markers keep their old positions until layoutItems is called
        // again.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    public void setIsWatch(boolean isWatch) {
        this.isWatch = isWatch;
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnRippleViewClickListener {
        void onItemClick(View itemView, String macAddress);
    }
}
