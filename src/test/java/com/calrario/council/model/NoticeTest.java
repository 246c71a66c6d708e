/*
 * Checks two display helpers on a notice: the distance text measured from a given point, and the
 * text for its date range with or without years.
 */
package com.calrario.council.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NoticeTest {

    /**
     * Sets only the fields these helpers read. The coordinates are strings, as the model stores
     * them, while the distance helper takes doubles.
     */
    private static Notice notice(String lat, String lon, String startDate, String endDate) {
        Notice notice = new Notice();
        notice.location = new Location();
        notice.location.lat = lat;
        notice.location.lon = lon;
        notice.startDate = startDate;
        notice.endDate = endDate;
        return notice;
    }

    @Test
    public void distanceIsGreatCircleMilesWithOneDecimal() {
        Notice notice = notice("52.2053", "0.1218", null, null);
        assertEquals("0.0", notice.getDistance(52.2053, 0.1218));
        // One degree of latitude due south gives 69.1 miles, which fixes the great-circle scale
        // used for the rounding below.
        assertEquals("69.1", notice.getDistance(51.2053, 0.1218));
        // 0.0354 degrees of longitude at latitude 52.2 is about 69.1 × 0.613 × 0.0354 ≈ 1.499
        // miles, which rounds to 1.5. The next line shows the same result west of the point.
        assertEquals("1.5", notice.getDistance(52.2053, 0.1218 + 0.0354));
        assertEquals("1.5", notice.getDistance(52.2053, 0.1218 - 0.0354));
    }

    @Test
    public void datesAreShownWithOrWithoutYears() {
        Notice notice = notice("0", "0", "2026-12-05", "2027-01-09");
        assertEquals("5 Dec 2026 - 9 Jan 2027", notice.calculateDateFormat(false));
        // Passing true drops both years.
        assertEquals("5 Dec - 9 Jan", notice.calculateDateFormat(true));
        // With no end date, only the start date is shown.
        assertEquals("5 Dec 2026", notice("0", "0", "2026-12-05", null).calculateDateFormat(false));
        // A start that is not an ISO date, with an empty end, comes back exactly as written.
        assertEquals("next week", notice("0", "0", "next week", "").calculateDateFormat(true));
    }
}
