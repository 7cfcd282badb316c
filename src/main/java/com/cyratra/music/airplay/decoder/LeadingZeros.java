/*
 * A plain mutable holder for two public int fields, curbyte and output, both starting at zero.
 */
package com.cyratra.music.airplay.decoder;

class LeadingZeros {
public int curbyte=0,output=0;
}
