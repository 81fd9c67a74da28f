/*
 * Asks one NTP server over UDP and returns the reply's time in a Calendar set to Asia/Jakarta.
 */
package com.aldelin.mobile.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Western Indonesia Time from an NTP server.
 */
public class WibNTP
{
	public static String HOST = "id.pool.ntp.org";

	public static Calendar retrieveCalendar() throws IOException
	{
		NTPUDPClient client = new NTPUDPClient();
		// A reply missing for 10000 ms makes getTime throw an IOException, as a failed host lookup
		// does, and finally still closes the socket.
		client.setDefaultTimeout(10000);
		try
		{
			TimeInfo info = client.getTime(InetAddress.getByName(HOST));
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jakarta"));
			calendar.setTimeInMillis(info.getMessage().getTransmitTimeStamp().getTime());
			return calendar;
		}
		finally
		{
			client.close();
		}
	}
}
