/*
 * Receives the three outcomes of a survey invitation (shown, accepted or declined), each with the
 * measure configuration it concerns.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.EventListener;

public interface InviteListener extends EventListener {

    public void invitePresented(MeasureConfigurationInternal config);

    public void inviteAccepted(MeasureConfigurationInternal config);

    public void inviteDeclined(MeasureConfigurationInternal config);
}
