/*
 * Robolectric tests of the two app lists against a local HttpServer that serves LIST, with
 * Utils.strURLExitHalf pointed at it before each test. Online tests wait for the parser's
 * background thread by sleeping and idling the main looper until the posted callback has shown the
 * list. Offline tests clear the active network so CheckNet is false, and give the exit screen a
 * response kept under "exit_json" instead. The exit screen's buttons and back key, and taps that
 * open store links, are covered too.
 */
package com.rennoto.fotorusphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennoto.fotorusphotoeditor.beauty.SelectBeautyImage;
import com.rennoto.fotorusphotoeditor.parser.PreferencesUtils;
import com.rennoto.fotorusphotoeditor.parser.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * Two entries in a fixed order with empty icons. The tests match names and links by position
     * and compare the saved response to this exact string.
     */
    static final String LIST = "{\"data\":[{\"app_name\":\"Collage\",\"app_icon\":\"\",\"app_link\":\"market://details?id=a.collage\"},"
            + "{\"app_name\":\"Frames\",\"app_icon\":\"\",\"app_link\":\"market://details?id=a.frames\"}]}";

    private HttpServer server;

    @Before
    public void serveTheList() throws Exception {
        // Port 0 lets the system choose a free port; the actual port is read back when building
        // the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every request to this path gets the same 200 response carrying LIST.
        server.createContext("/applist.json", exchange -> {
            byte[] body = LIST.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Utils.strURLExitHalf = "http://localhost:" + server.getAddress().getPort() + "/applist.json";
        // exitAppLists is static and outlives a test, so it is reset here.
        Utils.exitAppLists = new ArrayList<>();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void waitFor(View view) throws InterruptedException {
        // Waits up to 100 rounds of 20 ms, about 2 s. Each round idles the main looper so the
        // callback posted from the fetch thread can run.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exitScreenOnlineShowsTheFetchedAppsAndKeepsTheResponse() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        GridView grid = (GridView) exit.findViewById(R.id.gvAppList);
        waitFor(grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // The exit fetch keeps the raw body, so it equals LIST character for character.
        assertEquals(LIST, PreferencesUtils.getInstance(exit).getPrefString("exit_json"));
        assertEquals("Frames", Utils.exitAppLists.get(1).getAppName());

        View tile = grid.getAdapter().getView(1, null, grid);
        // Tapping the second tile is expected to open its app_link with ACTION_VIEW.
        tile.findViewById(R.id.card_view1).performClick();
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=a.frames", view.getDataString());

        // With activity checking on, an intent that no installed app can handle makes the start
        // fail. The test expects the app to answer with this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile.findViewById(R.id.card_view1).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.CheckNet returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void exitScreenOfflineShowsTheKeptResponse() {
        offline();
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).setPrefString("exit_json", LIST);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        GridView grid = (GridView) exit.findViewById(R.id.gvAppList);
        // No waiting is needed, because the kept response is shown while the activity is created.
        assertEquals(View.VISIBLE, grid.getVisibility());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Collage", ((TextView) tile.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void malformedKeptResponseLeavesTheGridHidden() {
        offline();
        // A truncated body, so parsing fails and the grid stays hidden.
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).setPrefString("exit_json", "{\"data\":[{\"app_name\":");
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.GONE, exit.findViewById(R.id.gvAppList).getVisibility());
    }

    @Test
    public void yesClosesNoReturnsToTheStartScreenAndBackDoesNothing() {
        offline();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Back is expected to be ignored on the exit screen.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(SelectBeautyImage.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // A fresh exit screen is built because the first one is already finishing. Yes must close
        // it without starting anything.
        again.findViewById(R.id.btnYes).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startScreenShowsItsListAndATapOpensTheStoreLink() throws Exception {
        SelectBeautyImage start = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.rvAppList);
        // The RecyclerView needs both the adapter from the callback and a layout pass before any
        // child view exists. The loop polls for both for about 2 s.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 is Collage, so its store link is the one expected.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=a.collage", view.getDataString());
    }
}
