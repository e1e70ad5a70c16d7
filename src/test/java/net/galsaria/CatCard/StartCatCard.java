package net.galsaria.CatCard;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example, not a test: runs CatCardGame under Robolectric as a device would, lets the
 * game's own render thread draw, and writes what the surface shows to target/catcard-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCatCard {
    @Test
    public void start() throws Exception {
        GameSurface.knowMedia();
        CatCardGame game = Robolectric.setupActivity(CatCardGame.class);
        GameSurface surface = Shadow.extract(ReflectionHelpers.getField(game, "catCardView"));
        surface.create();
        Thread.sleep(1000);
        try (FileOutputStream out = new FileOutputStream("target/catcard-start.png")) {
            surface.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        surface.destroy();
        System.out.println("Wrote target/catcard-start.png");
    }
}
