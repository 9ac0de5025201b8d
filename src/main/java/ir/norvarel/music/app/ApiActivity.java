/*
 * Collects an HTTP request set-up (URL, port, one header pair, a request method and a list of body
 * params) and sends it for the recipient numbers stored in the "sms" file. The numbers are kept as
 * one string, numAll, which the wrap, separator and reset buttons reshape. Each send button first
 * appends numAll as a param keyed by key_num_edt. sendByApi then runs one request on a worker
 * thread and records the outcome through setData(int), which updates the files, the report rows
 * and the SmsActivity counters. sendByApiMulti instead hands the params to ServicesApi, and
 * set-ups can be saved to the "apimodel" file, posted to the server through setData(String), or
 * loaded back through setModel.
 */
package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.Param;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.Model.ApiModel;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.database.DBHelper;
import ir.norvarel.music.app.database.ObjEntity;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.services.ServicesApi;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.ApiUtlis;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import www.sanju.motiontoast.MotionToastStyle;

public class  ApiActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate. Being static, it lets code outside the instance reach the current
     * activity; the worker threads and Alert here also go through it.
     */
    public static ApiActivity context;
    /**
     * Filled from numAll just before ApiNumbersActivity starts, which is how the number string
     * gets to that screen.
     */
    public static String shareNumAll="";
    Toolbar mToolbar;
    RecyclerView recyclerView;
    MyRecyclerViewAdapterCountry recyclerAdapter;
    /**
     * The body of the request: rows from btn_add plus one isNumKey param added by the send
     * buttons. setModel replaces this reference with the model's own list, and row edits rebuild
     * it from the adapter's rows.
     */
    List<Param> bodyParams = new ArrayList<>();
    /**
     * Rebuilt in sendByApi with exactly one key/value pair before each single send; sendByApiMulti
     * passes it to ServicesApi as it stands.
     */
    List<Param> headerParams = new ArrayList<>();
    EditText api_url_edt,key_header_edt,value_header_edt,api_provider_name_edt,key_num_edt;
    LinearLayoutManager mLayoutManager;
    /**
     * Holds "GET", "POST" or "JSON" and picks which ApiUtlis request runs; it is also stored in
     * each ApiModel.
     */
    String aRequestMethod;
    public int timeout = 7000;
    public int responseCode;
    /**
     * Set by the wrap-to-array button and cleared by reset. It is saved with each model, and while
     * it is true setModel leaves numAll alone.
     */
    public boolean isArray;
    RadioButton radioGet, radioPost, radioJson;
    /**
     * Recipient codes as one string: comma-joined by default, joined by a user separator, or a
     * JSON array. Each send click copies its current value into a new param.
     */
    String numAll = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that setLang, SharedPref reads and any static access during the rest of
        // onCreate see this instance.
        context = this;
        // Runs before setContentView so that the inflated layout and getString use the locale
        // stored under "lancc".
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_api);
        initToolbar();
        try {
            // Only above VANILLA_ICE_CREAM: each time insets are applied, the decor view is
            // painted with the accent color. The insets are returned unchanged, so child views
            // still receive them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return insets;
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Animatoo.animateSlideUp(this);
        api_url_edt = ((EditText) findViewById(R.id.api_url_edt));
        key_header_edt = ((EditText) findViewById(R.id.key_header_edt));
        value_header_edt = ((EditText) findViewById(R.id.value_header_edt));
        final EditText api_port_edt = ((EditText) findViewById(R.id.api_port_edt));
        api_provider_name_edt = ((EditText) findViewById(R.id.api_provider_name_edt));
        key_num_edt = ((EditText) findViewById(R.id.key_num_edt));

        // The radio listener fires only on a change, so the default has to be set here; it stays
        // in place until a radio is picked or setModel loads a model.
        aRequestMethod = "GET";
        final RadioGroup radioGROUP = ((RadioGroup) findViewById(R.id.radio));
        radioGet = ((RadioButton) findViewById(R.id.radio_get));
        radioPost = ((RadioButton) findViewById(R.id.radio_post));
        radioJson = ((RadioButton) findViewById(R.id.radio_json));
        // Maps each radio id to the method string read later by sendByApi and by the saved models.
        // An id not listed leaves the value as it was.
        radioGROUP.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_get:
                        aRequestMethod = "GET";
                        break;
                    case R.id.radio_post:
                        aRequestMethod = "POST";
                        break;
                    case R.id.radio_json:
                        aRequestMethod = "JSON";
                        break;


                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Zeroes only the top padding and keeps the other three sides from the layout.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerAdapter = new MyRecyclerViewAdapterCountry(this);
        recyclerView.setAdapter(recyclerAdapter);
        // Each field is restored only when its stored value is non-empty, so a field with nothing
        // saved keeps its layout text. The provider name is restored without that check, and
        // key_num_edt is never restored here.
        if (!SharedPref.read(context, "api_url_edt").equals(""))
            api_url_edt.setText(SharedPref.read(context, "api_url_edt"));
        if (!SharedPref.read(context, "key_header_edt").equals(""))
            key_header_edt.setText(SharedPref.read(context, "key_header_edt"));
        if (!SharedPref.read(context, "value_header_edt").equals(""))
            value_header_edt.setText(SharedPref.read(context, "value_header_edt"));
        if (!SharedPref.read(context, "api_port_edt").equals(""))
            api_port_edt.setText(SharedPref.read(context, "api_port_edt"));
        api_provider_name_edt.setText(SharedPref.read(context, "api_provider_name_edt"));


        Button btn = ((Button) findViewById(R.id.btn));
        Button btn_multi = ((Button) findViewById(R.id.btn_multi));

        // Checks in order URL, port, provider and number key. The first empty field gets an error
        // and the click stops there, so fields further down keep any older error. The port is
        // stored in SharedPref but is not added to the request here.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                if (api_url_edt.getText().toString().length() == 0){
                    api_url_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_url_edt.setError(null);
                if (api_port_edt.getText().toString().length() == 0){

                    api_port_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_port_edt.setError(null);
                if (api_provider_name_edt.getText().toString().length() == 0){

                    api_provider_name_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    api_provider_name_edt.setError(null);
                if (key_num_edt.getText().toString().length() == 0){
                    key_num_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    key_num_edt.setError(null);

                SharedPref.write(context, "api_url_edt", api_url_edt.getText().toString());
                SharedPref.write(context, "key_header_edt", key_header_edt.getText().toString());
                SharedPref.write(context, "value_header_edt", value_header_edt.getText().toString());
                SharedPref.write(context, "api_port_edt", api_port_edt.getText().toString());
                SharedPref.write(context, "api_provider_name_edt", api_provider_name_edt.getText().toString());
                // The number param carries numAll as it is at click time. Later separator or array
                // changes do not alter a param already added. isNumKey lets setModel put its key
                // back into key_num_edt instead of listing it as a row. It is added to bodyParams
                // only, not to the adapter. One from an earlier click or a loaded set-up is replaced.
                bodyParams.removeIf(p -> p.isNumKey);
                Param param=new Param(key_num_edt.getText().toString(),numAll);
                param.id=UUID.randomUUID().toString();
                param.isNumKey=true;
                bodyParams.add(param);
                // Only opens the send-or-schedule dialog; nothing goes over the network until its
                // send button is pressed.
                sendByApi();
            }
        });
        // Same checks and the same number param as the single send, then control passes to
        // sendByApiMulti, which sends through ServicesApi.
        btn_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                if (api_url_edt.getText().toString().length() == 0){
                    api_url_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_url_edt.setError(null);
                if (api_port_edt.getText().toString().length() == 0){

                    api_port_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_port_edt.setError(null);
                if (api_provider_name_edt.getText().toString().length() == 0){

                    api_provider_name_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    api_provider_name_edt.setError(null);
                if (key_num_edt.getText().toString().length() == 0){
                    key_num_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    key_num_edt.setError(null);

                SharedPref.write(context, "api_url_edt", api_url_edt.getText().toString());
                SharedPref.write(context, "key_header_edt", key_header_edt.getText().toString());
                SharedPref.write(context, "value_header_edt", value_header_edt.getText().toString());
                SharedPref.write(context, "api_port_edt", api_port_edt.getText().toString());
                SharedPref.write(context, "api_provider_name_edt", api_provider_name_edt.getText().toString());
                bodyParams.removeIf(p -> p.isNumKey);
                Param param=new Param(key_num_edt.getText().toString(),numAll);
                param.id=UUID.randomUUID().toString();
                param.isNumKey=true;
                bodyParams.add(param);
                sendByApiMulti();
            }
        });
        // Opens the help page in whatever app handles ACTION_VIEW for the URI.
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/api_help.html"));
                    startActivity(intent);

            }
        });
        // Opens the list of stored API profiles.
        findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                startActivity(new Intent(ApiActivity.this,ApiProfileListActivity.class));

            }
        });

        final EditText key_edt = ((EditText) findViewById(R.id.key_edt));
        final EditText value_edt = ((EditText) findViewById(R.id.value_edt));
        // Both key and value must be non-empty. The same Param object goes into bodyParams and
        // into the adapter, so typing in its row later changes the object that gets sent.
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                if (key_edt.getText().toString().length() == 0){

                    key_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    key_edt.setError(null);
                if (value_edt.getText().toString().length() == 0){

                    value_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    value_edt.setError(null);

                Param param=new Param(key_edt.getText().toString(), value_edt.getText().toString());
                param.id=UUID.randomUUID().toString();
                bodyParams.add(param);
                recyclerAdapter.addItem(param);
            }
        });

        // Also removes the isNumKey param from bodyParams; that does no harm because each send
        // click adds it again.
        findViewById(R.id.btn_clear_param).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                recyclerAdapter.clear();
                bodyParams.clear();
            }
        });
        // Recipients come from the "sms" file as Country objects. Codes a, b and c give "a,b,c".
        // No file yet, or one that clearing the history emptied to null, gives no numbers.
        List<Country> saved = (List<Country>) Serialize.getInstance().readFromFile(this, "sms");
        // The list is read only once, here. The wrap, separator and reset buttons all rebuild
        // numAll from this snapshot, so later changes to the "sms" file show up only when the
        // activity is created again.
        final List<Country> aList = saved == null ? new ArrayList<>() : saved;
        // Keeps a leading comma off: the first code is taken as it is and each later one is
        // prefixed with a comma.
        int counter = 0;
        numAll = "";
        for (Country country : aList) {
            if (counter == 0)
                numAll = country.getCode();
            else
                numAll = "" + numAll + "," + country.getCode();
            counter++;
        }

        // Turns the codes into a JSON array with Gson. For example, codes a and b give ["a","b"].
        // The success toast is shown before the work is done.
        findViewById(R.id.btn_wrap_to_array).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);

                isArray = true;
                numAll = "";
                List<String> nums = new ArrayList<>();
                for (Country country : aList) {
                    nums.add(country.code);
                }
                numAll = new Gson().toJson(nums);
            }
        });
        // Opens a dialog that asks for a separator to use in place of the comma. An empty entry
        // runs the codes together, so a and b give "ab". isArray is left as it was.
        findViewById(R.id.btn_change_numbers_splitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);

                // A new Dialog is built on every click; its confirm button closes it and rebuilds
                // numAll from aList with the entered text.
                final Dialog dialog = new Dialog(ApiActivity.this);
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_splitor);
                final EditText editText= (EditText) dialog.findViewById(R.id.edt_by_divider_char);
                dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        new Anims(view);
                        Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);
                        dialog.dismiss();
                        numAll = "";
                        int counter=0;
                        for (Country country : aList) {
                            if (counter == 0)
                                numAll = country.getCode();
                            else
                                numAll = numAll + editText.getText().toString() + country.getCode();
                            counter++;
                        }
                    }
                });
                dialog.show();


            }
        });
        // Passes the current numAll through the static shareNumAll, because the Intent carries no
        // extras.
        findViewById(R.id.btn_show_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);
                shareNumAll=numAll;
                startActivity(new Intent(ApiActivity.this,ApiNumbersActivity.class));

            }
        });

        // Goes back to the comma-joined form and clears isArray, so a later save records a
        // non-array model.
        findViewById(R.id.btn_reset_defualt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);

                isArray = false;
                int counter=0;
                numAll = "";
                for (Country country : aList) {
                    if (counter == 0)
                        numAll = country.getCode();
                    else
                        numAll = "" + numAll + "," + country.getCode();
                    counter++;
                }
            }
        });
        // Saves the form as a new ApiModel at the front of the "apimodel" list, so the newest
        // comes first. It has the same checks as the send buttons but does not add the number
        // param to bodyParams.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                if (api_url_edt.getText().toString().length() == 0){
                    api_url_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_url_edt.setError(null);
                if (api_port_edt.getText().toString().length() == 0){

                    api_port_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_port_edt.setError(null);
                if (api_provider_name_edt.getText().toString().length() == 0){

                    api_provider_name_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    api_provider_name_edt.setError(null);
                if (key_num_edt.getText().toString().length() == 0){
                    key_num_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    key_num_edt.setError(null);


                Toaster.makeText(ApiActivity.this,getString(R.string.success),getString(R.string.done), MotionToastStyle.SUCCESS);

                // A missing file, or one that reads as null, starts a new list, so the first save
                // creates it.
                List<ApiModel> apiModels = ((List<ApiModel>) Serialize.getInstance().readFromFile(MyApplication.getContext(), "apimodel"));
                if (apiModels == null)
                    apiModels = new ArrayList<ApiModel>();
                ApiModel apiModel = new ApiModel();
                apiModel.isArray = isArray;
                apiModel.url = api_url_edt.getText().toString();
                apiModel.key_header = key_header_edt.getText().toString();
                apiModel.value_header = value_header_edt.getText().toString();
                apiModel.mehtod = aRequestMethod;
                apiModel.provider = api_provider_name_edt.getText().toString();
                // This is the live bodyParams list itself, not a copy of it.
                apiModel.params = bodyParams;
                apiModel.date = System.currentTimeMillis();
                apiModel.keyNum=key_num_edt.getText().toString();
                apiModel.isArray = isArray;
                apiModels.add(0, apiModel);
                Serialize.getInstance().saveToFile(MyApplication.getContext(), apiModels, "apimodel");


            }
        });
        // Builds the same model as the local save, but serializes it to JSON and posts it to the
        // server through setData(String) instead of writing the file.
        findViewById(R.id.btn_save_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                if (api_url_edt.getText().toString().length() == 0){
                    api_url_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_url_edt.setError(null);
                if (api_port_edt.getText().toString().length() == 0){

                    api_port_edt.setError(getString(R.string.plz_fill));
                    return;
                }
                else
                    api_port_edt.setError(null);
                if (api_provider_name_edt.getText().toString().length() == 0){

                    api_provider_name_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    api_provider_name_edt.setError(null);
                if (key_num_edt.getText().toString().length() == 0){
                    key_num_edt.setError(getString(R.string.lenght_too_high));
                    return;
                }
                else
                    key_num_edt.setError(null);


                ApiModel apiModel = new ApiModel();
                apiModel.isArray = isArray;
                apiModel.url = api_url_edt.getText().toString();
                apiModel.key_header = key_header_edt.getText().toString();
                apiModel.value_header = value_header_edt.getText().toString();
                apiModel.mehtod = aRequestMethod;
                apiModel.provider = api_provider_name_edt.getText().toString();
                apiModel.params = bodyParams;
                apiModel.date = System.currentTimeMillis();
                apiModel.keyNum=key_num_edt.getText().toString();
                apiModel.isArray = isArray;

                Gson gson = new Gson();
                String json = gson.toJson(apiModel);
                setData(json);
            }
        });

        // Opens the list of saved models; choosing one is expected to come back through the public
        // setModel.
        findViewById(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new Anims(view);
                startActivity(new Intent(ApiActivity.this,ApiSaveListActivity.class));



            }
        });
    }
    /**
     * Runs on a new thread after a single send. It stamps every stored recipient with the given
     * status; result becomes 0 for status 4 and -1 for any other status. Each recipient also gets
     * a report row, and the "sms" file is rewritten with the stamped list.
     */
    private void setData(final int status) {



        new Thread(new Runnable() {
            @Override
            public void run() {


                List<Country> list = (List<Country>) Serialize.getInstance().readFromFile(context, "sms");
                if (list == null)
                    list = new ArrayList<>();

                final List<Country> bListCountry = new ArrayList<>();

                for (Country entity : list) {

                    // Called with 2 after a response and with 4 after an IOException, so every
                    // recipient in the file gets the same outcome.
                    if (status == 4) entity.result = 0;
                    else entity.result = -1;
                    entity.status = status;
                    bListCountry.add(entity);

                    // A failure to write one report row is printed and the loop continues, so
                    // every recipient is still stamped and saved.
                    try {
                        ApiActivity.this.createReport(context,entity.code,"Api SENT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Serialize.getInstance().saveToFile(context, bListCountry, "sms");

                List<List<Country>> countrys = (List<List<Country>>) Serialize.getInstance().readFromFile(context, "smsLast");
                if (countrys == null)
                    countrys = new ArrayList<List<Country>>();
                // The first entry of the history is swapped for the new list. For example, [A,B]
                // becomes [B] and then [new,B], so the size only grows when the history is empty.
                if (countrys.size() > 0) {
                    countrys.remove(0);
                }
                countrys.add(0, bListCountry);
                Serialize.getInstance().saveToFile(context, countrys, "smsLast");


                // Checked again inside the posted runnable, because SmsActivity can finish between
                // posting and running.
                if (SmsActivity.context != null) {
                    try {
                        SmsActivity.context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SmsActivity.btnStop.setVisibility(View.GONE);
                                int send = 0;
                                int sent = 0;
                                int deliverd = 0;
                                // Status 1 counts as send, 2 as sent and 3 as delivered. A
                                // failed one (4) is in none of them.
                                for (Country entity : bListCountry) {

                                    // With setData(2), every entry counts as sent, so n recipients
                                    // show 0, n and 0.
                                    if (entity.status == 1) send++;
                                    else if (entity.status == 2) sent++;
                                    else if (entity.status == 3)
                                        deliverd = deliverd + 1;

                                }
                                if (SmsActivity.context == null || SmsActivity.context.isFinishing())
                                    return;
                                SmsActivity.txtSend.setText(context.getString(R.string.sms_send) + "\n" + send);
                                SmsActivity.txtSent.setText(context.getString(R.string.sms_sent) + "\n" + sent);
                                SmsActivity.txtDeliverd.setText(context.getString(R.string.sms_deliverd) + "\n" + deliverd);
                                SmsActivity.btnStop.setVisibility(View.GONE);


                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }
    /**
     * Writes one "report" row per number with the current time, the status and the stored "curr"
     * value. DAO errors propagate to the caller.
     */
    private void createReport(Context context, String number, String status) throws Exception {
        Dao<ObjEntity, String> daoObjEntity = DBHelper.getInstance().getDaoObjEntity(context);
        ObjEntity objEntity = new ObjEntity();

        objEntity.name = "report";
        objEntity.date = new Date().getTime();
        objEntity.status = status;
        objEntity.number = number;
        objEntity.curr = SharedPref.readInt(context, "curr");
        daoObjEntity.create(objEntity);

    }

    /**
     * Fills the form from a saved model and adopts the model's method and param list as the live
     * state. bodyParams becomes model.params itself, so later edits change that model object.
     * model.mehtod must be non-null, because equals is called on it.
     */
    public void setModel( ApiModel model) {
        api_url_edt.setText(model.url);
        key_header_edt.setText(model.key_header);
        value_header_edt.setText(model.value_header);
        api_provider_name_edt.setText(model.provider);
        if (model.keyNum!=null)
        key_num_edt.setText(model.keyNum);

        aRequestMethod = model.mehtod;
        bodyParams = model.params;

        // setChecked also fires the radio group listener, which writes the same method string
        // again. A method other than the three known ones leaves the radios as they were.
        if (model.mehtod.equals("GET")) {
            radioGet.setChecked(true);
            radioPost.setChecked(false);
            radioJson.setChecked(false);
        } else if (model.mehtod.equals("POST")) {
            radioGet.setChecked(false);
            radioPost.setChecked(true);
            radioJson.setChecked(false);
        } else if (model.mehtod.equals("JSON")) {
            radioGet.setChecked(false);
            radioPost.setChecked(false);
            radioJson.setChecked(true);
        }

        // Rebuilds the rows from the model. Number-key params are not shown; their key goes into
        // key_num_edt, and if there are several, the last one wins. A later row edit rebuilds
        // bodyParams from these rows only, which drops that param until the next send click adds
        // it again.
        recyclerAdapter.clear();
        for (Param param : model.params) {
            if (param.isNumKey== false) {
               recyclerAdapter.addItem(param);
            } else {
                key_num_edt.setText(param.key);
            }
        }
        // Runs only while array mode has not been chosen in this session. The numbers are
        // comma-joined, or an array when the model was saved in array mode.
        if (isArray == false) {
            List<Country> list = (List<Country>) Serialize.getInstance().readFromFile(this, "sms");
            if (list == null) list = new ArrayList<>();
            int counter = 0;
            numAll = "";
            for (Country country : list) {
                if (counter == 0)
                    numAll = country.getCode();
                else
                    numAll = "" + numAll + "," + country.getCode();
                counter++;
            }
            // Replaces the comma-joined string with a JSON array. If building it throws, numAll
            // stays empty because it was reset first. The activity's own isArray is not taken from
            // the model.
            if (model.isArray) try {
                numAll = "";
                List<String> nums = new ArrayList<>();
                for (Country country : list) {
                    nums.add(country.code);
                }
                numAll = new Gson().toJson(nums);
            } catch (Exception ex) {

            }


        }



    }
    /**
     * Builds the locale from the stored "lancc" code, makes it the process default and pushes it
     * into the base context's resources, so strings loaded afterwards follow it.
     */
    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this,"lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * Shows the up arrow; its clicks come to onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setTitle(getString(R.string.api));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is treated like back, so the slide-left exit animation runs; the super call still
        // follows.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the exit animation applies to the closing transition.
        Animatoo.animateSlideLeft(this);
    }



    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Hides the loading box and shows the response in a dialog that cannot be cancelled and closes
     * only through its button. Nothing is shown for a null response or when the activity is
     * finishing.
     */
    private void Alert(final Object response) {
        LoadBox.Hide();
        if (context == null || context.isFinishing() || response == null)
            return;
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                try {
                    // A byte[] body is decoded as UTF-8. Anything else makes the cast throw and
                    // falls back to toString; a String such as an IOException message is shown as
                    // it is.
                    alertDialogBuilder.setMessage(new String((byte[]) response, "UTF-8"));
                } catch (Exception e) {
                    alertDialogBuilder.setMessage(response.toString());
                }
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.create().show();


            }
        });

    }

    /**
     * Offers two paths: send now on a worker thread, or hand the set-up to the scheduler in
     * FragmentSmsContactList and close this screen.
     */
    public void sendByApi() {
        final Dialog dApi = new Dialog(this);
        dApi.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dApi.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dApi.setContentView(R.layout.dialog_send_sch_api);
        dApi.setCancelable(true);
        dApi.findViewById(R.id.api_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Anims(v);
                // The loading box stays up until Alert or the success branch hides it; the home
                // pager is first switched to its first page.
                LoadBox.ShowLoadStay(context,getString(R.string.plz_wait));
                FragmentHome.context.viewPager.setCurrentItem(0);

                new Thread(new Runnable() {
                    public void run() {

                        dApi.dismiss();
                        // The header pair is read from the fields at send time and is added even
                        // when both are empty. It replaces the pair of an earlier send.
                        headerParams.clear();
                        headerParams.add(new Param(key_header_edt.getText().toString(), value_header_edt.getText().toString()));
                        // Picks the ApiUtlis call by method: POST uses getRequestPost, GET uses
                        // getRequestGet and JSON uses getRequestPostJson. ApiUtlis is given only
                        // the context and the two param lists; the URL and port were written to
                        // SharedPref by the send click. Any other method value sends nothing.
                        if (aRequestMethod.equals("POST")) {
                            try {
                                ApiUtlis apiUtlis = new ApiUtlis(context, bodyParams, headerParams);
                                Object res = apiUtlis.getRequestPost();
                                Alert(res);
                                LoadBox.Hide();
                                // Runs only when the request returned without an IOException, and
                                // stamps every stored recipient with status 2.
                                setData(2);
                            } catch (IOException e) {
                                System.out.println(e.toString());
                                Alert(e.getMessage());
                                // An IOException shows its message and stamps every recipient with
                                // status 4. Other exception types are not caught here.
                                setData(4);
                            }
                        } else if (aRequestMethod.equals("GET")) {
                            try {

                                ApiUtlis apiUtlis = new ApiUtlis(context, bodyParams, headerParams);
                                Object res = apiUtlis.getRequestGet();
                                Alert(res);
                                LoadBox.Hide();
                                setData(2);
                            } catch (IOException e) {
                                System.out.println(e.toString());
                                Alert(e.getMessage());
                                setData(4);
                            }
                        } else if (aRequestMethod.equals("JSON")) {
                            try {

                                ApiUtlis apiUtlis = new ApiUtlis(context, bodyParams, headerParams);
                                Object res = apiUtlis.getRequestPostJson();
                                Alert(res);
                                LoadBox.Hide();
                                setData(2);
                            } catch (IOException e) {
                                System.out.println(e.toString());
                                Alert(e.getMessage());
                                setData(4);
                            }
                        }

                    }
                }).start();

            }
        });
        dApi.findViewById(R.id.sch_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Anims(v);
                dApi.dismiss();
                // The scheduled model carries the URL, header, method, provider and the live
                // bodyParams, but not keyNum or isArray.
                ApiModel apiModel = new ApiModel();
                apiModel.url = api_url_edt.getText().toString();
                apiModel.key_header = key_header_edt.getText().toString();
                apiModel.value_header = value_header_edt.getText().toString();
                apiModel.mehtod = aRequestMethod;
                apiModel.provider = api_provider_name_edt.getText().toString();
                apiModel.params = bodyParams;
                apiModel.date = System.currentTimeMillis();
                FragmentSmsContactList.context.dialogSch("api", apiModel);
                context.finish();
            }
        });
        dApi.show();
    }
    /**
     * Sends through ServicesApi instead of in this activity. The service reads its input from
     * static fields, so they are filled before the service is started.
     */
    public void sendByApiMulti() {
        final Dialog dApi = new Dialog(this);
        dApi.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dApi.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dApi.setContentView(R.layout.dialog_send_sch_api);
        dApi.setCancelable(true);
        dApi.findViewById(R.id.api_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Anims(v);


                dApi.dismiss();
                // These are shared references: bodyParams and headerParams are the same lists this
                // activity uses. headerParams is filled only by sendByApi, so before any single
                // send it is empty.
                ServicesApi.bodyParams = bodyParams;
                ServicesApi.headerParams = headerParams;
                ServicesApi.aRequestMethod = aRequestMethod;
                // A fresh list each time, so the service sees only the recipients picked in this
                // run.
                ServicesApi.list = new ArrayList<>();
                LoadBox.ShowLoadStay(ApiActivity.this,getString(R.string.plz_wait));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes every selected contact with a non-null code and marks it status 1
                        // with "Api" as its sim and return tag before it is queued.
                        for (Country country : FragmentSmsContactList.countryList) {
                            if (country.code != null)
                                if (country.isSelected()) {
                                    country.status = 1;
                                    country.sim="Api";
                                    country.returnApi="Api";
                                    ServicesApi.list.add(country);
                                }

                        }

                        try {
                            // Waits four seconds on the worker thread before the UI step; an
                            // interrupt is printed and the UI step runs anyway.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadBox.Hide();

                                // Hands the queued list to the contact list and shows the first
                                // page. The service starts next and this activity finishes.
                                FragmentSmsContactList.context.setData(ServicesApi.list);
                                FragmentHome.context.viewPager.setCurrentItem(0);
                                startService(new Intent(ApiActivity.this, ServicesApi.class));
                                finish();
                            }
                        });
                    }
                }).start();




            }
        });
        dApi.findViewById(R.id.sch_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Anims(v);
                dApi.dismiss();
                ApiModel apiModel = new ApiModel();
                // isMulti is what sets this scheduled model apart from the one built in sendByApi.
                apiModel.isMulti = true;
                apiModel.url = api_url_edt.getText().toString();
                apiModel.key_header = key_header_edt.getText().toString();
                apiModel.value_header = value_header_edt.getText().toString();
                apiModel.mehtod = aRequestMethod;
                apiModel.provider = api_provider_name_edt.getText().toString();
                apiModel.params = bodyParams;
                apiModel.date = System.currentTimeMillis();
                FragmentSmsContactList.context.dialogSch("api", apiModel);
                context.finish();
            }
        });
        dApi.show();
    }
    /**
     * Posts the model's JSON to the server's profile endpoint as the "json" body param, together
     * with the device fingerprint as "id". The call is asynchronous: only onSuccess reacts, with a
     * toast, and errors are ignored.
     */
    private void setData(String json) {
        Toaster.makeText(ApiActivity.this, getString( R.string.info),MotionToastStyle.INFO);
        Requester requester = new Requester.RequesterBuilder(ApiActivity.this).setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/setprofileen")
                .addBodyParams("id", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("json", json)
                .addMapClass(ApiModel.class)
                .setRequestMethod(RequestMethod.POST)
                .setResponseContentType(ContentType.TEXT)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int intentId, boolean isCache) {
                        Toaster.makeText(ApiActivity.this, getString( R.string.will_show_after_submit),MotionToastStyle.SUCCESS);


                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String status, String detail) {

                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString response) {

                    }
                })
                .build();
        requester.executeAnSync();
    }

    /**
     * Shows one editable row per body param. Its list holds the same Param objects as bodyParams,
     * and row edits copy the whole list back into bodyParams.
     */
    class MyRecyclerViewAdapterCountry extends RecyclerView.Adapter<MyRecyclerViewAdapterCountry.ViewHolder> {
        public List<Param> lists = new ArrayList<>();

        private LayoutInflater mInflater;

        MyRecyclerViewAdapterCountry(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Each change triggers a full notifyDataSetChanged, so every visible row is bound again.
         */
        public void addItem(Param model) {
            lists.add(model);
            notifyDataSetChanged();
        }

        public void addItems(List<Param> models) {
            lists.addAll(models);
            notifyDataSetChanged();
        }

        public void clear() {

            lists.clear();
            notifyDataSetChanged();
        }


        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_api, parent, false);
            return new ViewHolder(view);
        }

        // binds the param to the row's views and keeps bodyParams in sync with edits
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Param param = lists.get(position);
            // The listeners of the param that the row showed before come off first, so the texts
            // set below write into no other param.
            holder.isMsg.setOnCheckedChangeListener(null);
            holder.value_edt.removeTextChangedListener(holder.watcher);
            holder.key_edt.setText(param.key);
            // param.value must be non-null, because toString is called on it. This text is
            // replaced at once by the branch below.
            holder.value_edt.setText("" + param.value.toString());
            holder.isMsg.setChecked(param.isMsgKey);
            // With isMsgKey set, the field shows SmsActivity.MSG instead of param.value.
            if (param.isMsgKey) {
                holder.value_edt.setText("" + SmsActivity.MSG);
            } else {
                holder.value_edt.setText(param.value.toString());
            }

            // Toggling the box sets the field text while the watcher is attached, so onTextChanged
            // runs too. On tick it sees the box checked and keeps param.value; on untick it writes
            // back the same value. The flag is then stored and bodyParams is rebuilt from the
            // rows.
            holder.isMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.value_edt.setText("" + SmsActivity.MSG);
                    } else {
                        holder.value_edt.setText(param.value.toString());
                    }
                    param.isMsgKey = isChecked;
                    bodyParams.clear();
                    bodyParams.addAll(lists);
                }
            });

            // The watcher is attached only after the texts above are set, so binding does not
            // write the message into param.value. It is stored in the holder so the next bind can
            // remove it.
            holder.value_edt.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke writes into the Param and rebuilds bodyParams from the rows.
                    // While the box is ticked the field shows the message, which is not the
                    // param's own value, so unticking brings that value back.
                    if (!holder.isMsg.isChecked()) param.value = s.toString();
                    bodyParams.clear();
                    bodyParams.addAll(lists);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });





        }

        // total number of rows
        @Override
        public int getItemCount() {

            return lists.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            EditText key_edt, value_edt;
            CheckBox isMsg;
            /**
             * The watcher currently attached to value_edt, kept so a rebind for another param can
             * detach it first.
             */
            TextWatcher watcher;

            ViewHolder(View itemView) {
                super(itemView);
                key_edt = itemView.findViewById(R.id.key_edt);
                value_edt = itemView.findViewById(R.id.value_edt);
                isMsg = itemView.findViewById(R.id.is_msg);



            }


        }

    }




}
