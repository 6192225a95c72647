package com.syrotro.gris;

public final class Constants {
    /** The key the login password is DES-encrypted with; the workflow server decrypts with the same. */
    public static final String DES_KEY = "SERVICE_KEY_HERE";
}
