package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Open helper of a database shipped in the assets under its file name. Before the first open the
 * asset is copied into the app's database directory; with setForcedUpgrade a copy older than the
 * given version is replaced by the asset instead of being upgraded.
 */
public class ClickHandler extends SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private boolean forcedUpgrade = false;
    private boolean checked = false;

    public ClickHandler(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public void setForcedUpgrade() {
        forcedUpgrade = true;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyFromAssets();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyFromAssets();
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the asset.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without a forced upgrade an older copy is kept as it is.
    }

    private void copyFromAssets() {
        if (checked) {
            return;
        }
        File file = context.getDatabasePath(name);
        if (file.exists() && !(forcedUpgrade && fileVersion(file) < version)) {
            checked = true;
            return;
        }
        close();
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy the database " + name + " from the assets", e);
        }
        checked = true;
    }

    private static int fileVersion(File file) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion();
        }
    }
}
