/*
 * Converts a URL's host between Unicode and ASCII-compatible form with java.net.IDN; both methods
 * cut off a scheme prefix through "://" and a path from the next "/", convert only the host
 * between them, and rejoin the three.
 */
package com.talratia.trf.utils;

import java.net.IDN;

public class urlUtils
{

  public urlUtils() {
  }

  public static String toASCII(String browsedURL) {
    String urlPrefix = "";
    int indexOfColon = browsedURL.indexOf("://");
    if (indexOfColon > 0) {
      urlPrefix = browsedURL.substring(0, indexOfColon + 3);
      browsedURL = browsedURL.substring(indexOfColon + 3);
    }

    String urlPostfix = "";
    int indexOfSlash = browsedURL.indexOf("/");
    if (indexOfSlash > 0) {
      urlPostfix = browsedURL.substring(indexOfSlash);
      browsedURL = browsedURL.substring(0, indexOfSlash);
    }

    // If IDN rejects the host, the URL is returned unconverted.
    try {
      browsedURL = urlPrefix + IDN.toASCII(browsedURL) + urlPostfix;
    } catch (IllegalArgumentException ex) {
    	//URL contains characters that cannot be ascii encoded
      browsedURL = urlPrefix + browsedURL + urlPostfix;
    }
    return browsedURL;
  }


  public static String toUnicode(String browsedURL) {
    String urlPrefix = "";
    int indexOfColon = browsedURL.indexOf("://");
    if (indexOfColon > 0) {
      urlPrefix = browsedURL.substring(0, indexOfColon + 3);
      browsedURL = browsedURL.substring(indexOfColon + 3);
    }

    String urlPostfix = "";
    int indexOfSlash = browsedURL.indexOf("/");
    if (indexOfSlash > 0) {
      urlPostfix = browsedURL.substring(indexOfSlash);
      browsedURL = browsedURL.substring(0, indexOfSlash);
    }

    String potentialNewUrl = urlPrefix + IDN.toUnicode(browsedURL) + urlPostfix;
    return potentialNewUrl;

  }


}
