package com.obsatix.camera;

import androidx.core.content.FileProvider;

/**
 * Shares the camera and crop files in the cache dir as content:// URIs.
 */
public class NativeCameraContentProvider extends FileProvider
{
}
