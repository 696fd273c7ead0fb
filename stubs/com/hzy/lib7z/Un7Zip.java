/*
 * Replacement for AndroidUn7zip's Un7Zip (served by no registry): unpacks a 7z archive from the
 * app's assets into a folder, handing the archive format on to commons-compress' SevenZFile.
 */
package com.hzy.lib7z;

import android.content.Context;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Un7Zip {

    /** Returns false when the asset can't be read or unpacked. */
    public static boolean extractAssets(Context context, String assetName, String outPath) {
        try (InputStream in = context.getAssets().open(assetName);
             SevenZFile archive = SevenZFile.builder()
                     .setSeekableByteChannel(new SeekableInMemoryByteChannel(IOUtils.toByteArray(in))).get()) {
            for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
                File target = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = archive.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
