/*
 * Callback contract that UnitHelper invokes on each registered observer when the measurement unit
 * changes.
 */
package com.ralvalia.groot.base.ui.unit;

/**
 * @Desc： 度量单位观察者
 */
public interface UnitChangeObserver {
    void onUnitChanged();
}
