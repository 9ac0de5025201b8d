/*
 * Reuses the list screen of ApiSaveListActivity but fills it from the server instead of the
 * device. The parent's onCreate creates the adapter and then calls getData, which posts to the
 * getprofileen service and passes the parsed list to the parent's setupView. A null body or a
 * failed request still ends in setupView, with an empty list, so the not-found view shows rather
 * than stale rows.
 */
package ir.norvarel.music.app;

import com.bpadashi.smspc.R;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.Model.ApiModel;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import www.sanju.motiontoast.MotionToastStyle;

/**
 * Lists the API set-ups that users shared through the server (ApiActivity's setprofileen), as the
 * server lists them; a tap hands one back to ApiActivity as a saved set-up does.
 */
public class ApiProfileListActivity extends ApiSaveListActivity {

    {
        // This block runs after the parent's field initialiser and before onCreate, so the toolbar
        // reads this title instead of api_load.
        title = R.string.api_profiles;
    }

    @Override
    public void getData() {
        new Requester.RequesterBuilder(this)
                .setUrl(UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/getprofileen")
                .addMapClass(ApiModel.class)
                .setRequestMethod(RequestMethod.POST)
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString response) {
                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int statusCode, boolean isCache) {
                        // A null body counts as no profiles; otherwise the result is taken as the
                        // ApiModel list named by addMapClass.
                        setupView(response == null ? new ArrayList<ApiModel>() : (List<ApiModel>) response);
                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {
                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String status, String detail) {
                        Toaster.makeText(ApiProfileListActivity.this, getString(R.string.error), e.toString(), MotionToastStyle.ERROR);
                        setupView(new ArrayList<ApiModel>());
                    }
                })
                .build().executeAnSync();
    }
}
