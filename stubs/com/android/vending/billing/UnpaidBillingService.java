// Stand-in for the app store's billing service, bound by the host for the billing intent. It
// answers "unpaid": nothing owned and no buy intent, unless a test's own call sets owned or
// buyIntent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
	public final ArrayList<String> owned = new ArrayList<String>();
	public PendingIntent buyIntent;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", buyIntent == null ? 3 : 0);
		result.putParcelable("BUY_INTENT", buyIntent);
		return result;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// No purchase data or signature lists, unlike the store's reply.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return result;
	}
}
