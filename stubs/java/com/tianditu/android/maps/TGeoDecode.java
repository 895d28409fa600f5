/*
 * Stand-in for the Tianditu SDK's reverse geocoder: search(point) answers on the main looper with
 * the nearest city of a small gazetteer (classpath file gazetteer.txt, lines "name,lat,lon") and
 * error code 0, or with an address without city and a non-zero error code when no city lies
 * within about one degree.
 */
package com.tianditu.android.maps;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TGeoDecode {

	public interface OnGeoResultListener {
		void onGeoDecodeResult(TGeoAddress result, int errCode);
	}

	/** 没有找到城市的错误码 */
	private static final int ERR_NOT_FOUND = 1;
	private static final double MAX_DEGREES = 1.0;
	private static List<String[]> gazetteer;

	private final OnGeoResultListener listener;

	public TGeoDecode(OnGeoResultListener listener) {
		this.listener = listener;
	}

	public void search(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1E6, lon = point.getLongitudeE6() / 1E6;
		String city = null;
		double best = MAX_DEGREES;
		for (String[] c : cities()) {
			double d = Math.hypot(Double.parseDouble(c[1]) - lat, Double.parseDouble(c[2]) - lon);
			if (d <= best) {
				best = d;
				city = c[0];
			}
		}
		final TGeoAddress address = new TGeoAddress(city);
		final int errCode = city != null ? 0 : ERR_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGeoDecodeResult(address, errCode);
			}
		});
	}

	private static synchronized List<String[]> cities() {
		if (gazetteer == null) {
			gazetteer = new ArrayList<String[]>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					TGeoDecode.class.getResourceAsStream("/gazetteer.txt"), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					String[] c = line.trim().split(",");
					if (c.length == 3 && !line.startsWith("#")) {
						gazetteer.add(c);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gazetteer;
	}
}
