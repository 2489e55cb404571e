/*
 * Launches the activity the manifest marks for the launcher, as a tap on the app icon would. With
 * no saved login, the delegate must see the mobile number field and the Login button. The test
 * then saves a picture of the screen.
 */
package com.rallelin.alcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher does, with the stand-in server running, and writes
 * target/start.png
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is found by name from the launch intent, so the test follows the manifest
        // instead of naming a screen.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobile_input).getVisibility());
        assertTrue(activity.findViewById(R.id.login_btn).isShown());

        View root = activity.getWindow().getDecorView();
        // Native graphics mode lets drawing produce real pixels; the bitmap takes the laid-out
        // window's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
