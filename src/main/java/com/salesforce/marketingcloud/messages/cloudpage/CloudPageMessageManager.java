package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * The application's view of its CloudPage messages: lists, counts and read/deleted state.
 */
public abstract class CloudPageMessageManager {

  /** The component's state as JSON, for diagnostics. */
  @Nullable protected abstract JSONObject componentState();

  public abstract List<CloudPageMessage> getCloudPageMessages();

  public abstract List<CloudPageMessage> getMessages();

  public abstract int getMessageCount();

  public abstract List<CloudPageMessage> getReadMessages();

  public abstract int getReadMessageCount();

  public abstract List<CloudPageMessage> getUnreadMessages();

  public abstract int getUnreadMessageCount();

  public abstract List<CloudPageMessage> getDeletedMessages();

  public abstract int getDeletedMessageCount();

  public abstract void setMessageRead(@NonNull CloudPageMessage message);

  public abstract void markAllMessagesRead();

  public abstract void deleteMessage(@NonNull CloudPageMessage message);

  public abstract void registerCloudPageResponseListener(CloudPageResponseListener listener);

  public abstract void unregisterCloudPageResponseListener(CloudPageResponseListener listener);

  /** Registered to hear of the messages the server answers with. */
  public interface CloudPageResponseListener {
  }
}
