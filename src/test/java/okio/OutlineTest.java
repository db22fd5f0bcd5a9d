/*
 * Checks under Robolectric that NioSystemFileSystem$$ExternalSyntheticApiModelOutline0.m builds a
 * RadialGradient from two centres, two radii, packed long colours, null positions and CLAMP
 * tiling.
 */
package okio;

import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {
    @Test
    public void buildsARadialGradientFromLongColors() {
        // Color.pack turns the int colours into long colours.
        long[] colors = {Color.pack(Color.RED), Color.pack(Color.BLUE)};
        RadialGradient gradient = NioSystemFileSystem$$ExternalSyntheticApiModelOutline0.m(
                1f, 2f, 3f, 4f, 5f, 6f, colors, null, Shader.TileMode.CLAMP);
        assertNotNull(gradient);
    }
}
