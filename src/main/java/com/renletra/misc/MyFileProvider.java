package com.renletra.misc;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider; the manifest declares it with the authority <package>.fileprovider.
 */
public class MyFileProvider extends FileProvider {
}
