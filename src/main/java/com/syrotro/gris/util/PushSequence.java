/*
 * Holds one process-wide counter, starting at 1, in a public static field.
 */
package com.syrotro.gris.util;

public class PushSequence {
 public static int sequence = 1;
}
