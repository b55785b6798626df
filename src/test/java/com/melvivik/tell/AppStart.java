package com.melvivik.tell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as its host runs it (run by RunApp, not by the test suite): the launcher activity,
 * the microphone prompt granted, then the app followed to the screen it reaches, which is printed;
 * with native graphics (x86) it is also written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.follow(1500);
        host.answerMicrophonePrompt(true);
        Activity screen = host.follow(Long.getLong("tell.startMillis", 8000));
        System.out.println(AppHost.describe(screen));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            screenshot(screen, new File("target/screenshots/start.png"));
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
