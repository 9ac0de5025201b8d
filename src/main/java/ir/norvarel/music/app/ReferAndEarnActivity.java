/*
 * Shows a paged list of refer-and-earn listings fetched from the server, and lets the user search
 * it, post a listing of their own and message the owner of another listing. getData posts the
 * filters with an offset, its success handler passes each page to setupView, and setupView appends
 * that page to the adapter. The scroll listener then asks for the next page, 200 further on. The
 * register and search dialogs share the ccode and type fields, while count, loading and the page
 * filters carry the paging state from one request to the next. setupRecyclerView runs in onCreate,
 * before onResume starts the first request, because getData clears the adapter.
 */
package ir.norvarel.music.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.Model.MessageModel;
import ir.norvarel.music.app.Model.ReferAndEarnModel;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class ReferAndEarnActivity extends AppCompatActivity
{
    Toolbar mToolbar;
    FrameLayout proLa;
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    boolean isInit;

    /**
     * The activity itself, set first thing in onCreate; setupView uses it to reach the UI thread
     * and to check whether the activity is finishing.
     */
    private ReferAndEarnActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        // The locale is applied before setContentView so that the inflated layout and the
        // getString calls below resolve in the saved language.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_refer_and_earn);
        initToolbar();

        try {
            // Only on SDK levels above VANILLA_ICE_CREAM does a listener paint the decor view in
            // the accent colour each time insets are applied. Any exception while installing it is
            // printed, and onCreate carries on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    // Return CONSUMED if you don't want the window insets to keep passing
                    // down to descendant views.
                    return windowInsets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animatoo.animateSlideUp(this);


        // Stretches the window to the full screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        proLa = (FrameLayout) findViewById(R.id.pro_la);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter is built here, so every later getData call finds dataAdapter set.
        setupRecyclerView(recyclerView);


        // The register button opens the dialog that posts this device's own listing; the search
        // button opens the filter dialog.
        findViewById(R.id.brn_refer_and_eran_reg).setOnClickListener(v -> {
            Anims anims = new Anims(v);
            ShowDialogReg();
        });

        findViewById(R.id.search_fb).setOnClickListener(v -> {
            Anims anims = new Anims(v);
            ShowDialogSearch();
        });
    }




    /**
     * Shared by the register and search dialogs, and each dialog resets both when it opens. type
     * is 1 for manager and 2 for advertiser; the search dialog also uses 0 for both. ccode starts
     * as the picker's default country code, and after a pick it is "+" followed by that country's
     * phone code.
     */
    String ccode;
    int type = 0;
    public void ShowDialogReg()
    {

        Dialog dialog = new Dialog(this);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_refer_and_earn_reg);
        // The register dialog starts on advertiser (2), which holds until the radio group changes
        // it.
        type=2;
        RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.rgroup);
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                if (i == R.id.advertiser)
                    type=2;
                else if (i == R.id.manager)
                    type=1;
            }
        });


        CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp);
        // If the user never picks a country, this default is the value sent.
        ccode=ccp.getDefaultCountryCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                ccode="+"+selectedCountry.getPhoneCode();

            }
        });
        EditText edt = (EditText) dialog.findViewById(R.id.edt);

        dialog.findViewById(R.id.submit_btn).setOnClickListener(v -> {
            Anims anims = new Anims(v);
            // The dialog closes before the input is read, so an empty field is sent as it is and
            // nothing is checked here.
            dialog.dismiss();
            String phone = edt.getText().toString();

            if (phone.length() > 2 && phone.substring(0, 1).equals("0"))
                phone = phone.substring(1, phone.length());
            else if (phone.length() > 11)
                phone = "+" + phone;
            phone = "+" + ccode + getPhoneNummberWithoutCountryCode(phone);
            // On success setData reloads the unfiltered list from offset 0, so the new listing
            // appears along with all the others.
            setData(ccode,edt.getText().toString(),type);
        });

        dialog.show();

    }

    public void ShowDialogSearch()
    {

        Dialog dialog = new Dialog(this);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_refer_and_earn_search);
        // Search starts on 0, meaning both kinds, unless the radio group selects manager (1) or
        // advertiser (2).
        type=0;

        RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.rgroup);
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                if (i == R.id.advertiser)
                    type=2;
                else if (i == R.id.both)
                    type=0;
                else if (i == R.id.manager)
                    type=1;
            }
        });


        CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp);
        ccode=ccp.getDefaultCountryCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                ccode="+"+selectedCountry.getPhoneCode();

            }
        });
        EditText edt = (EditText) dialog.findViewById(R.id.edt);

        dialog.findViewById(R.id.submit_btn).setOnClickListener(v -> {
            Anims anims = new Anims(v);
            dialog.dismiss();
            String phone = edt.getText().toString();

            if (phone.length() > 2 && phone.substring(0, 1).equals("0"))
                phone = phone.substring(1, phone.length());
            else if (phone.length() > 11)
                phone = "+" + phone;
            phone = "+" + ccode + getPhoneNummberWithoutCountryCode(phone);
            // Offset 0 makes getData clear the list and store these filters, so further pages
            // scrolled in keep the same search.
            getData(0,ccode,edt.getText().toString(),type);
        });

        dialog.show();

    }
    public void ShowDialogMessage(ReferAndEarnModel listing)
    {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_refer_and_earn_message);
        EditText edt_phone = (EditText) dialog.findViewById(R.id.edt_phone);
        EditText edt_email = (EditText) dialog.findViewById(R.id.edt_email);
        EditText edt_msg = (EditText) dialog.findViewById(R.id.edt_msg);
        TextView info = (TextView) dialog.findViewById(R.id.info);
        // Type 1 is labelled manager and every other value advertiser, the same split the list
        // rows use, and the listing's id is appended as its code.
        if (listing.type == 1)
            info.setText(getString(R.string.send_to2) + " " +  getString(R.string.manager) + " " + getString(R.string.code) + " " + listing.id);
        else
            info.setText(getString(R.string.send_to2) + " " +  getString(R.string.advertiser) + " " + getString(R.string.code) + " " + listing.id);

        dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Anims anims = new Anims(v);

                // The fields are checked in order phone, email, message. The first empty one gets
                // an error and the handler returns with the dialog still open. Text that is only
                // whitespace counts as empty because of trim.
                if (edt_phone.getText().toString().trim().length() == 0) {
                    edt_phone.setError(getString(R.string.is_empty));
                    return;
                }
                else
                    edt_phone.setError(null);

                if (edt_email.getText().toString().trim().length() == 0) {
                    edt_email.setError(getString(R.string.is_empty));
                    return;
                }
                else
                    edt_email.setError(null);


                if (edt_msg.getText().toString().trim().length() == 0) {
                    edt_msg.setError(getString(R.string.is_empty));
                    return;
                }
                else
                    edt_msg.setError(null);

                // The dialog closes only once all three fields pass the check.
                dialog.dismiss();

                MessageModel messageModel = new MessageModel();

                // Sender is this device's fingerprint and receiver is the listing's deviceid. The
                // model is sent with status 1 and the field text as typed, without trimming.
                messageModel.sdeviceid = DeviceMessageDigest.getInstance().fingerPrint();
                messageModel.rdeviceid = listing.deviceid;
                messageModel.message = edt_msg.getText().toString();
                messageModel.email = edt_email.getText().toString();
                messageModel.phone = edt_phone.getText().toString();
                messageModel.status = 1;
                setData(messageModel);
            }
        });

        dialog.show();
    }
    /**
     * Turns an international number into its national significant number. For example,
     * "+989121234567" parses to country code 98 and returns "9121234567". parse is given an empty
     * region, so the input must carry its own country code. If parsing throws
     * NumberParseException, the error is printed and the input comes back unchanged.
     */
    private String getPhoneNummberWithoutCountryCode(String phone)
    {
        // Get the instance of PhoneNumberUtil.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String phoneNationalNumber = null;
        try {
            final Phonenumber.PhoneNumber phNumber = phoneUtil.parse(phone, "");

            phoneNationalNumber = String.valueOf(phNumber.getCountryCode());

            // Get national number
            phoneNationalNumber = phoneUtil.getNationalSignificantNumber(phNumber);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return phone;
        }

        return phoneNationalNumber;
    }

    public void setLang()
    {
        // The language code saved under "lancc" in SharedPref becomes the default Locale and the
        // locale of the base context's resources. Only views and strings resolved after this call
        // use it.
        Locale locale = new Locale(SharedPref.read(this,"lancc"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }
    private void initToolbar()
    {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        mToolbar.setTitle(getString(R.string.refer_and_earn));
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (isInit)
            return;
        isInit = true;
        // isInit limits the automatic first load to one per activity instance, so coming back to
        // the screen later does not clear a list the user has paged or filtered.
        getData(0,"","",0);

    }

    MyRecyclerViewAdapter dataAdapter = null;
    /**
     * Static and set by setupView to the page received last, not to every row the adapter holds.
     */
    public static List<ReferAndEarnModel> aListSelect;
    private void getData(long offset,String ccode,String phone,int type)
    {
        // dataAdapter is created in setupRecyclerView during onCreate, so this must not run before
        // that or it throws a NullPointerException. A fresh list pages again from its start, and
        // its filters are kept for the further pages.
        if (offset == 0) {
            dataAdapter.clear();
            count = 0;
            pageCcode = ccode;
            pagePhone = phone;
            pageType = type;
        }


        // The server receives this device's fingerprint as id, along with the filters and the
        // offset as count. It answers with JSON that the requester maps to a list of
        // ReferAndEarnModel.
        new Requester.RequesterBuilder(this).setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/getreferandearn")
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")

                .addBodyParams("id", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("ccode",ccode)
                .addBodyParams("phone",phone)
                .addBodyParams("type", type)
                .addBodyParams("count", offset) // request offset
                .addMapClass(ReferAndEarnModel.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "SESSION_ID_PLACEHOLDER")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {
                        // The list is hidden behind the progress layout until this request
                        // succeeds or fails.
                        proLa.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString response) { // for logging the response
                        Log.d("Info", response.getResponse());
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object nameClass, int statusCode, boolean isCache) {
                        // onSuccess response
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        List<ReferAndEarnModel> aList = (List<ReferAndEarnModel>) nameClass;
                        // setupView itself switches to the UI thread, and it does nothing if the
                        // activity is finishing.
                        setupView(aList);

                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object nameClass) {
                        // onSuccess cache response with Cache Control

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception error, String status, String detail) {
                        // onError
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Log.e("Error", error.toString());
                        // A failed page is asked for again at the next scroll to the bottom.
                        if (offset > 0)
                            count = offset - 200;
                        // Opening the gate again here lets the next scroll to the bottom start a
                        // new request after a failure.
                        loading = true;

                    }
                }).build().executeAnSync();
    }
    /**
     * loading gates pagination. The scroll listener sets it to false when it asks for the next
     * page, and setupView or a failed request sets it back to true, so at most one page request
     * is started per response.
     */
    private boolean loading     = true;
    /**
     * Offset of the page requested last, moved in steps of 200. Example: the first load uses 0,
     * the first scroll to the end asks for 200, and if that page fails count goes back to 0, so
     * the next scroll asks for 200 again.
     */
    private long count = 0;
    /** The ccode, phone and type of the list shown, which its further pages are asked with. */
    private String pageCcode = "", pagePhone = "";
    /**
     * Set by getData whenever it starts again from offset 0, so the scroll listener keeps paging
     * with the filters in force.
     */
    private int pageType = 0;
    private void setupRecyclerView(RecyclerView  recyclerView)
    {

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        dataAdapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                int topRowVerticalPosition = 0;
                if (view != null && view.getChildCount() != 0)
                    topRowVerticalPosition = view.getChildAt(0).getTop();

                // Here we check if we are scrolling down
                if (dy > 0) {

                    int visibleItemCount    = mLayoutManager.getChildCount();
                    int totalItemCount      = mLayoutManager.getItemCount();
                    int pastVisibleItems    = mLayoutManager.findFirstVisibleItemPosition();


                    // Here we check if the user has reached the end of the list
                    if (loading && ((visibleItemCount+pastVisibleItems) >= totalItemCount)) {
                        loading = false;
                        count = count + 200;
                        getData(count,pageCcode,pagePhone,pageType);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder>
    {

        public LayoutInflater mInflater;
        /**
         * Holds every row loaded so far across pages. clear empties it for a new first page, and
         * addItem appends each later page.
         */
        public List<ReferAndEarnModel> countryList = new ArrayList<>();// Matches the entire list

        // data is passed into the constructor
        MyRecyclerViewAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }
        public void addItem(List<ReferAndEarnModel> listOfuser) {
            countryList.addAll(listOfuser);
            // The whole list is redrawn after each append, not just the new range.
            this.notifyDataSetChanged();

        }
        public void clear() {
            countryList.clear();
            this.notifyDataSetChanged();
        }


        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_refer_and_eran_row, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final ReferAndEarnModel listing = countryList.get(position);
            // The row's country picker only displays a flag and must not open its chooser when
            // tapped.
            holder.ccp.setClickable(false);

            // listing.ccode must be a plain decimal phone code. Anything Integer.parseInt rejects
            // throws NumberFormatException while the row binds.
            holder.ccp.setCountryForPhoneCode(Integer.parseInt(listing.ccode));
            holder.phone.setText("Code: " + listing.id);


            if (listing.type == 1) {
                holder.image.setImageResource(R.drawable.ic_managers_svgrepo_com);
                holder.type_name.setText(getString(R.string.manager));
            } else {
                holder.image.setImageResource(R.drawable.ic_loud_speaker_svgrepo_com_accent);
                holder.type_name.setText(getString(R.string.advertiser));
            }
            // Stores on the model the country name the row's picker reports, after the picker has
            // been set from the listing's phone code.
            listing.cname = holder.ccp.getDefaultCountryName();

            // The message button is hidden on the user's own listing, so a device cannot message
            // itself. INVISIBLE keeps the row layout unchanged. listing.deviceid must be non-null
            // here.
            if (listing.deviceid.equals(DeviceMessageDigest.getInstance().fingerPrint()))
                holder.call.setVisibility(View.INVISIBLE);
            else
                holder.call.setVisibility(View.VISIBLE);

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Anims anims = new Anims(v);
                     // Opens the message dialog for the listing this row was bound to; the
                     // listener is set again on each bind, so a recycled row never keeps an old
                     // listing.
                     ShowDialogMessage(listing);

                }
            });
            holder.whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Anims anims = new Anims(v);
                }
            });


        }





        // total number of rows
        @Override
        public int getItemCount() {
            return countryList.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView phone;
            CountryCodePicker ccp;
            TextView            type_name;
            ImageView image;
            Button whatsapp;
            Button call;

            ViewHolder(View itemView) {
                super(itemView);

                phone                       =               itemView.findViewById(R.id.phone);
                ccp                         =              itemView.findViewById(R.id.ccp);
                type_name                   =                itemView.findViewById(R.id.type_name);
                image                     =        itemView.findViewById(R.id.image);
                whatsapp                  =               itemView.findViewById(R.id.whatsapp);
                call                          =             itemView.findViewById(R.id.call);

            }
        }
    }

    public void setupView(List<ReferAndEarnModel> aList)
    {
        aListSelect = aList;
        // All UI work is posted to the UI thread and skipped once the activity is finishing,
        // because the request callbacks can arrive after the screen is gone.
        if (context != null && !context.isFinishing())
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // An empty page shows the not-found layout only if nothing is loaded yet.
                    // Example: if page two comes back empty while the adapter holds 200 rows, the
                    // check below hides it again.
                    if (aList.size() == 0) {
                        context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                    } else
                        context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);


                    if ( dataAdapter.countryList.size() > 0) {
                        context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                    }

                    if (aList.size() > 0) {
                        dataAdapter.addItem(aList);
                    }



                    // loading goes back to true even after an empty page, so another scroll to the
                    // end asks for the next offset after the one just tried.
                    loading = true;

                }
            });

    }

    private void setData(String ccode,String phone,int type)
    {


        // Posts this device's listing with its fingerprint as deviceid, the country code, the
        // phone text and the type. The reply is read as plain text.
        new Requester.RequesterBuilder(this).setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/setreferandearn")
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")

                .addBodyParams("deviceid", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("ccode",ccode)
                .addBodyParams("phone",phone)
                .addBodyParams("type",type)

                .addMapClass(ReferAndEarnModel.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "SESSION_ID_PLACEHOLDER")
                .setResponseContentType(ContentType.TEXT)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {
                        proLa.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString response) { // for logging the response
                        Log.d("Info", response.getResponse());
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object nameClass, int statusCode, boolean isCache) {
                        // onSuccess response
                        proLa.setVisibility(View.GONE);


                        // This success handler only hides the progress layout. The list becomes
                        // visible again through the reload's own handlers, and the reload drops
                        // any search filters.
                        getData(0,"","",0);


                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object nameClass) {
                        // onSuccess cache response with Cache Control

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception error, String status, String detail) {
                        // onError
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Log.e("Error", error.toString());

                    }
                }).build().executeAnSync();
    }

    private void setData(MessageModel messageModel)
    {


        // Posts every field of the message model. The reply is read as plain text, and the user is
        // told the result by a toast.
        new Requester.RequesterBuilder(this).setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/setmessagemodel")
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")

                .addBodyParams("sdeviceid", messageModel.sdeviceid)
                .addBodyParams("rdeviceid", messageModel.rdeviceid)
                .addBodyParams("message", messageModel.message)
                .addBodyParams("email", messageModel.email)
                .addBodyParams("phone", messageModel.phone)
                .addBodyParams("status", messageModel.status)
                .addMapClass(MessageModel.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "SESSION_ID_PLACEHOLDER")
                .setResponseContentType(ContentType.TEXT)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {
                        proLa.setVisibility(View.VISIBLE);
                        // Unlike the list requests, this one keeps the list visible while the
                        // message is sent.
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString response) { // for logging the response
                        Log.d("Info", response.getResponse());
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object nameClass, int statusCode, boolean isCache) {
                        // onSuccess response
                        proLa.setVisibility(View.GONE);

                        Toaster.makeText(ReferAndEarnActivity.this,
                                getString(R.string.success),
                                getString(R.string.success_ready_for_review),
                                MotionToastStyle.SUCCESS);



                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object nameClass) {
                        // onSuccess cache response with Cache Control

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception error, String status, String detail) {
                        // onError
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Toaster.makeText(ReferAndEarnActivity.this, getString(R.string.error),getString(R.string.error), MotionToastStyle.ERROR);

                    }
                }).build().executeAnSync();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, which adds the slide-left animation. The action_back
            // item finishes the activity directly, without that animation.
            this.onBackPressed();
        } else if (menuItem.getItemId() == R.id.action_back) {
            this.finish();
        }

        return super.onOptionsItemSelected(menuItem);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the slide-left transition replaces the default one
        // when the activity closes.
        Animatoo.animateSlideLeft(this);
    }



}
