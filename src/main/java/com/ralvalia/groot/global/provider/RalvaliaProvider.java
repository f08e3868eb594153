/*
 * Inherits all behaviour of the AndroidX FileProvider, which serves files through content URIs,
 * and adds nothing of its own.
 */
package com.ralvalia.groot.global.provider;

import androidx.core.content.FileProvider;

public class RalvaliaProvider extends FileProvider {
}
