package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.Locale;

public class GenActivity2 extends AppCompatActivity {

    public GenActivity2() {

    }

    String ccode;
    private EditText country_3_first_digit_edt, digit_make_2_to_edt, digit_make_2_from_edt, digit_make_3_from_edt, digit_make_3_to_edt;
    private Button li_frame1_btn;
    public static GenActivity2 context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = GenActivity2.this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gen_2);

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(GenActivity2.context, R.color.accent));
                    return insets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initToolbar();

        Animatoo.animateSlideUp(this);
        country_3_first_digit_edt = (EditText) findViewById(R.id.country_3_first_digit_edt);
        digit_make_2_to_edt = (EditText) findViewById(R.id.digit_make_2_to_edt);
        digit_make_2_from_edt = (EditText) findViewById(R.id.digit_make_2_from_edt);
        digit_make_3_from_edt = (EditText) findViewById(R.id.digit_make_3_from_edt);
        digit_make_3_to_edt = (EditText) findViewById(R.id.digit_make_3_to_edt);
        li_frame1_btn = (Button) findViewById(R.id.li_frame1_btn);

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

                if (country_3_first_digit_edt.getText().toString().length() == 0) {
                    country_3_first_digit_edt.setError(GenActivity2.this.getString(R.string.plz_fill));
                    return;
                }

                country_3_first_digit_edt.setError(null);

                if (digit_make_2_to_edt.getText().toString().length() == 0) {
                    digit_make_2_to_edt.setError(GenActivity2.this.getString(R.string.plz_fill));
                    return;
                }

                digit_make_2_to_edt.setError(null);

                if (digit_make_2_from_edt.getText().toString().length() == 0) {
                    digit_make_2_from_edt.setError(GenActivity2.this.getString(R.string.plz_fill));
                    return;
                }

                digit_make_2_from_edt.setError(null);

                if (digit_make_3_from_edt.getText().toString().length() == 0) {
                    digit_make_3_from_edt.setError(GenActivity2.this.getString(R.string.plz_fill));
                    return;
                }

                digit_make_3_from_edt.setError(null);

                if (digit_make_3_to_edt.getText().toString().length() == 0) {
                    digit_make_3_to_edt.setError(GenActivity2.this.getString(R.string.plz_fill));
                    return;
                }

                digit_make_3_to_edt.setError(null);

                final int digit_make_2_from = Integer.parseInt(digit_make_2_from_edt.getText().toString());
                final int digit_make_2_to = Integer.parseInt(digit_make_2_to_edt.getText().toString());
                final int digit_make_3_from = Integer.parseInt(digit_make_3_from_edt.getText().toString());
                final int digit_make_3_to = Integer.parseInt(digit_make_3_to_edt.getText().toString());
                final String countryCoe = ccode;
                final String firstThreeNum = country_3_first_digit_edt.getText().toString();


                final Dialog dialog = new Dialog(GenActivity2.this);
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        for (int ij = digit_make_2_from; ij <= digit_make_2_to; ij++) {

                            for (int ik = digit_make_3_from; ik <= digit_make_3_to; ik++) {
                                String digits2 = String.format("%03d", ij);
                                String digits3 = String.format("%04d", ik);
                                String number = countryCoe + firstThreeNum + digits2 + digits3;
                                Values.aListNumberMaker.add(number);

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
                                            dialog_gen_counter_txt.setText(Values.aListNumberMaker.size() + " " + GenActivity2.this.getString(R.string.number));
                                            counter = 0;
                                        }
                                    });
                                }

                                if (!isRun) {
                                    break;
                                }

                            }



                            if (!isRun) {
                                break;
                            }
                        }


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRun = false;

                                if (FragmentHome.context == null){
                                    return;
                                }

                                if (FragmentHome.context.getView() == null){
                                    return;
                                }

                                if (!FragmentHome.context.isAdded()){
                                    return;
                                }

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
