// Stand-in for the maker's commons library (cn.wandersnail.commons.util.FileUtils), not served: file
// paths from content URIs, content URIs for files (androidx FileProvider), folder clean-up.
package cn.wandersnail.commons.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file-system path behind a file:// or content:// URI, or null when it can't be told.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static String getFileRealPath(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Download/a.zip" or "1234-ABCD:a.zip"
                String[] split = docId.split(":", 2);
                String rest = split.length > 1 ? split[1] : "";
                if ("primary".equalsIgnoreCase(split[0])) {
                    return new File(Environment.getExternalStorageDirectory(), rest).getAbsolutePath();
                }
                return new File("/storage/" + split[0], rest).getAbsolutePath();
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                String id = docId.contains(":") ? docId.substring(docId.indexOf(':') + 1) : docId;
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    String path = queryData(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException ignore) {
                }
                return queryData(context, uri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":", 2);
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        contentUri = MediaStore.Files.getContentUri("external");
                        break;
                }
                return queryData(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return queryData(context, uri, null, null);
        }
        return queryData(context, uri, null, null);
    }

    // The "_data" column (the file's path) of the first row, or null.
    @Nullable
    @SuppressWarnings("deprecation")
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * A URI for the file that other apps can be granted: a content:// URI of the app's
     * FileProvider (authority "&lt;package&gt;.fileprovider") from Android 7, a file:// URI before
     * that or when the file lies outside the provider's paths.
     */
    @NonNull
    public static Uri toUri(@NonNull File file, @NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void emptyDir(@NonNull File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                emptyDir(child);
            }
            child.delete();
        }
    }

    public static boolean isFileExist(@Nullable String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
