// Stand-in for the support library's FileProvider: content:// URIs for files under the roots of its paths XML.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        String rootName = null;
        String rootPath = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String candidate = root.getValue().getPath();
            if (contains(candidate, path) && (rootPath == null || candidate.length() > rootPath.length())) {
                rootName = root.getKey();
                rootPath = candidate;
            }
        }
        if (rootName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(rootPath.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(rootName) + "/" + Uri.encode(relative, "/")).build();
    }

    /** Reads the roots (name to canonical directory) from the paths XML named in the provider's meta-data. */
    private static Map<String, File> roots(Context context, String authority) {
        // The XML is parsed again on every call; the library's FileProvider caches the parsed
        // roots per authority.
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null || !info.metaData.containsKey(META_DATA_FILE_PROVIDER_PATHS)) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data for " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser parser = context.getResources()
                .getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS))) {
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                // The app's paths XML names external-storage roots only.
                if (type != XmlResourceParser.START_TAG || !"external-path".equals(parser.getName())) {
                    continue;
                }
                File base = Environment.getExternalStorageDirectory();
                // A missing name is stored under a null key; the library's FileProvider throws
                // IllegalArgumentException when a name is empty.
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                roots.put(name, canonical(path != null ? new File(base, path) : base));
            }
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        }
        return roots;
    }

    private static boolean contains(String rootPath, String path) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    /** The file a URI of this provider stands for: the first path segment names the root. */
    private File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = root;
        // Segments are appended without resolving the canonical file; the library's FileProvider
        // resolves it and throws SecurityException when it lies outside the root.
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        // Unknown columns stay in the cursor with null values; the library's FileProvider keeps
        // only display name and size.
        Object[] row = new Object[projection.length];
        for (int n = 0; n < projection.length; n++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[n])) {
                row[n] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[n])) {
                row[n] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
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
        return getFileForUri(uri).delete() ? 1 : 0;
    }
}
