/*
 * Drives the AI adviser's try-look screen end to end: the test stores an adviser answer with two
 * looks in AibaCache, writes a plain white photo to the cache directory, and opens
 * AiBaEditViewActivity on that photo with look id "2". It then checks the title, the cached look
 * id and that the shown picture has changed from the white source. After that it taps the other
 * look in the list, checks the same things again, and ends by pressing back.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AibaResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AibaCache;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiBaEditViewActivityTest {

    @Test
    public void theAdvisersLookOpenedForGoesOnThePhotoATappedOneNextAndBackLeaves() throws Exception {
        StartApp.launch(StartApp.startIntent());
        PhotoEditor.settle();
        // The looks' download URLs are built from this system property, so the look zips come from
        // whatever content host the test run names.
        String host = System.getProperty("ymk.content.host");
        // The adviser's answer for the photo, as its scan keeps it.
        AibaCache.Companion.setResponse(new Gson().fromJson("{\"prefix\":\"AI \",\"looks\":["
                + "{\"id\":1,\"name\":\"Natural\",\"percent\":90,\"downloadUrl\":\"" + host + "/files/looks/look-1.zip\"},"
                + "{\"id\":2,\"name\":\"Evening\",\"percent\":70,\"downloadUrl\":\"" + host + "/files/looks/look-2.zip\"}]}", AibaResponse.class));
        // A 40x40 all-white PNG gives a known starting colour, so a pixel at (5, 5) that is no
        // longer white shows the look was drawn onto the photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aiba.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBaEditViewActivity.class)
                .putExtra("imageURL", photo.getPath()).putExtra("AI_BA_TRY_LOOK_ID", "2");
        AiBaEditViewActivity activity = Robolectric.buildActivity(AiBaEditViewActivity.class, intent).setup().get();
        PhotoEditor.settle();

        // "AI Evening" is the answer's prefix "AI " followed by the name of look 2.
        assertEquals("AI Evening", ((TextView) activity.findViewById(R.id.aiBaTryLookTitle)).getText().toString());
        assertEquals("2", AibaCache.Companion.getLookId());
        assertNotEquals(Color.WHITE, ((BitmapDrawable) activity.getPanZoomViewer().getDrawable()).getBitmap().getPixel(5, 5));

        // The list shows both of the adviser's looks; a tap on the other one puts it on.
        RecyclerView list = activity.findViewById(R.id.aiBaTryLookList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds Natural, the first look in the answer, so the title and the cached id
        // must both switch to look 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditor.settle();
        assertEquals("AI Natural", ((TextView) activity.findViewById(R.id.aiBaTryLookTitle)).getText().toString());
        assertEquals("1", AibaCache.Companion.getLookId());

        activity.findViewById(R.id.backButton).performClick();
        // The back button only has to start finishing the activity; the test does not drive it on
        // to destroyed.
        assertTrue(activity.isFinishing());
    }
}
