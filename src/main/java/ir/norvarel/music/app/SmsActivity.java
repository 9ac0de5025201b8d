package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bpadashi.smspc.R;

import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.Locale;

/**
 * The home screen and launcher. It holds the send counters and the stop button that every sender
 * updates, the shared message text, and the buy dialog; its pager (FragmentHome) shows the menu
 * of screens and the recipients.
 */
public class SmsActivity extends AppCompatActivity {

    public static SmsActivity context;
    /** The message text shared by the senders. */
    public static String MSG = "";
    /** Whether the app's own file picker (true) or the system's was chosen for attachments. */
    public static boolean isLocalChooser;
    public static TextView txtSend, txtSent, txtDeliverd;
    public static View btnStop;

    public Dialog alertDialogBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        txtSend = findViewById(R.id.txtSend);
        txtSent = findViewById(R.id.txtSent);
        txtDeliverd = findViewById(R.id.txtDeliverd);
        btnStop = findViewById(R.id.btnStop);
        txtSend.setText(getString(R.string.sms_send) + "\n" + 0);
        txtSent.setText(getString(R.string.sms_sent) + "\n" + 0);
        txtDeliverd.setText(getString(R.string.sms_deliverd) + "\n" + 0);

        // The senders write the text under "smsMsg" as they send, so it is the last message.
        MSG = SharedPref.read(this, "smsMsg");

        alertDialogBuy = new Dialog(this);
        alertDialogBuy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogBuy.setContentView(R.layout.dialog_buy);
        alertDialogBuy.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog stays open while a payment screen runs: the screens dismiss it after a paid
        // verification, or mark it once a crypto hash was sent. It offers one plan, so
        // ShepaActivity.isMonthly and YekPayActivity.isMonthly keep their default, false.
        payButton(R.id.pay_shepa, ShepaActivity.class);
        payButton(R.id.pay_yekpay, YekPayActivity.class);
        payButton(R.id.pay_crypto, CryptoActivity.class);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new FragmentHome()).commit();
        }
    }

    private void payButton(int id, final Class<?> screen) {
        alertDialogBuy.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Anims(v);
                startActivity(new Intent(SmsActivity.this, screen));
            }
        });
    }

    public void setLang() {
        String languageToLoad = SharedPref.read(this, "lancc"); // your language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
