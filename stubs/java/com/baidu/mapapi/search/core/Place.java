// Stands in for the Baidu place-search server's data: the places in stubs/places.txt (name, city, district,
// latitude, longitude; tab-separated), or in the file the system property "baidu.places" names.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Place {
	public final String uid, name, city, district;
	public final LatLng location;

	Place(String uid, String[] f) {
		this.uid = uid;
		name = f[0];
		city = f[1];
		district = f[2];
		location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
	}

	/** All places in file order, but those whose city starts with the given one (e.g. "杭州") first. */
	public static List<Place> all(String city) {
		List<Place> places = new ArrayList<Place>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("baidu.places", "stubs/places.txt")))) {
				String[] f = line.split("\t");
				if (f.length == 5) {
					places.add(new Place(String.valueOf(places.size() + 1), f));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		places.sort(Comparator.comparing(p -> city == null || !p.city.startsWith(city)));
		return places;
	}
}
