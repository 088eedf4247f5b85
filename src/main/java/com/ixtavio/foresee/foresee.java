/*
 * Bridges a Cordova plugin to the ForeSee class. Initialization starts it once with the
 * application. Every execute call, whatever its action, then reports a resume, increments the
 * "event1" count, adds five string values taken from the JavaScript arguments and runs the
 * eligibility check.
 */
package com.ixtavio.foresee;

import com.mitetia.sdk.ForeSee;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class foresee extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    ForeSee.start(cordova.getActivity().getApplication());
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        ForeSee.activityResumed(cordova.getActivity());
        ForeSee.incrementSignificantEventCountWithKey("event1");
        // args must hold at least five entries. A missing index makes getString throw
        // JSONException, so later values are not added and the eligibility check does not run,
        // although the resume and count calls before it already have.
        ForeSee.addCPPValue("umbu", args.getString(0));
        ForeSee.addCPPValue("uregion", args.getString(1));
        ForeSee.addCPPValue("useniorprod", args.getString(2));
        ForeSee.addCPPValue("ulob", args.getString(3));
        ForeSee.addCPPValue("usourcecode", args.getString(4));
        ForeSee.checkIfEligibleForSurvey();
        return true;
    }

}
