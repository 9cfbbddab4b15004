/*
 * Handles the result of applying a look: onSuccess casts its result and passes it to
 * onLookApplied. That method starts loading the look's data in the background, applies makeup
 * values to the stored edit data, refreshes the stylist and makes that edit data current for both
 * the status manager and the toolbar. When the loaded data arrives on the main thread, it is
 * posted again through Globals.post and only then turned into the toolbar's look panel. The edit
 * data, look id and toolbar are fixed at construction.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LookApplyHelper;
import com.pf.common.rx.ErrorConsumers;
import com.pf.ymk.model.YMKPrimitiveData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

class LookRenderCallback extends MakeupLooksBottomToolbar.ApplyLookCallback
{
    /**
     * Edit data that this callback makes current once the look result arrives.
     */
    final DataEditCenter dataEditCenter;
    final String lookId;
    final MakeupLooksBottomToolbar toolbar;

    // Loads the look's data and hands it to the toolbar on the main thread.
    private void loadLookData()
    {
        // The subscription is registered with the toolbar, and load errors go to the default error
        // consumer, so onLookDataLoaded never sees them.
        toolbar.addSubscription(PanelDataCenter.loadLook(lookId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<YMKPrimitiveData.LookData>()
        {
            @Override
            public void accept(YMKPrimitiveData.LookData lookData)
                throws Exception
            {
                onLookDataLoaded(lookData);
            }
        }, ErrorConsumers.DEFAULT));
    }

    private void onLookDataLoaded(final YMKPrimitiveData.LookData lookData)
        throws Exception
    {
        // A null result is dropped, and the toolbar's look panel stays unchanged.
        if (lookData == null)
        {
            return;
        } else
        {
            Globals.post(new Runnable() {

                @Override
                public void run()
                {
                    applyLookData(lookData);
                }
            });
            return;
        }
    }

    private void applyLookData(YMKPrimitiveData.LookData lookData)
    {
        toolbar.applyLookPanel(PanelDataCenter.getLookPanel(lookData));
    }

    @Override
    public void onLookApplied(BeautifierTaskInfo beautifiertaskinfo)
    {
        TraceHelper.Section trace = TraceHelper.begin("MakeupLooksBottomToolbar", "applyLook(style)::onSuccess");
        // The load only starts here; its data reaches the toolbar asynchronously, separate from
        // the steps below.
        loadLookData();
        LookApplyHelper.applyMakeupValues(dataEditCenter);
        Stylist.getInstance().refresh();
        // The edit data is filled and the stylist refreshed before it is published as current.
        StatusManager.getInstance().setDataEditCenter(dataEditCenter);
        toolbar.appliedEditData = dataEditCenter;
        super.onLookApplied(beautifiertaskinfo);
        trace.close();
    }

    @Override
    public void onSuccess(Object obj)
    {
        // A result that is not a BeautifierTaskInfo throws ClassCastException here.
        onLookApplied((BeautifierTaskInfo)obj);
    }

    LookRenderCallback(MakeupLooksBottomToolbar toolbar, DataEditCenter dataEditCenter, String lookId)
    {
        // This qualified call ties the inner ApplyLookCallback to this toolbar instance.
        toolbar.super();
        this.toolbar = toolbar;
        this.dataEditCenter = dataEditCenter;
        this.lookId = lookId;
    }
}
