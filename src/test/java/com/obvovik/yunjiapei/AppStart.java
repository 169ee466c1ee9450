package com.obvovik.yunjiapei;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovik.yunjiapei.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app as a device would. Runs the backend replacement, launches
 * the manifest's launcher, follows it to the main screen, saves that screen as
 * target/start-screen.png and prints the texts it shows.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // Lets posted work and short animations run before the screen is drawn.
        advance(100);
        View screen = main.getWindow().getDecorView();
        // The decor view must be laid out: createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        print(screen);
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
