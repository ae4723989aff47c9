/*
 * Holds only a private static counter, initialized to zero.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class Settings  {
   private static int count = 0;
}
