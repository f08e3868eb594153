/*
 * Models one page of sport history: total count, page number, page count and a list of Data rows.
 * Data maps SportRecordDomain's getters to the names callers use and reports an item type, so the
 * multi-item adapter library can choose a row layout. SportMonthTitle is a Data carrying only a
 * start time and always reports the month-title type.
 */
package com.ralvalia.groot.sport.model.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;

import java.util.List;

public class SportHistory {

    public static final String TRAINING = "free";
    public static final String RIDE = "ride";

    public static final String RUN = "run";

    public static final String SWIMMING = "swimming";

    private int total;

    private int page;
    private int totalPage;

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public static class Data extends SportRecordDomain implements MultiItemEntity {

        public static final int TYPE_HAS_DISTANCE = 0;
        public static final int TYPE_HAS_NOT_DISTANCE = 1;
        public static final int TYPE_RIDE = 2;
        public static final int TYPE_MONTH_TITLE = 3;

        private float speed;

        public int getTime() {
            return getStartTime();
        }

        public int getTotalDistance() {
            return getDistance();
        }

        /**
         * Integer division drops the remainder: a stored calorie of 2500 gives 2.
         */
        public int getTotalCalorie() {
            return getCalorie() / 1000;
        }

        public int getTotalPace() {
            return getAvgPace();
        }

        public int getTotalTime() {
            return getDuration();
        }

        public int getRecordId() {
            return getTrainingId();
        }

        public String getType() {
            return getTrainingTypeName();
        }

        public float getSpeed() {
            return getAvgSpeed();
        }

        public int getTotalHeartRate() {
            return getAvgHeartRate();
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        @Override
        public int getItemType() {
            // The "outdoor_ride" test runs first, so such rows get TYPE_RIDE whatever
            // SportUtil.hasDistance says. TextUtils.equals also accepts a null type name without
            // throwing.
            if (TextUtils.equals(getType(), "outdoor_ride")) {
                return TYPE_RIDE;
            } else {
                if (SportUtil.hasDistance(getType())) {
                    return TYPE_HAS_DISTANCE;
                } else {
                    return TYPE_HAS_NOT_DISTANCE;
                }
            }

        }


    }

    public static class SportMonthTitle extends Data {

        /**
         * Only the start time is set, and getTime returns it for the header row.
         */
        public SportMonthTitle(int time) {
            setStartTime(time);
        }

        @Override
        public int getItemType() {
            return TYPE_MONTH_TITLE;
        }
    }

}
