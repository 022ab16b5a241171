package com.jalvedex.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pictures scaled down for sending, as the chat's picture picker does: the decoded bitmap fits
 * the box on both sides. Native graphics, so that decoding samples as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelperTest {
    /** A tall picture: 300 wide, 2400 high. */
    private static byte[] tallPng() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At 1:8, fitting 240x240 needs at least a tenfold reduction: scaling by width alone gives
        // 240x1920, and a sample size of 8 gives 37x300, still too tall, while 16 gives 18x150.
        Bitmap.createBitmap(300, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertFits(Bitmap bitmap, int maxWidth, int maxHeight) {
        String size = bitmap.getWidth() + "x" + bitmap.getHeight();
        assertTrue(size, bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight);
    }

    @Test
    public void tallPictureFromBytesFitsTheBox() {
        assertFits(UiHelper.createScaledBitmap(tallPng(), 240, 240, false), 240, 240);
    }

    @Test
    public void tallPictureFromUriFitsTheBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "tall.png");
        // The file is written to the cache dir so that a file: Uri resolves through the content
        // resolver.
        Files.write(file.toPath(), tallPng());

        assertFits(UiHelper.createScaledBitmap(app.getContentResolver(), Uri.fromFile(file), 240, 240, true), 240, 240);
    }
}
