/*
 * Answers connectivity questions from the Context given at construction in four independent ways:
 * Wi-Fi state, a DNS lookup, whether any active network exists, and a scan of all networks for a
 * connected one. No method calls another, and none keeps state beyond the Context.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

public class InternetConnectionDetector
{
	private Context _context;

	public InternetConnectionDetector(Context context)
	{
		this._context = context;

	}

	public boolean checkMobileInternetConn()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			// Only the Wi-Fi network is queried, so a connection over mobile data alone yields
			// false here.
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null)
			{
				if (networkInfo.isConnected())
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}

	public boolean isInternetAvailable()
	{
		try
		{
			// A successful name resolution counts as available; a failed lookup, such as one made
			// with no network, throws and lands in the catch, returning false.
			InetAddress ipAddr = InetAddress.getByName("google.com");
			if (ipAddr.equals(""))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			return false;
		}

	}

	@SuppressWarnings("deprecation")
	public boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	public boolean isConnectingToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			// Returns true at the first network in the CONNECTED state; networks that are
			// connecting or disconnected are passed over.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}

		}
		return false;
	}
}
