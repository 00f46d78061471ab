/*
 * Holds the Bmob application ID in a public static string.
 */
package com.utils;

public class Config {
public static String application="YOUR_BMOB_APPLICATION_ID";
}
