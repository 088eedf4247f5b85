package com.salesforce.marketingcloud.b;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A listening object for async methods that report a result through {@link CallbackResult}
 */
public interface ResultListener {
	/**
	 * The result of an async method
	 * @param callbackResult The result of an async method
	 * @param resultBundle The data result of an async method
	 */
	void onResult(CallbackResult callbackResult, @NonNull Bundle resultBundle);
}
