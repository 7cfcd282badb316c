/*
 * Holds one package-wide, mutable static setting, RICE_THRESHOLD, initialised to 8.
 */
package com.cyratra.music.airplay.decoder;

class Defines {
  static int RICE_THRESHOLD = 8;
}
