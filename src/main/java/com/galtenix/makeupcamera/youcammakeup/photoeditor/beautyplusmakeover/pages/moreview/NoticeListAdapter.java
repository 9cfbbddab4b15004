/*
 * Backs an expandable list of notices that are loaded from the network page by page. Each group
 * row shows a notice's title, date and new badge, and its one child row shows the description and
 * an action button that opens the notice's link. The constructor first fetches film status and
 * then the first notice page; getGroupView asks for later pages when the last loaded row is drawn.
 * Both paths feed the same success and error handlers, which either append to groupIds and
 * groupsById or clear the list and show an error, and hideWaitingCursor runs when each request
 * finishes.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.NoticeClickLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.NoticeExpandLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.notice.NoticeRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkTaskManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ErrorLog;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListAdapter extends BaseExpandableListAdapter {
   /**
    * Ids of loaded notices in load order. An index here is the group position, and the record
    * itself is looked up in groupsById.
    */
   private final List<Long> groupIds = new ArrayList<>();//How to use: get NoticeRecord with getGroup(position)
   /**
    * Version taken from the latest page response; it is only stored.
    */
   private long latestVersion;
   /**
    * Group count when the last paging request was sent. Redrawing the same last row therefore
    * cannot start a second request for the same page.
    */
   private int lastRequestedCount;
   private final NetworkTaskManager2 taskManager = NetworkTaskManager2.getInstance();
   private final BaseFragmentActivity activity;
   /**
    * Filled together with groupIds. clear() empties only groupIds, so records stay in this map
    * after an error.
    */
   private final Map<Long, NoticeRecord> groupsById = new HashMap<>();
   /**
    * Becomes false once a page comes back empty, and then getGroupView stops paging.
    */
   private boolean hasMore = true;

   /**
    * Appends the notices in response order. A repeated id is added to groupIds twice but takes a
    * single map entry.
    */
   private final Consumer<ListNoticeResponse> loadSuccessHandler = new Consumer<ListNoticeResponse>() {
      public void onLoadSuccess(final ListNoticeResponse data) {
         final Collection<NoticeRecord> records = data.getNotices();

         for (final NoticeRecord r : records) {
            final long id = r.getId();
            groupIds.add(id);
            groupsById.put(r.getId(), r);
         }

         // An empty page ends paging and any non-empty page keeps it on: 10 records give true, 0
         // give false.
         hasMore = records.size() <= 0 ? false : true;

         if (latestVersion != data.getVersion()) {
            latestVersion = data.getVersion();
         }

         notifyDataSetChanged();
      }

      @Override
      public void accept(final ListNoticeResponse data) throws Exception {
         onLoadSuccess(data);
      }
   };

   /**
    * Builds the message from the throwable's cause, not from the throwable itself.
    * showErrorMessage then clears the list.
    */
   private final Consumer<Throwable> loadErrorHandler = new Consumer<Throwable>() {
      public void onLoadError(final Throwable err) throws Exception {
         final String msg = YMKNetworkAPI.getErrorMessage(err.getCause());
         showErrorMessage(msg);
      }

      @Override
      public void accept(final Throwable err) throws Exception {
         onLoadError(err);
      }
   };

   private final View.OnClickListener errorClickListener;

   public NoticeListAdapter(final BaseFragmentActivity activity, final View.OnClickListener errorClickListener) {
      this.activity = activity;
      this.errorClickListener = errorClickListener;

      loadInitialPage();
   }

   /**
    * The film status fetch must complete before flatMap sends the first notice page request; the
    * FilmResponse is not used. The subscription is added to the activity's disposables and passes
    * through RxHangUpSingle with an AccessChecker for the activity.
    */
   private void loadInitialPage() {
      showWaitingCursor();
      activity.addDisposable(new NetworkCacheRequests.FilmStatusCacheRequest()
         .withActivity(activity).fetch()
         .flatMap(new Function<FilmResponse, SingleSource<ListNoticeResponse>>() {
            public SingleSource<ListNoticeResponse> toNotices(final FilmResponse request) throws Exception {
               return createPageRequest();
            }

            @Override
            public SingleSource<ListNoticeResponse> apply(final FilmResponse request) throws Exception {
               return toNotices(request);
            }
         })
         .compose(RxHangUpSingle.create(AccessChecker.forActivity(activity)))
         .doFinally(new Action() {
            @Override
            public void run() throws Exception {
               hideWaitingCursor();
            }

         })
         .subscribe(loadSuccessHandler, loadErrorHandler));
   }

   private Single<ListNoticeResponse> createPageRequest() {
      // The start position is one-based. With no groups loaded it asks from 1, and with 20 loaded
      // it asks from 21.
      final int startPosition = groupIds.size() + 1;
      return new NetworkCacheRequests.NoticePageCacheRequest(new Date(0), startPosition).withActivity(activity).fetch();
   }
   @Override
   public int getGroupCount() {//override
      return groupIds.size();
   }

   @Override
   public int getChildrenCount(final int groupPosition) {//override
      // Every notice has exactly one child row, which holds its details.
      return 1;
   }

   @Override
   public Object getGroup(final int groupPosition) {//override
      // Returns null when the id has no record in groupsById, so callers must handle null.
      final long groupId = getGroupId(groupPosition);

      if (groupsById.containsKey(groupId)) {
         return groupsById.get(groupId);
      }
      return null;
   }

   @Override
   public void onGroupExpanded(int groupPosition) {//override
      long groupId = getGroupId(groupPosition);
      NoticeRecord record = groupsById.get(groupId);

      // The expand event is logged only when a record exists for the position.
      if (record != null) {
         long releaseId = record.getId();
         new NoticeExpandLogger(releaseId).send();
      }
   }

   @Override
   public Object getChild(final int groupPosition, final int childPosition) {//override
      return getGroup(groupPosition);
   }

   @Override
   public long getGroupId(final int groupPosition) {//override
      return groupIds.get(groupPosition);
   }

   @Override
   public long getChildId(final int groupPosition, final int childPosition) {//override
      // Every child shares id 0, and hasStableIds below reports false.
      return 0;
   }

   @Override
   public boolean hasStableIds() {//override
      return false;
   }

   @Override
   public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {//override
      final NoticeRecord record = (NoticeRecord) getGroup(groupPosition);
      final Long groupId = getGroupId(groupPosition);

      NoticeGridItem item;
      if (convertView != null) {
         item = (NoticeGridItem) convertView;
      } else {
         item = new NoticeGridItem(activity);
      }

      // Group views are tagged with their current position on each bind.
      item.setTag(groupPosition);

      // The badge compares the group id with the last-seen value for the notice view. For example,
      // with a last-seen value of 100, id 105 shows the icon and id 90 hides it.
      final long lastViewedTime = taskManager.getNewBadgeState().getLastSeen(NewBadgeState.BadgeViewType.NoticeView);
      final boolean isNew = groupId > lastViewedTime;
      item.setNewIconVisibility(isNew ? View.VISIBLE : View.INVISIBLE);

      if (record != null) {
         item.setFeature(record.getTitle());
         item.setDate(record.getDate().toString());
      }

      // Load the next page once the last loaded group is shown
      if (hasMore && groupPosition >= getGroupCount() - 1 && lastRequestedCount != getGroupCount()) {
         // The count is recorded before the request is sent. A new request is possible only after
         // a loaded page changes the count. This path never shows the waiting cursor, but
         // doFinally still hides it.
         lastRequestedCount = getGroupCount();
         activity.addDisposable(createPageRequest()
                       .compose(RxHangUpSingle.create(AccessChecker.forActivity(activity)))
                       .doFinally(new Action() {
                          @Override
                          public void run() throws Exception {
                             hideWaitingCursor();
                          }
                       })
                       .subscribe(loadSuccessHandler, loadErrorHandler));
      }

      if (isExpanded) {
         item.showArrowUp();
      } else {
         item.showArrowDown();
      }

      return item;
   }

   /**
    * Reads the group position from the tag that getChildView sets on the child, logs the click,
    * and opens the notice link through the notice activity. If anything is thrown, it logs the
    * error and shows the unsupported-deeplink dialog.
    */
   private final View.OnClickListener actionClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
         final Integer tag = (Integer) v.getTag();
         // The tag is boxed as an Integer and unboxed here to an int position.
         final NoticeRecord record = (NoticeRecord)getGroup(tag);
         final String actionUrl = record.getLink();
         new NoticeClickLogger(record.getId()).send();

         try {
            ActionUrlHelper.startActivityByActionUrl(actionUrl, Globals.getInstance().getActivity(Globals.ActivityType.Notice), new Intent());
         } catch (Throwable e) {
            Log.error("NoticeItemAdapter", "ActionUrlHelper.startActivityByActionUrl failed", e);
            ErrorLog.log("NoticeItemAdapter", "ActionUrlHelper.startActivityByActionUrl failed", e);
            ActionUrlHelper.showErrorDialog(activity, R.string.Message_Dialog_unsupported_deeplink, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialog, final int which) {
                  dialog.dismiss();
               }
            });

         }
      }
   };

   @Override
   public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {//override
      final NoticeRecord record = (NoticeRecord)getChild(groupPosition, childPosition);

      NoticeGridItemChild child;
      if (convertView != null) {
         child = (NoticeGridItemChild) convertView;
      } else {
         child = new NoticeGridItemChild(activity);
         // The listener is attached only when a child view is created. Recycled views keep the
         // same shared instance.
         child.setActionOnclickListener(actionClickListener);
      }

      // The tag is refreshed on every bind, so the button of a recycled view resolves to the group
      // it now shows.
      child.setTag(groupPosition);
      // Unlike getGroupView, there is no null check here, so the record must already be loaded for
      // this position.
      child.setFeatureDescription(record.getDescription());
      child.setActionName(record.getActionName());
      child.showActionButton(true);

      return child;
   }

   @Override
   public boolean isChildSelectable(final int groupPosition, final int childPosition) {//override
      return false;
   }

   private void showWaitingCursor() {
      FilmNavigator.showWaitingCursor(Globals.ActivityType.Notice, R.id.noticeWaitingCursorContainer);
   }

   private void hideWaitingCursor() {
      // Hides the error message if one is shown. The waiting cursor is hidden only when hiding the
      // error message did not succeed.
      final boolean succeedToHideErrorMessage = FilmNavigator.hideErrorMessage(Globals.ActivityType.Notice);
      if (!succeedToHideErrorMessage) {
         FilmNavigator.hideWaitingCursor(Globals.ActivityType.Notice);
      }
   }

   private void showErrorMessage(final String message) {
      // Empties the list before the error message is shown in its place. errorClickListener,
      // supplied by the caller, handles taps on that message.
      clear();
      FilmNavigator.showErrorMessage(Globals.ActivityType.Notice, errorClickListener, message);
   }

   /**
    * Only groupIds is emptied. groupsById, hasMore, lastRequestedCount and latestVersion keep
    * their values.
    */
   public void clear() {
      groupIds.clear();
      notifyDataSetChanged();
   }
}
