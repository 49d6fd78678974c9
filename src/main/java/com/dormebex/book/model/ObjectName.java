package com.dormebex.book.model;

import java.lang.reflect.Array;

/**
 *  Internal class for working with file path strings. This
 *  changes the path name from a long string to an array of
 *  sub-strings that represent a single file. It also adds
 *  methods for removing the first name in the path, and for
 *  testing if the path is empty.
 */
public class ObjectName implements Cloneable {

  /** The individual names in the filename path. */
  private String[] subname;
  
  /** The index in the subname[] array of the first name in the path.
      As names are stripped off of the front of the path, this
      index gets bigger. */
  private int firstNameIndex = 0;

  /**
     This constructor is private so that it can only be used by the
     clone() method below.
  */
  private ObjectName() {

  }

  /**
   * Create a new object, using objName as the basis for the path.
   *
   * @param objName path name
   */
  public ObjectName(String objName) {
    // The path is split on "/" and empty pieces are dropped, so "/a//b/" gives ["a", "b"] and a
    // leading or trailing slash has no effect.
    String separator = "/";
    int begin = 0;
    int end = 0;
    int objNameLength = objName.length();

    // index for scanning
    int num = 0;
    // temporary storage
    String word;
    // Starting capacity; the array doubles when full and is trimmed to the exact count at the end.
    subname = new String[20];

    while (begin < objNameLength) {

      end = objName.indexOf(separator, begin);
      if (end == -1)
        end = objNameLength;

      word = objName.substring(begin, end);
      begin = end + 1;
      // if the word is between two separator, skip the empty string
      if (word.equals(""))
        continue;

      // make more space if the array is full
      if (num == Array.getLength(subname)) {
        String[] tempSubname = new String[Array.getLength(subname) * 2];
        for (int i = 0; i < Array.getLength(subname); i++) {
          tempSubname[i] = subname[i];
        }
        subname = tempSubname;
      }

      subname[num++] = word;
    }

    // shrink subname if it is bigger than needed
    if (num < Array.getLength(subname)) {
      String[] tempSubname = new String[num];
      for (int i = 0; i < num; i++) {
        tempSubname[i] = subname[i];
      }
      subname = tempSubname;
    }
  }

  /**
   * Strip off the first name in the path.
   */
  public void stripFirstName() {
    // Stripping an empty path does nothing, so firstNameIndex never passes the array length.
    if (isEmpty()) {
      return;
    }
    firstNameIndex++;
  }

  /**
   * Returns the first name in the path.
   *
   * @return the first name
   */
  public String firstName() {
    // An empty path yields "" rather than an index error.
    if (isEmpty()) {
      return "";
    }
    return subname[firstNameIndex];
  }

  /**
   * Test if the path is empty.
   *
   * @return <code>true</code> if the path is empty
   */
  public boolean isEmpty() {
    // Stripped names stay in the array; only the names from firstNameIndex onward count as the
    // path.
    return firstNameIndex == Array.getLength(subname);
  }

  /**
   * Compares the object name with another object name for
   * equivalence.
   *
   * @param another object to compare
   */
  public boolean equals(Object another) {
    // A String is parsed like a constructor argument, so "a/b" equals "/a//b". The empty string
    // equals an empty path.
    if (another instanceof String) {
      String anotherStr = (String) another;
      if (anotherStr.equals("") && this.isEmpty())
        return true;
      if (Array.getLength(this.subname) == this.firstNameIndex - 1) {
        return anotherStr.equals(this.subname[this.firstNameIndex]);
      } else {
        return this.equals(new ObjectName(anotherStr));
      }
    } else if (another instanceof ObjectName) {
      // Only the names that have not been stripped are compared, so "x/a/b" with one name stripped
      // equals "a/b".
      ObjectName t = (ObjectName) another;
      int thisSubnameLength = Array.getLength(this.subname);
      int tSubnameLength = Array.getLength(t.subname);
      // they are not equal if their name length are different.
      if (thisSubnameLength - this.firstNameIndex
          != tSubnameLength - t.firstNameIndex) {
        return false;
      }
      for (int i = 0;
        i < thisSubnameLength - this.firstNameIndex;
        i++) {
        if (!this.subname[i + this.firstNameIndex]
          .equals(t.subname[i + t.firstNameIndex])) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the name as an ordered sequence of sub-names
   * seperated by a forward slash <code>/</code>.
   *
   * @return the path name
   */
  public String toString() {
    // Joins the remaining names with "/"; a path with no names gives "".
    String str = null;
    for (int i = this.firstNameIndex; i < Array.getLength(subname); i++) {
      if (str == null) {
        str = subname[i];
      } else {
        str = str + "/" + subname[i];
      }
    }

    if (str == null)
      str = "";
    return str;
  }

  /**
   * Clones the ObjectName class.
   *
   * @return a clone of the ObjectName class
   */
  public Object clone() {
    // The clone holds only the remaining names and starts at index 0. It gets its own array, so
    // stripping either object leaves the other unchanged.
    ObjectName t = new ObjectName();
    t.firstNameIndex = 0;
    t.subname
      = new String[Array.getLength(this.subname) - this.firstNameIndex];
    for (int i = 0; i < Array.getLength(t.subname); i++) {
      t.subname[i] = this.subname[i + this.firstNameIndex];
    }
    return t;
  }
}
