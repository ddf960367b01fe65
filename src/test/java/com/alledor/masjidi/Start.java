package com.alledor.masjidi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alledor.masjidi.activities.ViewPagerFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): with the stand-in server up and two
 * masjids saved, it starts the app as Android would, saves the screen to target/screen.png and
 * prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MasjidPreferencesManager manager = new MasjidPreferencesManager(RuntimeEnvironment.getApplication());
        manager.addMasjid(System.getProperty("masjid1", "101"), 0);
        manager.addMasjid(System.getProperty("masjid2", "102"), 1);
        ViewPagerFragmentActivity activity = Robolectric.buildActivity(ViewPagerFragmentActivity.class).setup().get();
        await(() -> false); // lets the fetches of the saved masjids land
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png; texts on it:");
        for (String text : texts(screen)) {
            if (!text.trim().isEmpty()) System.out.println("  " + text);
        }
    }
}
