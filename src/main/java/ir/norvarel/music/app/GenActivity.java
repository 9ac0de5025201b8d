package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ir.norvarel.music.app.custom.NumGenView;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenActivity extends AppCompatActivity {

    public GenActivity() {

    }

    String ccode;
    private EditText country_digit_edt, digit_to_make_edt;
    private Button li_frame1_btn;
    private Button li_frame2_btn;
    private LinearLayout li_frame1;
    private LinearLayout li_frame2;
    private LinearLayout li_frame2_vholder;
    List<NumGenView> aListNumGenView = new ArrayList<>();
    List<String> aListNumberMaker = new ArrayList<>();
    public static GenActivity context;
    private TextView country_code_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = GenActivity.this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gen);

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(GenActivity.context, R.color.accent));
                    return insets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initToolbar();

        Animatoo.animateSlideUp(this);
        country_digit_edt = (EditText) findViewById(R.id.country_digit_edt);
        digit_to_make_edt = (EditText) findViewById(R.id.digit_to_make_edt);
        li_frame1_btn = (Button) findViewById(R.id.li_frame1_btn);
        li_frame2_btn = (Button) findViewById(R.id.li_frame2_btn);
        li_frame1 = (LinearLayout) findViewById(R.id.li_frame1);
        li_frame2 = (LinearLayout) findViewById(R.id.li_frame2);
        li_frame2_vholder = (LinearLayout) findViewById(R.id.li_frame2_vholder);
        country_code_txt = (TextView) findViewById(R.id.country_code_txt);

        CountryCodePicker ccp = (CountryCodePicker) findViewById(R.id.ccp);
        ccode = "+" + ccp.getDefaultCountryCode();

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                ccode = "+" + selectedCountry.getPhoneCode();
            }
        });


        li_frame1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view_) {
                new Anims(view_);

                int digitCount = 0;
                if (country_digit_edt.getText().toString().length() == 0) {
                    country_digit_edt.setError(GenActivity.this.getString(R.string.plz_fill));
                    return;
                }

                country_digit_edt.setError(null);

                try {
                    digitCount = Integer.parseInt(country_digit_edt.getText().toString());
                    if (digitCount > 12) {
                        country_digit_edt.setError(GenActivity.this.getString(R.string.not_allow_more_12));
                        return;
                    } else {
                        country_digit_edt.setError(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A digit count too large for an int is refused here, as the views are made
                    // from it below.
                    country_digit_edt.setError(GenActivity.this.getString(R.string.lenght_too_high));
                    return;
                }


                if (digit_to_make_edt.getText().toString().length() == 0) {
                    digit_to_make_edt.setError(GenActivity.this.getString(R.string.plz_fill));
                    return;
                }

                // The count is parsed again on the worker thread, where a number too large for an
                // int would crash the app.
                try {
                    Integer.parseInt(digit_to_make_edt.getText().toString());
                } catch (NumberFormatException e) {
                    digit_to_make_edt.setError(GenActivity.this.getString(R.string.lenght_too_high));
                    return;
                }

                digit_to_make_edt.setError(null);


                if(country_digit_edt.getText().toString().length() > 16){
                    country_digit_edt.setError(GenActivity.this.getString(R.string.lenght_too_high));
                    return;
                }else{
                    country_digit_edt.setError(null);
                }
 digitCount = Integer.parseInt(country_digit_edt.getText().toString());

                for (int i=0; i<digitCount; i++) {
                    NumGenView numGenView = new NumGenView(GenActivity.this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.setMargins(pxFromDp(GenActivity.context, 1), pxFromDp(GenActivity.context, 1), pxFromDp(GenActivity.context, 1), pxFromDp(GenActivity.context, 1));
                    numGenView.setLayoutParams(layoutParams);
                    li_frame2_vholder.addView(numGenView);
                    aListNumGenView.add(numGenView);
                }

                country_code_txt.setText(ccode);

                li_frame1.setVisibility(View.GONE);
                li_frame2.setVisibility(View.VISIBLE);

            }
        });


        li_frame2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view_) {
                new Anims(view_);

                int err = 0;
                for (NumGenView vi : aListNumGenView) {
                    if (!vi.cal(GenActivity.this)) {
                        err++;
                    }
                }

                if (err > 0) {
                    return;
                }

                Values.aListNumberMaker.clear();

                final Dialog dialog = new Dialog(GenActivity.this);
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_gen_counter);
                final TextView dialog_gen_counter_txt = (TextView) dialog.findViewById(R.id.dialog_gen_counter_txt);

                dialog.findViewById(R.id.dialog_gen_counter_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Anims(view);
                        dialog.dismiss();
                        isRun = false;

                        FragmentHome.context.fragmentSmsContactList.isInit = false;
                        FragmentSmsContactList.mode = 20;
                        FragmentHome.viewPager.setCurrentItem(1);
                        finish();
                    }
                });
                dialog.show();

                Values.aListNumberMaker.clear();
                isRun = true;
                final String digit_to_make_edt_str = digit_to_make_edt.getText().toString();
                final String country_code_edt_str = ccode;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int dig_count_ = Integer.parseInt(digit_to_make_edt_str) - 1;
                        for (int ij = 0; ij <= dig_count_; ij++) {


                            String nnum = "";
                            for (NumGenView vi : aListNumGenView) {
                                nnum += vi.getNum();
                            }

                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            counter++;
                            if (counter > 10) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog_gen_counter_txt.setText(Values.aListNumberMaker.size() + " " + GenActivity.this.getString(R.string.number));
                                        counter = 0;
                                    }
                                });
                            }
                            Values.aListNumberMaker.add(country_code_edt_str + nnum);

                            if (!isRun) {
                                break;
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRun = false;

                                FragmentHome.context.fragmentSmsContactList.isInit = false;
                                FragmentSmsContactList.mode = 20;
                                FragmentHome.viewPager.setCurrentItem(1);
                                finish();
                            }
                        });


                    }
                }).start();
            }
        });
    }

    private volatile boolean isRun;

    public int pxFromDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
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

    Toolbar mToolbar;

    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle(getString(R.string.number_maker));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    int counter = 0;

}
