package net.jallanor.anysupport.core;

import android.app.Application;

/**
 * The application object. Static helpers that are not handed a Context (resource switches, the
 * host name verifiers) reach the resources through getInstance().
 */
public class AnySupportApplication extends Application {

    public static AnySupportApplication instance;

    public static AnySupportApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
