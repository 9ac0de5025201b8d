package ir.norvarel.music.app.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import ir.norvarel.music.app.MyApplication;

/**
 * The device id that the server keys listings, messages, subscriptions and payments on: a SHA-256
 * of the device's ANDROID_ID and the package name. A device without an ANDROID_ID gets a random id
 * once, kept in the settings, so the fingerprint stays the same.
 */
public class DeviceMessageDigest {

    private static final DeviceMessageDigest instance = new DeviceMessageDigest();

    public static DeviceMessageDigest getInstance() {
        return instance;
    }

    public synchronized String fingerPrint() {
        Context context = MyApplication.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = SharedPref.read(context, "device_random_id");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SharedPref.write(context, "device_random_id", id);
            }
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((id + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
