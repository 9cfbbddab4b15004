/*
 * Parses and compares versions of the form major.minor.patch. load reads the version history
 * preference once, takes the entry after the last ';' and keeps it as the current version;
 * getCurrentVersion and isNewerThanCurrent see INVALID until load has run and parsed something.
 * Version is an immutable triple whose 0.0.0 instance doubles as the INVALID marker, ordered field
 * by field by COMPARATOR and by isGreaterThan.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.os.Build;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {

    public static final VersionUtils.Version THRESHOLD = new VersionUtils.Version(5, 30, 0);

    /**
     * Stays INVALID until load parses a history entry.
     */
    private static VersionUtils.Version currentVersion = VersionUtils.Version.INVALID;

    /**
     * Set in finally, so load runs at most once even when the history is empty or parsing throws;
     * later preference changes are not picked up.
     */
    private static boolean initialized;

    public static final Comparator<VersionUtils.Version> COMPARATOR = new Comparator<VersionUtils.Version>() {
        public int compare(VersionUtils.Version first, VersionUtils.Version second) {
            // Two nulls compare equal; a single null reaches the field access below and throws
            // NullPointerException.
            if (Objects.equal(first, second)) {
                return 0;
            } else if (first.major != second.major) {
                // Later fields decide only on ties: 5.30.0 against 5.4.9 has equal majors, then 30
                // - 4 = 26 > 0, so the first is newer.
                return first.major - second.major;
            } else {
                return first.minor != second.minor?first.minor - second.minor:first.patch - second.patch;
            }
        }
    };

    public static void load() {
        if(!initialized) {
            try{
                String versionString = QuickLaunchPreferenceHelper.getVersionHistory();
                if(TextUtils.isEmpty(versionString)) {
                    return;
                }

                // Only the part after the last ';' is parsed
                int separatorIndex = versionString.lastIndexOf(";");
                // "5.28.0;5.30.1" leaves "5.30.1"; with no ';' the index is -1 and the whole
                // string is kept.
                versionString = versionString.substring(separatorIndex < 0?0:separatorIndex+1, versionString.length());
                // An unparsable entry leaves the current version INVALID.
                currentVersion = parse(versionString);
            }finally{
                initialized = true;
            }
        }

    }

    public static VersionUtils.Version getCurrentVersion() {
        return currentVersion;
    }

    public static VersionUtils.Version parse(CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            return VersionUtils.Version.INVALID;
        } else {
            // Needs three dot-separated digit groups at the start; anything may follow, with or
            // without a '-'. "5.30.1-beta" gives 5, 30, 1, while "5.30" gives INVALID.
            Matcher matcher = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)-?[\\w|\\W]*?$").matcher(text);
            if(!matcher.matches()) {
                return VersionUtils.Version.INVALID;
            } else {
                int[] parts = new int[3];

                for(int index = 0; index < parts.length; ++index) {
                    String group = matcher.group(index + 1);
                    // A digit group too large for an int, e.g. "99999999999.0.0", makes parseInt
                    // throw NumberFormatException, which propagates.
                    parts[index] = Integer.parseInt(group);
                }

                // "0.0.0" yields a new object equal to INVALID but not identical, so the == checks
                // in isNewerVersion and isNewerThanCurrent do not treat it as invalid.
                return new VersionUtils.Version(parts[0], parts[1], parts[2]);
            }
        }
    }

    public static boolean isNewerVersion(CharSequence buildVersion, CharSequence latestVersion) {
        VersionUtils.Version build = parse(buildVersion);
        if(build == VersionUtils.Version.INVALID) {
            Log.e("VersionUtils", "Build version \"" + buildVersion + "\" is a invalid version.");
            return false;
        } else {
            VersionUtils.Version latest = parse(latestVersion);
            if(latest == VersionUtils.Version.INVALID) {
                Log.e("VersionUtils", "Latest version \"" + latestVersion + "\" is a invalid version.");
                return false;
            } else if(COMPARATOR.compare(build, latest) >= 0) {
                Log.info("VersionUtils", "Newest build!!");
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean isNewerThanCurrent(VersionUtils.Version version) {
        // False whenever the current version is INVALID; version must be non-null.
        return VersionUtils.Version.INVALID != getCurrentVersion() && version.isGreaterThan(getCurrentVersion());
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final class Version {
        /**
         * equals treats every 0.0.0 Version as equal to this marker.
         */
        public static final VersionUtils.Version INVALID = new VersionUtils.Version(0, 0, 0);
        public final int major;
        public final int minor;
        public final int patch;

        public Version(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        public boolean equals(Object other) {
            if(this == other) {
                return true;
            } else if(!(other instanceof VersionUtils.Version)) {
                return false;
            } else {
                VersionUtils.Version version = (VersionUtils.Version)other;
                return this.major == version.major && this.minor == version.minor && this.patch == version.patch;
            }
        }

        public int hashCode() {
            // Hashes the same three fields equals compares, keeping the two consistent.
            return Objects.hashCode(Integer.valueOf(this.major), Integer.valueOf(this.minor), Integer.valueOf(this.patch));
        }

        public String toString() {
            return this.major + "." + this.minor + "." + this.patch;
        }

        boolean isGreaterThan(VersionUtils.Version other) {
            // False exactly when this is less than or equal to other, matching COMPARATOR. For
            // 5.31.0 against 5.30.9 the majors match, the minor clause 31 <= 30 fails, so the
            // condition is false and the method returns true.
            return this.major <= other.major && (this.major != other.major || this.minor <= other.minor) && (this.major != other.major || this.minor != other.minor || this.patch <= other.patch)?false:true;
        }
    }
}
