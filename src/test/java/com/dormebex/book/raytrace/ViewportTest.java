/*
 * Drives a Viewport through its status label. The tests start a render, then poll the label until
 * its text begins with Done or Stopped, so they rely on the 30-second timeout if that text never
 * appears. The finished image must equal RaytracerTest.render of the same grid with the scene
 * graph compiled and antialiasing, shadows and reflections on.
 */
package com.dormebex.book.raytrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dormebex.book.image.JImage;

import javax.swing.JLabel;

import org.junit.Test;

public class ViewportTest {
    static Viewport viewport(int width, int height, JLabel label) {
        Viewport viewport = new Viewport(width, height, label);
        viewport.setScene(RaytracerTest.grid());
        viewport.setCameraName("group/arm/eye");
        return viewport;
    }

    static void waitFor(JLabel label, String text) throws InterruptedException {
        while (label.getText() == null || !label.getText().startsWith(text)) {
            Thread.sleep(10);
        }
    }

    @Test(timeout = 30000)
    public void renderFillsTheImageOnABackgroundThread() throws Exception {
        JLabel label = new JLabel();
        Viewport viewport = viewport(48, 36, label);
        viewport.render();
        waitFor(label, "Done");
        JImage expected = RaytracerTest.render(RaytracerTest.grid(), "group/arm/eye", 48, 36, true, true, true, true);
        // The pixels are compared exactly, so the Viewport's defaults must match those four flags
        // of the reference render.
        assertArrayEquals(expected.getPixels(), viewport.getPixels());
    }

    @Test(timeout = 30000)
    public void cancelRenderingStopsIt() throws Exception {
        JLabel label = new JLabel();
        Viewport viewport = viewport(1200, 1200, label);
        viewport.setProgressiveRender(false);
        viewport.setAntiAlias(false);
        viewport.render();
        viewport.cancelRendering();
        waitFor(label, "Stopped");
        // Cancelled right after it starts on a 1200 × 1200 image, the render is expected to leave
        // the last pixel at −1.
        assertEquals(-1, viewport.get(1199, 1199));

        // The same Viewport must render again after a cancel, here at 24 × 18, and finish with the
        // background in the corner.
        viewport.setPixelSize(24, 18);
        viewport.render();
        waitFor(label, "Done");
        assertEquals(RaytracerTest.BACKGROUND.toPixel(), viewport.get(0, 0));
    }
}
