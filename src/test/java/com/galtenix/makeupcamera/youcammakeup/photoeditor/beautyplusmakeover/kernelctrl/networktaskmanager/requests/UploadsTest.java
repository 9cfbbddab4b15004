/*
 * Checks two flows against the shared content service that StartApp starts. An upload for AI is
 * sent, the returned URL must serve the same bytes back, and the server's record of the request is
 * checked for its signing fields. Config sync must store a new user profile the first time and
 * report nothing new on a second run, and the collage templates must download into folders holding
 * their files.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUploadIsSentSignedAndTheServiceKeepsItWhereTheReplySays() throws Exception {
        ContentServer server = StartApp.startContentService();
        File photo = folder.newFile("face.jpg");
        Files.write(photo.toPath(), "face bytes".getBytes(StandardCharsets.UTF_8));

        // blockingGet waits for the upload and yields the URL the reply names.
        String url = ConsultationModeUnit.uploadForAi(photo.getPath()).blockingGet();

        try (InputStream in = new URL(url).openStream()) {
            assertEquals("face bytes", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // The upload is the last request the server received, since nothing else is sent in
        // between.
        ContentServer.Received upload = server.getReceived().get(server.getReceived().size() - 1);
        assertEquals("uploadFile", upload.endpoint);
        // The test expects a 32-character signature, a 10-character nonce and the unit's own ttl
        // value.
        assertEquals(32, upload.params.get("signature").get(0).length());
        assertEquals(10, upload.params.get("nonce").get(0).length());
        assertEquals(String.valueOf(ConsultationModeUnit.getInstance().getTtl()), upload.params.get("ttl").get(0));
    }

    @Test
    public void configSyncTakesANewProfileOnceAndDownloadsTheCollageTemplates() throws Exception {
        StartApp.startContentService();

        assertTrue(ConfigSyncRequests.syncConfig().blockingGet());
        assertEquals("2", PreferenceHelper.getUserProfileVersion());
        assertTrue(PreferenceHelper.getUserProfile().contains("\"saveQuality\":\"high\""));
        // With the profile already stored, the second sync is expected to return false.
        assertFalse(ConfigSyncRequests.syncConfig().blockingGet());

        List<File> templates = ConfigSyncRequests.requestCollageTemplates().blockingGet();
        assertEquals(2, templates.size());
        // Each entry is a folder, and the first must contain placeholder.txt.
        assertTrue(new File(templates.get(0), "placeholder.txt").isFile());
    }
}
