/*
 * Keeps the device's latest position in static fields fed by the Android LocationManager. init
 * obtains the manager, creates a listener that copies each reported fix into those fields, and
 * seeds them from the last known location. startMonitor then registers that listener with the
 * network and GPS providers, so it does nothing until init has set the manager. The getters return
 * whatever was stored last, which is zero before any fix. The string helpers format or parse
 * "x_y_z" text with longitude first, and getDistance gives the great-circle distance in metres.
 */
package com.selrabex.imjlib.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Clocation
{
	static final String Tag = "imjloc";
	private static LocationManager m_locmng;
	private static LocationListener m_locListener;
	private static double m_latitude;
	private static double m_longitude;
	private static double m_altitude;
	private static double m_speed;
	private static String m_gps_time = "";
	/**
	 * Last provider status that onStatusChanged logged; it starts at 0, and a status equal to it
	 * is ignored.
	 */
	private static int laststatus;

	public static void initAndStart(Context cntxt)
	{
		init(cntxt);
		startMonitor();
	}

	/**
	 * Unlike stopMonitor, this also drops the listener, so init has to run again before monitoring
	 * can restart with a listener.
	 */
	public static void stop()
	{
		if(m_locmng != null && m_locListener != null)
		{
			m_locmng.removeUpdates(m_locListener);
			m_locListener = null;
		}
	}

	public static void init(Context cntxt)
	{
		if(cntxt == null)
		{
			return;
		}
		m_locmng = (LocationManager)cntxt.getSystemService(Context.LOCATION_SERVICE);
		if(m_locmng == null)
		{
			IMJToast.show("系统无定位服务");
			return;
		}



		// The listener writes the shared static fields; onLocationChanged also records the fix
		// time as text in m_gps_time.
		m_locListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				if(location != null)
				{
					m_latitude = location.getLatitude();
					m_longitude = location.getLongitude();
					m_altitude = location.getAltitude();
					m_speed = location.getSpeed();
					m_gps_time = IMJString.getNormalTime(location.getTime());

					Clog.V(Tag, IMJString.formatDouble2(getlongitude()) + ":" + IMJString.formatDouble2(getLatitude()) + ":" + IMJString.formatDouble2(getaltitude()) + ":" + getspeed() + ":" + m_gps_time);
				}
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				Clog.V(Tag, provider + "定位未打开");
			}

			@Override
			public void onProviderEnabled(String provider)
			{
				Clog.V(Tag, provider + "已启动");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
				// laststatus is shared by both providers, so a status equal to the other
				// provider's last one is skipped as well.
				if(status == laststatus)
				{
					return;
				}
				laststatus = status;

				String strsta = "";
				switch(status)
				{
				case LocationProvider.AVAILABLE:
					strsta = "可见";
					break;
				case LocationProvider.OUT_OF_SERVICE:
					strsta = "不在服务区";
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					strsta = "暂停服务";
					break;
				default:
					break;
				}
				Clog.V(Tag, provider + strsta);
			}
		};
		getCurrLocation();
	}

	static public void startMonitor()
	{
		if(m_locmng == null)
			return;

		try
		{

			// Updates come at most once per 60000 ms and only after a move of at least 200 metres;
			// both providers feed the same listener, so whichever reports last sets the stored
			// position.
			m_locmng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1 * 60 * 1000, 200, m_locListener);
			m_locmng.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1 * 60 * 1000, 200, m_locListener);
		}
		catch (SecurityException e)
		{
			String gpstip = "GPS 无法启动" + e.getMessage();
			Clog.V(Tag, gpstip);
			IMJToast.show(gpstip, Toast.LENGTH_LONG);
		}
	}

	static public void stopMonitor()
	{
		if(m_locmng != null)
			m_locmng.removeUpdates(m_locListener);
	}

	/**
	 * Prefers GPS's last fix when GPS is enabled and has one, otherwise falls back to the network
	 * provider; with no fix at all the stored values stay as they were. m_locmng must be non-null,
	 * which init checks before calling.
	 */
	static public void getCurrLocation()
	{
		Location currLoc = null;
		try
		{
			if(m_locmng.isProviderEnabled(LocationManager.GPS_PROVIDER))
				currLoc = m_locmng.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(currLoc == null)
			{
				currLoc = m_locmng.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch (SecurityException e)
		{
			Clog.v(e.getMessage());
		}

		if(currLoc != null)
		{

			m_latitude = currLoc.getLatitude();
			m_longitude = currLoc.getLongitude();
			m_altitude = currLoc.getAltitude();
			m_speed = currLoc.getSpeed();
		}
	}

	static public double getLatitude()
	{
		return m_latitude;
	}

	static public double getlongitude()
	{
		return m_longitude;
	}

	static public double getaltitude()
	{
		return m_altitude;
	}

	static public double getspeed()
	{
		return m_speed;
	}

	/**
	 * The pattern "####.0000" gives four decimals and no leading zero, so 116.4 becomes "116.4000"
	 * and 0.5 becomes ".5000".
	 */
	static public String getxyz()
	{
		DecimalFormat df = new DecimalFormat("####.0000");
		return (df.format(m_longitude) + "_" + df.format(m_latitude) + "_" + df.format(m_altitude));
	}

	static public String getlongxyz()
	{
		return (m_longitude + "_" + m_latitude + "_" + m_altitude);
	}

	static public String getxyz(double x, double y, double z)
	{
		DecimalFormat df = new DecimalFormat("####.0000");
		return (df.format(x) + "_" + df.format(y) + "_" + df.format(z));
	}

	/**
	 * Splits on "_" when present and otherwise on ",", so both "116.4_39.9" and "116.4,39.9" give
	 * 116.4; an unparsable first field gives 0.
	 */
	static public double getX(String xyz)
	{
		double x = 0;
		String[] aa = xyz.split(!xyz.contains("_") ? "," : "_");
		try
		{
			x = Double.parseDouble(aa[0]);
		}
		catch (Exception e)
		{
		}
		return x;
	}

	/**
	 * A missing or unparsable second field, such as in "116.4", gives 0 because the index error is
	 * caught too.
	 */
	static public double getY(String xyz)
	{
		double y = 0;
		String[] aa = xyz.split(!xyz.contains("_") ? "," : "_");
		try
		{
			y = Double.parseDouble(aa[1]);
		}
		catch (Exception e)
		{
		}
		return y;
	}




	static public double getDistance(Location a, Location b)
	{
		return getDistance(a.getLongitude(), a.getLatitude(), b.getLongitude(), b.getLatitude());
	}

	/**
	 * Uses the spherical law of cosines with a radius of 6371 km. The cosine is clamped to [-1,1]
	 * because rounding can push it just past 1 for identical points, where acos would return NaN.
	 * For example, (0,0) to (1,0) gives 6371 × π/180 ≈ 111.195 km, returned as about 111195
	 * metres.
	 */
	static public double getDistance(double x1, double y1, double x2, double y2)
	{
		final double EARTH_RADIUS = 6371;
		final double PI = Math.PI;
		double radLat1 = (y1 * PI / 180.0);
		double radLat2 = (y2 * PI / 180.0);
		double radLng1 = (x1 * PI / 180.0);
		double radLng2 = (x2 * PI / 180.0);

		double s = Math.acos(Math.max(-1.0, Math.min(1.0, Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)))) * EARTH_RADIUS;
		return s * 1000;
	}
}
