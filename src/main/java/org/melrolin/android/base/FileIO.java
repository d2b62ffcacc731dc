/*
 * Tells whether a file or directory exists at the given path.
 */
package org.melrolin.android.base;

import java.io.File;

public class FileIO
{
    public static boolean FileExists(String name)
    {
        return new File(name).exists();
    }
}
