/*
 * Maps app files to content Uris and back. getUriForFile canonicalises a file, picks the longest
 * root that contains it and writes the rest of the path as Uri segments. fileForUri rebuilds the
 * file from those segments and rejects any result that resolves outside its root. openFile,
 * getType and query all start from such a Uri, while insert, update and delete always throw.
 */
package com.galsavan.android.fusion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Shares the app's own files with other apps through content://&lt;authority&gt;/&lt;root&gt;/&lt;path&gt;
 * Uris (read-only). Roots: "external_files" (getExternalFilesDir(null)), "files" (getFilesDir())
 * and "cache" (getCacheDir()). Declared in the manifest with the authority "&lt;package&gt;.provider".
 */
public class FileProvider extends ContentProvider {

    /**
     * The tags double as the first Uri segment, and getUriForFile tries them in this order.
     */
    private static final String[] ROOT_TAGS = { "external_files", "files", "cache" };
    private static final String[] DEFAULT_COLUMNS = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * Resolves a tag to its canonical directory. An unknown tag, a null directory
     * (getExternalFilesDir returns null when shared storage is unavailable) or a canonicalisation
     * failure gives null.
     */
    private static File rootOf(Context context, String tag) {
        File dir = null;
        if ("external_files".equals(tag)) {
            dir = context.getExternalFilesDir(null);
        } else if ("files".equals(tag)) {
            dir = context.getFilesDir();
        } else if ("cache".equals(tag)) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            return null;
        }
        try {
            return dir.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Prefix test on canonical path strings with a separator boundary: root /d/files contains
     * /d/files and /d/files/a, but not /d/files2.
     */
    private static boolean isUnder(File root, String path) {
        String rootPath = root.getPath();
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    /**
     * The content Uri of file, which must lie under one of the roots.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            // Canonical form resolves ".." and symlinks, so the prefix test compares real
            // locations.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }

        String bestTag = null;
        File bestRoot = null;
        // If one root lies inside another, the longer root path wins, so the Uri uses the most
        // specific tag.
        for (String tag : ROOT_TAGS) {
            File root = rootOf(context, tag);
            if (root != null && isUnder(root, path)
                    && (bestRoot == null || root.getPath().length() > bestRoot.getPath().length())) {
                bestTag = tag;
                bestRoot = root;
            }
        }
        if (bestRoot == null) {
            throw new IllegalArgumentException("Failed to find a root that contains " + path);
        }

        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(bestTag);
        String relative = path.substring(bestRoot.getPath().length());
        for (String segment : relative.split("/")) {
            if (segment.length() > 0) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    /**
     * The file a Uri of this provider stands for; FileNotFoundException when it names no file under a root.
     */
    private File fileForUri(Uri uri) throws FileNotFoundException {
        // getPathSegments returns decoded segments, undoing the encoding that appendPath applied.
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new FileNotFoundException("No root in " + uri);
        }
        File root = rootOf(getContext(), segments.get(0));
        if (root == null) {
            throw new FileNotFoundException("Unknown root in " + uri);
        }
        File file = root;
        // Later segments are joined as children; any ".." among them is resolved only by the
        // canonicalisation below.
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException("Failed to resolve " + uri);
        }
        // The check must come after canonicalisation: on the raw path, ".." segments or a symlink
        // could point outside the root and still pass.
        if (!isUnder(root, file.getPath())) {
            throw new FileNotFoundException("Outside its root: " + uri);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not consulted; every descriptor is opened read-only.
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the last segment's extension alone; the file itself is not opened.
        String name = uri.getLastPathSegment();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Example: "Game.APK" gives "apk" and the package-archive type; "notes" has no dot and
            // falls through to application/octet-stream.
            String extension = name.substring(dot + 1).toLowerCase();
            if ("apk".equals(extension)) {
                return "application/vnd.android.package-archive";
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileForUri(uri);
        } catch (FileNotFoundException e) {
            // A Uri that names no file under a root gives a null cursor rather than an exception.
            return null;
        }

        // Only display name and size are served; other requested columns are dropped, so the
        // cursor can have fewer columns than asked for, or none.
        String[] columns = (projection == null) ? DEFAULT_COLUMNS : projection;
        String[] names = new String[columns.length];
        Object[] values = new Object[columns.length];
        int count = 0;
        for (String column : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                names[count] = column;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                names[count] = column;
                // length() is 0 for a file that doesn't exist, so such a Uri still reports size 0.
                values[count++] = file.length();
            }
        }

        // Trims to the filled entries and keeps the requested order: projection {SIZE, "x",
        // DISPLAY_NAME} yields the columns SIZE then DISPLAY_NAME.
        String[] cols = new String[count];
        Object[] row = new Object[count];
        System.arraycopy(names, 0, cols, 0, count);
        System.arraycopy(values, 0, row, 0, count);
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }
}
