/*
 * Declares a class that has no members or behaviour.
 */
package com.ralvalia.groot.lib.common.storage.file;

public class FileUtil {
}
