package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the screen tests, which Robolectric leaves to the test: the media it can
 * play (every track 3 s long, prepared in 100 ms), the app's services bound to the screens, and
 * running the services the app starts, as the system would.
 */
class ScreenHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are built once. Both bindService and the started intents reach these same instances.
     */
    final AudioService audio = Robolectric.buildService(AudioService.class).create().get();
    final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
    /** The data sources that the app gave its players, the latest last. */
    final List<DataSource> played = new ArrayList<>();
    private int startId;

    ScreenHost() {
        // Records each data source before answering, so tests can see what was played, the latest
        // last.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 100);
        });
        // AudioService is bound by component, AudioCacheService by this exact intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
    }

    /** Opens the dashboard, taps its row and opens the screen it starts. */
    ActivityController<? extends Activity> open(int row) throws ClassNotFoundException {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        ((ViewGroup) ((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(row).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // run(0) runs started services and posted work without moving the clock.
        run(0);
        return screen;
    }

    /** Lets time pass, running what the app started and posted meanwhile. */
    void run(long millis) {
        // Settling before the wait runs what is already started at the current time. Settling
        // after it runs what was started during the wait.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Runs the services the app started until none is left, and what they post. Robolectric lists
     * the intents of bindService among them too: those are passed over (the same intent object
     * again, or the cache service's bind intent, which has no action).
     */
    @SuppressWarnings("unchecked")
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent previous = null;
        // previous is kept so that an intent object listed twice in a row runs only once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; previous = intent) {
            String name = intent.getComponent().getClassName();
            if (intent == previous || (name.equals(AudioCacheService.class.getName()) && intent.getAction() == null)) {
                continue;
            }
            if (name.equals(AudioService.class.getName())) {
                // Start ids rise across both services, so each start gets a new one: 1, 2, 3 and
                // on.
                audio.onStartCommand(intent, 0, ++startId);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, ++startId);
            } else {
                try {
                    // Any other started component is taken as an IntentService and handles its
                    // intent once. An unknown class fails the test.
                    Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(name), intent).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Idle after each service so the broadcasts it posted arrive before the next one runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Chooses the item of a row's context menu in group, as a long press and a tap on it would. */
    static void chooseFromRowMenu(Activity screen, int position, int group) {
        ContextMenuBuilder menu = rowMenu(screen, position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                // Only the first item in that group is chosen.
                screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    /** The groups of a row's context menu, in their order. */
    static List<Integer> rowMenuGroups(Activity screen, int position) {
        ContextMenuBuilder menu = rowMenu(screen, position);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    private static ContextMenuBuilder rowMenu(Activity screen, int position) {
        // Builds the menu a long press on the row would show, without showing it.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(screen, position).createContextMenu(menu);
        return menu;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View row(Activity screen, int position) {
        return ((ViewGroup) ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(position);
    }
}
