/*
 * Subclasses FileProvider without adding or overriding any behaviour.
 */
package com.alledor.masjidi;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
