package ir.norvarel.music.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ir.norvarel.music.app.MyApplication;

/**
 * The app's database, which holds the send log. It is opened on the application context, so
 * senders on worker threads can write to it before any screen exists.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "smsreport.db", null, 1);
        this.context = context;
    }

    /** A new application, as each test run makes, gets a helper of its own. */
    public static synchronized DBHelper getInstance() {
        Context context = MyApplication.getContext();
        if (instance == null || instance.context != context) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public Dao<ObjEntity, String> getDaoObjEntity(Context context) throws SQLException {
        return getDao(ObjEntity.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ObjEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
