/*
 * Maps a network-type string to one of three security kinds: null or "nopass" gives NO_PASSWORD,
 * and any string no branch accepts throws IllegalArgumentException carrying that string.
 */
package com.syrotro.android.tools.zxing.wifi;

enum NetworkType {

  WEP,
  WPA,
  NO_PASSWORD;

  static NetworkType forIntentValue(String networkTypeString) {

    NetworkType networkType;
    if (networkTypeString == null) {
      networkType = NO_PASSWORD;
    } else if ("".equals(networkTypeString)) {
      networkType = WPA;
    } else if ("".equals(networkTypeString)) {
      networkType = WEP;
    } else if ("nopass".equals(networkTypeString)) {
      networkType = NO_PASSWORD;
    } else {
      throw new IllegalArgumentException(networkTypeString);
    }

    return networkType;
  }

}
