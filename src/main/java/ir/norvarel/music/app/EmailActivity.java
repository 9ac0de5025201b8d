package ir.norvarel.music.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.j256.ormlite.dao.Dao;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.StatusModelBazzar;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.database.DBHelper;
import ir.norvarel.music.app.database.ObjEntity;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.services.ServicesEmail;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class EmailActivity extends AppCompatActivity {

    Toolbar mToolbar;
    public static EmailActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_email);
        initToolbar();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    int color = ContextCompat.getColor(context, R.color.accent);
                    v.setBackgroundColor(color);
                    return insets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        Animatoo.animateSlideUp(this);

        EditText smpt = (EditText) findViewById(R.id.smpt_edt);
        EditText port = (EditText) findViewById(R.id.port_edt);
        EditText appEmail = (EditText) findViewById(R.id.appEmail_edt);
        EditText appPassword = (EditText) findViewById(R.id.appPassword_edt);
        EditText fromTitle = (EditText) findViewById(R.id.fromTitle_edt);
        EditText fromEmail = (EditText) findViewById(R.id.fromEmail_edt);
        EditText cc = (EditText) findViewById(R.id.cc_edt);
        EditText subject = (EditText) findViewById(R.id.subject_edt);
        EditText text = (EditText) findViewById(R.id.text_edt);



        if (!SharedPref.read(context,"smpt_edt").equals("")){
            smpt.setText(SharedPref.read(context,"smpt_edt"));
        }
        if (!SharedPref.read(context,"port_edt").equals("")){
            port.setText(SharedPref.read(context,"port_edt"));
        }
        appEmail.setText(SharedPref.read(context,"appEmail_edt"));
        appPassword.setText(SharedPref.read(context,"appPassword_edt"));
        fromTitle.setText(SharedPref.read(context,"fromTitle_edt"));
        fromEmail.setText(SharedPref.read(context,"fromEmail_edt"));
        cc.setText(SharedPref.read(context,"cc_edt"));
        subject.setText(SharedPref.read(context,"subject_edt"));
        text.setText(SmsActivity.MSG);

        Button btn_email = (Button) findViewById(R.id.btn_email_all);
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anims anims =new Anims(v);


                if (smpt.getText().toString().length() == 0) {
                    smpt.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    smpt.setError(null);
                }
                if (port.getText().toString().length() == 0) {
                    port.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    port.setError(null);
                }
                if (appEmail.getText().toString().length() == 0) {
                    appEmail.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    appEmail.setError(null);
                }
                if (appPassword.getText().toString().length() == 0) {
                    appPassword.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    appPassword.setError(null);
                }
                if (fromTitle.getText().toString().length() == 0) {
                    fromTitle.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    fromTitle.setError(null);
                }
                if (cc.getText().toString().length() == 0) {
                    cc.setText(" ");
                }
                if (subject.getText().toString().length() == 0) {
                    subject.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    subject.setError(null);
                }
                if (text.getText().toString().length() == 0) {
                    text.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    text.setError(null);
                }

                FragmentHome.context.viewPager.setCurrentItem(0);
                SharedPref.write(EmailActivity.context,"smpt_edt",smpt.getText().toString());
                SharedPref.write(EmailActivity.context,"port_edt",port.getText().toString());
                SharedPref.write(EmailActivity.context,"appEmail_edt",appEmail.getText().toString());
                SharedPref.write(EmailActivity.context,"appPassword_edt",appPassword.getText().toString());
                SharedPref.write(EmailActivity.context,"fromTitle_edt",fromTitle.getText().toString());
                SharedPref.write(EmailActivity.context,"fromEmail_edt",fromEmail.getText().toString());
                SharedPref.write(EmailActivity.context,"cc_edt",cc.getText().toString());
                SharedPref.write(EmailActivity.context,"subject_edt",subject.getText().toString());

                SmsActivity.btnStop.setVisibility(View.GONE);
                sendWS();
            }
        });
        Button btn_emailOneByOne = (Button) findViewById(R.id.btn_email_one_by_on);
        btn_emailOneByOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anims anims =new Anims(v);
                if (smpt.getText().toString().length() == 0) {
                    smpt.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    smpt.setError(null);
                }
                if (port.getText().toString().length() == 0) {
                    port.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    port.setError(null);
                }
                if (appEmail.getText().toString().length() == 0) {
                    appEmail.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    appEmail.setError(null);
                }
                if (appPassword.getText().toString().length() == 0) {
                    appPassword.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    appPassword.setError(null);
                }
                if (fromTitle.getText().toString().length() == 0) {
                    fromTitle.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    fromTitle.setError(null);
                }
                if (cc.getText().toString().length() == 0) {
                    cc.setText(" ");
                }
                if (subject.getText().toString().length() == 0) {
                    subject.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    subject.setError(null);
                }
                if (text.getText().toString().length() == 0) {
                    text.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    text.setError(null);
                }

                FragmentHome.context.viewPager.setCurrentItem(0);
                SharedPref.write(EmailActivity.context,"smpt_edt",smpt.getText().toString());
                SharedPref.write(EmailActivity.context,"port_edt",port.getText().toString());
                SharedPref.write(EmailActivity.context,"appEmail_edt",appEmail.getText().toString());
                SharedPref.write(EmailActivity.context,"appPassword_edt",appPassword.getText().toString());
                SharedPref.write(EmailActivity.context,"fromTitle_edt",fromTitle.getText().toString());
                SharedPref.write(EmailActivity.context,"fromEmail_edt",fromEmail.getText().toString());
                SharedPref.write(EmailActivity.context,"cc_edt",cc.getText().toString());
                SharedPref.write(EmailActivity.context,"subject_edt",subject.getText().toString());

                SmsActivity.MSG = text.getText().toString();
                SharedPref.write(EmailActivity.this, "smsMsg", SmsActivity.MSG);

                startService(new Intent(EmailActivity.this, ServicesEmail.class));
                SmsActivity.btnStop.setVisibility(View.GONE);
                finish();
            }
        });
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anims anims =new Anims(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/a/answer/9003945?hl=en"));
                startActivity(browserIntent);
            }
        });
    }

    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle(getString(R.string.email));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == android.R.id.home) {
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

    private void sendWS() {
        LoadBox.ShowLoadStay(context,
                context.getString(R.string.plz_wait));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isFinishing()) {
                    LoadBox.Hide();
                }
            }
        }, 30000);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < FragmentSmsContactList.countryList.size(); i++) {

            if (!((FragmentSmsContactList.countryList.get(i).code.contains("@") && (FragmentSmsContactList.countryList.get(i).isSelected())))) {
                continue;
            }
            // comma-separated list of the selected e-mail addresses
            if (sb.length() == 0) {
                sb.append(FragmentSmsContactList.countryList.get(i).code);
            } else {
                sb.append("," + FragmentSmsContactList.countryList.get(i).code);
            }
            count++;


        }
        Toaster.makeText(SmsActivity.context,getString(R.string.info), "Sending " + count + " Valid Email..", MotionToastStyle.INFO);

        EditText smpt = (EditText) findViewById(R.id.smpt_edt);
        EditText port = (EditText) findViewById(R.id.port_edt);
        EditText appEmail = (EditText) findViewById(R.id.appEmail_edt);
        EditText appPassword = (EditText) findViewById(R.id.appPassword_edt);
        EditText fromTitle = (EditText) findViewById(R.id.fromTitle_edt);
        EditText fromEmail = (EditText) findViewById(R.id.fromEmail_edt);
        EditText cc = (EditText) findViewById(R.id.cc_edt);
        EditText subject = (EditText) findViewById(R.id.subject_edt);
        EditText text = (EditText) findViewById(R.id.text_edt);


        new Requester.RequesterBuilder(this)
                .setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/setemail")
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(), "lan"))
                .addBodyParams("smpt", smpt.getText().toString())
                .addBodyParams("port", port.getText().toString())
                .addBodyParams("appEmail", appEmail.getText().toString())
                .addBodyParams("appPassword", appPassword.getText().toString())
                .addBodyParams("fromTitle", fromTitle.getText().toString())
                .addBodyParams("fromEmail", fromEmail.getText().toString())
                .addBodyParams("toEmail", sb.toString())
                .addBodyParams("cc", cc.getText().toString())
                .addBodyParams("subject", subject.getText().toString())
                .addBodyParams("text", text.getText().toString())
                .addMapClass(StatusModelBazzar.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onSuccess(ParentContext parentContext, Object o, int i, boolean b) {
                        LoadBox.Hide();
                        StatusModelBazzar statusModelBazzar = (StatusModelBazzar) o;
                        if (statusModelBazzar == null) {
                            return;
                        }
                        if (statusModelBazzar.statusCode == 1) {
                            Alert("DONE","Sent Successfully");
                            setDataSentDone(FragmentSmsContactList.countryList);
                        }else{
                            Alert("ERROR","Sent Failed");
                            setDataFailed(FragmentSmsContactList.countryList);
                        }
                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object o) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString responseString) {
                     LoadBox.Hide();
                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String status, String detail) {
                        Log.e("Error",e.toString());
                        LoadBox.Hide();
                        Alert("ERROR","Sent Failed");
                        setDataFailed(FragmentSmsContactList.countryList);
                    }
                }).build().executeAnSync();
    }

    private void Alert(String title, String contentText) {
        SweetAlertDialogCustom alertDialog = new SweetAlertDialogCustom(context);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setContentText(contentText);

        alertDialog.setConfirmButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                if(!title.equals("ERROR")){
                    finish();
                }

            }
        });
        alertDialog.show();
    }

    public static synchronized void setDataFailed(List<Country> countries) {



        for (Country smsCountry : countries) {
            // Only the ticked e-mail addresses are sent to, so only they are marked.
            if (!(smsCountry.code.contains("@") && smsCountry.isSelected())) continue;

            List<Country> sms;
            List<Country> bListCountry = new ArrayList<>();

            sms = (List<Country>) Serialize.getInstance().readFromFile(EmailActivity.context, "sms");

            if (sms == null) {
                sms = new ArrayList<>();
            }
            for (Country sendSms : sms) {
                if (sendSms.code.equals(smsCountry.code)) {
                    Country country = new Country(smsCountry.code, smsCountry.code, true, sendSms.date, 2, -1);
                    country.date = System.currentTimeMillis();
                    country.name = sendSms.name;
                    country.result = 0;
                    country.returnApi = "email";
                    country.status = 4;
                    country.date = System.currentTimeMillis();
                    country.sim = "email";
                    bListCountry.add(country);

                    //ADD LOG
                    try {
                        Dao<ObjEntity, String> daoObjEntity= DBHelper.getInstance().getDaoObjEntity(EmailActivity.context);
                        ObjEntity objEntity = new ObjEntity();
                        objEntity.name = "report";
                        objEntity.date = new Date().getTime();
                        objEntity.status = "Email FAILED";
                        objEntity.number = country.code;
                        objEntity.curr = SharedPref.readInt(EmailActivity.context, "curr");
                        daoObjEntity.create(objEntity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }




                } else {
                    sendSms.returnApi="email";
                    bListCountry.add(sendSms);
                }
            }



            //WRITE OBJECT
            Serialize.getInstance().saveToFile(EmailActivity.context, bListCountry, "sms");
            if (SharedPref.readBool(EmailActivity.context, "auto")) {
                Serialize.getInstance().saveToFile(EmailActivity.context, bListCountry, "sms");
            }


            //WRITE LAST SEND
            List<List<Country>> lastDataList;
            lastDataList = (List<List<Country>>) Serialize.getInstance().readFromFile(EmailActivity.context, "smsLast");
            if (lastDataList == null) {
                lastDataList = new ArrayList<>();
            }

            List<List<Country>> tempList = new ArrayList<>();
            tempList.addAll(lastDataList);
            tempList.add(bListCountry);

            if (SharedPref.readBool(EmailActivity.context, "auto")) {
                Serialize.getInstance().saveToFile(EmailActivity.context, tempList, "smsLast");
            }


            if (lastDataList.size() > 0) {
                lastDataList.remove(0);
            }
            lastDataList.add(0, bListCountry);

            Serialize.getInstance().saveToFile(EmailActivity.context, lastDataList, "smsLast");



            if (SmsActivity.context != null)
                try {
                    SmsActivity.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int send = 0;
                            int sent = 0;
                            int deliverd = 0;

                            for (Country country : bListCountry) {
                                if (country.status == 1) {
                                    send++;
                                } else if (country.status == 2) {
                                    sent++;
                                } else if (country.status == 3) {
                                    deliverd++;
                                }
                            }

                            if (SmsActivity.context != null && !SmsActivity.context.isFinishing()) {
                                SmsActivity.txtSend.setText(EmailActivity.context.getString(R.string.sms_send) + "\n" + send);
                                SmsActivity.txtSent.setText(EmailActivity.context.getString(R.string.sms_sent) + "\n" + sent);
                                SmsActivity.txtDeliverd.setText(EmailActivity.context.getString(R.string.sms_deliverd) + "\n" + deliverd);
                                SmsActivity.btnStop.setVisibility(View.GONE);

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public static  synchronized void setDataSentDone(final List<Country> countries) {



        for (Country smsCountry : countries) {
            // Only the ticked e-mail addresses are sent to, so only they are marked.
            if (!(smsCountry.code.contains("@") && smsCountry.isSelected())) continue;

            List<Country> sms;
            List<Country> bListCountry = new ArrayList<>();

            sms = (List<Country>) Serialize.getInstance().readFromFile(EmailActivity.context, "sms");

            if (sms == null) {
                sms = new ArrayList<>();
            }
            for (Country sendSms : sms) {
                if (sendSms.code.equals(smsCountry.code)) {
                    Country country = new Country(smsCountry.code, smsCountry.code, true, sendSms.date, 2, -1);
                    country.date = System.currentTimeMillis();
                    country.name = sendSms.name;
                    country.result = -1;
                    country.returnApi = "email";

                    country.status = 2;
                    country.date = System.currentTimeMillis();
                    country.sim = "email";
                    bListCountry.add(country);

                    //ADD LOG
                    try {
                        Dao<ObjEntity, String> daoObjEntity= DBHelper.getInstance().getDaoObjEntity(EmailActivity.context);
                        ObjEntity objEntity = new ObjEntity();
                        objEntity.name = "report";
                        objEntity.date = new Date().getTime();
                        objEntity.status = "Email SENT";
                        objEntity.number = country.code;
                        objEntity.curr = SharedPref.readInt(EmailActivity.context, "curr");
                        daoObjEntity.create(objEntity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }




                } else {
                    sendSms.returnApi="email";
                    bListCountry.add(sendSms);
                }
            }



            //WRITE OBJECT
            Serialize.getInstance().saveToFile(EmailActivity.context, bListCountry, "sms");
            if (SharedPref.readBool(EmailActivity.context, "auto")) {
                Serialize.getInstance().saveToFile(EmailActivity.context, bListCountry, "sms");
            }


            //WRITE LAST SEND
            List<List<Country>> lastDataList;
            lastDataList = (List<List<Country>>) Serialize.getInstance().readFromFile(EmailActivity.context, "smsLast");
            if (lastDataList == null) {
                lastDataList = new ArrayList<>();
            }

            List<List<Country>> tempList = new ArrayList<>();
            tempList.addAll(lastDataList);
            tempList.add(bListCountry);

            if (SharedPref.readBool(EmailActivity.context, "auto")) {
                Serialize.getInstance().saveToFile(EmailActivity.context, tempList, "smsLast");
            }


            if (lastDataList.size() > 0) {
                lastDataList.remove(0);
            }
            lastDataList.add(0, bListCountry);

            Serialize.getInstance().saveToFile(EmailActivity.context, lastDataList, "smsLast");



            if (SmsActivity.context != null)
                try {
                    SmsActivity.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int send = 0;
                            int sent = 0;
                            int deliverd = 0;

                            for (Country country : bListCountry) {
                                if (country.status == 1) {
                                    send++;
                                } else if (country.status == 2) {
                                    sent++;
                                } else if (country.status == 3) {
                                    deliverd++;
                                }
                            }

                            if (SmsActivity.context != null && !SmsActivity.context.isFinishing()) {
                                SmsActivity.txtSend.setText(EmailActivity.context.getString(R.string.sms_send) + "\n" + send);
                                SmsActivity.txtSent.setText(EmailActivity.context.getString(R.string.sms_sent) + "\n" + sent);
                                SmsActivity.txtDeliverd.setText(EmailActivity.context.getString(R.string.sms_deliverd) + "\n" + deliverd);
                                SmsActivity.btnStop.setVisibility(View.GONE);

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
