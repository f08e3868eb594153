/*
 * Keeps a static registry of unit-change observers and calls each of them when notifyObservers
 * runs. Registration works by runtime class: adding an observer first drops any registered
 * instance of the same class, so each class holds at most one slot in the list.
 */
package com.ralvalia.groot.base.ui.unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Desc：度量单位变化的时候通知观察者
 */
public class UnitHelper {
    /**
     * Shared static list. Entries stay until removeObserver removes their class, and
     * notifyObservers skips null entries.
     */
    public static final List<UnitChangeObserver> observers = new ArrayList<>();

    public static void notifyObservers() {
        for (UnitChangeObserver observer : observers) {
            if (observer != null) {
                observer.onUnitChanged();
            }
        }
    }

    /**
     * Example: adding a second instance of a class that is already registered removes the first
     * instance, so a later notify reaches only the newest one.
     */
    public static void addObserver(UnitChangeObserver observer) {
        //移除可能存在的同类，避免多次addObserver导致同一个observer被多次触发通知
        Iterator<UnitChangeObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass() == observer.getClass()) {
                iterator.remove();
            }
        }

        //添加当前observer
        observers.add(observer);
    }

    /**
     * Matching is by class, not identity, so passing any instance of a class removes the
     * registered one even when it is a different object.
     */
    public static void removeObserver(UnitChangeObserver observer) {
        //移除当前传入observer的所有同类
        Iterator<UnitChangeObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass() == observer.getClass()) {
                iterator.remove();
            }
        }
    }
}
