/*
 * Looks up how a palette's lipstick should render and returns it as an immutable Lipstick.Profile.
 * LipstickDao.queryProfile finds the palette's row by guid in PaletteInfoDao's table of the shared
 * DatabaseOpenHelper database, then parses the row's json column and maps its "lipstick" object
 * onto a Profile. A null guid, a missing row, a null json column, a json without "lipstick" and
 * unparsable JSON all fall back to Profile.DEFAULT. The outer classes have private constructors
 * and only hold these nested types.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.pf.ymk.model.YMKPrimitiveData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The makeup primitives stored with the installed palettes, reachable under the names callers use.
 */
public final class PrimitiveDatabase {
    private PrimitiveDatabase() {
    }

    public static final class Lipstick {
        private Lipstick() {
        }

        /**
         * How a lipstick palette renders: its finish type and the shine, gloss, shimmer and
         * transparency amounts.
         */
        public static final class Profile {
            /**
             * The shared fallback: finish type NONE with shine, gloss, shimmer and transparency
             * all 0.
             */
            public static final Profile DEFAULT = new Profile(YMKPrimitiveData.LipstickType.NONE, 0F, 0F, 0F, 0F);

            private final YMKPrimitiveData.LipstickType lipstickType;
            private final float shine;
            private final float gloss;
            private final float shimmer;
            private final float transparency;

            public Profile(YMKPrimitiveData.LipstickType lipstickType, float shine, float gloss, float shimmer, float transparency) {
                this.lipstickType = lipstickType;
                this.shine = shine;
                this.gloss = gloss;
                this.shimmer = shimmer;
                this.transparency = transparency;
            }

            public YMKPrimitiveData.LipstickType getLipstickType() {
                return lipstickType;
            }

            public float getShine() {
                return shine;
            }

            public float getGloss() {
                return gloss;
            }

            public float getShimmer() {
                return shimmer;
            }

            public float getTransparency() {
                return transparency;
            }
        }
    }

    public static final class LipstickDao {
        private LipstickDao() {
        }

        /**
         * The lipstick profile of a palette, read from the "lipstick" object of its JSON; DEFAULT
         * when the palette is not installed or names none. The pattern does not change it.
         */
        public static Lipstick.Profile queryProfile(Context context, String patternGuid, String paletteGuid) {
            // Checked first, so a null guid never opens the database or reaches the query
            // arguments.
            if (paletteGuid == null) {
                return Lipstick.Profile.DEFAULT;
            }
            // The helper is the process-wide singleton, and opening it the first time creates
            // every table through onCreate.
            SQLiteDatabase db = DatabaseOpenHelper.get(context).getReadableDatabase();
            try (Cursor cursor = db.query(PaletteInfoDao.TABLE, new String[]{"json"}, "guid=?", new String[]{paletteGuid}, null, null, null)) {
                // A row whose json column is null counts the same as no row.
                if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                    return Lipstick.Profile.DEFAULT;
                }
                JSONObject lipstick = new JSONObject(cursor.getString(0)).optJSONObject("lipstick");
                if (lipstick == null) {
                    return Lipstick.Profile.DEFAULT;
                }
                // Fields the object lacks take their defaults: type "" goes to LipstickType.from,
                // and each amount becomes 0. For example, {"lipstick":{"shine":0.5}} gives shine
                // 0.5 and the other three amounts 0.
                return new Lipstick.Profile(YMKPrimitiveData.LipstickType.from(lipstick.optString("type", "")),
                        (float) lipstick.optDouble("shine", 0D), (float) lipstick.optDouble("gloss", 0D),
                        (float) lipstick.optDouble("shimmer", 0D), (float) lipstick.optDouble("transparency", 0D));
            } catch (JSONException e) {
                // Malformed JSON in the palette row yields the default instead of failing the
                // caller.
                return Lipstick.Profile.DEFAULT;
            }
        }
    }
}
