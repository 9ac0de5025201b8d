package ir.norvarel.music.app.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One row of the send log: a number, what happened to it ("Api SENT", …) and when. */
@DatabaseTable(tableName = "objentity")
public class ObjEntity {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public long date;
    @DatabaseField
    public String status;
    @DatabaseField
    public String number;
    @DatabaseField
    public int curr;

    public ObjEntity() {
    }

    public String getDate() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(date));
    }
}
