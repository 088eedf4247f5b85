package com.mitetia.sdk.cxMeasure.tracker.url;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.constants.Values;
import com.mitetia.sdk.cxMeasure.tracker.QueryBuilder;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Builds the addresses on the survey servers.
 */
public class SurveyUrlBuilder {

    /**
     * The survey servers' base URL (ends with '/').
     */
    public String getBaseUrl() {
        return Values.getBaseUrl();
    }

    /**
     * The measure's survey page for the current respondent, with the CPPs, e.g.
     * base + "survey?sid=app_1&cid=abc&rid=...&cpp[region]=north".
     */
    public String build(MeasureConfigurationInternal measure) {
        TrackingContext context = TrackingContext.Instance();
        // The SID comes URL-encoded from the measure, so it goes in without further encoding.
        StringBuilder query = new StringBuilder("sid=" + measure.getURLEncodedSID());
        // The CID also comes already encoded and goes in raw; the respondent id below is passed
        // plain to appendEncodedParam.
        QueryBuilder.appendRawParam(query, "cid", context.getURLEncodedCID());
        try {
            QueryBuilder.appendEncodedParam(query, "rid=%s", context.getCurrentStateRespondentId());
            // CPPs follow in the persisted map's iteration order.
            for (Map.Entry<String, String> cpp : context.getPersistedCPPs().entrySet()) {
                QueryBuilder.appendCppParam(query, cpp.getKey(), cpp.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is turned unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
        return getBaseUrl() + "survey?" + query;
    }
}
