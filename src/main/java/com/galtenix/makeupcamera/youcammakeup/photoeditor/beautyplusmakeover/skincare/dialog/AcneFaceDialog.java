package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.AcneDaily;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One side of the face of an acne check, large: the result image marking what was found, and the
 * counts. Deleting removes the check from the diary; the caller then reads isRecordChanged.
 */
public class AcneFaceDialog extends Dialog {
    private final CompositeDisposable disposables;
    private final AcneDaily.AcneRecord record;
    private final int faceIndex;
    private boolean recordChanged;

    /** faceIndex: 0 the left side, 1 the front, 2 the right side. */
    public AcneFaceDialog(Activity activity, CompositeDisposable disposables, AcneDaily.AcneRecord record, int faceIndex) {
        super(activity);
        this.disposables = disposables;
        this.record = record;
        this.faceIndex = faceIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_acne_face);
        String image = faceIndex == 0 ? record.leftFaceResultImg : faceIndex == 2 ? record.rightFaceResultImg : record.frontFaceResultImg;
        Glide.with(getContext()).load(image).into((ImageView) findViewById(R.id.faceImage));
        int pimples = faceIndex == 0 ? record.leftFacePimple : faceIndex == 2 ? record.rightFacePimple : record.frontFacePimple;
        int blackheads = faceIndex == 0 ? record.leftFaceBlackhead : faceIndex == 2 ? record.rightFaceBlackhead : record.frontFaceBlackhead;
        int marks = faceIndex == 0 ? record.leftFacePigmentedMark : faceIndex == 2 ? record.rightFacePigmentedMark : record.frontFacePigmentedMark;
        ((TextView) findViewById(R.id.faceInfo)).setText(Html.fromHtml(getContext().getString(R.string.acne_detail_info, pimples, blackheads, marks)));
        findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        findViewById(R.id.deleteButton).setOnClickListener(v -> delete());
    }

    private void delete() {
        recordChanged = true;
        record.isDeleted = true;
        // The kept file is written off the main thread; the screen's disposables end it with the screen.
        disposables.add(Completable.fromAction(() -> AcneDaily.deleteRecord(record.uid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dismiss, e -> dismiss()));
    }

    public boolean isRecordChanged() {
        return recordChanged;
    }

    public AcneDaily.AcneRecord getRecord() {
        return record;
    }
}
