/*
 * Shows one skin diary record's photo full size with a single score from it, and lets the user
 * close the dialog or delete the record. The score shown is picked in onCreate from the Score
 * passed in. Deleting calls SkinCareDaily.deleteRecord and sets a flag that the caller reads
 * through isModified once the dialog is gone.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;

/**
 * The photo of a diary entry, large, with the score chosen in the diary. Deleting removes the
 * entry from the diary; the caller then reads isModified.
 */
public class DiaryPreviewDialog extends Dialog {
    private final SkinCareDaily.SkinRecord record;
    private final SkinCareDaily.Score score;
    private boolean modified;

    public DiaryPreviewDialog(Activity activity, SkinCareDaily.SkinRecord record, SkinCareDaily.Listener diary, SkinCareDaily.Score score) {
        super(activity);
        this.record = record;
        // A null score falls back to ALL, because switching on a null enum in onCreate would throw
        // a NullPointerException.
        this.score = score != null ? score : SkinCareDaily.Score.ALL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_diary_preview);
        Glide.with(getContext()).load(record.originalUrl).into((ImageView) findViewById(R.id.previewImage));
        int value;
        switch (score) {
            case SPOT:
                value = record.spot;
                break;
            case WRINKLE:
                value = record.wrinkle;
                break;
            case TEXTURE:
                value = record.texture;
                break;
            case DARK_CIRCLE:
                value = record.darkCircle;
                break;
            // ALL, and any score not listed above, shows the record's totalScore.
            default:
                value = record.totalScore;
                break;
        }
        ((TextView) findViewById(R.id.previewScore)).setText(String.valueOf(value));
        findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        findViewById(R.id.deleteButton).setOnClickListener(v -> {
            SkinCareDaily.deleteRecord(record);
            // The flag is set only here, so closing the dialog any other way, such as with the
            // close button, leaves isModified false.
            modified = true;
            dismiss();
        });
    }

    public boolean isModified() {
        return modified;
    }
}
