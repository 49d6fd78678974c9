/*
 * Checks the printing and look-and-feel helpers: a PrintProxy wrapped around an image component
 * draws it into a page's imageable area at the largest scale that fits, and only page 0 exists.
 */
package com.dormebex.book.util;

import static org.junit.Assert.assertEquals;

import com.dormebex.book.image.JImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.UIManager;

import org.junit.Test;

public class PrintTest {
    @Test
    public void pageProxyDrawsTheComponentScaledIntoThePage() throws Exception {
        JImage component = new JImage(20, 10);
        // Every pixel is set to opaque red in ARGB form.
        component.setAll(0xFFFF0000);
        component.setSize(20, 10);
        Paper paper = new Paper();
        paper.setSize(100, 100);
        // The printable area begins at (10, 10) and is 40 wide and 80 high.
        paper.setImageableArea(10, 10, 40, 80);
        PageFormat page = new PageFormat();
        page.setPaper(paper);

        BufferedImage sheet = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        Print.PrintProxy proxy = new Print.PrintProxy(component);
        assertEquals(Printable.PAGE_EXISTS, proxy.print(g, page, 0));
        // The width limits the scale to 2, so the image fills (10, 10) to (50, 30).
        assertEquals(0xFF0000, sheet.getRGB(11, 11) & 0xFFFFFF);
        // The pixel at (48, 28) lies just inside the far corner of the drawn image.
        assertEquals(0xFF0000, sheet.getRGB(48, 28) & 0xFFFFFF);
        // The pixel at (52, 20) lies just right of the image and stays white.
        assertEquals(0xFFFFFF, sheet.getRGB(52, 20) & 0xFFFFFF);
        // The pixel at (20, 32) lies just below the image.
        assertEquals(0xFFFFFF, sheet.getRGB(20, 32) & 0xFFFFFF);
        // The proxy reports only one page, so index 1 does not exist.
        assertEquals(Printable.NO_SUCH_PAGE, proxy.print(g, page, 1));
    }

    @Test
    public void systemLookAndFeel() {
        UI.setSystemLookAndFeel();
        assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
    }
}
