/*
 * Stand-in for the Tianditu SDK's TGeoAddress: the answer of a reverse geocode (TGeoDecode).
 */
package com.tianditu.android.maps;

public class TGeoAddress {
	private final String city;

	TGeoAddress(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
