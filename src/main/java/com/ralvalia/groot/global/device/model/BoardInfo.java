/*
 * Board state flags keyed by mId, with isEqual comparing two boards.
 */
package com.ralvalia.groot.global.device.model;

public class BoardInfo {
    public int mId;
    public boolean mIsDeleted;
    public boolean mIsInstalled;
    public boolean mIsSelected;

    /**
     * Throws if other is null. mIsDeleted is not compared, so two boards that differ only in that
     * flag count as equal.
     */
    public boolean isEqual(BoardInfo other) {
        if (mId != other.mId) {
            return false;
        }
        if (mIsInstalled != other.mIsInstalled) {
            return false;
        }
        if (mIsSelected != other.mIsSelected) {
            return false;
        }
        return true;
    }
}
