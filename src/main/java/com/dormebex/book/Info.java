package com.dormebex.book;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Provides version / release information.  */
public abstract class Info {


   static final int maj = 1;
   static final int min = 4;
   static final String date = "2001/04/09";


   /** Throws an error if this version of the library is older than the 
       major and minor version given as arguments. */
   public static void assertMinimumVersion(int major, int minor) {
      // The major number decides first, and minor is compared only when the majors are equal. With
      // this library at 1.4, a requirement of 1.5 or 2.0 throws, while 1.3 or 0.9 passes.
      if ((major > getMajorVersion()) || ((major == getMajorVersion()) && (minor > getMinorVersion()))) {
         throw new Error("This application requires a version of com.dormebex.book no older than " + major + "." + minor + ".  You are using version " + getPrintableVersion() + ".");
      }
   }
      

   /** Returns the version number of com.dormebex.book:  major number */
   public static int getMajorVersion() {
      return maj;
   }


   /** Returns the version number of com.dormebex.book:  minor number */
   public static int getMinorVersion() {
      return min;
   }


   /** Returns the date when this version was released.  */
   public static Date getReleaseDate() {
      try {
         // The pattern must match the slash-separated year/month/day layout of the date field.
         return (new SimpleDateFormat("yyyy/MM/dd")).parse(date);
      } catch (ParseException e) {
         // A parse failure becomes an Error, so callers never have to handle the checked
         // exception.
         throw new Error(e.toString());
      }
   }


   /** Returns all package version info as a String. */
   public static String getPrintableVersion() {
      // This yields "major.minor (release date)", with the Date in its default toString form.
      return "" + getMajorVersion() + "." + getMinorVersion() + " (" + getReleaseDate() + ")";
   }


   /**
    * Only the major version appears in the banner; the minor number and release date are left out.
    */
   public static String getFormattedBanner() {
      return ("com.dormebex.book version " + getMajorVersion() + "\n\n" +
              "com.dormebex.book Copyright 1996-2001, Jordan Ellis.\n" +
              "You are licensed to use this library for any purpose, \n" +
              "commercial or non-commercial, without fee provided you\n" +
              "do not attempt to present this library as your own work.\n" +
              "No warranty express or implied.  Use at your own risk.\n");
   }


}
