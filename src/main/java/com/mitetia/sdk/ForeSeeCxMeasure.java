package com.mitetia.sdk;

import android.app.Application;

import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.product.ForeSeeProduct;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.internal.ForeSeeCxMeasureFacade;
import com.mitetia.sdk.internal.ForeSeeCxMeasureFacadeStub;

/**
 * This class is the main access point for the ForeSee CxMeasure.
 * This class handles all the interactions between the SDK and the main/host application.
 * Using this, the client application can interact with our CxMeasure module.
 * 
 * <p>
 * To use the CxMeasure product, call any of the public static APIs from
 * this class. Calls made before the SDK has started are queued.
 * </p>
 * 
 */

public class ForeSeeCxMeasure extends ForeSeeBase implements ForeSeeProduct{

    /**
     * Holds contact details set before the SDK has started; completeProductInitialization replays
     * them and setContactDetails clears them once started, so the latest value given before start
     * wins.
     */
    private static String temporaryContactDetails = null;

    /**
     * Either a stub or a real facade. The static API reads it from queued runnables, so it must be
     * assigned before any of them run.
     */
    protected static ForeSeeCxMeasureFacade instance = null;

    /**
     * ForeSee CXMeasure SDK Version
     * @return the version name of the SDK
     */
    public static String getVersion(){
        return "5.0.0";
    }

    /**
     * True once prepareProduct has installed the real facade; false for the stub.
     *
     * @return the boolean
     */
    @Override
    public boolean getIsStarted(){
        // Both checks are needed because the stub facade counts as an instance but may have no
        // tracker; a stub alone does not mean the product has started.
        return instance != null && instance.getTracker() != null;
    }

    @Override
    protected void initStubInstance() {
        // Placeholder used instead of prepareProduct on unsupported API levels, so static calls have a
        // non-null instance.
        instance = new ForeSeeCxMeasureFacadeStub();
    }

    @Override
    protected boolean prepareProduct(Application application, IConfiguration configuration){
        // TrackingContext must be prepared before the facade is built, because the facade receives
        // TrackingContext.Instance().
        boolean prepared = TrackingContext.prepare(application, configuration);

        instance = new ForeSeeCxMeasureFacade(application, TrackingContext.Instance());
        return prepared;
    }

    @Override
    protected void completeProductInitialization(final Application application, IConfiguration oldConfiguration, IConfiguration newConfiguration) {
        // A ConfigurationStub as the old configuration means no real configuration was loaded
        // before, so tracking is started here unless updateConfig has already started it.
        if (oldConfiguration instanceof ConfigurationStub){

            TrackingContext.start(application);
        }

        // Runs after the optional start so the new configuration is applied to the running
        // context in either case.
        TrackingContext.Instance().update(application, newConfiguration);

        // Replays details saved while the SDK had not started. By now setContactDetails should
        // take its started branch and clear the saved value.
        if (temporaryContactDetails != null)
        {
            ForeSeeCxMeasure.setContactDetails(temporaryContactDetails);
        }

    }


    @Override
    protected void resetProductState() {
        // Needs a real tracker; call this only while instance is the started facade.
        ForeSeeCxMeasure.instance.getTracker().resetAll();
    }
    
    /**
     * This API is used to set the contact details of the user.
     * If the SDK has not started yet, the details are kept and applied
     * once initialization completes.
     * <p>
     * Parameters :                                          
     * <ul>
     *      <li>contactdetails   - Contact details of the User</li>
     * </ul>
     * </p>
     */
    public static void setContactDetails(String contactdetails) {
        // Logged on every call, whether or not the SDK has started.
        EventLogger.logEvent(new Event(Event.EventType.SetContactDetails));
        if(!isForeSeeStarted()){
            // Only the last value is kept; earlier calls made before start are overwritten.
            temporaryContactDetails = contactdetails;
        }
        else{
            instance.getTracker().getCurrentConfiguration().setContactDetails(contactdetails);

            temporaryContactDetails = null;
        }
    }
    
    /**
     * Set the invitation Listener
     * <p>
     * Parameters :                                          
     * <ul>
     *      <li>inviteListener - Specify the custom InviteListener implementation class
     *      object.</li>                                                         
     * </ul>
     * </p>
     * @param inviteListener
     */
    public static void setInviteListener(BaseInviteListener inviteListener){
        // Unlike the CPP and page view calls, this is not queued; a listener set before start is
        // dropped.
        if(isForeSeeStarted()){
            instance.getTracker().setInviteListener(inviteListener);
        }
    }

    
    /**
     * To get the contact details set previously.
     * @return The Contact details
     */
    public static String getContactDetails(){
        // Returns null before start even if details were saved, because the saved value is not
        // read here.
        if(!isForeSeeStarted()) return null;
        return instance.getTracker().getCurrentConfiguration().getContactDetails();
    }
    
    /**
     * Add a custom attribute with key and value pair. Previously added key if 
     * any, should be removed. 
     * <p>
     * Parameters :                                          
     * <ul>
     *      <li>key - Key which the custom attribute is identified as</li>
     *      <li>value - Custom attribute to be added</li>  
     * </ul> 
     * </p>
     * @param key String representing the key
     * @param value String representing the value
     */
    public static void addCPPValue(final String key, final String value) {
        // Queued before start and run later against whatever instance is then assigned, so key and
        // value are captured as final.
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                instance.addCPPValue(key, value);
            }});    
    }
    

    /**
     * Append a custom attribute with the same key
     * <p>
     * Parameters :                                          
     * <ul>                                                  
     *      <li>key - Key which the custom attribute is identified as</li>  
     *      <li>value - Custom attribute to be added</li>   
     * </ul> 
     * </p>
     * @param key String representing the key
     * @param value String representing the value
     */
    public static void appendCPPValue(final String key, final String value) {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                instance.appendCPPValue(key, value);
                // The event is logged when the runnable runs, not when the call is made, so queued
                // calls log late.
                EventLogger.logEvent(new Event(Event.EventType.CustomCPPAppended));
            }});    
        
    }
    
    /**
     * Sets a custom attribute from an array.
     * <p>
     * Parameters :                                          
     * <ul>                                                  
     *      <li>key - Key which the custom attribute is identified as</li> 
     *      <li>valueArray - Chosen options</li>   
     * </ul> 
     * </p>
     * @param key String representing the key
     * @param valueArray String array representing the values
     */
    public static void setCPPValueFromArray(final String key, final String[] valueArray) {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                instance.setCPPValueFromArray(key, valueArray);
                EventLogger.logEvent(new Event(Event.EventType.CustomCPPSetFromArray));
            }});    
        
        
    }
    
    /**
     * Removes the key-value pair from the chosen variable
     * <p>
     * Parameters :                                          
     * <ul>                                                  
     *      <li>key - Key which the custom attribute is identified as</li>  
     * </ul> 
     * </p>
     * @param key String representing the key
     */

    public static void removeCPPValue(final String key) {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                instance.removeCPPValue(key);
            }});    
        
        

    }
    
    /**
     * Increments the number of pageviews for the session.
     */

    public static void incrementPageViews() {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                // Reads the static instance at run time, so a queued call uses the facade created
                // during start.
                ForeSeeCxMeasure.instance.getTracker().incrementPageViews();
            }});    
        

        
    }

    /**
     * This method will increment the number of times an event with same name has occurred
     * @param name The  name of the event to be added to an existing events tracking system
     */
    public static void incrementSignificantEventCountWithKey(final String name){
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){
            @Override
            public void run() {
                ForeSeeCxMeasure.instance.getTracker().incrementSignificantEventsCountWithKey(name);
            }});
    }

    
    /**
     * Manually check if user is eligible for a survey
     */
    public static void checkIfEligibleForSurvey() {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                ForeSeeCxMeasure.instance.getTracker().checkState();               
            }});    
        
    }
    
    /**
     * If using custom invitation, this API shall be called when a user, presented with
     * customized invitation, accepts the invitation.
     */
    public static void customInviteAccepted(){
        // Not queued: an acceptance before start is ignored.
        if (isForeSeeStarted()) {
            instance.getTracker().customInviteAccepted();
        }        
    }
    
    /**
     * If using custom invitation, this API shall be called when a user, presented with
     * customized invitation, declines the invitation.
     */
    public static void customInviteDeclined(){
        if (isForeSeeStarted()) {
            // Logged only when started, unlike setContactDetails, which logs on every call.
            EventLogger.logEvent(new Event(Event.EventType.CustomInviteDeclined));
            instance.getTracker().declineInvitation();
        }        
    }

    /**
     * Shows the invitation for the given survey ID on the UI thread of the current activity.
     */
    public static void showInviteForSurveyID(final String surveyId) {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {

                // Needs a current activity from the tracker. The invitation is posted to that
                // activity's UI thread because it shows UI; the outer runnable may run on another
                // thread.
                ForeSeeCxMeasure.instance.getTracker().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ForeSeeCxMeasure.instance.getTracker().triggerInvitation(surveyId);
                    }});

            }});
    }

    /**
     * Shows the survey for the given survey ID on the UI thread of the current activity.
     */
    public static void showSurveyForSurveyID(final String surveyId) {
        submitRunnableOrAddToQueueIfSdkNotStarted(new Runnable(){

            @Override
            public void run() {
                // Same pattern as showInviteForSurveyID: the survey is triggered on the current
                // activity's UI thread.
                ForeSeeCxMeasure.instance.getTracker().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ForeSeeCxMeasure.instance.getTracker().triggerSurvey(surveyId);
                    }});
            }});
    }

}
