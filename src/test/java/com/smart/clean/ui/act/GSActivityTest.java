/*
 * Drives the game list, which GameGuideManager fetches over HTTP, against a local HttpServer that
 * GameServer starts from stubs/gameserver/games.json, and checks both the home screen and
 * GSActivity that show it. The app finds the server through the system property "gamecenter.url",
 * which serveOn sets and stopServer clears. freshManager empties the manager's static instance
 * before each test and stopServer shuts the server after it, so no games or listeners carry over
 * between tests. waitForGames pumps the main looper so that responses arriving from Volley's
 * threads are delivered before the assertions run.
 */
package com.smart.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.GameGuideManager;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The game store against the stand-in game-centre server (stubs/gameserver). */
@RunWith(RobolectricTestRunner.class)
public class GSActivityTest {

    /**
     * Set by serveOn; stopServer checks for null because a test can fail before it starts a
     * server.
     */
    private HttpServer server;

    @Before
    public void freshManager() throws Exception {
        // The manager is a process-wide singleton that only appends: each test starts with none.
        Field instance = GameGuideManager.class.getDeclaredField("instance");
        // getDeclaredField finds the field whatever its access, and setAccessible lets set write
        // it even when it is not public.
        instance.setAccessible(true);
        // The target is null because the field is static; the next getInstance then starts from an
        // empty list of games.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        // Cleared so that a later test does not send its requests to a port that is closed by
        // then.
        System.clearProperty("gamecenter.url");
        if (server != null) {
            // A delay of 0 closes the listener at once, without waiting for exchanges still in
            // progress.
            server.stop(0);
        }
    }

    private void serveOn(int port) throws Exception {
        // With port 0 the system picks a free port, so the URL below reads the bound port back
        // from the server rather than using the argument.
        server = GameServer.start(port, new File("stubs/gameserver/games.json"));
        System.setProperty("gamecenter.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/gamecenter/");
    }

    /** Runs the main looper while Volley's threads answer, until the list holds games or 3 s pass. */
    private static void waitForGames() throws Exception {
        // 150 rounds of 20 ms give about 3 s; with a server that is down the list stays empty and
        // the full time runs out. Nothing is asserted here, so each caller checks the result
        // itself.
        for (int n = 0; n < 150 && GameGuideManager.getInstance().getGames().isEmpty(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The games of the list as bound by its adapter, clicking the named one (ad cells are passed over). */
    private static List<String> games(RecyclerView list, String click) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binding through the adapter reaches every item, including those the layout has not
            // placed on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.title);
            // Ad cells hold an ad_container, so they are neither listed nor clicked.
            if (holder.itemView.findViewById(R.id.ad_container) == null) {
                titles.add(title.getText().toString());
                if (title.getText().toString().equals(click)) {
                    holder.itemView.performClick();
                }
            }
        }
        return titles;
    }

    @Test
    public void toolsTabAndStoreListTheServersGamesAndAGameOpensItsStorePage() throws Exception {
        serveOn(0);
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        waitForGames();
        View games = home.findViewById(R.id.game_container);
        assertTrue(games.isShown());
        // the home's last card counts them
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        // Scrolling lays out the last card, so the last child of the list is that card when it is
        // read below.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView summary = cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.description);
        // The three games here are the ones the server answers with from games.json.
        assertEquals("3 games to play", summary.getText().toString());

        games.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // The home can start other screens first; this skips them until it reaches the intent for
        // GSActivity, and it stops with an exception if none was started.
        while (!GSActivity.class.getName().equals(store.getComponent().getClassName())) {
            store = shadowOf(home).getNextStartedActivity();
        }
        GSActivity activity = Robolectric.buildActivity(GSActivity.class, store).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("[Bubble Pop Saga, Tiny Racer, Word Garden]", games(list, "Tiny Racer").toString());
        // The click opens the store page for the game's package, with its referrer percent-encoded
        // (%3D stands for "=").
        assertEquals("http://play.google.com/store/apps/details?id=com.example.games.tinyracer&referrer=utm_source%3DSmartCleaner",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerThatIsDownLeavesTheListEmptyAndALaterLoadStillAsks() throws Exception {
        int port;
        // Binding port 0 and closing the socket again yields a port on which nothing listens, so
        // the first load fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("gamecenter.url", "http://127.0.0.1:" + port + "/v3/gamecenter/");
        GameGuideManager.getInstance().loadGames(Robolectric.setupActivity(GSActivity.class));
        waitForGames();
        GSActivity activity = Robolectric.buildActivity(GSActivity.class).setup().get();
        // A null name matches no title, so nothing is clicked and only the bound titles are
        // listed.
        assertEquals("[]", games((RecyclerView) activity.findViewById(R.id.recycler_view), null).toString());

        // The same port now answers, which shows that a load that failed earlier does not stop a
        // later load from asking again.
        serveOn(port);
        GameGuideManager.getInstance().loadGames(activity);
        waitForGames();
        assertEquals(3, GameGuideManager.getInstance().getGames().size());
    }
}
