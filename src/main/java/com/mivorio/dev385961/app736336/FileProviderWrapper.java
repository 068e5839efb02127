/*
 * An empty FileProvider subclass; all behaviour comes from FileProvider itself.
 */
package com.mivorio.dev385961.app736336;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
