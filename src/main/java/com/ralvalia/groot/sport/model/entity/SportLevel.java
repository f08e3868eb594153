/*
 * Holds level progress: the current level, total mileage, the gap to the next level and a list of
 * per-level entries, each with its level number, mileage and reached flag. Every value is a plain
 * field, set and read unchanged, except for the list getter, which replaces a missing list.
 */
package com.ralvalia.groot.sport.model.entity;

import java.util.ArrayList;
import java.util.List;

public class SportLevel {
    /**
     * One level entry; setReach and isReach share the isReach field.
     */
    public static class Level {
        private int level;
        private int mileage;
        private boolean isReach;

        public int getLevel() {
            return level;
        }

        public int getMileage() {
            return mileage;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMileage(int mileage) {
            this.mileage = mileage;
        }

        public void setReach(boolean reach) {
            isReach = reach;
        }

        public boolean isReach() {
            return isReach;
        }

    }

    private int currentLevel;
    private float totalMileage;
    private float nextGap;
    private List<Level> levelList;

    public int getCurrentLevel() {
        return currentLevel;
    }
    
    /**
     * Never returns null: with no list set, a new empty list is returned on each call and
     * additions to it are lost.
     */
    public List<SportLevel.Level> getLevelList() {
        return levelList == null ? new ArrayList<>() : levelList;
    }

    public float getNextGap() {
        return nextGap;
    }

    public float getTotalMileage() {
        return totalMileage;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setLevelList(List<Level> levelList) {
        this.levelList = levelList;
    }

    public void setNextGap(float nextGap) {
        this.nextGap = nextGap;
    }

    public void setTotalMileage(float totalMileage) {
        this.totalMileage = totalMileage;
    }
}
