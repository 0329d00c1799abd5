/*
 * Binds to the Play Store in-app billing service. Once connected, it reads a saved flag; if owned
 * purchases have not yet been restored, it queries them, applies each one to the Main activity and
 * saves the flag, so later connections skip the query. The service field is set only in
 * onServiceConnected, so buy and queryPurchases depend on that callback having run, and both
 * swallow any exception.
 */
package com.garnobex.snake.free;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.garnobex.snake.GdprConsent;

import java.util.ArrayList;

public class BillingHelper {

	private static final String TAG_RESTORED="restored";
	/**
	 * Name of the preferences file; TAG_RESTORED is the boolean key inside it.
	 */
	private static final String TAG_RESTORED_DB="restored.db";

	
	public IInAppBillingService m_service;
	public Context m_context;
	public Main m_activity;
	public boolean m_bound=false;
	public boolean m_restored=false;
	public boolean m_buyStarted=false;
	
	public ServiceConnection m_conn = new ServiceConnection() { 
		   public void onServiceDisconnected(ComponentName arg0) { 
		        m_service = null; 
		        m_bound=false;	        
		    } 
		    public void onServiceConnected(ComponentName name, IBinder service) {
		        m_bound=true;
		        m_service = IInAppBillingService.Stub.asInterface(service);
		        // The flag must be loaded before it is tested, since m_restored starts false in
		        // every new helper.
		        loadRestored();
		        if(!m_restored)
		        	queryPurchases();
		    } 
		}; 
	
	public BillingHelper(Context parent, Main mainActivity) {
		m_context=parent;
		m_activity=mainActivity;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        parent.bindService(intent, m_conn, Context.BIND_AUTO_CREATE);
        m_buyStarted=false;
	}
	
	/**
	 * Even an empty list marks restoring as done and saves the flag.
	 */
	private void restoreItems(ArrayList<String> items) {
		for(int i=0;i<items.size();i++) {
			applyProduct(items.get(i));
		}
		m_restored=true;
		saveRestored();
	}
	
	private void loadRestored() {
		SharedPreferences options= m_context.getSharedPreferences(TAG_RESTORED_DB,Context.MODE_PRIVATE);
    	m_restored=options.getBoolean(TAG_RESTORED,false);
	}
	
	/**
	 * The id is not read, so any product has the same effect: onPurchase, a fade of fadeTarget
	 * from 0.0 to 1.0, and dismissal of the consent dialog.
	 */
	private void applyProduct(String id) {
		m_activity.onPurchase();
		m_activity.startFade(m_activity.fadeTarget,0.0f,1.0f);
    	GdprConsent.dismissDialog(m_activity);
	}
	
	private void saveRestored() {
		SharedPreferences options= m_context.getSharedPreferences(TAG_RESTORED_DB,Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed= options.edit();
		ed.putBoolean(TAG_RESTORED,m_restored);
		// commit writes synchronously, so the flag is stored before this returns.
		ed.commit();
	}
	
	public void unbind() {
		if(m_conn!=null)
			m_context.unbindService(m_conn);
	}
	
	public void buy(String id) {
		try {
			Bundle buyIntentBundle = m_service.getBuyIntent(3, m_context.getPackageName(),
					id, "inapp", "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			((Main)m_context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			m_buyStarted=true;
		} catch(Exception ex) {
			
		}
	}
	
	public void queryPurchases() {
		try {
			Bundle ownedItems = m_service.getPurchases(3, m_context.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Other response codes leave m_restored false, so the next connection queries again.
			if (response == 0) { //BILLING_RESPONSE_RESULT_OK
			   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			   restoreItems(ownedSkus);
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * This has the same effect as a restored purchase but leaves the restored flag unchanged.
	 */
	public void grantProduct(String id) {
		applyProduct(id);
		
	}
	
}
