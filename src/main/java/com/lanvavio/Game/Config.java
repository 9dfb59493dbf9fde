package com.lanvavio.Game;

/**
 * The game's settings that the Java layer reads.
 */
public class Config
{
    /** Folder that drMediaPlayer tries a music path under when the path itself is not a file. */
    public static String s_sdcardDir = "/sdcard/";

    /** Root of the Firebase storage bucket that drNetworkFirebase downloads files from. */
    public static String s_firebaseStoreURL = "gs://game.appspot.com";

    /** Root of the receipt-validation server that drNetworkIAPValidationService calls. */
    public static String s_iapValidationURL = "http://localhost:8080/";

    /** The licensing public key for the expansion files. There is none in this repository. */
    public static String getOBBPublicKey()
    {
        return "";
    }

    /** The salt for the expansion files' licence check. */
    public static byte[] getOBBSALT()
    {
        // A new array on each call, so a caller that changes it can't alter the salt that later
        // callers get.
        return new byte[] { 1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };
    }
}
