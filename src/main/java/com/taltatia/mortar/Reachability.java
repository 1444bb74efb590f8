/*
 * Checks network connectivity on a background thread and keeps the result in a volatile static
 * flag, so callers on other threads see the newest value. isOnline starts a new check only when no
 * earlier check thread is still running, and returns the cached value otherwise. Only the first
 * successful call waits for its check; later calls return the previous result while the new check
 * runs. getReachability combines the Wi‑Fi connection state with isOnline to give a numeric
 * reachability code.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability
{
	private static boolean s_firstTime = true;
	private static volatile boolean s_isOnline = true;
	private static Thread s_currentThread;

	public static boolean isOnline()
	{
		// While a check is still running, no second thread is started and the last known value is
		// returned.
		if( (s_currentThread != null) && (s_currentThread.getState() != Thread.State.TERMINATED))
		{
			return s_isOnline;
		}
		
		s_currentThread = new Thread(new Runnable()
        {
            public void run()
            {
            	ConnectivityManager connectivityManager = (ConnectivityManager) MortarApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == connectivityManager)
                {
                	s_isOnline = false;
                }
                else
                {
	                NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
	
	                if (null == netInfoArray)
	                {
	                	s_isOnline = false;
	                }
	                else
	                {
		                // The result is built in a local, so s_isOnline is written once per check;
		                // it ends up true as soon as any network reports CONNECTED.
		                boolean isOnline = false;
		                for (int i = 0; i < netInfoArray.length; i++)
		                {
		                    if(netInfoArray[i].getState() == NetworkInfo.State.CONNECTED)
		                    {
		                    	isOnline = true;
		                        break;
		                    }
		                }
		                s_isOnline = isOnline;
	                }
                }
            }
        });
		
		s_currentThread.start();
		// The first check waits for the result; later checks return the last known state
		if( s_firstTime )
		{
			try
			{
				s_currentThread.join();
				// If the join is interrupted, s_firstTime stays true, so the next call waits
				// again.
				s_firstTime = false;
			}
			catch( InterruptedException e )
			{
			}
		}
		
		return s_isOnline;
	}
	
	
	/**
	 * Determines the connection to the network.
	 * 
	 * @return 0=kNotReachable, 1=kViaWiFi, 2=kViaCarrierDataNetwork
	 */
	public static int getReachability()
	{
		ConnectivityManager connManager = (ConnectivityManager)MortarApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connManager == null)
        {
            return 0; // kNotReachable
        }

        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no Wi‑Fi network info, any working connection counts as carrier data, e.g. online
		// gives 2 and offline gives 0.
		if(wifiInfo == null)
		{
			if(Reachability.isOnline())
			{
				return 2; // kViaCarrierDataNetwork
			}
			else
			{
				return 0; // NotReachable
			}
		}

		if (wifiInfo.isConnected() )
        {
            return 1;  // kViaWiFi
        }
		else if(Reachability.isOnline())
		{
			return 2; // kViaCarrierDataNetwork
		}
		else
		{
			return 0; // NotReachable
		}

    }
}
