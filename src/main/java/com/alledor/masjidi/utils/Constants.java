/*
 * Display names for the eight prayer slots, in their fixed order.
 */
package com.alledor.masjidi.utils;

public abstract class Constants {
    public static final String namesSalah[] = {"Fajr", "Shurooq", "Zuhr", "Asr", "Maghrib", "Isha", "Jumu'ah I", "Jumu'ah II"};
}
