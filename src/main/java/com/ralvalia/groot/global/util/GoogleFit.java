package com.ralvalia.groot.global.util;

import android.app.Activity;

import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.GoogleFitData;

import java.util.List;

public interface GoogleFit {
    void requestPermission(Activity activity, int requestCode);

    void shareSteps(List<GoogleFitData.Step> step);

    void shareCalories(List<GoogleFitData.Calorie> e);

    void shareHeartRates(List<GoogleFitData.HeartRate> heartRates);

    void shareDistances(List<GoogleFitData.Distance> data);

    // whether the Google Fit permissions are granted
    boolean hasPermission();

    void shareSleep(List<GoogleFitData.Sleep> sleepData);

    /**
     * Interface fields are implicitly static final, so the lazily created instance lives in this
     * nested holder. It is built once with AppRuntime.application.
     */
    class Instance {

        public static volatile GoogleFit instance;

        public static GoogleFit getInstance() {
            if (instance == null) {
                synchronized (Instance.class) {
                    if (instance == null) {
                        instance = new GoogleFitImpl(AppRuntime.application);
                    }
                }
            }
            return instance;
        }

    }
}
