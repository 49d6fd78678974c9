/*
 * Prints a Swing component on one page. print wraps the component in a PrintProxy, hands it to a
 * PrinterJob and may show the print dialog first. The job then calls PrintProxy.print, which moves
 * to the printable area and scales the component to fit before painting it.
 */
package com.dormebex.book.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 *  A simple class for printing Swing components programatically.
 */
public abstract class Print
{
    public final static boolean DIALOG = true;
    public final static boolean NO_DIALOG = false;

    public static void print(JComponent target, boolean showDialog) throws PrinterException
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new PrintProxy(target));

        // With showDialog false the job prints at once; with true, cancelling the dialog prints
        // nothing.
        if (!showDialog || job.printDialog())
            job.print();
    }

    /**
     * Proxy for printing Swing components to a printer using the
     * java.awt.print Printable interface.
     */
    static class PrintProxy implements Printable
    {
        JComponent target;
        PrintProxy(JComponent target)
        {
            this.target = target;
        }

        public int print(
            Graphics g,
            PageFormat pf,
            int pageIndex)
        {
            // Only page 0 exists, so the job ends after one page.
            if (pageIndex != 0)
                return NO_SUCH_PAGE;

            Graphics2D g2 = (Graphics2D)g;
            g2.translate(pf.getImageableX(), pf.getImageableY());

            // Scale to fit the entire printable area.
            double xscale = pf.getImageableWidth() / target.getWidth();
            double yscale = pf.getImageableHeight() / target.getHeight();
            // Taking the smaller factor keeps the aspect ratio: a 400x300 area and an 800x200
            // component give min(0.5, 1.5)=0.5.
            double scale = Math.min(xscale, yscale);
            g2.scale(scale, scale);
            target.paint(g);

            return PAGE_EXISTS;
        }
    }
}
