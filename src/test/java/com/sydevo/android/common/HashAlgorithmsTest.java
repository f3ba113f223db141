/*
 * Compares the digests from HashAlgorithms and MD5Buffer with java.security.MessageDigest over the
 * same bytes. Files hold seeded random data, so every run sees the same content. getFileMD5(file,
 * offset, length) is tried on a head, a middle range, a small odd range and a tail given by a
 * negative offset. A missing file, a directory or a range that leaves the file must give null.
 */
package com.sydevo.android.common;

import harness.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** File digests from libnetcore-jni (loaded through the SoLoader stand-in). */
@RunWith(AppRunner.class)
public class HashAlgorithmsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String md5(byte[] b, int off, int len) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(b, off, len);
        // %032x keeps leading zeros, so the reference is always 32 lowercase hex digits, the form
        // getFileMD5 is expected to return.
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size fixes the content for each size, so a failure can be reproduced
        // exactly.
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void wholeFilesRangesAndBlocksGiveTheLowercaseMd5() throws Exception {
        File f = file("a.bin", 10000);
        byte[] data = Files.readAllBytes(f.toPath());
        assertEquals(md5(data, 0, 10000), HashAlgorithms.getFileMD5(f.getPath()));
        // An empty file must still give a digest rather than null.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashAlgorithms.getFileMD5(file("empty", 0).getPath()));
        assertEquals(md5(data, 0, 4096), HashAlgorithms.getFileMD5(f, 0, 4096));      // head
        assertEquals(md5(data, 100, 5000), HashAlgorithms.getFileMD5(f, 100, 5000));  // two reads, the last one cut
        assertEquals(md5(data, 1, 120), HashAlgorithms.getFileMD5(f, 1, 120));       // padding spills into a 2nd block
        // A negative offset counts from the end: -4096 on 10000 bytes starts at 10000 - 4096 =
        // 5904.
        assertEquals(md5(data, 5904, 4096), HashAlgorithms.getFileMD5(f, -4096, 4096)); // tail: counted from the end

        // DownloadManager feeds the blocks of a transfer, of any size, to one MD5Buffer
        MD5Buffer buffer = new MD5Buffer();
        buffer.init();
        int[] sizes = {1, 63, 65, 127, 4096, 5000, 648};
        // pos moves past each block after it is fed. The sizes add up to 10000
        // (1+63+65+127+4096+5000+648), so the buffer sees the whole file once, in order, in blocks
        // that straddle 64-byte boundaries.
        for (int i = 0, pos = 0; i < sizes.length; pos += sizes[i++]) {
            buffer.update(Arrays.copyOfRange(data, pos, pos + sizes[i]), sizes[i]);
        }
        assertEquals(md5(data, 0, 10000), buffer.final_());
        buffer.resetNative();
    }

    @Test
    public void unreadableFilesAndRangesOutsideTheFileGiveNull() throws Exception {
        File f = file("b.bin", 100);
        File missing = new File(tmp.getRoot(), "missing.apk");
        assertNull(HashAlgorithms.getFileMD5(missing.getPath()));
        assertNull(HashAlgorithms.getFileMD5(tmp.getRoot().getPath()));  // a directory
        assertNull(HashAlgorithms.getFileMD5(missing, 0, 10));
        // 50 + 51 = 101 ends one byte past the 100-byte file.
        assertNull(HashAlgorithms.getFileMD5(f, 50, 51));   // past the end
        // -101 on a 100-byte file would start one byte before the first.
        assertNull(HashAlgorithms.getFileMD5(f, -101, 10)); // before the start
    }
}
