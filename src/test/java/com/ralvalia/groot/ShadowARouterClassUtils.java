/*
 * Replaces ARouter's ClassUtils.getFileNameByPackageName for Robolectric tests. It asks the test
 * class loader for every class path root that holds the package's directory, lists the .class
 * files directly inside that directory, whether it is a folder on disk or part of a jar, and
 * returns their fully qualified names. Classes in subpackages are not returned.
 */
package com.ralvalia.groot;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Under Robolectric there are no dex files for ARouter to scan for its generated route tables, so
 * this lists the classes of the asked package from the class path instead.
 */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        // A set, because the same class can turn up under more than one class path root and must
        // be listed once.
        Set<String> names = new HashSet<>();
        // Class loaders name resources with slashes, so a package "a.b" is looked up as "a/b".
        String dir = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // listFiles gives null when the path is not a readable directory; the empty array
                // keeps the loop a no-op.
                for (File file : files == null ? new File[0] : files) {
                    addClass(names, packageName, file.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    // Keeps only direct children: for dir "a/b", "a/b/X.class" has no slash from
                    // index 4 on and passes, while "a/b/c/Y.class" has one at index 5 and is
                    // dropped.
                    if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                        addClass(names, packageName, entry.substring(dir.length() + 1));
                    }
                }
            }
        }
        return names;
    }

    private static void addClass(Set<String> names, String packageName, String fileName) {
        if (fileName.endsWith(".class")) {
            // Strips the suffix and prefixes the package, so "X.class" in "a.b" becomes "a.b.X".
            // Inner classes keep their "$" names, e.g. "a.b.X$Y".
            names.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
