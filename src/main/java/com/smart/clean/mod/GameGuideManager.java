/*
 * Loads game guide entries and keeps them in one shared list that getGames returns. loadGames
 * fetches a JSON array over HTTP through a Volley queue, and parseRunnable reads the same kind of
 * data from the remote configuration container. Each successful parse appends to the list and
 * posts GamesLoadedEvent. The loading flag stops another loadGames call from sending a request
 * while one is outstanding.
 */
package com.smart.clean.mod;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonArrayRequest;
import com.mopub.volley.toolbox.Volley;
import com.smart.clean.ui.util.JsonUtils;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GameGuideManager {
    private static GameGuideManager instance;
    private HandlerThread loaderThread;
    private Handler loaderHandler;
    private ArrayList<GameGuide> games;
    /**
     * True while a load is outstanding; both Volley callbacks and the end of parseRunnable clear
     * it.
     */
    private boolean loading;
    private Runnable parseRunnable;
    private RequestQueue queue;
    /**
     * Carries no data, so subscribers read getGames after receiving it.
     */
    public static class GamesLoadedEvent{

        public GamesLoadedEvent(){
        }
    }

    /**
     * Plain holder, with getters and setters, for one game guide entry.
     */
    public static class GameGuide{
        String name;
        String packageName;
        String iconUrl;
        String url;
        String description;
        String category;

        public String getCategory(){
            return this.category;
        }

        public void setCategory(String category){
            this.category = category;
        }

        public String getName(){
            return this.name;
        }

        public void setName(String name){
            this.name = name;
        }

        public String getPackageName(){
            return this.packageName;
        }

        public void setPackageName(String packageName){
            this.packageName = packageName;
        }

        public String getIconUrl(){
            return this.iconUrl;
        }

        public void setIconUrl(String iconUrl){
            this.iconUrl = iconUrl;
        }

        public String getUrl(){
            return this.url;
        }

        public void setUrl(String url){
            this.url = url;
        }

        public String getDescription(){
            return this.description;
        }

        public void setDescription(String description){
            this.description = description;
        }
    }

    private GameGuideManager(){
        loading = false;
        parseRunnable = new Runnable() {
            @Override
            public void run() {
                // Needs a holder whose status succeeded and a non-null container, and reads the
                // string under the key games_guide_config; if the holder or container check fails,
                // nothing is added and only loading is cleared.
                ContainerHolder containerHolder = ConfContainerHolderSingleton.getContainerHolder();
                if(containerHolder != null && containerHolder.getStatus().isSuccess()){
                    Container container = containerHolder.getContainer();
                    if(container != null){
                        String json = container.getString("games_guide_config");
                        if(TextUtils.isEmpty(json)){
                            return;
                        }
                        try{
                            // Entries are appended, so running this again adds the same entries a
                            // second time.
                            games.addAll(JsonUtils.parseJson(json));
                            EventBus.getDefault().post(new GamesLoadedEvent());
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
                loading = false;
            }
        };
        games = new ArrayList<GameGuide>();
    }

    public static GameGuideManager getInstance(){
        if(instance == null){
            instance = new GameGuideManager();
        }
        return instance;
    }

    public void loadGames(Context context){
        if(!loading){
            // Set before the request is sent, so another call made before a callback sees true and
            // returns without sending.
            loading = true;
            // The queue is created and started on the first call and reused afterwards.
            if(queue == null){
                queue = Volley.newRequestQueue(context.getApplicationContext(), null);
            }

            // The system property gamecenter.url points the request at another game-centre
            // server, such as the stand-in stubs/gameserver/GameServer.
            String url = System.getProperty("gamecenter.url", "https://api.gamecenter.example/v3/gamecenter/");
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Volley delivers this on the main thread by default. If parsing throws,
                    // nothing is added and no event is posted, but loading is still cleared.
                    try{
                        games.addAll(JsonUtils.parseArray(response));
                        EventBus.getDefault().post(new GamesLoadedEvent());
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag on failure lets the next loadGames call retry.
                    loading = false;
                }
            });
            queue.add(request);
        }
    }

    public void startLoaderThread(){
        // Each call starts a new thread at background priority 10; getLooper waits until that
        // thread's Looper is ready before the handler is built.
        loaderThread = new HandlerThread("loadGames", 10);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * Returns the shared list itself, so callers see later appends.
     */
    public ArrayList<GameGuide> getGames(){
        return games;
    }


}
