package ir.norvarel.music.app;

import android.content.Context;

import ir.norvarel.music.app.utils.SharedPref;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Points the app at the server stand-in (stubs/server). The stand-in starts once, on a free port,
 * and stays up: ShepaActivity and YekPayActivity keep the first address in static fields. (A test
 * class in another Robolectric sandbox gets its own, as it gets its own static fields too.) Since
 * the settings are wiped between tests, a test calls use() at its start, before it opens a screen.
 */
public class ServerStandIn {

    private static StandInServer server;

    public static synchronized StandInServer use() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        Context context = RuntimeEnvironment.getApplication();
        for (String key : new String[] {"main_url", "yekpay_url", "shepa_url"}) {
            SharedPref.write(context, key, server.baseUrl);
        }
        return server;
    }
}
