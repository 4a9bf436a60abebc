/*
 * Reports whether three kinds of link, numbered 0 to 2, are up, gives the local interface name and
 * IPv4 address for each, and forwards system broadcasts about them to a single listener. The
 * constructor probes the WifiManager class by reflection, and the two flags it stores decide which
 * extra checks isConnected2 runs for type 0 and whether setListener subscribes to one extra
 * broadcast action. setListener registers the broadcast receiver when a listener is first set and
 * unregisters it when null is passed, so no callbacks arrive until a listener is set. When the
 * device brand starts with "generic", availability and interface names come from fixed answers
 * instead of system queries.
 */
package com.samsung.chord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ConnectivityUtils {
	private static final String TAG = "ConnectivityUtils";
	/**
	 * Static but assigned by every constructor, so all instances report whatever the most recently
	 * constructed one found.
	 */
	private static boolean emulator = false;

	private Context context = null;
	/**
	 * Keeps setListener from registering the receiver twice or unregistering one that is not
	 * registered, which Android rejects with an IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	private ConnectivityListener listener = null;
	/**
	 * Set once in the constructor when WifiManager exposes a public getWifiIBSSState method; it
	 * gates both the IBSS check in isConnected2 and the extra broadcast action added in
	 * setListener.
	 */
	private boolean ibssSupported = false;
	/**
	 * Set once in the constructor when WifiManager exposes a public no-argument getNetworkInfo
	 * method; it gates the reflective check in isConnected2.
	 */
	private boolean networkInfoSupported = false;
	
	public ConnectivityUtils(Context context) {
		this.context = context;
		// Lowercasing first means brands such as "Generic" and "generic_x86" both count.
		emulator = Build.BRAND.toLowerCase().startsWith("generic");
		
		ibssSupported = isWifiIbssSupported();
        networkInfoSupported = isNetworkInfoSupported();
        Log.d(TAG, "ConnectivityUtils : E(" + emulator + ") O(" + ibssSupported + ") S(" + networkInfoSupported + ")");	
	}

    /**
     * The type uses the same numbering as isAvailableInterfaceType (0 Wi-Fi network, 1 Wi-Fi
     * Direct, 2 access point), and the state is 0 for connected or enabled and 1 for disconnected
     * or disabled.
     */
    private void notifyListener(int type, int state) {
        if(null != this.listener) this.listener.onConnectionChanged(type, state);
    }
	
    /**
     * The callbacks run inside the receiver's onReceive; because registerReceiver is called
     * without a Handler, they arrive on the main thread.
     */
    public interface ConnectivityListener {
    	public void onLinkConfigurationChanged();
    	public void onConnectionChanged(int type, int state);
    	public void onScreenOn();
    }

    /**
     * Type 0 counts as up if any source reports it; the reflective checks run only when the
     * constructor found their method, and evaluation stops at the first true.
     */
    private boolean isConnected2() {
    	return isWifiConnected() 
        	|| ((ibssSupported) ? isWifiIbssActive() : false)
        	|| ((networkInfoSupported) ? isNetworkInfoConnected() : false);
    }
    
    private boolean isWifiConnected() {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected = false;
        // Missing NetworkInfo is logged and treated as not connected rather than throwing.
        if(null == networkInfo) {
            Log.e(TAG, "Fail to get Wi-Fi info");
        } else {
        	connected = networkInfo.isConnected();
        }
        return connected;
    }

    private boolean isWifiDirectConnected() {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 13: Wi-Fi P2P network type
        NetworkInfo networkInfo = cm.getNetworkInfo(13);
        boolean connected = false;
        if(null == networkInfo) {
            Log.e(TAG, "Fail to get Wi-Fi Direct info");
        } else {
        	connected = networkInfo.isConnected();
        }
        return connected;
    }

    /**
     * Any reflection failure, including a missing method, is logged and yields false, so callers
     * never see these exceptions.
     */
    private boolean isWifiApOn() {
    	boolean enabled = false;
        // isWifiApEnabled() is a hidden method
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
		try {
		    method = wm.getClass().getMethod("isWifiApEnabled");
	        try {
	            if (true == (Boolean)method.invoke(wm)) {
	                 Log.w(TAG, "ConnectivityUtils.isWifiApEnabled");
	                 enabled = true;
	            } else {
		            enabled = false;
	            }
	        } catch (IllegalArgumentException e) {
	            /* there shouldn't be any argument passed */
	            Log.w(TAG, "ConnectivityUtils.isWifiApEnabled : " + e);
	            enabled = false;
	        } catch (IllegalAccessException e) {
	            Log.w(TAG, "ConnectivityUtils.isWifiApEnabled : " + e);
	            enabled = false;
	        } catch (InvocationTargetException e) {
	            Log.w(TAG, "ConnectivityUtils.isWifiApEnabled : " + e);
	            enabled = false;
	        }
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "ConnectivityUtils.isWifiApEnabled : " + e);
		}
        return enabled;
    }

    /**
     * Only looks the method up; it is not invoked here, so true means present, not working.
     */
    private boolean isWifiIbssSupported() {
        boolean supported = false;
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = wm.getClass().getMethod("getWifiIBSSState");
            supported = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "ConnectivityUtils : It is not supported");
            supported = false;
        }
        return supported;
    }
    
    /**
     * Repeats the lookup on every call; the link counts as active only when getWifiIBSSState
     * returns 3 and the current connection info has a non-null BSSID, and reflection failures
     * leave the result false.
     */
    private boolean isWifiIbssActive() {
    	boolean enabled = false;
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = wm.getClass().getMethod("getWifiIBSSState");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "ConnectivityUtils : It is not supported!");
            return enabled;
        }

        try {
            if (3 == (Integer)method.invoke(wm)) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null && wi.getBSSID() != null) {
                    Log.d(TAG, "ConnectivityUtils.isSecFeature: enabled");
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
        } catch (java.lang.IllegalArgumentException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature : IllegalArgumentException");
        } catch (java.lang.IllegalAccessException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature : IllegalAccessException");
        } catch (java.lang.reflect.InvocationTargetException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature : InvocationTargetException");
        }
        
        return enabled;
    }

    /**
     * Only tests that the method exists; isNetworkInfoConnected does the actual call.
     */
    private boolean isNetworkInfoSupported() {
        boolean supported = false;
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = wm.getClass().getMethod("getNetworkInfo");
            supported = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "ConnectivityUtils : It is not supported2");
            supported = false;
        }
        return supported;
    }
    
    /**
     * Invokes WifiManager.getNetworkInfo reflectively and returns its isConnected result;
     * reflection failures are logged and give false.
     */
    private boolean isNetworkInfoConnected(){
    	boolean enabled = false;
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = wm.getClass().getMethod("getNetworkInfo");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "ConnectivityUtils : It is not supported2!");
            return enabled;
        }

        try {
            if(((NetworkInfo) method.invoke(wm)).isConnected()) {
                Log.d(TAG, "ConnectivityUtils.isSecFeature: connected");
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (java.lang.IllegalArgumentException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature2 : IllegalArgumentException");
        } catch (java.lang.IllegalAccessException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature2 : IllegalAccessException");
        } catch (java.lang.reflect.InvocationTargetException iae) { 
            Log.w(TAG, "ConnectivityUtils.isSecFeature2 : InvocationTargetException");
        }
        
        return enabled;
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
            // Sticky broadcasts replayed at registration are dropped, so a new listener hears only
            // changes made after setListener, not the current state.
            if(null == action || action.isEmpty() || this.isInitialStickyBroadcast()) return;
            if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))
            {
                final NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if(null == info) {
                	Log.d(TAG, "fail to extrainfo : " + action);
                	return;
                }

                // Wi-Fi Direct maps to type 1: connected gives state 0, anything else state 1.
                if(info.isConnected()) {
                	notifyListener(1, 0);
                } else {
                	notifyListener(1, 1);
                }
            }
            else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(null == info) {
                	Log.e(TAG, "fail to extrainfo : " + action);
                	return;
                } 

                // Only plain Wi-Fi networks are reported, and only the CONNECTED and DISCONNECTED
                // states; intermediate states such as CONNECTING produce no callback.
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                	State networkstate = info.getState();
                	if (State.CONNECTED == networkstate) {
                		notifyListener(0, 0);
                	} else if (State.DISCONNECTED == networkstate) {
                		notifyListener(0, 1);
                	}
                }
            }
            else if(action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) 
            {
                  // The default of -1 matches neither branch, so a missing extra is ignored; with
                  // WIFI_STATE_ENABLED at 3 and WIFI_STATE_DISABLED at 1, values 3 or 13 report
                  // enabled, 1 or 11 report disabled, and 12 reports nothing.
                  int state = intent.getIntExtra("wifi_state", -1);
                  // AP states may be reported as the Wi-Fi states or as the Wi-Fi states plus 10
                  if ((WifiManager.WIFI_STATE_ENABLED == state) || ((WifiManager.WIFI_STATE_ENABLED + 10) == state)) {
                	  notifyListener(2, 0);
                  } else if ((WifiManager.WIFI_STATE_DISABLED == state) || ((WifiManager.WIFI_STATE_DISABLED + 10) == state)) {
                	  notifyListener(2, 1);
                  }
            }
            else if(action.equals("android.net.wifi.LINK_CONFIGURATION_CHANGED")) 
            {
            	if(null != listener) {
            		listener.onLinkConfigurationChanged();
            	}
            }
            else if(action.equals(Intent.ACTION_SCREEN_ON))
            {
                  notifyScreenOn();
            }
            else if(action.equals("android.net.wifi.NETWORK_OXYGEN_STATE_CHANGE"))
            {
                // Reported as type 0, the same as plain Wi-Fi, so the listener cannot tell the two
                // sources apart.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(null == info) {
                    Log.e(TAG, "fail to extrainfo : " + action);
                    return;
                }
                if(info.isConnected()) {
                    Log.d(TAG, "OXYGEN is connected!");
                    notifyListener(0, 0);
                } else {
                    Log.d(TAG, "OXYGEN is disconnected!");
                    notifyListener(0, 1);
                }
            }
        }
    };

    private void notifyScreenOn()
    {
        if(null != listener)
        {
        	Log.w(TAG, "notifyScreenOn if");
            listener.onScreenOn();
        }
    }


    /**
     * Set IB connectivity listener. To remove the listener, set to null
     * @param listener listener
     */
    public synchronized void setListener(ConnectivityListener listener) 
    {
        // Swapping one non-null listener for another keeps the existing registration and filter;
        // only null unregisters.
        this.listener = listener;
        
        if(null == this.listener) {
        	if(this.receiverRegistered) {
        		context.unregisterReceiver(receiver);
        	}
        	this.receiverRegistered = false;
        } else {
        	if(!this.receiverRegistered) {
        		IntentFilter intent = new IntentFilter();
        		intent.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        		intent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        		intent.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
    	        intent.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED");	    
                intent.addAction(Intent.ACTION_SCREEN_ON);
                // Decided at registration time, so it follows the support check made in the
                // constructor.
                if(ibssSupported) intent.addAction("android.net.wifi.NETWORK_OXYGEN_STATE_CHANGE");
                context.registerReceiver(receiver, intent);

            	this.receiverRegistered = true;
        	}        	
        }
    }

    
    /**
     * whether emulator?
     * @return true if emulator, else false
     */
    public boolean isEmulator()
    {
    	return emulator;
    }
    
    
	public boolean isAvailableInterfaceType(int type)
    {    	
    	boolean ret = false;
    	// On an emulator, types 0 to 2 are always reported available without querying the system;
    	// for example type 3 gives false and a warning.
    	if(isEmulator()) {
    		if(type >= 0 && type <= 2) {
    			ret = true;
    		} else {
    			Log.w(TAG, "ConnectivityUtils.isAvailableInterfaceType : invalid interface type (" + type + ")");
    		}
    		
    		return ret;
    	}

    	// Type 0 combines several checks through isConnected2, type 1 reads the Wi-Fi Direct
    	// network state, and type 2 asks whether the access point is enabled.
    	if (type == 0) {
    		ret = isConnected2();
    	} else if (1 == type)	{
    		ret = isWifiDirectConnected();	
    	} else if (2 == type) {
            ret = isWifiApOn();
    	} else {
    		Log.w(TAG, "ConnectivityUtils.isAvailableInterfaceType : invalid interface type (" + type + ")");
    	}
    		
    	return ret;
    }

    public String getIp4Address(int type) {
    	try {
        	// Returns the first non-loopback IPv4 address of the interface for this type, or ""
        	// when the interface is absent, has no such address, or a SocketException occurs.
        	String name = getInterfaceName(type);        	
    		NetworkInterface iface = NetworkInterface.getByName(name);
    		if (iface == null) {
    			return "";
    		}
    		
    		Enumeration<InetAddress> addrs =  iface.getInetAddresses();
    		while (addrs.hasMoreElements()) {
    			InetAddress addr = addrs.nextElement();
    			// IPv6 and loopback addresses are skipped; among several IPv4 addresses,
    			// enumeration order decides which one is returned.
    			if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
    				return addr.getHostAddress();
    			}
    		}
    	} catch (SocketException e) {
    		Log.e(TAG, "ConnectivityUtils.getIp4Address : " + e);
    	}
    	
    	return "";
    }
    
    public String getInterfaceName(int type) {
    	String name = null;
    	// On an emulator every type, even an invalid one, maps to "eth0"; elsewhere types 0 and 2
    	// share "wlan0" and unknown types return null.
    	if (isEmulator()) {
    		name = "eth0";
    		return name;
    	}
    	
    	if (0 == type) {
    		name = "wlan0";
    	} else if (1 == type) {
    		name = "p2p-wlan0-0";
    	} else if (2 == type) {
    		name = "wlan0";
    	} else {
    		Log.w(TAG, "ConnectivityUtils.getInterfaceName : invalid interface type (" + type + ")");
    	}    	
    	return name;
    }
	    
}
