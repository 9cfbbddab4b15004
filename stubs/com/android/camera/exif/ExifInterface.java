// Stand-in for the AOSP camera app's EXIF library (com.android.camera.exif): the EXIF fields an export
// reads from its source photo, sets and writes into the encoded JPEG; the platform's ExifInterface
// does the file work.
package com.android.camera.exif;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExifInterface {
    // The fields an export carries over from its source photo.
    public static final List<String> COPIED_TAGS = Collections.unmodifiableList(Arrays.asList(
            android.media.ExifInterface.TAG_DATETIME, android.media.ExifInterface.TAG_MAKE,
            android.media.ExifInterface.TAG_MODEL, android.media.ExifInterface.TAG_ORIENTATION,
            android.media.ExifInterface.TAG_SOFTWARE, android.media.ExifInterface.TAG_IMAGE_WIDTH,
            android.media.ExifInterface.TAG_IMAGE_LENGTH));

    private final Map<String, String> tags = new LinkedHashMap<>();
    private double[] latLong;

    public void setTags(Map<String, String> values) {
        tags.putAll(values);
    }

    public void setTag(String name, String value) {
        if (value == null) {
            tags.remove(name);
        } else {
            tags.put(name, value);
        }
    }

    public Map<String, String> getTags() {
        return Collections.unmodifiableMap(tags);
    }

    public void addGpsTags(double latitude, double longitude) {
        latLong = new double[]{latitude, longitude};
    }

    // Null when no position is set.
    public double[] getLatLongAsDoubles() {
        return latLong == null ? null : latLong.clone();
    }

    /** Adds the copied fields and the position of the JPEG at path. */
    public void readExif(String path) throws IOException {
        android.media.ExifInterface file = new android.media.ExifInterface(path);
        for (String name : COPIED_TAGS) {
            String value = file.getAttribute(name);
            if (value != null) {
                tags.put(name, value);
            }
        }
        float[] position = new float[2];
        if (file.getLatLong(position)) {
            latLong = new double[]{position[0], position[1]};
        }
    }

    /** Writes the fields and the position into the JPEG at path. */
    public void writeExif(String path) throws IOException {
        android.media.ExifInterface file = new android.media.ExifInterface(path);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            file.setAttribute(tag.getKey(), tag.getValue());
        }
        if (latLong != null) {
            file.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, toDms(latLong[0]));
            file.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, latLong[0] >= 0 ? "N" : "S");
            file.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, toDms(latLong[1]));
            file.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, latLong[1] >= 0 ? "E" : "W");
        }
        file.saveAttributes();
    }

    // Degrees as EXIF writes them: degrees, minutes and seconds as rationals ("25/1,2/1,3456/1000").
    private static String toDms(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        value = (value - d) * 60;
        int m = (int) value;
        long s = Math.round((value - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
