package com.alledor.masjidi;

/**
 * Holds no members and cannot be instantiated.
 */
public final class R$string {
    private R$string() {}
}
