/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.quabevel.classes;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
