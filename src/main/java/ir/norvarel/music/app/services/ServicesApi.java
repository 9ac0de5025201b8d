package ir.norvarel.music.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.bpadashi.smspc.R;
import com.j256.ormlite.dao.Dao;

import ir.bpadashi.requester.model.Param;
import ir.norvarel.music.app.Model.ApiModel;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.SmsActivity;
import ir.norvarel.music.app.database.DBHelper;
import ir.norvarel.music.app.database.ObjEntity;
import ir.norvarel.music.app.utils.ApiUtlis;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Sends the message through the user's own SMS API with one request per recipient of list. Each
 * request carries the recipient's number in the number param; after it the recipient is marked
 * sent (2) or failed (4), logged as "Api SENT", and "sms", the newest "smsLast" entry and the home
 * screen's counters follow. ApiActivity fills the statics before it starts the service. A scheduled
 * send (FragmentSmsContactList.dialogSch) starts it with the kept set-up as the extra "model"
 * instead; a set-up that is not isMulti then goes out as one request for all recipients, as
 * ApiActivity's own send does.
 */
public class ServicesApi extends Service {

    public static List<Param> bodyParams = new ArrayList<>();
    public static List<Param> headerParams = new ArrayList<>();
    public static String aRequestMethod = "GET";
    public static List<Country> list = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ApiModel model = intent == null ? null : (ApiModel) intent.getSerializableExtra("model");
        // The history screens refuse to clear it while this runs.
        ServicesSend.isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (model == null || model.isMulti) {
                    if (model != null) setModel(model, true);
                    // ApiActivity's header list is filled only by its one-request send; the header
                    // typed on the screen is in the settings.
                    else headerParams = Collections.singletonList(new Param(SharedPref.read(ServicesApi.this, "key_header_edt"),
                            SharedPref.read(ServicesApi.this, "value_header_edt")));
                    for (Country country : list) {
                        update(country, send(country.code));
                    }
                } else {
                    setModel(model, false);
                    int status = send(null);
                    for (Country country : list) {
                        update(country, status);
                    }
                }
                ServicesSend.isRun = false;
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Takes a scheduled set-up as ApiActivity would hand it over now. Its address becomes the
     * stored one that ApiUtlis reads; the recipients are those saved in "sms", the ticked ones
     * for one request each, or all of them for one request that holds their numbers.
     */
    private void setModel(ApiModel model, boolean multi) {
        SharedPref.write(this, "api_url_edt", model.url);
        bodyParams = model.params;
        headerParams = new ArrayList<>();
        headerParams.add(new Param(model.key_header, model.value_header));
        aRequestMethod = model.mehtod;
        List<Country> saved = (List<Country>) Serialize.getInstance().readFromFile(this, "sms");
        list = new ArrayList<>();
        if (saved == null) return;
        for (Country country : saved) {
            if (!multi || (country.code != null && country.isSelected())) {
                country.status = 1;
                country.sim = "Api";
                country.returnApi = "Api";
                list.add(country);
            }
        }
    }

    /** One request; code, when given, replaces the number param's value. Returns 2 sent or 4 failed. */
    private int send(String code) {
        List<Param> params = new ArrayList<>();
        for (Param param : bodyParams) {
            if (code != null && param.isNumKey) {
                Param number = new Param(param.key, code);
                number.isNumKey = true;
                param = number;
            }
            params.add(param);
        }
        ApiUtlis apiUtlis = new ApiUtlis(this, params, headerParams);
        try {
            if (aRequestMethod.equals("POST")) apiUtlis.getRequestPost();
            else if (aRequestMethod.equals("JSON")) apiUtlis.getRequestPostJson();
            else apiUtlis.getRequestGet();
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        }
    }

    private void update(Country country, int status) {
        country.status = status;
        country.result = status == 4 ? 0 : -1;
        try {
            Dao<ObjEntity, String> daoObjEntity = DBHelper.getInstance().getDaoObjEntity(this);
            ObjEntity objEntity = new ObjEntity();
            objEntity.name = "report";
            objEntity.date = new Date().getTime();
            objEntity.status = "Api SENT";
            objEntity.number = country.code;
            objEntity.curr = SharedPref.readInt(this, "curr");
            daoObjEntity.create(objEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final List<Country> bListCountry = new ArrayList<>(list);
        Serialize.getInstance().saveToFile(this, bListCountry, "sms");
        List<List<Country>> countrys = (List<List<Country>>) Serialize.getInstance().readFromFile(this, "smsLast");
        if (countrys == null) countrys = new ArrayList<>();
        // This send's entry is replaced as each recipient is done, as ApiActivity's send does.
        if (countrys.size() > 0) countrys.remove(0);
        countrys.add(0, bListCountry);
        Serialize.getInstance().saveToFile(this, countrys, "smsLast");

        if (SmsActivity.context == null) return;
        SmsActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int send = 0, sent = 0, deliverd = 0;
                for (Country entity : bListCountry) {
                    if (entity.status == 1) send++;
                    else if (entity.status == 2) sent++;
                    else if (entity.status == 3) deliverd++;
                }
                if (SmsActivity.context == null || SmsActivity.context.isFinishing()) return;
                SmsActivity.txtSend.setText(getString(R.string.sms_send) + "\n" + send);
                SmsActivity.txtSent.setText(getString(R.string.sms_sent) + "\n" + sent);
                SmsActivity.txtDeliverd.setText(getString(R.string.sms_deliverd) + "\n" + deliverd);
                SmsActivity.btnStop.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
