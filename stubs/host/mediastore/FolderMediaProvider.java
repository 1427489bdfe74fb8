/*
 * Serves one folder's image files as external images. Unlike the real media provider, query and
 * delete ignore the selection and its arguments, so the only filter is an ID at the end of the
 * URI.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media provider (a host program, not rebuilt): authority "media", serving
 * the image files of one folder as MediaStore's external images. Each file gets an _ID the first
 * time it is seen, its last-modified time is its date taken, and its orientation is 0. It answers
 * queries with the given projection and a "column ASC|DESC" sort order, deletes a photo by its
 * content URI and opens one for reading. Whoever starts the app here registers it with
 * Robolectric.setupContentProvider; it is not in the manifest.
 */
public class FolderMediaProvider extends ContentProvider {
    public static final Uri COLLECTION = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public File folder;
    private final Map<String, Integer> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getFilesDir(), "media");
        return folder.isDirectory() || folder.mkdirs();
    }

    private synchronized List<File> photos(Uri uri) {
        File[] files = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g|webp)"));
        List<File> found = new ArrayList<>();
        if (files == null) {
            return found;
        }
        Arrays.sort(files);
        String wanted = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (File file : files) {
            int id = ids.computeIfAbsent(file.getName(), name -> ids.size() + 1);
            if (wanted == null || wanted.equals(Integer.toString(id))) {
                found.add(file);
            }
        }
        return found;
    }

    private Object value(File file, String column) {
        switch (column) {
            case MediaStore.Images.ImageColumns._ID:
                return ids.get(file.getName());
            case MediaStore.Images.ImageColumns.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Images.ImageColumns.ORIENTATION:
                return 0;
            case MediaStore.Images.ImageColumns.DISPLAY_NAME:
                return file.getName();
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DISPLAY_NAME};
        List<File> files = photos(uri);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            Comparator<File> order = Comparator.comparing(file -> (Comparable) value(file, parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            files.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, columns[i]);
            }
            cursor.addRow(row);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), COLLECTION);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        if (uri.getPathSegments().size() > 3) {
            for (File file : photos(uri)) {
                if (file.delete()) {
                    deleted++;
                }
            }
        }
        if (deleted > 0) {
            getContext().getContentResolver().notifyChange(COLLECTION, null);
        }
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = uri.getPathSegments().size() > 3 ? photos(uri) : new ArrayList<>();
        if (files.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(0), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        List<File> files = uri.getPathSegments().size() > 3 ? photos(uri) : new ArrayList<>();
        // Any match not ending in .png, webp included, is reported here as image/jpeg, while the
        // real provider gives each file its own type.
        return files.isEmpty() ? null : files.get(0).getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert adds nothing and returns null in this stub, while the real provider creates an
        // item and returns its URI.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
