package ir.norvarel.music.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ir.norvarel.music.app.MyApplication;

/**
 * Keeps whole objects (lists of strings and of the models) in private files by Java
 * serialization, one file per name. Screens and worker threads use it at the same time, so every
 * call takes the one lock. Callers pass static Activity fields that may be null or finished, so
 * the application context is used instead.
 */
public class Serialize {

    private static final Serialize instance = new Serialize();

    public static Serialize getInstance() {
        return instance;
    }

    private File folder() {
        return MyApplication.getContext().getDir("serialize", Context.MODE_PRIVATE);
    }

    /** Saving null removes the file, so that a later read gives null. */
    public synchronized boolean saveToFile(Context context, Object value, String name) {
        File file = new File(folder(), name);
        if (value == null) {
            return !file.exists() || file.delete();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Gives null for a file that is absent, empty or unreadable: callers start afresh then. */
    public synchronized Object readFromFile(Context context, String name) {
        File file = new File(folder(), name);
        if (file.length() == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes every file this store holds. */
    public synchronized void deleteLocal(Context context) {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
