/*
 * Switches Swing to the platform's system look and feel, turning any failure into an Error that
 * carries the exception's message.
 */
package com.dormebex.book.util;

import javax.swing.UIManager;

public class UI
{
    public static void setSystemLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            throw new Error("Unable to set system look and feel.  "+e.getMessage());
        }
    }
}
