/*
 * Writes app health data to Google Fit. Steps, calories, heart rate and distance go through the
 * History client's updateData, and sleep goes through the Sessions client as one session per
 * night. fitnessOptions holds write access for those five data types plus sleep sessions, and the
 * same options are used to request permission, check it and pick the account each request runs
 * under. Every share method logs its input as JSON, returns on an empty list, builds a raw
 * DataSource tied to this app's package, and sends asynchronously. Outcomes are only logged by the
 * private success and failure handlers. All times are in seconds.
 */
package com.ralvalia.groot.global.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.ralvalia.groot.global.model.entity.GoogleFitData;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitImpl implements GoogleFit {

    /**
     * Uses the interface's simple name, so log lines show "GoogleFit".
     */
    public final String TAG = GoogleFit.class.getSimpleName();

    // contains the google fit data types to write
    public final FitnessOptions fitnessOptions;

    /**
     * Used both to name the data sources after the app package and to obtain the Fitness clients.
     */
    public final Context context;


    public GoogleFitImpl(Context context) {
        this.context = context;
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .accessSleepSessions(FitnessOptions.ACCESS_WRITE)
                .build();
    }

    private void onShareDistanceSuccess(Void unused) {
        Logger.logInfo(TAG, "shareDistance Success");
    }

    private void onShareHeartRateSuccess(Void unused) {
        Logger.logInfo(TAG, "shareHeartRate Success");
    }

    private void onShareHeartRateFailure(Exception e) {
        Logger.logError(TAG, "shareHeartRate e:" + ExceptionUtils.getStackMessage(e));
    }

    /**
     * The night is passed in so that log lines can name its date.
     */
    private void onShareSleepSuccess(GoogleFitData.Sleep sleep, Void unused) {
        Logger.logInfo(TAG, sleep.getDate() + " shareSleep Success");
    }

    private void onShareSleepFailure(GoogleFitData.Sleep sleep, Exception e) {
        Logger.logError(TAG, sleep.getDate() + " shareSleep e:" + ExceptionUtils.getStackMessage(e));
    }

    private void onShareStepSuccess(Void unused) {
        Logger.logInfo(TAG, "shareStep Success");
    }

    private void onShareStepFailure(Exception e) {
        Logger.logError(TAG, "shareStep e:" + ExceptionUtils.getStackMessage(e));
    }

    private void onShareCalorieSuccess(Void unused) {
        Logger.logInfo(TAG, "shareCalorie Success");
    }

    private void onShareCalorieFailure(Exception e) {
        Logger.logError(TAG, "shareCalorie e:" + ExceptionUtils.getStackMessage(e));
    }

    /**
     * These static handlers are registered as completion listeners on the history tasks and take
     * no action.
     */
    public static void onHeartRateTaskComplete(Task<Void> task) {
    }

    public static void onStepTaskComplete(Task<Void> task) {
    }

    public static void onCalorieTaskComplete(Task<Void> task) {
    }

    public static void onDistanceTaskComplete(Task<Void> task) {
    }

    private void onShareDistanceFailure(Exception e) {
        Logger.logError(TAG, "shareDistance e:" + ExceptionUtils.getStackMessage(e));
    }

    @Override
    public void requestPermission(Activity activity, int requestCode) {
        Logger.logInfo(TAG, "requestPermission");
        GoogleSignInAccount currentLoggedAccount = GoogleSignIn.getAccountForExtension(activity,
                fitnessOptions);
        GoogleSignIn.requestPermissions(
                activity,
                requestCode,
                currentLoggedAccount,
                fitnessOptions);
    }

    @Override
    public boolean hasPermission() {
        // True only if the account holds every grant listed in fitnessOptions.
        return GoogleSignIn.hasPermissions(getAccount(), fitnessOptions);
    }

    @Override
    public void shareSteps(List<GoogleFitData.Step> step) {
        Logger.logInfo(TAG, "shareStep:" + GSON.toJson(step));
        // This early return is required, because get(0) below would throw on an empty list.
        if (step.isEmpty()) {
            return;
        }

        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);
        for (GoogleFitData.Step stepCount : step) {
            long s = stepCount.startTime;
            long e = stepCount.endTime;
            int c = stepCount.step;
            // Each Step becomes one interval point with an int FIELD_STEPS value.
            DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(s, e, TimeUnit.SECONDS);
            dataPoint.getValue(Field.FIELD_STEPS).setInt(c);
            dataSet.add(dataPoint);
        }
        // The request interval runs from the first element's start to the last element's end, so
        // the list must be in time order to cover every point. Example: [100,160] and [160,220]
        // give 100..220.
        long s = step.get(0).startTime;
        long e = step.get(step.size() - 1).endTime;
        DataUpdateRequest updateRequest = new DataUpdateRequest.Builder()
                .setDataSet(dataSet)
                .setTimeInterval(s, e, TimeUnit.SECONDS)
                .build();

        // The account is fetched again for each call through getAccount, with the same options
        // used for permission.
        GoogleSignInAccount account = getAccount();
        Fitness.getHistoryClient(context, account)
                .updateData(updateRequest)
                .addOnSuccessListener(this::onShareStepSuccess)
                .addOnFailureListener(this::onShareStepFailure)
                .addOnCompleteListener(GoogleFitImpl::onStepTaskComplete);
    }

    @Override
    public void shareSleep(List<GoogleFitData.Sleep> sleepData) {
        Logger.logInfo(TAG, "shareSleep:" + GSON.toJson(sleepData));
        if (sleepData.isEmpty()) {
            return;
        }
        for (GoogleFitData.Sleep sleep : sleepData) {
            // Nights without stages are skipped; otherwise get(0) on the stages would throw.
            if (sleep.getStages().isEmpty()) {
                continue;
            }

            DataSource sleepSource = new DataSource.Builder()
                    .setType(DataSource.TYPE_RAW)
                    .setDataType(DataType.TYPE_SLEEP_SEGMENT)
                    .setAppPackageName(context)
                    .build();

            List<DataPoint> dataPoints = new ArrayList<>();
            for (GoogleFitData.Sleep.Stage stage : sleep.getStages()) {
                // Each stage becomes an interval point whose sleep segment type is
                // stage.getStatus().
                DataPoint dataPoint = DataPoint.builder(sleepSource)
                        .setTimeInterval(stage.getStart(), stage.getEnd(), TimeUnit.SECONDS)
                        .setField(Field.FIELD_SLEEP_SEGMENT_TYPE, stage.getStatus())
                        .build();
                dataPoints.add(dataPoint);
            }
            DataSet sleepDataSet = DataSet.builder(sleepSource)
                    .addAll(dataPoints)
                    .build();

            // The session is named by the night's date and spans from the first stage's start to
            // the last stage's end, so stages must be in time order.
            Session session = new Session.Builder()
                    .setName(sleep.getDate())
                    .setStartTime(sleep.getStages().get(0).getStart(), TimeUnit.SECONDS)
                    .setEndTime(sleep.getStages().get(sleep.getStages().size() - 1).getEnd(), TimeUnit.SECONDS)
                    .setActivity("sleep")
                    .build();
            // Build a session insert request
            SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                    .setSession(session)
                    .addDataSet(sleepDataSet)
                    .build();
            Logger.logInfo(TAG, "shareSleep date=" + sleep.getDate());
            // One insert request is sent per night. The lambdas capture that night so that success
            // and failure logs show its date.
            Fitness.getSessionsClient(context, getAccount())
                    .insertSession(insertRequest)
                    .addOnSuccessListener(aVoid -> {
                        onShareSleepSuccess(sleep, aVoid);
                    })
                    .addOnFailureListener(e -> {
                        onShareSleepFailure(sleep, e);
                    });
        }
    }

    @Override
    public void shareCalories(List<GoogleFitData.Calorie> e) {
        Logger.logInfo(TAG, "shareCalorie:" + GSON.toJson(e));
        if (e.isEmpty()) {
            return;
        }
        DataSource cumulativeCaloriesDataSource =
                new DataSource.Builder()
                        .setAppPackageName(context)
                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                        .setType(DataSource.TYPE_RAW)
                        .build();

        // The set is built empty, and points are added in the loop.
        DataSet dataSet = DataSet.builder(cumulativeCaloriesDataSource).build();

        for (GoogleFitData.Calorie calorie : e) {
            long s = calorie.startTime;
            long d = calorie.endTime;
            // The value is passed through DigitFormater.formatDigit with 2 before it is stored as
            // the float FIELD_CALORIES.
            float c = DigitFormater.formatDigit(calorie.calorie, 2);

            DataPoint dataPoint = DataPoint.builder(cumulativeCaloriesDataSource)
                    .setTimeInterval(s, d, TimeUnit.SECONDS)
                    .setField(Field.FIELD_CALORIES, c)
                    .build();
            dataSet.add(dataPoint);
        }
        // As in shareSteps, the interval runs from the first start to the last end.
        long s = e.get(0).startTime;
        long d = e.get(e.size() - 1).endTime;
        DataUpdateRequest updateRequest = new DataUpdateRequest.Builder()
                .setDataSet(dataSet)
                .setTimeInterval(s, d, TimeUnit.SECONDS)
                .build();

        Fitness.getHistoryClient(context, getAccount())
                .updateData(updateRequest)
                .addOnSuccessListener(this::onShareCalorieSuccess)
                .addOnFailureListener(this::onShareCalorieFailure)
                .addOnCompleteListener(GoogleFitImpl::onCalorieTaskComplete);
    }

    @Override
    public void shareHeartRates(List<GoogleFitData.HeartRate> heartRates) {
        Logger.logInfo(TAG, "shareHeartRate:" + GSON.toJson(heartRates));
        if (heartRates.isEmpty()) {
            return;
        }
        DataSource hrDataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(hrDataSource);
        for (GoogleFitData.HeartRate heartRate : heartRates) {

            long s = heartRate.time;
            float c = heartRate.rate;
            // Heart rate readings are single instants (setTimestamp), not intervals.
            DataPoint dataPoint = dataSet.createDataPoint().setTimestamp(s, TimeUnit.SECONDS);
            dataPoint.getValue(Field.FIELD_BPM).setFloat(c);
            dataSet.add(dataPoint);
        }
        // The interval runs from the first reading's time to the last one's; a single reading
        // gives start equal to end.
        long s = heartRates.get(0).time;
        long e = heartRates.get(heartRates.size() - 1).time;

        DataUpdateRequest updateRequest =
                new DataUpdateRequest.Builder()
                        .setDataSet(dataSet)
                        .setTimeInterval(s, e, TimeUnit.SECONDS)
                        .build();
        Fitness.getHistoryClient(context, getAccount())
                .updateData(updateRequest)
                .addOnSuccessListener(this::onShareHeartRateSuccess)
                .addOnFailureListener(this::onShareHeartRateFailure)
                .addOnCompleteListener(GoogleFitImpl::onHeartRateTaskComplete);
    }

    @Override
    public void shareDistances(List<GoogleFitData.Distance> data) {
        Logger.logInfo(TAG, "shareDistance:" + GSON.toJson(data));
        if (data.isEmpty()) {
            return;
        }
        DataSource source = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(source);
        for (GoogleFitData.Distance distance : data) {
            long s = distance.startTime;
            long e = distance.endTime;
            float c = distance.distance;
            // Each Distance becomes an interval point with a float FIELD_DISTANCE value.
            DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(s, e, TimeUnit.SECONDS);
            dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(c);
            dataSet.add(dataPoint);
        }
        long s = data.get(0).startTime;
        long e = data.get(data.size() - 1).endTime;
        DataUpdateRequest updateRequest =
                new DataUpdateRequest.Builder()
                        .setDataSet(dataSet)
                        .setTimeInterval(s, e, TimeUnit.SECONDS)
                        .build();
        Fitness.getHistoryClient(context, getAccount())
                .updateData(updateRequest)
                .addOnSuccessListener(this::onShareDistanceSuccess)
                .addOnFailureListener(this::onShareDistanceFailure)
                .addOnCompleteListener(GoogleFitImpl::onDistanceTaskComplete);

    }

    /**
     * Called for each permission check and each share request.
     */
    public final GoogleSignInAccount getAccount() {
        return GoogleSignIn.getAccountForExtension(context, fitnessOptions);
    }
}
