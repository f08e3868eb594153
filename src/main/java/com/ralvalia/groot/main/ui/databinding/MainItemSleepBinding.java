/*
 * Declares the sleep card binding: it keeps the stage bar, shadow layout, start and end time views
 * and status view, whose visibility or text the implementation changes. It also exposes the
 * SleepEntity variable with an abstract setter. MainItemSleepBindingImpl passes these views from
 * its mapped array and holds the hour, minute and two label views in its own fields.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.model.entity.SleepEntity;
import com.ralvalia.groot.main.widgets.StageBar;

public abstract class MainItemSleepBinding extends ViewDataBinding {
    public SleepEntity entity;
    public final StageBar stageBar;
    public final RyShadowLayout shadowLayout;
    public final RyTextView endTimeView;
    public final RyTextView startTimeView;
    public final RyTextView statusView;

    public MainItemSleepBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RyImageView iconView
        , LinearLayoutCompat timeLayout
        , StageBar stageBar
        , RyShadowLayout shadowLayout
        , RyTextView titleView
        , RyTextView endTimeView
        , RyTextView startTimeView
        , RyTextView statusView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.stageBar = stageBar;
        this.shadowLayout = shadowLayout;
        this.endTimeView = endTimeView;
        this.startTimeView = startTimeView;
        this.statusView = statusView;
    }

    /**
     * MainItemSleepBindingImpl registers the entity in slot 0 and marks bit 0x1, so the next pass
     * rewrites every view that depends on the entity.
     */
    public abstract void setEntity(SleepEntity entity);
}
