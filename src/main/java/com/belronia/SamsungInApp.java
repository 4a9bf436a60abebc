/*
 * Wraps a Samsung in-app purchase service for a Unity game. Unity calls the public methods, and
 * every outcome goes back as a UnitySendMessage to the GameObject named by the shared listener
 * name. StartIapService binds the service and then calls init on the connector, and only a zero
 * status from init sets m_isBind. LoadItems and RestoreItems use m_IAPConnector directly, so they
 * must wait for that. Both run on the UI thread and turn the returned string list into a JSON
 * object keyed by index. Purchases and account certification are handed to separate activities,
 * and DeInit undoes the binding and clears the listener name.
 */
package com.belronia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.sec.android.iap.IAPConnector;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SamsungInApp
{
    // VALUES FOR SERVICE
    public static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
    /**
     * Used as the action of the bind intent, which StartIapService also restricts to
     * IAP_PACKAGE_NAME.
     */
    public static final String IAP_SERVICE_NAME = "com.sec.android.iap.service.iapService";
    /**
     * IsValidIapPackage compares this with the hashCode of the first signature of the installed
     * IAP package, and any other value makes it report false.
     */
    public static final int IAP_SIGNATURE_HASHCODE = 2055122763;
    /**
     * API level 12. From this level on, the store intent also gets FLAG_INCLUDE_STOPPED_PACKAGES,
     * which is defined below with the same value as the platform flag.
     */
    private static final int HONEYCOMB_MR1 = 12;
    public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;

    // VALUES FOR REQUEST CODE
    public static final int REQUEST_CODE_IS_IAP_PAYMENT = 1;
    public static final int REQUEST_CODE_IS_ACCOUNT_CERTIFICATION = 2;

    // VALUES FOR IAP_PAYMENT RESULT CODE
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    // KEY VALUES FOR RESULT BUNDLE INTENT
    public static final String KEY_NAME_RESULT_OBJECT = "RESULT_OBJECT";
    public static final String KEY_NAME_RESULT_LIST = "RESULT_LIST";			// ArrayList<String>, 상품 목록
    public static final String KEY_NAME_STATUS_CODE = "STATUS_CODE";			// int, 상태 코드
    public static final String KEY_NAME_ERROR_STRING = "ERROR_STRING";			// String, 에러 코드
    public static final String KEY_NAME_THIRD_PARTY_NAME = "THIRD_PARTY_NAME";	// String, PPurchase packageName
    public static final String KEY_NAME_ITEM_GROUP_ID = "ITEM_GROUP_ID";		// String, 구매할 상품 그룹 ID
    public static final String KEY_NAME_ITEM_ID = "ITEM_ID";					// String, 구매할 상품 ID
    public static final String KEY_NAME_IAP_UPGRADE_URL = "IAP_UPGRADE_URL";	// String, Samsung IAP Upgrade URL
	

    /**
     * Item type codes are two-digit strings, and LoadItems always asks for ITEM_TYPE_ALL.
     */
    public static final String ITEM_TYPE_ALL = "10";
    public static final String ITEM_TYPE_CONSUMABLE = "00";
    public static final String ITEM_TYPE_NON_CONSUMABLE = "01";
    public static final String ITEM_TYPE_SUBSCRIPTION = "02";

    // ERROR CODE
    public static final int IAP_ERROR_NONE = 0;
    /**
     * These codes arrive under STATUS_CODE. The methods here only compare against IAP_ERROR_NONE,
     * so every other code, listed here or not, is reported to Unity as a failure.
     */
    public static final int IAP_ERROR_INITIALIZATION = -1000; // Initialization
    public static final int IAP_ERROR_NEED_APP_UPGRADE = -1001; // Need IAP package upgrade
    public static final int IAP_ERROR_COMMON = -1002; // Common error
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003; // Already purchased
    public static final int IAP_ERROR_WHILE_RUNNING = -1004; // while purchasing, if you call other request, will be happen this error
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005; // Request to purchase the product that is not registered
    public static final int IAP_ERROR_CONFIRM_INBOX = -1006; // confirmInbox() error
	
	
    /**
     * Set when the service connects and cleared on disconnect or DeInit. It is null until then, so
     * the query methods depend on StartIapService having completed.
     */
    private IAPConnector m_IAPConnector = null;
    private ServiceConnection m_serviceConn= null;
    private Activity m_mainActivity= null;
    /**
     * True only after init on the connector returned IAP_ERROR_NONE. StartIapService uses it to
     * skip rebinding and answer at once.
     */
    public boolean m_isBind= false;
    /**
     * Static, so every instance shares it and GetListenerName can read it. The last constructor
     * call wins, and DeInit resets it to empty.
     */
    static private String m_listenerName= "";
    /**
     * Developer mode value passed to init and getItemList. It starts at 0 and only
     * SetDeveloperFlag changes it.
     */
    int m_mode= 0;

    /**
     * Captures the Unity activity that is current at construction. Every later bind, dialog and
     * activity start goes through this one reference.
     */
    public SamsungInApp(String listenerName)
    {
        Log("constructor with "+String.valueOf(m_mode));
        m_mainActivity= UnityPlayer.currentActivity;
        m_listenerName= listenerName;
    }

    /**
     * Static accessor, so code without a reference to this instance can address the same Unity
     * listener.
     */
    static public String GetListenerName() { return m_listenerName; }

    // Logging is disabled
    private static void Log(String str) {}

    /**
     * Builds the dialog on the UI thread, so any thread may call it. Pressing OK runs
     * onClickRunable first, then dismisses the dialog, then finishes activity if bAttachFinish is
     * set. With that flag, cancelling the dialog also finishes activity, so either way out ends
     * it.
     */
    private void showIapDialog(final Activity activity, final String title, final String message, final boolean bAttachFinish, final Runnable onClickRunable) {

        m_mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        if (onClickRunable != null) onClickRunable.run();
                        di.dismiss();

                        if(bAttachFinish) {
                            activity.finish();
                        }
                    }
                });
                if(bAttachFinish) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface di) {
                            activity.finish();
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /**
     * Does nothing unless a connection object exists. It unbinds even when init failed, because
     * m_serviceConn is kept in that case. It then clears all binding state, so a later
     * StartIapService binds again from scratch.
     */
    public void DeInit()
    {
        if(m_serviceConn != null)
        {
            if(m_mainActivity != null) m_mainActivity.unbindService(m_serviceConn);
            m_serviceConn= null;
            m_IAPConnector= null;
            m_isBind= false;
            m_listenerName= "";
        }
    }

    public int GetDeveloperFlag()
    {
        return m_mode;
    }

    /**
     * Shows a dialog whose OK opens the store detail page of the IAP package. Because true is
     * passed for bAttachFinish, both OK and cancel then finish the main activity.
     */
    public void InstallIapPackage(String caption, String acceptMessage) {
        final Runnable run= new Runnable()
        {
            public void run()
            {
                Uri marketUri;
                marketUri = Uri.parse("samsungapps://ProductDetail/" + IAP_PACKAGE_NAME);
                Intent marketIntent = new Intent();
                marketIntent.setData(marketUri);

                // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, so older versions get the
                // intent without it.
                if(Build.VERSION.SDK_INT >= HONEYCOMB_MR1)
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|FLAG_INCLUDE_STOPPED_PACKAGES);
                else
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                m_mainActivity.startActivity(marketIntent);
            }
        };

        showIapDialog(m_mainActivity, caption, acceptMessage, true, run);
    }

    /**
     * Asks the package manager for the IAP package. A NameNotFoundException is the not-installed
     * case and gives false.
     */
    public boolean IsInstalledIapPackage(){
        boolean result;
        PackageManager pm= m_mainActivity.getPackageManager();
        try {
            pm.getApplicationInfo(IAP_PACKAGE_NAME, PackageManager.GET_META_DATA);
            result= true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result= false;
        }
        return result;
    }

    /**
     * Starts true and drops to false on a hash mismatch or on any exception, such as a missing
     * package or an empty signatures array. Only the first signature is checked.
     */
    public boolean IsValidIapPackage(){
        boolean result= true;

        try {
            PackageManager pm= UnityPlayer.currentActivity.getPackageManager();

            PackageInfo info= pm.getPackageInfo(IAP_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            Signature signature= info.signatures[0];

            if(signature.hashCode() != IAP_SIGNATURE_HASHCODE) result= false;
        } catch (Exception e) {
            e.printStackTrace();
            result= false;
        }

        return result;
    }

    /**
     * Requires a connected service, because m_IAPConnector is called without a null check. Nothing
     * is returned; the result arrives later as OnItemsLoaded with a JSON string, or
     * OnItemsLoadFail with a reason.
     */
    public void LoadItems(final String itemGroup, final int itemCnt){

        Log("LoadItems for '"+itemGroup+"'");
        m_mainActivity.runOnUiThread(new Runnable(){
            public void run(){
                Bundle bundle;
                try {
                    // Passes the developer mode, this app's package name, the group, the fixed
                    // value 1 and itemCnt, and asks for all item types.
                    bundle = m_IAPConnector.getItemList(m_mode, m_mainActivity.getPackageName(), itemGroup, 1, itemCnt, ITEM_TYPE_ALL);
                } catch (RemoteException e) {
                    Log(e.getMessage());
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoadFail", e.getMessage());
                    return;
                }
                if(bundle == null){
                    Log("LoadItems == null");
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoadFail", "List of items is null");
                    return;
                }

                // Bundle.getInt yields 0 when the key is absent, so a bundle without a status
                // counts as IAP_ERROR_NONE.
                int statusCode = bundle.getInt(KEY_NAME_STATUS_CODE);
                if(statusCode != IAP_ERROR_NONE){
                    Log("StatusCode is "+String.valueOf(statusCode));
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoadFail", "StatusCode is "+String.valueOf(statusCode));
                    return;
                }

                // A missing list fails with its own message, separate from the non-zero-status
                // case.
                ArrayList<String> itemGroupIdList = bundle.getStringArrayList(KEY_NAME_RESULT_LIST);
                if(itemGroupIdList != null){
                    JSONArray jsonArray = new JSONArray(itemGroupIdList);

                    //create JSonObject for unity
                    JSONArray keys = new JSONArray();
                    // Each list entry becomes a value under its index as a string key. For
                    // example, entries a and b get keys "0" and "1" and give {"0":"a","1":"b"}.
                    for(int i = 0; i< jsonArray.length(); i++) keys.put(String.valueOf(i));
                    try {
                        // toJSONObject returns null for an empty array, so the empty case is
                        // written as "{}" directly instead of calling toString on null.
                        String buf= jsonArray.length() == 0 ? "{}" : jsonArray.toJSONObject(keys).toString();
                        UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoaded", buf);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log(e.getMessage());
                        UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoadFail", e.getMessage());
                        return;
                    }
                }
                else{
                    Log("List of items is null");
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsLoadFail", "List of items is incorrect ArrayList");
                    return;
                }
            }
        });
    }

    /**
     * Same flow and precondition as LoadItems, but it reads the purchase inbox and reports
     * OnItemsRestored or OnItemsRestoreFail.
     */
    public void RestoreItems(final String itemGroup, final int itemCnt){
        Log("RestoreItems for '"+itemGroup+"'");
        m_mainActivity.runOnUiThread(new Runnable(){
            public void run(){
                Bundle bundle;
                try {
                    Date currentTime = new Date();
                    // Formats today as eight digits (year, month, day) in the default locale. This
                    // is the upper bound of the inbox query, and the lower bound is the fixed
                    // literal in the same form.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
                    String DateTime_NOW = formatter.format(currentTime);	// 2013년 7월 26일이면 20130726
                    Log("DateTime_NOW: " +DateTime_NOW);
                    // Unlike getItemList, this call takes no developer mode.
                    bundle = m_IAPConnector.getItemsInbox(m_mainActivity.getPackageName(), itemGroup, 1, itemCnt, "20130720", DateTime_NOW);
                } catch (RemoteException e) {
                    Log(e.getMessage());
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestoreFail", e.getMessage());
                    return;
                }
                if(bundle == null){
                    Log("LoadItems == null");
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestoreFail", "LoadItems == null");
                    return;
                }

                int statusCode = bundle.getInt(KEY_NAME_STATUS_CODE);
                if(statusCode != IAP_ERROR_NONE){
                    Log("statusCode is "+String.valueOf(statusCode));
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestoreFail", "statusCode is "+String.valueOf(statusCode));
                    return;
                }
                ArrayList<String> itemGroupIdList = bundle.getStringArrayList(KEY_NAME_RESULT_LIST);
                if(itemGroupIdList != null){
                    JSONArray jsonArray = new JSONArray(itemGroupIdList);

                    //create JSonObject for unity
                    JSONArray keys = new JSONArray();
                    for(int i = 0; i< jsonArray.length(); i++) keys.put(String.valueOf(i));
                    try {
                        // Same index-key conversion and empty-list guard as in LoadItems.
                        String buf= jsonArray.length() == 0 ? "{}" : jsonArray.toJSONObject(keys).toString();
                        UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestored", buf);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log(e.getMessage());
                        UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestoreFail", e.getMessage());
                        return;
                    }
                }
                else{
                    Log("List of items is null");
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnItemsRestoreFail", "List of items is null");
                    return;
                }
            }
        });
    }

    /**
     * Affects only calls made afterwards, so set it before StartIapService if init is to see it.
     */
    public void SetDeveloperFlag(int i) { m_mode= i;}
    /**
     * Starts AccountActivity over the main activity and returns at once.
     */
    public void StartAccountActivity()
    {
        m_mainActivity.startActivity(new Intent(m_mainActivity, AccountActivity.class));
    }

    /**
     * When already bound, it only repeats OnServiceConnected. Otherwise it binds with
     * BIND_AUTO_CREATE, and success is reported only after both the connection callback and init
     * succeed. Any failure along the way leaves m_isBind false and sends OnServiceConnectFail.
     */
    public void StartIapService()
    {
        Log("StartIapService");
        if(m_isBind)
            UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnected", "");
        else
        {
            m_serviceConn= new ServiceConnection()
            {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log("IAP Service Connected recieve...");
                    // asInterface wraps the binder, and a null result is treated as a failed
                    // connection.
                    m_IAPConnector= IAPConnector.Stub.asInterface(service);
                    if(m_IAPConnector == null){
                        Log("IAP m_IAPConnector is NULL!..");
                        m_isBind= false;
                        UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnectFail", "Unknown error");
                        return;
                    }
                    else{
                        // The toast is shown before init runs, so it appears even when init then
                        // fails.
                        Toast.makeText(m_mainActivity, "Connected. Start init IAP", Toast.LENGTH_LONG).show();
                        // init runs in a task posted to the UI thread, after this callback
                        // returns.
                        m_mainActivity.runOnUiThread(new Runnable(){
                            public void run(){
                                try{
                                    Log("Start initing connector");
                                    Bundle bundle= m_IAPConnector.init(m_mode);
                                    Log("connector inited!");
                                    if(bundle == null){
                                        Log("IAP m_IAPConnector bundle == null!");
                                        m_isBind= false;
                                        UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnectFail", "Inited bundle is null");
                                        return;
                                    }
                                    int StatusCode = bundle.getInt(KEY_NAME_STATUS_CODE);
                                    if(StatusCode != IAP_ERROR_NONE){
                                        Log("IAP m_IAPConnector statusCode is "+String.valueOf(StatusCode));
                                        m_isBind= false;
                                        // On a non-zero status, the service's own ERROR_STRING is
                                        // forwarded to Unity instead of the code.
                                        UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnectFail", bundle.getString(KEY_NAME_ERROR_STRING));
                                        return;
                                    }
                                    Log("OnServiceConnected Succesfull!");
                                    m_isBind= true;
                                    UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnected", "");
                                }
                                catch (RemoteException e) {
                                    m_isBind= false;
                                    e.printStackTrace();
                                    UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceConnectFail", e.getMessage());
                                }
                            }
                        });
                    }
                }

                // Runs when the service goes away. m_serviceConn stays bound, so the platform may
                // call onServiceConnected again later, which reruns init.
                public void onServiceDisconnected(ComponentName name) {
                    Log("IAP Service Disconnected...");
                    m_IAPConnector = null;
                    m_isBind= false;
                    UnityPlayer.UnitySendMessage(m_listenerName, "OnServiceDisconnected", "Unknown error");
                }
            };

            // Setting the package makes the action resolve only within the IAP package.
            Intent bindIntent = new Intent(IAP_SERVICE_NAME);
            bindIntent.setPackage(IAP_PACKAGE_NAME);
            m_mainActivity.bindService(bindIntent, m_serviceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only launches PurchaseActivity with the group and item IDs in its extras under
     * KEY_NAME_ITEM_GROUP_ID and KEY_NAME_ITEM_ID. No purchase call is made on the connector here.
     */
    public void StartPurchase(String itemGroupId, String itemId)
    {
        Log("StartPurchase "+itemGroupId+"   "+itemId);
        Intent intent;
        intent = new Intent(m_mainActivity, PurchaseActivity.class);
        Bundle Args = new Bundle();
        Args.putString(KEY_NAME_ITEM_GROUP_ID, itemGroupId);
        Args.putString(KEY_NAME_ITEM_ID, itemId);
        intent.putExtras(Args);

        m_mainActivity.startActivity(intent);
    }

}
