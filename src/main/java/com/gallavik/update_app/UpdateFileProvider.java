/*
 * Subclasses FileProvider with no added code, giving a separately named provider class.
 */
package com.gallavik.update_app;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
