/*
 * Fetches a list of CryptoModel entries with a POST on the first onResume and shows them in a
 * RecyclerView, with proLa as the progress overlay. It also lets the user submit a hash string for
 * verification. setData sends that hash together with the device fingerprint and expects a
 * StatusModel back. A non-null reply toasts its statusDes, turns on the pay_crypto_loading view in
 * SmsActivity's buy dialog if that dialog is showing, and finishes this activity. A null reply or
 * a failed request opens a dialog whose retry button resends the hash kept in the hash field.
 */
package ir.norvarel.music.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bpadashi.smspc.R;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.Model.CryptoModel;
import ir.norvarel.music.app.Model.StatusModel;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.fragment.RecyclerAdapterCrypto;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeviceMessageDigest;

import java.util.List;

public class CryptoActivity extends AppCompatActivity {


    /**
     * Starts false and is set by init on its first call. Because onResume calls init every time,
     * only the first resume of this instance fetches the list.
     */
    public boolean isInit = false;
    /**
     * Holds this activity. setupView and the verify success handler reach the activity through it.
     */
    private CryptoActivity context;
    FrameLayout proLa;
    RecyclerView recyclerView;
    /**
     * The value last passed to setData. The retry button in AlertError resends it, so a retry
     * always repeats the most recent submission.
     */
    String hash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_crypto);

        // Sizes the window to match its parent in both width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        proLa = findViewById(R.id.pro_la);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        final EditText hashEdt = findViewById(R.id.hash_edt);
        findViewById(R.id.hash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Anims(view);
                // The raw text is checked, so spaces count toward the length. A 9-character entry
                // only sets the error, while 10 or more clears the error and submits.
                if (hashEdt.getText().toString().length() < 10) {
                    hashEdt.setError(getString(R.string.plz_fill));
                } else {
                    hashEdt.setError(null);
                    setData(hashEdt.getText().toString());
                }

            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume; the isInit flag inside init turns all but the first call into
        // no-ops.
        init();
    }

    public void init() {

        // Already initialised, so nothing is fetched again.
        if (isInit) {


        } else {

            isInit = true;
            getData();
        }
    }

    private void getData() {


        // Posts to mainUrl plus the getcrypto path, maps the JSON reply to CryptoModel and swaps
        // proLa and the list between loading and result.
        new Requester.RequesterBuilder(this)
                .setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/getcrypto")
                .addMapClass(CryptoModel.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onResponse(ParentContext context, ResponseString responseString) {

                    }

                    @Override
                    public void onStart() {
                        proLa.setVisibility(View.VISIBLE);
                        // The list is hidden while loading and shown again in both onSuccess and
                        // onError.
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object responseBodyString, int statusCode, boolean isCacheResponse) {
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The handler treats the mapped body as a list of CryptoModel; the cast is
                        // unchecked.
                        List<CryptoModel> cryptoList = (List<CryptoModel>) responseBodyString;
                        setupView(cryptoList);

                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object responseBodyString) {

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String errorMessage, String errorDetail) {

                        proLa.setVisibility(View.GONE);
                        // On failure the list is made visible again and the exception is only
                        // logged; unlike setData, no dialog is shown here.
                        recyclerView.setVisibility(View.VISIBLE);
                        Log.e("Error", e.toString());

                    }
                }).build().executeAnSync();


    }

    /**
     * Returns early if context is null. Otherwise, on the UI thread, it shows not_found_layout for
     * an empty list and installs a fresh adapter. cryptoList must be non-null because size() is
     * called on it.
     */
    public void setupView(final List<CryptoModel> cryptoList) {

        if (context == null) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (cryptoList.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }

                RecyclerAdapterCrypto recyclerAdapterCrypto = new RecyclerAdapterCrypto(CryptoActivity.this, cryptoList);
                recyclerView.setAdapter(recyclerAdapterCrypto);
            }
        });


    }


    /**
     * Stores the hash for retries, then posts it as "hash" with the device fingerprint as "id" and
     * maps the reply to StatusModel.
     */
    public void setData(final String hash) {

        this.hash = hash;

        new Requester.RequesterBuilder(this)
                .setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/verifycrypto")
                .addBodyParams("id", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("hash", hash)
                .addMapClass(StatusModel.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onResponse(ParentContext context, ResponseString responseString) {
                    }

                    @Override
                    public void onStart() {
                        // Only the progress is shown here; the list stays as it was.
                        proLa.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object responseBodyString, int statusCode, boolean isCacheResponse) {

                        StatusModel statusModel = (StatusModel) responseBodyString;

                        // A null status hides the progress and opens the error dialog titled
                        // "ERROR", which lets the user retry.
                        if (statusModel == null) {

                            proLa.setVisibility(View.GONE);
                            AlertError(parentContext.getActivity(),"ERROR");

                        } else {

                            // Uses the application context so the toast can stay on screen after
                            // finish() below closes this activity.
                            Toast.makeText(MyApplication.getContext(),statusModel.statusDes, Toast.LENGTH_LONG).show();

                            // Both the static SmsActivity.context (non-null and not finishing) and
                            // its alertDialogBuy (non-null and showing) must pass. If either check
                            // fails, the loading view is not touched and only the finish happens.
                            if (SmsActivity.context != null && !SmsActivity.context.isFinishing()) {

                                if (SmsActivity.context.alertDialogBuy != null && SmsActivity.context.alertDialogBuy.isShowing()) {

                                    SmsActivity.context.alertDialogBuy.findViewById(R.id.pay_crypto_loading).setVisibility(View.VISIBLE);

                                }
                            }

                            context.finish();

                        }

                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object responseBodyString) {

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String errorMessage, String errorDetail) {

                        // The error paths hide the progress here, because a successful reply
                        // finishes the activity.
                        proLa.setVisibility(View.GONE);
                        Log.e("Error", e.toString());

                        // errorDetail becomes the dialog title.
                        AlertError(parentContext.getActivity(),errorDetail);

                    }
                }).build().executeAnSync();


    }

    /**
     * Shows a cancelable SweetAlertDialogCustom titled with text and two buttons. Retry dismisses
     * it and calls setData again with the stored hash, while close only dismisses. The caller
     * passes the activity obtained from the request's ParentContext.
     */
    public void AlertError(Context context, String text) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        SweetAlertDialogCustom sweetAlertDialogCustom = new SweetAlertDialogCustom(context);

        sweetAlertDialogCustom.setCancelable(true);
        sweetAlertDialogCustom.setTitle(text);
        sweetAlertDialogCustom.setConfirmButton(context.getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // Starts a whole new verify request, so a failure can lead to another dialog and
                // another retry.
                setData(hash);
            }
        });
        sweetAlertDialogCustom.setCancelButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialogCustom.show();


    }

}
