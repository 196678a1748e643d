// Stand-in for the Drive Android API's DriveResourceClient: items kept under <files dir>/drive, each
// as a file or folder named by a random id with a "<id>.meta" properties file (title, MIME type, starred, trashed).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveResourceClient {
    private final File root;
    private final File cache;

    DriveResourceClient(Context context) {
        root = new File(context.getFilesDir(), "drive");
        cache = context.getCacheDir();
        root.mkdirs();
    }

    private File fileOf(DriveId id) {
        return id.path.isEmpty() ? root : new File(root, id.path);
    }

    private File metaOf(DriveId id) {
        return new File(root, id.path + ".meta");
    }

    Metadata read(DriveId id) throws IOException {
        if (id.path.isEmpty()) return new Metadata(id, "", DriveFolder.MIME_TYPE, false, false);
        if (!fileOf(id).exists()) throw new FileNotFoundException("No such Drive item");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(metaOf(id))) {
            p.load(in);
        }
        return new Metadata(id, p.getProperty("title", ""), p.getProperty("mimeType", ""),
                Boolean.parseBoolean(p.getProperty("starred")), Boolean.parseBoolean(p.getProperty("trashed")));
    }

    private DriveId create(DriveFolder parent, MetadataChangeSet set, File contents) throws IOException {
        String name = UUID.randomUUID().toString();
        DriveId id = new DriveId(parent.id.path.isEmpty() ? name : parent.id.path + "/" + name);
        File target = fileOf(id);
        boolean made = contents == null ? target.mkdir() : contents.renameTo(target);
        if (!made) throw new IOException("Unable to create " + set.title);
        Properties p = new Properties();
        p.setProperty("title", set.title == null ? "" : set.title);
        p.setProperty("mimeType", set.mimeType == null ? "" : set.mimeType);
        p.setProperty("starred", String.valueOf(set.starred));
        p.setProperty("trashed", "false");
        try (OutputStream out = new FileOutputStream(metaOf(id))) {
            p.store(out, null);
        }
        return id;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder(new DriveId("")));
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        List<Metadata> found = new ArrayList<>();
        String[] names = fileOf(folder.id).list();
        try {
            if (names == null) throw new FileNotFoundException("No such Drive folder");
            for (String name : names) {
                if (name.endsWith(".meta")) continue;
                Metadata m = read(new DriveId(folder.id.path.isEmpty() ? name : folder.id.path + "/" + name));
                if (query.matches(m)) found.add(m);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new MetadataBuffer(found));
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        try {
            return Tasks.forResult(read(resource.id));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int mode, OpenFileCallback callback) {
        File f = fileOf(file.id);
        if (!f.isFile()) {
            Exception e = new FileNotFoundException("No such Drive file");
            callback.onError(e);
            return Tasks.forException(e);
        }
        DriveContents contents = new DriveContents(f);
        callback.onProgress(f.length(), f.length());
        callback.onContents(contents);
        return Tasks.forResult(contents);
    }

    public Task<Void> discardContents(DriveContents contents) {
        contents.close();
        if (contents.file.getParentFile().equals(cache)) contents.file.delete();
        return Tasks.forResult(null);
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(new File(cache, "drive-" + UUID.randomUUID())));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet set) {
        try {
            return Tasks.forResult(new DriveFolder(create(parent, set, null)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet set, DriveContents contents) {
        contents.close();
        try {
            if (!contents.file.exists()) contents.file.createNewFile();
            return Tasks.forResult(new DriveFile(create(parent, set, contents.file)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete(DriveResource resource) {
        File f = fileOf(resource.id);
        if (resource.id.path.isEmpty() || !f.exists()) {
            return Tasks.forException(new FileNotFoundException("No such Drive item"));
        }
        deleteTree(f);
        metaOf(resource.id).delete();
        return Tasks.forResult(null);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }
}
