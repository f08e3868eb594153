/*
 * Builds protobuf DataSets as a band sends them, passes their bytes to
 * DataUploadManager.uploadDataToServer, then reads the day back through GlobalApi's step,
 * heart-rate and sleep queries to check the aggregates the server keeps. A second test makes the
 * upload route answer with nothing and expects the failure callback. The third writes a version 1
 * database file by hand, has the main service store the same day twice on a worker thread, and
 * then checks the Room cache. Every callback writes into an AtomicReference, which await or
 * waitFor polls while running the main looper.
 */
package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;
import com.ralvalia.groot.device.manager.DataUploadManager;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.health.model.db.HealthDatabase;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sync's upload: the band's data sets go to the server (DataUploadManager) and come back in the
 * history queries; the synced day records are kept in the Room cache (MainServiceImpl).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSyncTest {
    private static final String TODAY = DateUtil.getTodayOffset(0);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
    }

    @After
    public void tearDown() {
        HealthTestSupport.stop(server);
    }

    /**
     * Packs values into a little-endian buffer of the given length. A length of 7 takes a 4-, a 2-
     * and a 1-byte field; any other length takes a 4-, a 4- and a 1-byte field. For bytes(7, t,
     * 500, 72), t fills four bytes, 500 two and 72 one. The casts keep only the low bytes,
     * unwritten bytes stay zero, and more than three values run past the widths array.
     */
    private static ByteString bytes(int length, long... littleEndian) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        int[] widths = length == 7 ? new int[]{4, 2, 1} : new int[]{4, 4, 1};
        for (int i = 0; i < littleEndian.length; i++) {
            if (widths[i] == 4) {
                b.putInt((int) littleEndian[i]);
            } else if (widths[i] == 2) {
                b.putShort((short) littleEndian[i]);
            } else {
                b.put((byte) littleEndian[i]);
            }
        }
        return ByteString.copyFrom(b.array());
    }

    /**
     * Waits until a callback has stored something and turns a stored Error into a test failure.
     * Otherwise it returns the value cast to whatever type the caller assigns it to. After a
     * timeout the value is still null, so null is returned.
     */
    private static <T> T await(AtomicReference<Object> outcome) throws InterruptedException {
        HealthTestSupport.waitFor(() -> outcome.get() != null);
        if (outcome.get() instanceof Error) {
            throw new AssertionError(outcome.get().toString());
        }
        @SuppressWarnings("unchecked") T t = (T) outcome.get();
        return t;
    }

    @Test
    public void bandDataSetsUploadedAfterASyncComeBackInTheHistory() throws Exception {
        // Today's midnight in epoch seconds, the unit the records' time fields use here.
        long midnight = DateUtil.getStringToDate(TODAY, "yyyy-MM-dd") / 1000;
        // Two body records a minute apart. Their middle fields, 500 and 300, make the 800 step
        // total checked below, and their last fields, 72 and 80, become the heart-rate minimum and
        // maximum.
        PBDataUpload.DataSet body = PBDataUpload.DataSet.newBuilder().setDid("band-1")
                .addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.BODY_STATUS)
                        .setVal(bytes(7, midnight + 8 * 3600, 500, 72)))
                .addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.BODY_STATUS)
                        .setVal(bytes(7, midnight + 8 * 3600 + 60, 300, 80)))
                .build();
        // Two back-to-back sleep records: midnight to 2 h with last field 0, and 2 h to 6 h with
        // last field 1. The checks below expect one night with a 6 h total, in which the first 2 h
        // count as deep.
        PBDataUpload.DataSet sleep = PBDataUpload.DataSet.newBuilder().setDid("band-1")
                .addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.SLEEP_STATUS)
                        .setVal(bytes(9, midnight, midnight + 2 * 3600, 0)))
                .addRecords(PBDataUpload.DataRecord.newBuilder().setDataType(PBDataUpload.DataRecord.DataType.SLEEP_STATUS)
                        .setVal(bytes(9, midnight + 2 * 3600, midnight + 6 * 3600, 1)))
                .build();
        AtomicReference<Object> uploaded = new AtomicReference<>();
        // Both data sets go in one call. Success is stored as "ok" so await can tell it apart from
        // an Error.
        DataUploadManager.getInstance().uploadDataToServer(1, List.of(body.toByteArray(), sleep.toByteArray()), new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void v) {
                uploaded.set("ok");
            }

            @Override
            public void onFailure(Error error) {
                uploaded.set(error);
            }
        });
        assertEquals("ok", await(uploaded));

        AtomicReference<Object> steps = new AtomicReference<>();
        // The queries start only after the upload's callback has fired, so the server already
        // holds the records when they are read back.
        GlobalApi.<StepDomain>requestHealths("STEP_RESULT_DATA", TODAY, TODAY, new AsyncCallback<RestResult<HealthData<StepDomain>>, Error>() {
            @Override
            public void onSuccess(RestResult<HealthData<StepDomain>> result) {
                steps.set(result.getResult());
            }

            @Override
            public void onFailure(Error error) {
                steps.set(error);
            }
        });
        HealthData<StepDomain> stepDays = await(steps);
        assertEquals(800, stepDays.getDays().get(0).getTotal());

        AtomicReference<Object> rates = new AtomicReference<>();
        GlobalApi.<HeartRateDomain>requestHealths("HEART_RATE_RESULT_DATA", TODAY, TODAY, new AsyncCallback<RestResult<HealthData<HeartRateDomain>>, Error>() {
            @Override
            public void onSuccess(RestResult<HealthData<HeartRateDomain>> result) {
                rates.set(result.getResult());
            }

            @Override
            public void onFailure(Error error) {
                rates.set(error);
            }
        });
        HeartRateDomain rate = ((HealthData<HeartRateDomain>) await(rates)).getDays().get(0);
        assertEquals(80, rate.getMax());
        assertEquals(72, rate.getMin());

        AtomicReference<Object> nights = new AtomicReference<>();
        GlobalApi.requestSleepResult(TODAY, TODAY, new AsyncCallback<RestResult<DeviceHealthSleep>, Error>() {
            @Override
            public void onSuccess(RestResult<DeviceHealthSleep> result) {
                nights.set(result.getResult());
            }

            @Override
            public void onFailure(Error error) {
                nights.set(error);
            }
        });
        DeviceHealthSleep night = await(nights);
        // The sleep result reports averages; with a single night they equal that night's totals.
        assertEquals(6 * 3600, night.getAvgTotalTime());
        assertEquals(2 * 3600, night.getAvgDeepTime());
        assertEquals(1, night.getSleeps().size());
    }

    @Test
    public void anUploadAnsweredWithoutAResultFails() throws Exception {
        // Replaces the upload route with one that answers without a result, so uploadDataToServer
        // must report failure even though the request itself completed.
        server.route("device/data_upload", c -> null);
        AtomicReference<Object> uploaded = new AtomicReference<>();
        DataUploadManager.getInstance().uploadDataToServer(1, List.of(new byte[]{1}), new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void v) {
                uploaded.set("ok");
            }

            @Override
            public void onFailure(Error error) {
                uploaded.set(error);
            }
        });
        // Only an Error counts here. A stored "ok" leaves the wait to time out, and the assertion
        // fails.
        assertTrue(HealthTestSupport.waitFor(() -> uploaded.get() instanceof Error));
    }

    @Test
    public void syncedDayRecordsAreKeptOncePerDayAndType() throws Exception {
        // One step record that the worker thread stores twice through the same object, first with
        // total 100, then with 250.
        StepDomain day = new StepDomain();
        day.setDid("band-1");
        day.setDate(TODAY);
        day.setTotal(100);
        DataUploadDomain.Data data = new DataUploadDomain.Data();
        data.setType("STEP_RESULT_DATA");
        data.setRecords(Collections.singletonList(day));
        DataUploadDomain domain = new DataUploadDomain();
        domain.setDatas(Collections.singletonList(data));

        // the phone still holds the version 1 file (Health and Sport, no Card) with a sport in it
        File file = AppRuntime.application.getDatabasePath("heyplus_health.db");
        // Creates the databases directory if it is missing, since openOrCreateDatabase needs it to
        // exist.
        file.getParentFile().mkdirs();
        // The file is closed when this block ends, before HealthDatabase opens it. setVersion
        // writes the schema version that Room reads to choose its migration.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            v1.execSQL("CREATE TABLE `Health` (`did` TEXT NOT NULL, `date` TEXT NOT NULL, `type` TEXT NOT NULL, `record` TEXT NOT NULL, PRIMARY KEY(`did`, `date`, `type`))");
            v1.execSQL("CREATE TABLE `Sport` (`did` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `record` TEXT NOT NULL, PRIMARY KEY(`did`, `startTime`))");
            v1.execSQL("INSERT INTO `Sport` VALUES (?, ?, ?)", new Object[]{"band-1", 1000L, "{}"});
            v1.setVersion(1);
        }

        // DeviceCenter hands each upload to the main service on its thread pool, before sending it
        Thread sync = new Thread(() -> {
            ModuleManager.getInstance().getMainService().uploadDomainData(domain);
            // The second call reuses the domain with a new total, so the cache must replace the
            // row for band-1, today and the step type rather than add another.
            day.setTotal(250);
            ModuleManager.getInstance().getMainService().uploadDomainData(domain);
            // After the migration, the Sport row from version 1 must survive, and the Card table
            // must exist but be empty.
            try (Cursor sports = HealthDatabase.Companion.getDatabase().query("select count(*) from Sport", null);
                 Cursor cards = HealthDatabase.Companion.getDatabase().query("select count(*) from Card", null)) {
                assertTrue(sports.moveToFirst() && cards.moveToFirst());
                assertEquals(1, sports.getInt(0));
                assertEquals(0, cards.getInt(0));
            }
            try (Cursor rows = HealthDatabase.Companion.getDatabase().query("select record from Health where did = ? and date = ? and type = ?",
                    new Object[]{"band-1", TODAY, "STEP_RESULT_DATA"})) {
                // Exactly one row for the key, holding the newer JSON with a total of 250.
                assertEquals(1, rows.getCount());
                assertTrue(rows.moveToFirst());
                assertTrue(rows.getString(0), rows.getString(0).contains("\"total\":250"));
            }
        });
        // Assertion failures on the worker thread would not fail the test on their own. The
        // handler keeps the throwable, and it is rethrown here after join.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        sync.setUncaughtExceptionHandler((t, e) -> failed.set(e));
        sync.start();
        sync.join();
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
    }
}
