/*
 * Gathers the editor's singletons into static fields and wraps common steps on the current image:
 * finding its state through the status manager, submitting a beautify task and receiving its
 * result as a future, and reading its edit data. Only the status manager field is volatile and
 * replaceable. refreshStatusManager re-reads StatusManager.getInstance, so later lookups go
 * through whatever instance that call returns.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

public final class EditorFacade
{
	/**
	 * Volatile so that a replacement made by refreshStatusManager is seen by other threads on
	 * their next read.
	 */
	public static volatile StatusManager statusManager = StatusManager.getInstance();

	public static final BeautifierManager kernelController      = BeautifierManager.getInstance();
	public static final BeautifierEditCenter editCenter         = BeautifierEditCenter.getInstance();
	public static final Stylist stylist            = Stylist.getInstance();
	public static final SkuManager2 skuManager       = SkuManager2.getInstance();

	private static final EditorFacade INSTANCE = new EditorFacade();
	// The message offering an unpaid user to try a feature; empty: no offer.
	private volatile String tryLookMessage = "";

	public static EditorFacade getInstance()
	{
		return INSTANCE;
	}

	public String getTryLookMessage()
	{
		return tryLookMessage;
	}

	public static void refreshStatusManager()
	{
		statusManager = StatusManager.getInstance();
	}

	public static ImageStateInfo getCurrentImageState()
	{
		// Resolves the state of the image whose id the status manager holds at the moment of the
		// call.
		return statusManager.getImageState(statusManager.getImageId()).getCurrentState();
	}

	public static ListenableFuture<BeautifierTaskInfo> submitBeautifyTask(ImageStateInfo imageState, BeautifierTaskInfo task)
	{
		final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
		// The listener is added before submit, so a result delivered at once is not missed. It
		// matches by identity, so an equal but different task info is ignored. If the submitted
		// task's info never arrives, the future stays unset and the listener stays attached.
		kernelController.addListener(new BeautifierManager.BeautifierListener() {
			@Override
			public void onTaskInfo(BeautifierTaskInfo taskInfo) {
				// Only react to the task submitted here, then detach
				if (taskInfo != task)
					return;
				kernelController.removeListener(this);
				future.set(taskInfo);
			}
		});
		// The edit center gets the image's current parameters before the task is submitted, so the
		// task runs with them.
		editCenter.setParams(imageState.getEditState().getCurrentParams());
		editCenter.submit(task);
		return future;
	}

	public static DataEditCenter getCurrentEditData()
	{
		try
		{
			// Any throwable along this chain is logged and replaced by a new DataEditCenter.
			// Callers therefore get an object instead of an exception when the lookup fails.
			return getCurrentImageState().getEditState().getEditData();
		}
		catch (Throwable e)
		{
			Log.error("Cake", e);
			return new DataEditCenter();
		}
	}

	public static boolean isImageReady()
	{
		return statusManager.getImageState(statusManager.getImageId()).isReady();
	}
}
