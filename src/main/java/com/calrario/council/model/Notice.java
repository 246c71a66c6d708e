package com.calrario.council.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A public notice as the server sends it. It travels between screens as a Serializable extra.
 */
public class Notice implements Serializable {
    private static final double EARTH_RADIUS_MILES = 3958.8;

    public String id;
    public String title;
    /** One of the keys general, licensing, traffic, planning, community and safety. */
    public String category;
    public String referenceID;
    public String longDescription;
    public String website;
    /** Dates as yyyy-MM-dd; endDate may be absent. */
    public String startDate;
    public String endDate;
    public List<String> address;
    public Location location;

    /**
     * Great-circle distance in miles from the given point, with one decimal, e.g. "1.3".
     */
    public String getDistance(double latitude, double longitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(Double.parseDouble(location.lat));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(location.lon) - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double miles = 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
        return String.format(Locale.ENGLISH, "%.1f", miles);
    }

    /**
     * The dates as shown on screen: "5 Dec 2026 - 9 Jan 2027", or without the years when isShort,
     * as in the list ("5 Dec - 9 Jan"). A notice without an end date shows its start date alone,
     * and a date the server sent in another form is shown as it came.
     */
    public String calculateDateFormat(boolean isShort) {
        String text = formatDate(startDate, isShort);
        if (endDate != null && !endDate.isEmpty()) {
            text += " - " + formatDate(endDate, isShort);
        }
        return text;
    }

    private static String formatDate(String date, boolean isShort) {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            server.setLenient(false);
            return new SimpleDateFormat(isShort ? "d MMM" : "d MMM yyyy", Locale.ENGLISH).format(server.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date == null ? "" : date;
        }
    }
}
