/*
 * Stores one Java-serialized object per file and reads it back. WriteToFile always puts an int
 * version ahead of the object, and ReadFromFile skips that int when versioned is true. Both must
 * agree on compressed, since gzip framing is present only when the writer added it.
 */
package org.melrolin.android.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Objects in files, serialized, optionally gzipped, after a version number. A backup keeps the
 * file's previous content under its name followed by "[backup]".
 */
public class FileCache
{
    public static Object ReadFromFile(String name, boolean compressed, boolean versioned)
        throws IOException, ClassNotFoundException
    {
        InputStream in = new FileInputStream(name);
        try {
            ObjectInputStream objects = new ObjectInputStream(compressed ? new GZIPInputStream(in) : in);
            if (versioned) {
                // The version is read and dropped, so a file of any version is read the same way.
                objects.readInt();
            }
            return objects.readObject();
        } finally {
            in.close();
        }
    }

    public static void WriteToFile(String name, Object obj, boolean compressed, int version,
                                   boolean backup) throws IOException
    {
        File file = new File(name);
        if (backup && file.exists()) {
            // Moving the old file away before creating the new one leaves the previous content
            // under the backup name if the write below fails midway.
            file.renameTo(new File(name + "[backup]"));
        }
        OutputStream out = new FileOutputStream(file);
        try {
            ObjectOutputStream objects = new ObjectOutputStream(compressed ? new GZIPOutputStream(out) : out);
            objects.writeInt(version);
            objects.writeObject(obj);
            // Closing the object stream flushes it and, when compressed, writes the gzip trailer
            // the reader needs.
            objects.close();
        } finally {
            out.close();
        }
    }

    public static boolean Delete(String name)
    {
        // Returns false when nothing was deleted, including when the file does not exist.
        return new File(name).delete();
    }
}
