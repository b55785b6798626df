/*
 * Process-wide Application subclass. onCreate publishes this instance and the application context
 * through static getters, sets SystemConfig's static fields, registers five fonts with FontManager
 * and sets the network basic-auth token. It then registers a receiver that turns media mounted and
 * eject broadcasts into sticky StorageStateEvent posts on the default EventBus. The class also
 * holds an in-memory access code and an initialized flag, both set by callers. The static getters
 * return null until onCreate has run.
 */
package com.melvivik.tell;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.font.FontManager;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import storage.StorageStateEvent;

import org.greenrobot.eventbus.EventBus;

public class TellApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before that.
     */
    private static TellApplication appInstance;
    private static Context context;

    /**
     * Kept only in this field. onCreate resets it to null, and it changes only through
     * saveAccessCode.
     */
    private String accessCode;
    private boolean isAppInitialized = false;
    public static final AtomicBoolean MDTinitialized = new AtomicBoolean(false);

    public static Context getAppContext() {
        return context;
    }

    public static TellApplication getInstance() {
        return appInstance;
    }

    public String getStoredAccessCode() {
        return accessCode;
    }

    public boolean isAppInitialized() {
        return isAppInitialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(Logger.info, "initializing application ...");

        appInstance = this;
        accessCode = null;
        context = getApplicationContext();

        // These static fields are filled here so that code reading SystemConfig can reach the
        // context, package manager, assets and package name.
        SystemConfig.context = getApplicationContext();
        SystemConfig.packageManager = getPackageManager();
        SystemConfig.assetManager = getAssets();
        SystemConfig.packageName = getPackageName();

        // Each call hands FontManager a short name and a font file name. Later lookups must use
        // these exact short names.
        FontManager.getInstance().addFont("Textbook", "Helvetica_Textbook.ttf");
        FontManager.getInstance().addFont("TextbookItalic", "Helvetica_Textbook_Italic.ttf");
        FontManager.getInstance().addFont("HelveticaTextbookBold", "Helvetica_Textbook_Bold.ttf");
        FontManager.getInstance().addFont("HelveticaBold", "Helvetica_Bold.ttf");
        FontManager.getInstance().addFont("HelveticaTextbookBoldOblique", "Helvetica_Textbook_Bold-Oblique.ttf");

        // Base64 encoded user:pass pair for basic auth
        NetworkConfig.setBasicAuthToken("BASIC_AUTH_TOKEN_PLACEHOLDER");

        // Subscribe to broadcasts about external storage status having changed
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI. An IntentFilter that declares no data scheme
        // does not match intents that carry data, so without this line neither action would be
        // delivered.
        filter.addDataScheme("file");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action falls through the switch and is ignored.
                switch (intent.getAction()) {
                    case Intent.ACTION_MEDIA_MOUNTED: {
                        Logger.log(Logger.debug, "received SDcard broadcast MOUNTED data:{} extra:{}",
                                  intent.getData(), intent.getExtras());
                        // postSticky keeps the latest event on the bus, so a subscriber that
                        // registers later still receives the current mount state. The path comes
                        // from the intent's data URI.
                        EventBus.getDefault().postSticky(new StorageStateEvent(true, intent.getData().getPath()));
                        break;
                    }
                    case Intent.ACTION_MEDIA_EJECT: {
                        Logger.log(Logger.debug, "received SDcard broadcast EJECT data:{} extra:{}",
                                  intent.getData(), intent.getExtras());
                        // The false flag marks the volume at this path as going away. As a sticky
                        // post, it replaces the earlier mounted event for later subscribers.
                        EventBus.getDefault().postSticky(new StorageStateEvent(false, intent.getData().getPath()));
                        break;
                    }
                }
            }
        };
        // Registered once per process from onCreate, using the Application's own context.
        registerReceiver(receiver, filter);
    }

    public void saveAccessCode(String code) {
        accessCode = code;
    }

    /**
     * Only stores the flag; nothing in this class reads it except isAppInitialized.
     */
    public void setAppInitialized(boolean mode) {

        isAppInitialized = mode;
    }
}
