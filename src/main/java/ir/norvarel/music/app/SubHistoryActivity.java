/*
 * Fetches the current device's history records from the server and lists them in a RecyclerView,
 * with a progress frame shown while the request runs. onResume calls init, and init starts getData
 * only on the first resume of this instance. getData posts the device fingerprint, and the
 * requester maps the JSON reply to SubHistory objects. Its callbacks swap visibility between proLa
 * and recyclerView, and on success they hand the list to setupView. setupView shows or hides the
 * empty-state view and installs a fresh adapter on the UI thread.
 */
package ir.norvarel.music.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bpadashi.smspc.R;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.Model.SubHistory;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.fragment.RecyclerAdapterSubHistory;
import ir.norvarel.music.app.utils.DeviceMessageDigest;

import java.util.List;

public class SubHistoryActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate; setupView returns early while it is still null.
     */
    private SubHistoryActivity context;
    /**
     * Set before the fetch starts and never cleared in this class, so coming back to the screen
     * does not reload the list.
     */
    public boolean isInit = false;
    FrameLayout proLa;
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_sub_history);
        // Stretches the window to the full screen width and height, overriding whatever size the
        // theme or layout would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        proLa = (FrameLayout) findViewById(R.id.pro_la);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reaches init, but the isInit guard lets only the first one issue the
        // request.
        init();
    }

    public void init(){
        if(isInit){
            return;
        }
        isInit = true;
        getData();
    }

    private void getData(){
        // Posts id (the device fingerprint) and app as body fields, expects JSON mapped to
        // SubHistory, and runs asynchronously; the callbacks below drive the views.
        new Requester.RequesterBuilder(this).setUrl(UrlUtils.getInstance().mainUrl+ "/bulksmssender/restful/services/getsubhistory")
                .addBodyParams("id", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("app", "google")
                .addMapClass(SubHistory.class).setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {
                        // While the request is in flight, the list is hidden and the progress
                        // frame shown.
                        proLa.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCache(ParentContext context, Object request) {

                    }

                    @Override
                    public void onResponse(ParentContext context, ResponseString result) {

                    }

                    @Override
                    public void onSuccess(ParentContext context, Object result, int statusCode, boolean isCached) {
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The requester was given SubHistory as its map class; the unchecked cast
                        // means a reply of another shape fails here with a ClassCastException.
                        List<SubHistory> items = (List<SubHistory>) result;
                        setupView(items);
                    }

                    @Override
                    public void onError(ParentContext context, Exception exception, String status, String errorBody) {
                        // On failure the progress frame goes away and the error is only logged; no
                        // adapter is set and the empty-state view is left unchanged.
                        proLa.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Log.e("Error",exception.toString());
                    }
                }).build().executeAnSync();
    }

    public void setupView(List<SubHistory> items){
        if(context == null){
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list shows not_found_layout and any other size hides it; the adapter is
                // set either way.
                if (items.size() == 0) {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
                } else {
                    context.findViewById(R.id.not_found_layout).setVisibility(View.GONE);
                }
                // Each call builds a new adapter, replacing any earlier one on the RecyclerView.
                RecyclerAdapterSubHistory adapter = new RecyclerAdapterSubHistory(SubHistoryActivity.this, items);
                recyclerView.setAdapter(adapter);
            }
        });

    }
}
