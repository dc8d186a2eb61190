package com.welvolin.directdrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.JobTestBase;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.StartupActivity;
import com.welvolin.directdrive.tripservice.UploadService;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.widget.NavigationItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's part for the running app: launches the app as the launcher does, with the backend
 * stand-in up, and runs the services that the app starts.
 */
public abstract class AppHost extends JobTestBase {

    protected ActivityController<MainActivity> main;
    /** The phone's address book. */
    protected PhoneContacts contacts;

    @Before
    public void phoneServices() {
        // A new process: the analytics helper caches the device id.
        ReflectionHelpers.setStaticField(ApsalarHelper.class, "apsalarHelper", null);
        contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The phone's messaging service, which SmsManager asks for the subscription to text from.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    /**
     * Launches the app from the launcher. On a fresh install the user passes the start screen: a
     * ZIP code in the partner's region, not a customer. Then opens the MainActivity it started.
     */
    protected MainActivity launch() {
        shadowOf(app).clearNextStartedActivities();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartupActivity.class);
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        if (!start.isFinishing()) {
            type(start, (TextView) start.findViewById(R.id.startup_zip_code), "32801");
            start.findViewById(R.id.startup_button_no).performClick();
            start.findViewById(R.id.startup_submit).performClick();
            runServices();
        }
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Opens MainActivity with the intent given, then runs what it asked of the services. */
    protected MainActivity open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runServices();
        return main.get();
    }

    /** Runs every service intent the app started, and what those started in turn. */
    protected void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String service = started.getComponent().getClassName();
            if (service.equals(ApiService.class.getName())) {
                run(started);
            } else if (service.equals(UploadService.class.getName())) {
                Robolectric.buildIntentService(UploadService.class, started).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The drawer's labels, top to bottom. */
    protected List<String> drawer() {
        ListAdapter adapter = navigation().getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount() - navigation().getFooterViewsCount(); i++) {
            labels.add(app.getString(((NavigationItem) adapter.getItem(i)).getLabelId()));
        }
        return labels;
    }

    private ListView navigation() {
        return (ListView) main.get().findViewById(R.id.navigation_listview);
    }

    /** Opens the drawer and taps the item with that label; the drawer closes on the new screen. */
    protected void tapDrawer(int label) {
        // Robolectric draws nothing, so the drawer's slide never ends: its listener, the
        // activity, is told as DrawerLayout tells it.
        main.get().onDrawerOpened(navigation());
        List<String> labels = drawer();
        int position = labels.indexOf(app.getString(label));
        navigation().performItemClick(navigation().getChildAt(position), position, position);
        runServices();
        main.get().onDrawerClosed(navigation());
        runServices();
    }

    /** Taps a view of the screen shown. */
    protected void tap(int id) {
        screen().getView().findViewById(id).performClick();
        runServices();
    }

    /** Answers the dialog shown last with one of its buttons (DialogInterface.BUTTON_...). */
    protected void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        runServices();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The user taps the field, which takes the focus (Robolectric's activity is told of it), and types. */
    protected static void type(Activity activity, TextView field, String text) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    protected Fragment screen() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Maria (this phone) invited the others (by name@example.com, each on the next phone), who
     * accepted. Ends on the last one's phone. Returns Maria's account id.
     */
    protected long friends(String... others) {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        long maria = datastore().getAccountId();
        for (String other : others) {
            invite(other.toLowerCase() + "@example.com");
        }
        String[] phones = {PHONE_B, PHONE_C};
        for (int i = 0; i < others.length; i++) {
            install(phones[i]);
            send(upgrade(others[i], others[i].toLowerCase() + "@example.com", "secret2")
                    .putExtra(ApiService.EXTRA_PHONE, "813555020" + i), UpgradeAccountResponse.class);
            FriendshipStatusUpdates.ReceivedInvites invite = updates(0).RECEIVED_INVITES.get(0);
            send(job(ApiService.REQUEST_ACCEPT_INVITE).putExtra(ApiService.EXTRA_INVITE_ID, invite.inviteId)
                    .putExtra(ApiService.EXTRA_INVITE_HASH, invite.invitationHash), AcceptInviteResponse.class);
        }
        return maria;
    }

    /** Switches friendship on for this phone's account, as the friendship screens do. */
    protected void activateFriendship() {
        send(job(ApiService.REQUEST_SET_ACTIVATION_STATUS).putExtra(ApiService.EXTRA_DEVICE_ID, sdkPrefs().getInt("DeviceID"))
                .putExtra(ApiService.EXTRA_FRIENDSHIP_ACTIVATION_STATUS, true), SetFriendshipActivationResponse.class);
    }

    /** What each row of the list shows: the texts of its visible TextViews. */
    protected static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<String>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return TextUtils.join(" ", texts);
    }

    /** Taps an item of the action bar's menu (the options panel), as the framework does. */
    protected Menu menuItem(int id) {
        main.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        runServices();
        Object panel = ReflectionHelpers.callInstanceMethod(main.get().getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** A share target on the phone; install it before the screen sets its share intent. */
    protected static final ComponentName TWITTER = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");

    protected void installShareTarget() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(TWITTER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(TWITTER, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
    }

    /** Taps Share, then the first target the share menu offers; returns the intent started. */
    protected Intent share() {
        SubMenu targets = menuItem(R.id.menu_item_share).findItem(R.id.menu_item_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The rows of one of the app's tables, each as its columns' values. */
    protected List<String> rows(String table, String... columns) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = app.getContentResolver().query(DFContentProvider.getUri(table), columns.length == 0 ? null : columns, null, null, null);
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(TextUtils.join(" ", row));
        }
        cursor.close();
        return rows;
    }
}
