package ir.norvarel.music.app.config;

import ir.norvarel.music.app.MyApplication;
import ir.norvarel.music.app.utils.SharedPref;

/**
 * The addresses the app talks to, each without a trailing slash. Each is a setting ("main_url",
 * "yekpay_url", "shepa_url") so that a run or test can point the app at a server on this machine.
 * Unset, the app's own server is the stand-in on this machine's loopback (stubs/server, see the
 * README), and the gateways keep the addresses that the payment screens gave them.
 */
public class UrlUtils {

    private static final UrlUtils instance = new UrlUtils();

    public String mainUrl;
    public String yekpayUrl;
    public String shepaUrl;

    /** The settings are read again on each call, since a run or test may change them at any time. */
    public static UrlUtils getInstance() {
        instance.mainUrl = setting("main_url", "http://127.0.0.1:8080");
        instance.yekpayUrl = setting("yekpay_url", "https://gate.yekpay.com");
        instance.shepaUrl = setting("shepa_url", "https://merchant.shepa.com");
        return instance;
    }

    private static String setting(String key, String otherwise) {
        String url = SharedPref.read(MyApplication.getContext(), key).trim();
        return url.isEmpty() ? otherwise : url.replaceAll("/+$", "");
    }
}
