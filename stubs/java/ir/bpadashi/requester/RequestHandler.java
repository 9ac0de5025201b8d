/*
 * Stand-in for the requester library's RequestHandler (ir.bpadashi.requester), which no registry
 * here serves; written afresh from the app's callers. Every callback runs on the main thread:
 * onStart before sending, onResponse with the raw body, then onSuccess or onError. onCache never
 * fires, as nothing is cached.
 */
package ir.bpadashi.requester;

import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;

public interface RequestHandler {

    void onStart();

    void onResponse(ParentContext parentContext, ResponseString response);

    void onSuccess(ParentContext parentContext, Object result, int statusCode, boolean isCache);

    void onCache(ParentContext parentContext, Object result);

    void onError(ParentContext parentContext, Exception exception, String status, String detail);
}
