/*
 * Static helpers for a booking client: converting dates between the long user form "EEEE, dd MMMM
 * yyyy" and compact server and payment forms, finishing activities after a delay on background
 * threads, and network steps. initializeUrl fetches a host list from one of two sources, switching
 * source on each failure, and passes the parsed URLs to ConnectionInitialization. doBook puts the
 * current Account values into a colon-separated booking request, encrypts it with the calendar
 * from getWib, and sends it through RequestHandler. getWib starts a background fetch of that
 * calendar, at most one at a time, and returns whatever has arrived so far.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.handlers.DoBookingResponseHandler;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.uis.LoginDialog;
import com.aldelin.mobile.uis.ProgressDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
	/**
	 * Written by the fetch thread and read by getWib's callers; volatile makes the background
	 * write visible to them.
	 */
	private static volatile Calendar wib;
	/**
	 * The thread currently fetching wib; getWib checks isAlive on it so a second fetch never
	 * starts while one runs.
	 */
	private static Thread connectionThread;
	/**
	 * Every parse in this class uses this pattern, so the strings given to
	 * convertToServerReadable, getComponent and convertToPaymentReadable must be in this
	 * default-locale shape.
	 */
	private static final SimpleDateFormat userReadable = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
	private static final SimpleDateFormat serverReadable = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	private static final SimpleDateFormat paymentReadable = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
	/**
	 * Overwritten by doBook from the detector on each call.
	 */
	static Boolean isConnectionExist = false;

	/**
	 * An interrupt ends the sleep early; the exception is printed and not rethrown.
	 */
	public static void waitForSeconds(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String[] getArray(Context context, int resourceID)
	{
		return context.getResources().getStringArray(resourceID);
	}

	/**
	 * Builds a new instance on each call, so a caller can change it without touching the shared
	 * userReadable field.
	 */
	public static SimpleDateFormat getUserReadableFormat()
	{
		return new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
	}

	public static String convertToUserReadable(Date date)
	{
		return userReadable.format(date);
	}

	/**
	 * Reparses a user-form string and rewrites it as yyyyMMdd for the server.
	 */
	public static String convertToServerReadable(String strDate)
	{
		Date date = null;
		try
		{
			date = userReadable.parse(strDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		String dateNow = serverReadable.format(date);
		Log.i("DATE", dateNow);
		return dateNow;
	}

	/**
	 * Default departure: today plus 14 days, in yyyyMMdd form.
	 */
	public static String getSplashDateDeparture()
	{
		Calendar cDate = Calendar.getInstance();
		cDate.setTime(new java.util.Date());
		cDate.add(Calendar.DATE, 14);
		String dateNow = serverReadable.format(cDate.getTime());
		Log.i("DATE", dateNow);
		return dateNow;
	}

	/**
	 * Returns {day of month, month, year}; the month is Calendar's zero-based value, so January
	 * gives 0.
	 */
	public static int[] getComponent(String strDate)
	{
		int[] arrays = new int[3];
		Date date = null;
		Log.i("DATE", strDate);
		try
		{
			date = userReadable.parse(strDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		arrays[0] = calendar.get(Calendar.DATE);
		arrays[1] = calendar.get(Calendar.MONTH);
		arrays[2] = calendar.get(Calendar.YEAR);
		return arrays;
	}

	public static String convertToPaymentReadable(String strDate)
	{
		Date date = null;
		try
		{
			date = userReadable.parse(strDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		String format = paymentReadable.format(date);
		Log.i("DATE", format);
		return format;
	}
	
	/**
	 * Maps the codes B, E and K regardless of case; any other value comes back unchanged.
	 */
	public static String getTrainType(String type)
	{
		if (type.equalsIgnoreCase("B"))
		{
			type = "BISNIS";
		}
		else if (type.equalsIgnoreCase("E"))
		{
			type = "EKSEKUTIF";
		}
		else if (type.equalsIgnoreCase("K"))
		{
			type = "EKONOMI";
		}
		return type;
	}
	
	/**
	 * Gives a comma for indexes 0 to 2 and nothing from 3 on, so with four passengers no comma
	 * follows the fourth.
	 */
	public static String getPassengerDelimiter(int index)
	{
		return index < 3 ? "," : "";
	}

	/**
	 * Takes one whole seat out of a "wagon seat,seat" text: "EKS-1 1A,11A" less "1A" gives
	 * "EKS-1 11A", and "EKS-1 1A" less "1A" gives "EKS-1 ".
	 */
	public static String removeSeat(String text, String seat)
	{
		// The added trailing comma lets the last seat match like the others; the lookbehind needs
		// a space or comma before the seat, so "1A" never matches inside "11A"; Pattern.quote
		// treats the seat literally, and only the first match goes. An absent seat leaves the text
		// as it was.
		String seats = (text + ",").replaceFirst("(?<=[ ,])" + Pattern.quote(seat) + ",", "");
		// Drops the comma added above.
		return seats.substring(0, seats.length() - 1);
	}
	
	public static String formatCurrency(String value)
	{
		// Parses as a double and formats with default-locale grouping, so "150000" gives "150,000"
		// in an English locale; non-numeric text throws NumberFormatException.
		return NumberFormat.getInstance().format(Double.parseDouble(value));
	}
	
	/**
	 * Both branches cast context to AppCompatActivity, so it must be one.
	 */
	public static void doBook(Context context, boolean isDialog, String request, InternetConnectionDetector cd)
	{
		isConnectionExist = cd.isConnectingToInternet();
		if (isConnectionExist)
		{
			RequestParams params = new RequestParams();
			if (isDialog)
			{
				LoginDialog.hide();
			}
			// The request was built with the values Account held then: the outlet, PIN and
			// request key stand 16th, 15th and 3rd from its end, and take the current ones.
			String[] field = request.split(":", -1);
			// The -1 limit keeps trailing empty fields, so counting from the end lands on the same
			// slots even when the last fields are blank.
			field[field.length - 3] = Account.REQUEST_KEY;
			field[field.length - 15] = Account.PIN;
			field[field.length - 16] = Account.ID_OUTLET;
			String data = TextUtils.join(":", field);
			String encryptedData = "";
			Log.i(Tag.INFO, data);
			try
			{
				// If encryption throws, the exception is printed and encryptedData stays the empty
				// string that is then sent.
				encryptedData = FmssRequestEncryptor.encrypt("new_book=" + data, Util.getWib());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The whole encrypted payload travels as the parameter name, with an empty value.
			params.add(encryptedData, "");
			AppCompatActivity app = (AppCompatActivity) context;
			FragmentManager fm = app.getSupportFragmentManager();
			RequestHandler.doRequest(app, params, new DoBookingResponseHandler(app, fm));
		}
		else
		{
			AppCompatActivity app = (AppCompatActivity) context;
			FragmentManager fm = app.getSupportFragmentManager();
			InfoDialog.show(fm, "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
		}
	}

	/**
	 * Sleeps in 100 ms steps, so the wait rounds up to a multiple of 100 (250 gives 300); finish
	 * sits in finally, so on interrupt the activity still closes but VisitorActivity is not
	 * started.
	 */
	public static void waitForSecondsAndFinishSplash(final int milliseconds, final AppCompatActivity context)
	{
		Thread background = new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < milliseconds; i += 100)
					{
						sleep(100);
					}
					context.startActivity(new Intent(context, VisitorActivity.class));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					context.finish();
				}
			}
		};
		background.start();
	}

	/**
	 * Same stepped wait as the splash variant, then only finishes the activity.
	 */
	public static void waitForSecondsAndFinish(final int milliseconds, final AppCompatActivity context)
	{
		Thread background = new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < milliseconds; i += 100)
					{
						sleep(100);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					context.finish();
				}
			}
		};
		background.start();
	}

	/**
	 * Synchronized so two callers cannot both see no live thread and start two fetches. Once wib
	 * is set it is never fetched again; if a fetch fails, wib stays null and the next call starts
	 * a new one.
	 */
	public static synchronized Calendar getWib()
	{
		if (wib == null && (connectionThread == null || !connectionThread.isAlive()))
		{
			try
			{
				// fetched in the background, one fetch at a time; callers get null until it arrives
				connectionThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							wib = WibNTP.retrieveCalendar();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				connectionThread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return wib;
	}

	/**
	 * An id of -1 picks a random source and shows the progress dialog, which the retries skip.
	 * Each failure retries with loop + 1 while loop is below 4, so a call starting at loop 0 makes
	 * up to five requests before showing the no-connection dialog.
	 */
	public static void initializeUrl(final Context context, int id, final int loop, final String idOutlet, final String pin, final String requestKey, final InternetConnectionDetector cd)
	{
		ArrayList<String> sources = new ArrayList<String>();
		sources.add("https://host1.config-source.example/host_mobile.conf");
		sources.add("https://host2.config-source.example/host_mobile.conf");
		Random rand = new Random();
		if (id == -1)
		{
			id = rand.nextInt(sources.size());
			ProgressDialog.show(context, ((AppCompatActivity) context).getSupportFragmentManager());
		}
		final int lastIndex = id;
		String url = sources.get(id);
		Log.i(Tag.INFO, "MAIN URL " + loop + " : " + url);
		// Saved before the request, so "main_url" always names the source tried last.
		MemoryStore.set(context, "main_url", url);
		AsyncHttpClient http = new AsyncHttpClient(80);
		http.get(context, url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				// The body is decoded with the platform default charset and split into lines; each
				// line becomes one host row for URLExtractor.
				String urls = new String(response);
				String[] mps = urls.split("\n");
				ArrayList<String> arrHost = new ArrayList<>();
				for (int i = 0; i < mps.length; i++)
				{
					Log.i(Tag.INFO, "ROW : " + mps[i]);
					arrHost.add(mps[i]);
				}
				try
				{
					URLExtractor extractor = new URLExtractor(arrHost);
					ArrayList lists = extractor.getUrl();
					ConnectionInitialization.initialize(context, lists, idOutlet, pin, requestKey, cd);
				}
				catch (Exception e)
				{
					// Any exception while extracting or initializing closes the progress dialog
					// and shows the no-connection dialog.
					ProgressDialog.hide();
					AppCompatActivity app = (AppCompatActivity) context;
					FragmentManager fm = app.getSupportFragmentManager();
					InfoDialog.show(fm, "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				//if error, retry with the other source
				Log.i(Tag.INFO, "GAGAL MENGAMBIL MAIN URL " + error.getMessage());
				// Alternates sources: the next index is 1 unless the last one tried was 1, in
				// which case it is 0.
				int index = 1;
				if(loop < 4)
				{
					if(lastIndex == 1){
						index = 0;
					}
					Util.initializeUrl(context, index, loop + 1, idOutlet, pin, requestKey, cd);
				}
				else
				{
					ProgressDialog.hide();
					InfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Tidak Ada Koneksi", "Koneksi Internet tidak ditemukan, mohon cek koneksi internet anda.");
				}
			}
		});
	}
	
	public static int getInt(Context context, String key)
	{
		// Accepts a value stored as a String or an Integer; any other type fails the cast.
		return MemoryStore.get(context, key) instanceof String ? Integer.parseInt(MemoryStore.get(context, key).toString()) : (int) MemoryStore.get(context, key);
	}
	
	/**
	 * Each "origination" entry is an array with the code at 0 and the name at 1, giving "name
	 * (code)"; on a JSON error the stations collected so far are returned.
	 */
	public static ArrayList getStations(Context context)
	{
		ArrayList stations = new ArrayList();
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject(MemoryStore.get(context, "org_des").toString());
			JSONArray origins = (JSONArray) jsonObj.get("origination");
			for (int i = 0; i < origins.length(); i++)
			{
				JSONArray text = (JSONArray) origins.get(i);
				stations.add(i, text.get(1) + " (" + text.get(0) + ")");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return stations;
	}

}
