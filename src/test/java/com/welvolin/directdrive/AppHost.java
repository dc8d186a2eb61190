package com.welvolin.directdrive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.JobTestBase;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.tripservice.UploadService;
import com.welvolin.directdrive.widget.NavigationItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Android's part for the running app: launches MainActivity as the launcher does, with the backend
 * stand-in up, and runs the services that the app starts.
 */
public abstract class AppHost extends JobTestBase {

    protected ActivityController<MainActivity> main;

    /** Launches MainActivity from the launcher, then runs what it asked of the services. */
    protected MainActivity launch(Intent extras) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, launch.putExtras(extras)).setup();
        runServices();
        return main.get();
    }

    protected MainActivity launch() {
        return launch(new Intent());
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

    protected Fragment screen() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
