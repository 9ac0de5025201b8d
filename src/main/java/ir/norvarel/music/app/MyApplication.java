package ir.norvarel.music.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context from process start, so that screens, receivers and worker
 * threads can reach it without an Activity of their own.
 */
public class MyApplication extends Application {

    private static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }
}
