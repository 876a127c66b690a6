package cn.syrerel.platform.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lives in the given folder (on the SD card), which
 * is created when missing.
 */
public abstract class SDCardSQLiteOpenHelper {
    private final String path;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;

    public SDCardSQLiteOpenHelper(String path, String name, SQLiteDatabase.CursorFactory factory, int version) {
	this.path = path;
	this.name = name;
	this.factory = factory;
	this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens the database, calling onCreate for a new one and onUpgrade for an older version.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
	File dir = new File(path);
	if (!dir.exists()) {
	    dir.mkdirs();
	}
	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name), factory);
	int current = db.getVersion();
	if (current != version) {
	    db.beginTransaction();
	    try {
		if (current == 0) {
		    onCreate(db);
		} else {
		    onUpgrade(db, current, version);
		}
		db.setVersion(version);
		db.setTransactionSuccessful();
	    } finally {
		db.endTransaction();
	    }
	}
	return db;
    }
}
