package com.fenneria.android.sdk;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fenneria.android.sdk.domain.FriendshipInviteResponseData;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.domain.InviteFriendRequest;
import com.fenneria.android.sdk.model.UpdateApiRequest;
import com.fenneria.android.sdk.response.BaseResponse;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.InviteFriendResponse;
import com.fenneria.android.sdk.response.SignInResponse;
import com.fenneria.backend.BackendServer;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.util.GZipUtil;
import com.welvolin.directdrive.tripservice.util.JSONCreatorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import roboguice.RoboGuice;

/**
 * Runs the app's ApiService jobs against the backend stand-in, in-process on the manifest's port.
 * Each job is an Intent as the app sends it; its result is what ApiService posts on the ServiceBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String PHONE_A = "350000000000011", PHONE_B = "350000000000022", PHONE_C = "350000000000033";

    protected Application app;
    /** The app keeps external storage paths in static fields, which outlive a test: each test gets this directory, emptied. */
    private static Path sdcard;
    private final List<BaseResponse> mPosted = new ArrayList<BaseResponse>();
    private final Object mCatcher = new Object() {
        @Subscribe
        public void on(BaseResponse response) {
            mPosted.add(response);
        }
    };

    @Before
    public void startBackend() throws Exception {
        // Robolectric keeps static state between tests in one sandbox.
        Field shared = DFSharedPreferences.class.getDeclaredField("dfSharedPreferences");
        shared.setAccessible(true);
        shared.set(null, null);
        ApiService.mIsTop20Requested = false;
        app = RuntimeEnvironment.getApplication();
        sdcard = sdcard != null ? sdcard : Files.createTempDirectory("sdcard");
        try (Stream<Path> files = Files.walk(sdcard)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(sdcard)).forEach(f -> f.toFile().delete());
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone(PHONE_A);
        BackendServer.start(18089);
        RoboGuice.getInjector(app).getInstance(ServiceBus.class).register(mCatcher);
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    protected static Intent job(int request) {
        return new Intent(RuntimeEnvironment.getApplication(), ApiService.class).putExtra(ApiService.EXTRA_REQUEST, request);
    }

    protected static Intent upgrade(String firstName, String email, String password) {
        return job(ApiService.REQUEST_UPGRADE_ACCT).putExtra(ApiService.EXTRA_FIRST_NAME, firstName)
                .putExtra(ApiService.EXTRA_LAST_NAME, "Santos").putExtra(ApiService.EXTRA_EMAIL, email)
                .putExtra(ApiService.EXTRA_PASSWORD, password).putExtra(ApiService.EXTRA_BIRTHDAY, "5/12/1980")
                .putExtra(ApiService.EXTRA_PHONE, "8135550188");
    }

    protected static Intent signIn(String email, String password) {
        return job(ApiService.REQUEST_SIGN_IN).putExtra(ApiService.EXTRA_EMAIL, email).putExtra(ApiService.EXTRA_PASSWORD, password);
    }

    /** A returning user: a new install on the phone, started (anonymous), then signed in. */
    protected void signInOn(String imei, String email, String password) {
        install(imei);
        send(job(ApiService.REQUEST_GET_DEVICE), GetDeviceResponse.class);
        assertNull(send(signIn(email, password), SignInResponse.class).exception);
    }

    /** Invites by e-mail, as the Facebook and contacts screens do. */
    protected FriendshipInviteResponseData invite(String email) {
        InviteFriendRequest.Invitees invitee = new InviteFriendRequest.Invitees();
        invitee.setInviteeLookupType("EMAIL");
        invitee.setInviteeLookupValue(email);
        invitee.setSendEmail(true);
        ArrayList<InviteFriendRequest.Invitees> invitees = new ArrayList<InviteFriendRequest.Invitees>();
        invitees.add(invitee);
        return send(job(ApiService.REQUEST_SEND_INVITE).putParcelableArrayListExtra(ApiService.EXTRA_INVITES, invitees),
                InviteFriendResponse.class).data;
    }

    /** The friendship updates since the time given, asked for as FriendshipHelper does. */
    protected FriendshipStatusUpdates updates(long since) {
        UpdateApiRequest request = new UpdateApiRequest();
        request.friendshipUpdateKeys = Arrays.asList("NEW_FRIENDS", "BLOCKED_USERS", "BLOCKERS_WHO_UNBLOCKED", "BLOCKERS",
                "RECEIVED_INVITES", "REMOVED_FRIENDS");
        request.bounds = new UpdateApiRequest.Bounds();
        request.bounds.startDateTime = "" + since;
        return send(job(ApiService.REQUEST_STATUS_UPDATES).putExtra(ApiService.EXTRA_FRIENDSHIP_UPDATE_REQUEST_BODY,
                new Gson().toJson(request)), FriendshipStatusUpdatesResponse.class).data;
    }

    /** Runs the job through ApiService and returns what it posted on the ServiceBus. */
    protected List<BaseResponse> run(Intent job) {
        mPosted.clear();
        Robolectric.buildIntentService(ApiService.class, job).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return mPosted;
    }

    /** Runs the job and returns the first response of that type it posted. */
    protected <T extends BaseResponse> T send(Intent job, Class<T> type) {
        for (BaseResponse response : run(job)) {
            if (type.isInstance(response)) {
                return type.cast(response);
            }
        }
        throw new AssertionError("ApiService posted no " + type.getSimpleName());
    }

    /** The "error" text of a failed job's response body, as the screens read it. */
    protected static String error(BaseResponse response) throws Exception {
        return new JSONObject(((DFException) response.exception).getErrorMsgBody()).optString("error");
    }

    protected Datastore datastore() {
        return RoboGuice.getInjector(app).getInstance(Datastore.class);
    }

    protected DFSharedPreferences sdkPrefs() {
        return DFSharedPreferences.getInstance(app);
    }

    protected DirectDriveApiClient api() {
        return RoboGuice.getInjector(app).getInstance(ApiClientProvider.class).getInstance();
    }

    /** The phone's identity (IMEI), which the SDK sends as the device serial. */
    protected void phone(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Another install: the app's data cleared, on the phone given. */
    protected void install(String imei) {
        app.getSharedPreferences("dfSharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("directdrive_secure", Context.MODE_PRIVATE).edit().clear().commit();
        phone(imei);
    }

    /**
     * Uploads a trip the way UploadService does: one merged sensor and GPS reading a second, driving
     * north at the given speed (m/s), with a hard brake (-5 m/s in a second) at each second listed,
     * gzipped to a file and posted with RESTAPIClient.uploadTrip. Returns the trip id.
     */
    protected int uploadTrip(long start, int seconds, float speed, int... brakesAt) throws Exception {
        ArrayList<JSONObject> events = new ArrayList<JSONObject>();
        double lat = 27.95;
        float v = speed;
        for (int i = 0; i < seconds; i++) {
            for (int at : brakesAt) {
                v -= at == i ? 5 : 0;
            }
            v = Math.min(speed, v + (i > 0 ? 0.5f : 0));
            lat += v / 111195.0;
            ContentValues sensors = new ContentValues();
            for (String axis : new String[] {"X", "Y", "Z"}) {
                sensors.put("ZACCEL" + axis, axis.equals("Z") ? 9.8f : 0.1f);
                sensors.put("ZMAG" + axis, 20f);
                sensors.put("ZGYRO" + axis, 0f);
            }
            sensors.put("ZDEVICETIMESTAMP", start + i * 1000L);
            ContentValues gps = new ContentValues();
            gps.put("ZLATITUDE", (float) lat);
            gps.put("ZLONGITUDE", -82.46f);
            gps.put("ZSPEED", v);
            gps.put("ZBEARING", 0f);
            gps.put("Z_ZTIMESTAMP", start + i * 1000L);
            events.add(JSONCreatorUtil.jsonPerReadingZEventsParser(sensors, gps));
        }
        JSONObject trip = JSONCreatorUtil.jsonUploadTripDataCreator(events, sdkPrefs().getInt("DeviceID"), start,
                start + seconds * 1000L, 1000, 1000);
        File file = new File(app.getFilesDir(), "trip" + start + ".gz");
        GZipUtil.convertStringToGZippedStream(new FileOutputStream(file), trip.toString());
        return api().uploadTrip(file.getAbsolutePath());
    }
}
