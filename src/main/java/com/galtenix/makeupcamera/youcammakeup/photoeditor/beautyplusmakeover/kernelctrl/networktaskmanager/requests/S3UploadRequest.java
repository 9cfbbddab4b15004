/*
 * Uploads a file as multipart form data along with a nonce and an MD5 signature, and parses the
 * JSON reply into a GetUrlResponse. request reads ttl and token from ConsultationModeUnit
 * immediately. The file read, nonce and signature happen later, when the RequestBuilder is asked
 * for its parameters. The signature covers file name, nonce, token and ttl text in that order, so
 * fields sent and fields signed must stay in step.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.cyberlink.uma.internal.ThrowableWrapper;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;

public final class S3UploadRequest {

    public static RequestBuilder request(final File file, final boolean source, final String isTtl, final String region) {
        // Both values are read now, at request() time, so a change in ConsultationModeUnit before
        // the upload runs is not picked up.
        final int ttl = ConsultationModeUnit.getInstance().getTtl();
        final String token = ConsultationModeUnit.getInstance().getToken();
        return deferredRequest(file, ttl, token, source, isTtl, region);
    }

    /**
     * The token passed by request lands in the third parameter, named region, and the caller's
     * region argument becomes region2.
     */
    private static RequestBuilder deferredRequest(final File file, final Integer ttl, final String region, final boolean source, final String isTtl, final String region2) {
        return () -> buildParams(file, source, ttl, region, isTtl, region2);
    }

    private static TextParser buildParams(final File file, final boolean source, final Integer ttl, final String region, final String isTtl, final String region2) {
        final TextParser params = new TextParser(YMKNetworkAPI.getUploadFileUrl());
        final String noncestr;

        // The content type is set before the file is added, so the body is assembled as multipart.
        params.setContentType("multipart/form-data");
        noncestr = generateNonce();
        try {
            // The whole file is loaded into memory as a byte array. A read failure is caught below
            // and rethrown.
            params.addFile("file", FileUtils.readFileToByteArray(file),"application/octet-stream",  file.getName());

            // When source is true, no ttl is sent and the signature uses an empty string in its
            // place. When it is false, ttl 3600 is sent and signed as "3600".
            if (!source) {
                params.addParam("ttl", ttl);
            }
            if (!TextUtils.isEmpty(region)) {
                params.addParam("region", region);
            }
            // The token value (region) is both sent under the region key when non-empty and mixed
            // into the signature.
            params.addParam("signature", md5Signature(file.getName(), noncestr, region, source ? "" : String.valueOf(ttl)));
            params.addParam("nonce", noncestr);
            if (!TextUtils.isEmpty(isTtl)) {
                params.addParam("type", isTtl);
            }
            if (!TextUtils.isEmpty(region2)) {
                params.addParam("project", region2);
            }
        } catch (Throwable e) {
            // IO or other failures while building become unchecked throwables.
            throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
        }
        // The URL is logged after all parameters are added.
        Log.debug("UploadFileToS3", "upload to S3 url=" + params.getUrl());

        return params;
    }

    public static ResponseConverter<GetUrlResponse> parser() {
        return new ResponseConverter.JsonConverter<>(BaseResponse.converter, new TypeToken<GetUrlResponse>() {
        });
    }

    /**
     * Returns 10 characters drawn from letters only (letters true, numbers false), using
     * SecureRandom as the source.
     */
    static String generateNonce() {
        // no special characters (e.g. dash (-))
        return RandomStringUtils.random(10, 0, 0, true, false, null, new SecureRandom());
    }

    static String md5Signature(String fileName, String noncestr, String secretId, String ttl) {
        final String UMA_SECRET_KEY = "UMA_SECRET_KEY_PLACEHOLDER";
        final String TAG = "UploadFileToS3";
        // The inputs are concatenated without separators in a fixed order, so the receiving side
        // must rebuild the same string. String.getBytes uses the platform default charset.
        String sStr = fileName + noncestr + secretId + ttl + UMA_SECRET_KEY;
        String encodeStr = "";
        try {
            MessageDigest msgDgt = MessageDigest.getInstance("MD5");
            msgDgt.update(sStr.getBytes());
            byte[] digest = msgDgt.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // each byte gives two zero-padded digits. For example, byte 0x0a gives 266, which
                // is "10a" in hex, which becomes "0a". An MD5 digest of 16 bytes therefore yields
                // 32 characters.
                encodeStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (Exception e) {
            // On failure only a log line is written, and the method returns whatever text was
            // built so far, possibly empty.
            Log.e(TAG, "There is a error when MD5 encryption executes");
        }
        return encodeStr;
    }
}
