/*
 * Finds secondary external storage roots and turns File paths on them into DocumentFile objects
 * through a document-tree grant saved in default shared preferences. The single instance from
 * getInstance keeps pendingPath, isDirectory and callback for onActivityResult. For request code
 * 8000, onActivityResult saves the returned tree URI with persistUri under the storage root
 * holding the pending path, then reports to the callback. getDocumentFile reads the URI back by
 * that same root key and walks or creates the path inside the tree. openOutputStream2 and
 * ensureDirectory build on it, and the roots are found once and cached in a static list.
 */
package com.obmedex.proads.filebrowser.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageHelper {
    public interface ExternalStorageCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    private static final String logTag="a";
    private static ExternalStorageHelper instance;
    /**
     * Static cache of root paths, filled on the first getStorageRoots call and shared by every
     * later lookup.
     */
    private static List<String> cachedRoots = new ArrayList<>();

    /**
     * When true, the next result for code 8000 takes the grant-and-write branch instead of the
     * permission-check branch.
     */
    private boolean awaitingResult = false;

    private String pendingPath;
    private boolean isDirectory;
    private ExternalStorageCallback callback;

    private ExternalStorageHelper() {
    }

    public static ExternalStorageHelper getInstance() {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (ExternalStorageHelper.class) {
            if (instance == null) {
                instance = new ExternalStorageHelper();
            }

            return instance;
        }
    }

    /**
     * Collects the roots of the secondary external storages; the result is cached after the first call.
     */
    private String[] getStorageRoots(Context context) {
        // Once the cache holds any entry it is returned as is and never rebuilt, so volumes
        // mounted later are not picked up.
        if(cachedRoots.size()>0){
            return cachedRoots.toArray(new String[0]);
        }

        String path = null;
        // getExternalFilesDirs lists one app directory per volume; null entries and the one equal
        // to getExternalFilesDir (the primary volume) are skipped.
        File files[] = context.getExternalFilesDirs("external");
        for (File file : files) {
            if(file!=null&&!file.equals(context.getExternalFilesDir("external"))){
                // The root is the part before "/Android/data": an entry
                // "/storage/X/Android/data/<package>/files/external" yields "/storage/X".
                final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w(logTag, "Unexpected external file dir: "
                            + file.getAbsolutePath());
                } else {
                    path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    cachedRoots.add(path);
                }
            }
        }
        // If no secondary volume was found, a fixed path is cached, so the list is never empty
        // after this method runs.
        if(cachedRoots.isEmpty()){
            cachedRoots.add("/storage/sdcard1");
        }
        return cachedRoots.toArray(new String[0]);
    }

    /**
     * @return 包含该文件的存储根目录，找不到时返回null
     */
    private String findStorageRoot(File pendingFolder,Context context) {
        // Roots are compared against the canonical path, so links are resolved before the prefix
        // test; the first root in cache order that matches wins, and a failure to resolve the path
        // also gives null.
        String[] storageRoots = getStorageRoots(context);
        try {
            for (int i = 0; i < storageRoots.length; i++) {
                if (pendingFolder.getCanonicalPath().startsWith(storageRoots[i])) {
                    return storageRoots[i];
                }
            }
        } catch (IOException ignore) {

            return null;
        }
        return null;
    }

    public DocumentFile getDocumentFile(
            final File file,
            final boolean isDirectory, final Context mContext) {
        // On KitKat and older, the File is wrapped directly, with no grant lookup and no path
        // walk.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }

        String baseFolder = findStorageRoot(file,mContext);
        if (baseFolder == null) {
            return null;
        }

        boolean originalDirectory = false;
        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            // relativePath is the canonical path after the root and its slash:
            // "/storage/X/DCIM/a.jpg" under root "/storage/X" gives "DCIM/a.jpg". A path equal to
            // the root uses the tree document itself.
            if (!baseFolder.equals(fullPath)) {
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            // Any other exception here falls back to returning the tree root document.
            originalDirectory = true;
        }

        // The grant is looked up by storage-root path, the key onActivityResult saves it under.
        String savedTreeUri = PreferenceManager.getDefaultSharedPreferences(mContext).getString(baseFolder, null);
        Uri treeUri = null;
        if (savedTreeUri != null) {
            treeUri = Uri.parse(savedTreeUri);
        }
        // With no grant saved for this root no document can be reached, so the result is null.
        if(treeUri==null){
            return null;
        }
        // start with root of SD card and then parse through document
        // tree.
        DocumentFile document = DocumentFile.fromTreeUri(mContext,treeUri);
        if (document == null){
            return null;
        }
        if (originalDirectory) {
            return document;
        }
        // Walks the tree one segment at a time. A missing intermediate segment, or a missing
        // directory target, goes to createDirectory(name). A missing final file goes to
        // createFile("image", name).
        String[] parts = relativePath.split("/");
        // For "DCIM/Camera/a.jpg" with isDirectory false, DCIM and Camera are found or created as
        // directories, and a.jpg is created as a file only if it is absent.
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            // A failed create ends the walk with null rather than returning a partial path.
            if (nextDocument == null) {
                return null;
            }
            document = nextDocument;
        }

        return document;
    }
    /**
     * Opens a write stream through the file's document URI, creating the file in the tree if it is
     * missing; it returns null when no document is found or the open fails, so callers must check
     * the result.
     */
    public OutputStream openOutputStream2(Context mContext,File file) {
        OutputStream os = null;
        try {
            DocumentFile document = getDocumentFile(file, false, mContext);
            if (document != null) {
                os = mContext.getContentResolver().openOutputStream(document.getUri());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return os;
    }

    public void onActivityResult(Context mContext, int requestCode, int resultCode, Intent resultData) {
        // Results for any other request code are ignored.
        if (requestCode == 8000) {
            if (awaitingResult) {
                // The flag is cleared first, so this branch runs only once per armed request.
                awaitingResult = false;
                try {
                    Uri uri = resultData.getData();

                    // Taking the persistable read and write grant keeps access to the tree beyond
                    // this result. pendingPath is then written first through the document stream
                    // and then through a plain FileOutputStream.
                    mContext.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Log.e("TAG", "  写入文件=" + pendingPath);

                    OutputStream outputStream =openOutputStream2(mContext,new File(pendingPath));
                    outputStream.write("sdafdsfasfaf0".getBytes());
                    outputStream.write("sdafdsfasfaf1".getBytes());
                    outputStream.write("sdafdsfasfaf2".getBytes());
                    outputStream.flush();
                    outputStream.close();
                    FileOutputStream stream = new FileOutputStream(new File(pendingPath));
                    stream.write("sdafdsfasfaf3".getBytes());
                    stream.write("sdafdsfasfaf4".getBytes());
                    stream.write("sdafdsfasfaf5".getBytes());
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("tag", "OPEN_DOCUMENT_TREE_CODE isDirectory="+isDirectory);
                // A cancelled picker leaves the data null, and then nothing happens, not even a
                // callback.
                if (resultData != null && resultData.getData() != null) {
                    Uri uri = resultData.getData();
                    File f = new File(pendingPath);
                    // For a folder, the directory is made first, and the grant is saved only if
                    // that succeeds.
                    if(isDirectory){
                        boolean ensureDirectory = ensureDirectory(mContext, f);
                        // Without a callback the method returns here, before persistUri, so no
                        // grant is saved.
                        if(callback==null){
                            return;
                        }
                        if(ensureDirectory){
                            Log.e("TAG", " documentUriSAVE=" + pendingPath);
                            if (ExternalStorageHelper.getInstance().persistUri(mContext, findStorageRoot(f, mContext), uri)) {
                                callback.onPermissionGranted();
                            } else {
                                callback.onPermissionDenied();
                            }
                        }else {
                            callback.onPermissionDenied();
                        }
                    }else {
                        // For a file, its parent is made if missing and the file is created in the
                        // tree as "video/mp4"; the grant is saved only when that creation returned
                        // a document.
                        if (!f.getParentFile().exists()) {
                            f.getParentFile().mkdirs();
                        }
                        DocumentFile file = getDocumentFile(f.getParentFile(), isDirectory, mContext);
                        file = file == null ? null : file.createFile("video/mp4", f.getName());
                        if(callback==null){
                            return;
                        }
                        if (null!=file) {
                            Log.e("TAG", " documentUriSAVE=" + pendingPath);
                            // For a file or a folder, the grant is stored under the storage root
                            // that holds it, the key getDocumentFile looks it up by.
                            if (ExternalStorageHelper.getInstance().persistUri(mContext, findStorageRoot(f, mContext), uri)) {
                                callback.onPermissionGranted();
                            } else {
                                callback.onPermissionDenied();
                            }
                        }else {
                            callback.onPermissionDenied();
                        }
                    }
                }
            }
        }
    }
    /**
     * Saves the URI under path only when the document check canWrite() passes. Otherwise it returns false
     * and saves nothing.
     */
    public boolean persistUri(Context context, String path, Uri uri) {
        final DocumentFile documentFile = DocumentFile.fromTreeUri(context,uri);
        if (documentFile != null && documentFile.canWrite()) {
            // Persist URI in shared preference so that you can use it later.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString(path, uri.toString()).apply();
        } else {
            Log.e(logTag,"no write permission: " + path);
            return false;
        }
        return true;
    }

    public boolean isInStorageRoot(File pendingFile,Context context) {

        // True when some cached root is a prefix of the file's canonical path.
        return findStorageRoot(pendingFile,context) != null;
    }

    /**
     * 创建目录；普通方式失败且目录位于外置存储根目录下时，改用已授权的文档树检查
     */
    public boolean ensureDirectory(Context context,File pendingFolder) {
        // mkdirs returns false both when creation fails and when the folder already exists.
        boolean result = pendingFolder.mkdirs();
        if (!result) {
            // Paths outside every storage root succeed when the folder already exists.
            if (isInStorageRoot(pendingFolder,context)) {
                // With isDirectory true, getDocumentFile creates each missing segment as a
                // directory through the saved grant, so this can make the folder where mkdirs
                // could not.
                final DocumentFile documentFile = getDocumentFile(pendingFolder, true, context);
                if(documentFile==null||!documentFile.canWrite()){
                    return false;
                }else {
                    return true;
                }
            } else {
                result = pendingFolder.isDirectory();
            }
        }

        return result;
    }


}
