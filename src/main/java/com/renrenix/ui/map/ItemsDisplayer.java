/*
 * Lays out map pins for the users and places held by an ItemsProvider on a RenrenixMap, and
 * handles taps on them. A worker thread started by the constructor waits on the provider's item
 * map. Each time it is notified, it syncs the prepared pin lists with the current objects and
 * posts a layout pass to the map's UI thread; zoom changes post the same pass. Layout projects
 * pins to pixels, folds overlapping pins of one kind into group pins, pushes remaining overlaps
 * apart and re-adds every pin view. shutdown() stops the worker by setting a flag and notifying
 * the item map.
 */
package com.renrenix.ui.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.lists.holders.PinHolderGroup;
import com.renrenix.lists.holders.UserPhotoHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.chat.ChatDialogFragment;
import com.renrenix.ui.places.NearPlacesListFragment;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.PinHolderComparatoryByTopPosition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ItemsDisplayer implements Runnable, PinHolder.StartShowFlag, RenrenixMap.OnZoomChanged {
   private RenrenixMap    mapView;
   private ItemsProvider itemsGenerator;
   /**
    * Set by shutdown(); checked by the worker after each preparation pass and at the start of
    * layout, so no pins are placed afterwards.
    */
   private boolean       shutdown        = false;
   /**
    * Pins kept across layouts, one per current object, so existing pins are reused when items
    * update; places are kept separately so users and places are never grouped together.
    */
   private final Vector<PinHolder> preparedUsers   = new Vector<PinHolder>();
   private final Vector<PinHolder> preparedPlaces  = new Vector<PinHolder>();
   /**
    * Pins on the map after the last layout, group pins included; PinClicked walks it to close
    * other open pins.
    */
   private final Vector<PinHolder> displayedPins   = new Vector<PinHolder>();

   public ItemsDisplayer(RenrenixMap map, ItemsProvider items) {
      this.mapView = map;
      mapView.addOnZoomChangedListener(this);
      itemsGenerator = items;
      // The worker starts at once and asks the provider for its item map, so the provider must be
      // usable before this constructor returns.
      new Thread(this).start();
   }

   public void shutdown() {
      mapView.removeOnZoomChangedListener(this);
      shutdown = true;
      // Notifying under the item map's lock wakes the worker from wait(), so it sees the flag and
      // leaves its loop.
      synchronized (itemsGenerator.getItems()) {
         itemsGenerator.getItems().notifyAll();
      }
   }

   public void run() {
      HashMap<String,Collection<RenrenixGeoObject>> items = itemsGenerator.getItems();

      // The loop holds the item map's lock; wait() releases it while idle so the provider can
      // change items and notify.
      synchronized (items) {
         do {
            Collection<RenrenixGeoObject> places = items.get(ItemsProvider.PLACES);
            Collection<RenrenixGeoObject> users  = items.get(ItemsProvider.USERS);

            synchronized (preparedPlaces) {
               preparePins(mapView, places, preparedPlaces);
            }

            synchronized (preparedUsers) {
               preparePins(mapView, users, preparedUsers);
            }

            // Checked after preparing, so a shutdown during a pass posts no further layout.
            if (shutdown) {
               return;
            }

            // Layout adds and removes views, so it is posted to the map's UI thread rather than
            // run here.
            mapView.post(new Layout(true));

            try {
               itemsGenerator.getItems().wait();
            } catch (InterruptedException e) {
               L.e(e.toString());
            }
         } while (!shutdown);
      }
   }

   /**
    * Brings prepared in line with mgos: drops pins whose object is gone, reuses a pin whose object
    * is equal, creates one otherwise, then binds the object and a new info listener to each. A
    * null collection clears the list. Example: prepared holds A and B and mgos holds B and C, so A
    * is removed, B is rebound and a new pin is made for C.
    */
   private static void preparePins(MapView mapView, Collection<RenrenixGeoObject> mgos, Vector<PinHolder> prepared) {
      if (mgos != null) {
         for (Iterator<?> iterator = prepared.iterator(); iterator.hasNext();) {
            PinHolder holder = (PinHolder) iterator.next();
            RenrenixGeoObject mgo = holder.getRenrenixGeoObject();

            if (!mgos.contains(mgo)) {
               iterator.remove();
            }
         }

         for (Iterator<RenrenixGeoObject> iterator = mgos.iterator(); iterator.hasNext();) {
            RenrenixGeoObject mgo = iterator.next();
            PinHolder ph = findPinHolder(prepared, mgo);

            if (ph == null) {
               ph = new PinHolder(mapView.getContext());
               prepared.add(ph);
            }

            ph.setRenrenixGeoObject(mgo);
            ph.info.setOnClickListener(new OnInfoClicked(ph));
         }
      } else {
         prepared.clear();
      }
   }

   /**
    * Runs on the UI thread through Layout. Pixel positions are recomputed for the current
    * projection, each kind is merged on its own, then the union is spread apart and installed as
    * map views.
    */
   private void layout(boolean anim) {
      L.d("layout()");
      if (shutdown) {
         return;
      }

      // Objects in this collection are skipped by merge, so their pins always stay single.
      final Collection<RenrenixGeoObject> reserved = itemsGenerator.getNoGroup();
      final Projection prj = getProjection(mapView);

      synchronized (displayedPins) {
         // Cleared first because merge appends group pins straight into it.
         displayedPins.clear();
      }

      Vector<PinHolder>  places = null;
      Vector<PinHolder>  users  = null;

      synchronized (preparedPlaces) {
         for (PinHolder holder : preparedPlaces) {
            holder.setPinPoint(prj.toPixels(holder.getRenrenixGeoObject().getGeoPoint(), null));
         }

         // A copy is merged, so removing grouped pins leaves preparedPlaces whole for the next
         // layout.
         places = new Vector<PinHolder>(preparedPlaces);
         merge(mapView, prj, places, displayedPins, reserved);
      }

      synchronized (preparedUsers) {
         for (PinHolder holder : preparedUsers) {
            holder.setPinPoint(prj.toPixels(holder.getRenrenixGeoObject().getGeoPoint(), null));
         }

         users = new Vector<PinHolder>(preparedUsers);
         merge(mapView, prj, users, displayedPins, reserved);
      }

      synchronized (displayedPins) {
         // After merge, places and users hold only pins not folded into a group; the groups are
         // already in displayedPins.
         displayedPins.addAll(places);
         displayedPins.addAll(users);

         Collections.sort(displayedPins, new PinHolderComparatoryByTopPosition());

         // Repeats until no two pin rectangles intersect. For each intersecting pair, the earlier
         // pin in sorted order shifts left and the later one right by PIN_CENTER_X/2 pixels, and
         // its geo point is recomputed so the view is placed there. If PIN_CENTER_X were 20, two
         // pins at x=100 would move to 90 and 110 after one pass.
         while (hasOverlaps(displayedPins)) {
            for (int i = 0; i < displayedPins.size(); i++) {
               PinHolder h1 = displayedPins.get(i);

               for (int j = i + 1; j < displayedPins.size(); j++) {
                  PinHolder h2 = displayedPins.get(j);

                  if (Rect.intersects(h1.getPinRect(), h2.getPinRect())) {
                     Point pt = h1.getPinPoint();
                     pt.set(pt.x - PinHolder.PIN_CENTER_X / 2, pt.y);
                     h1.setPinPoint(pt);
                     h1.setGeoPoint(prj.fromPixels(pt.x, pt.y));

                     pt = h2.getPinPoint();
                     pt.set(pt.x + PinHolder.PIN_CENTER_X / 2, pt.y);
                     h2.setPinPoint(pt);
                     h2.setGeoPoint(prj.fromPixels(pt.x, pt.y));
                  }
               }
            }
         }

         // Every child of the map is removed, so views added to mapView elsewhere are dropped on
         // each layout.
         mapView.removeAllViews();

         for (PinHolder holder : displayedPins) {
            // Registering this means that opening a pin calls onStartShow, which pans the map.
            holder.setOnStartShowFlag(this);
            holder.setOnClickListener(new PinClicked(holder));
            holder.applyGeoObject();
            holder.getRoot().setVisibility(View.VISIBLE);
            mapView.addView(holder.getRoot(), getLayoutParams(holder.getGeoPoint()));
         }
      }
   }

   
   /**
    * Greedy grouping in pixel space. It takes the first non-reserved pin, collects every later
    * non-reserved pin whose rectangle meets that pin's rectangle and, if there are any, removes
    * them all from holders and adds one PinHolderGroup at their average pixel centre to displayed.
    * Index i advances only when no group formed, because removal shifts the next pin into slot i.
    * Lists of zero or one pin are left unchanged.
    */
   private static void merge(MapView mapView, Projection prj, Vector<PinHolder> holders, Vector<PinHolder> displayed, Collection<RenrenixGeoObject> reserved) {
      if (holders.size() > 1) {
         int i = 0;

         while (holders.size() > i) {
            PinHolder h1 = holders.get(i);

            if (reserved.contains(h1.getRenrenixGeoObject())) {
               i++;
               continue;
            }

            Vector<PinHolder> group = new Vector<PinHolder>();

            for (int j = i + 1; j < holders.size(); j++) {
               PinHolder h2 = holders.get(j);

               if (reserved.contains(h2.getRenrenixGeoObject())) {
                  continue;
               }

               if (Rect.intersects(h1.getPinRect(), h2.getPinRect())) {
                  group.add(h2);
               }
            }

            if (group.size() > 0) {
               group.add(h1);
               holders.removeAll(group);

               // Example: member pins at (10,20) and (30,40) give a centre at (20,30).
               Point center = getCenter(group);

               for (PinHolder h : group) {
                  h.setPinPoint(center);
               }

               PinHolderGroup gh = new PinHolderGroup(mapView.getContext());
               gh.addPinHolders(group);
               gh.setPinPoint(center);

               // The group's geo point comes from the centre pixel, so the group view lands where
               // its members met.
               GeoPoint point = prj.fromPixels(center.x, center.y);
               gh.setGeoPoint(point);

               synchronized (displayed) {
                  displayed.add(gh);
               }
            } else {
               i++;
            }
         }
      }
   }

   /**
    * Tries to build a com.google.android.maps.PixelConverter on the MapView's private mMap field
    * through reflection, using the first declared constructor. If any step throws, it returns
    * mapView.getProjection() instead.
    */
   private static Projection getProjection(MapView mapView) {
      Projection prj = null;

      try {
         Field fMap = MapView.class.getDeclaredField("mMap");
         fMap.setAccessible(true);
         Object maps = fMap.get(mapView);

         Class<?> clsPixelConverter = Class.forName("com.google.android.maps.PixelConverter");
         Constructor<?> cons = clsPixelConverter.getDeclaredConstructors()[0];
         cons.setAccessible(true);
         prj = (Projection) cons.newInstance(maps);
      } catch (Exception e1) {
         prj = mapView.getProjection();
      }

      return prj;
   }

   /**
    * Returns true at the first intersecting pair; the labelled break leaves both loops. Empty and
    * single-pin lists give false.
    */
   private static boolean hasOverlaps(Vector<PinHolder> holders) {
      boolean overlaps = false;
      loop: for (int i = 0; i < holders.size(); i++) {
         PinHolder h1 = holders.get(i);

         for (int j = i + 1; j < holders.size(); j++) {
            PinHolder h2 = holders.get(j);

            if (Rect.intersects(h1.getPinRect(), h2.getPinRect())) {
               overlaps = true;
               break loop;
            }
         }
      }

      return overlaps;
   }

   /**
    * Integer mean of the pin points, truncated: x values 10 and 15 give 12. holders must not be
    * empty or the division throws; merge always passes at least two.
    */
   private static Point getCenter(Vector<PinHolder> holders) {
      int x = 0;
      int y = 0;

      for (PinHolder h : holders) {
         x += h.getPinPoint().x;
         y += h.getPinPoint().y;
      }

      Point point = new Point(x / holders.size(), y / holders.size());

      return point;
   }

   /**
    * Zoom changes pixel distances between pins, so grouping and spreading are redone on the UI
    * thread.
    */
   public void onZoom(MapView mapView, int oldZoomLevel, int newZoomLevel) {
      mapView.post(new Layout(false));
   }

   /**
    * Pans the map so that an opening pin fits inside the view, with pin_mapbordermargin on every
    * side. It converts the pin's anchor to the top-left corner of its box, clamps the box into the
    * view, converts back, and if the anchor moved, shifts the map centre by the same latitude and
    * longitude offset. Example: with a margin of 10, a box starting at x=-50 is clamped to x=10,
    * so the map animates and the pin moves 60 px to the right.
    */
   public void onStartShow(PinHolder holder) {
      int pinWidth = holder.getRoot().getMeasuredWidth();
      int pinHeight = holder.getRoot().getMeasuredHeight();

      MapView.LayoutParams lp = (MapView.LayoutParams) holder.getRoot().getLayoutParams();
      GeoPoint center = mapView.getMapCenter();
      GeoPoint pinPoint = lp.point;

      Projection prj = getProjection(mapView);

      Point cur_pin_point = prj.toPixels(lp.point, null);
      Point opt_pin_point = new Point(cur_pin_point);

      int margin = (int) App.getAppContext().getResources().getDimension(R.dimen.pin_mapbordermargin);

      opt_pin_point.x -= PinHolder.PIN_CENTER_X;
      opt_pin_point.y += PinHolder.PIN_CENTER_Y - pinHeight;

      if (opt_pin_point.x < margin) {
         opt_pin_point.x = margin;
      }

      if (opt_pin_point.y < margin) {
         opt_pin_point.y = margin;
      }

      // The right and bottom clamps run last, so they win when the pin is larger than the view
      // minus both margins.
      if (opt_pin_point.x + pinWidth + margin > mapView.getWidth()) {
         opt_pin_point.x = mapView.getWidth() - margin - pinWidth;
      }

      if (opt_pin_point.y + pinHeight + margin > mapView.getHeight()) {
         opt_pin_point.y = mapView.getHeight() - margin - pinHeight;
      }

      // Back to anchor coordinates so the result can be compared with cur_pin_point.
      opt_pin_point.x += PinHolder.PIN_CENTER_X;
      opt_pin_point.y -= PinHolder.PIN_CENTER_Y - pinHeight;

      if (!cur_pin_point.equals(opt_pin_point)) {
         GeoPoint opt_geopoint = prj.fromPixels(opt_pin_point.x, opt_pin_point.y);

         int la_change = pinPoint.getLatitudeE6() - opt_geopoint.getLatitudeE6();
         int lo_change = pinPoint.getLongitudeE6() - opt_geopoint.getLongitudeE6();

         GeoPoint animTo = new GeoPoint(center.getLatitudeE6() + la_change, center.getLongitudeE6() + lo_change);
         mapView.getController().animateTo(animTo);
      }
   }

   /**
    * Anchors a view at the object's location with an x offset of -pincenter_x, a y offset of
    * pincenter_y and bottom-left alignment.
    */
   public static MapView.LayoutParams getLayoutParams(RenrenixGeoObject place) {
      MapView.LayoutParams leparams = RenrenixUtils.getMapLayoutParams(place.getLocation(), (int) App.getAppContext().getResources().getDimension(R.dimen.pincenter_x) * -1, (int) (App.getAppContext().getResources()
            .getDimension(R.dimen.pincenter_y)), Gravity.BOTTOM | Gravity.LEFT);
      return leparams;
   }

   /**
    * The same params built from a raw GeoPoint; layout uses this form because pins may have been
    * moved off their object's location.
    */
   public static MapView.LayoutParams getLayoutParams(GeoPoint geoPoint) {
      MapView.LayoutParams leparams = RenrenixUtils.getMapLayoutParams(geoPoint, (int) App.getAppContext().getResources().getDimension(R.dimen.pincenter_x) * -1, (int) (App.getAppContext().getResources()
            .getDimension(R.dimen.pincenter_y)), Gravity.BOTTOM | Gravity.LEFT);
      return leparams;
   }

   /**
    * Linear search by equals; a null result makes preparePins create a new pin.
    */
   private static PinHolder findPinHolder(Vector<PinHolder> hs, RenrenixGeoObject place) {
      final Iterator<PinHolder> iterator = hs.iterator();
      while (iterator.hasNext()) {
         final PinHolder holder = iterator.next();
         if (holder.getRenrenixGeoObject().equals(place)) {
            return holder;
         }
      }
      return null;
   }

   /**
    * Tapping a closed pin first closes any other open displayed pin. A group pin then opens a grid
    * dialog of its objects, the current user's own pin shows NearPlacesListFragment, and any other
    * pin opens with a chat button. Tapping an open pin closes it.
    */
   private class PinClicked implements View.OnClickListener {
      private PinHolder holder;

      public PinClicked(PinHolder holder) {
         this.holder = holder;
      }

      public void onClick(View v) {
         if (holder instanceof PinHolderGroup) {
            GA.trackClick("Map > Group pin");
         } else {
            GA.trackClick("Map > Pin");
         }

         RenrenixGeoObject mgo = holder.getRenrenixGeoObject();

         if (!holder.isOpen()) {
            for (PinHolder ph : displayedPins) {
               if (ph.isOpen()) {
                  ph.close();
               }
            }

            if (holder instanceof PinHolderGroup) {
               PinHolderGroup ph = (PinHolderGroup) holder;

               Dialog dialog = new Dialog(mapView.getContext(), R.style.Renrenix_MapDialog);
               dialog.setContentView(R.layout.dialog_pins);

               GridView grid = (GridView) dialog.findViewById(R.id.gridView);

               // The column width matches the cell view the adapter builds: user photo boxes or
               // place pins.
               if (ph.isUsersGroup()) {
                  grid.setColumnWidth((int) mapView.getContext().getResources().getDimension(R.dimen.userphotobox_size));
               } else {
                  grid.setColumnWidth((int) mapView.getContext().getResources().getDimension(R.dimen.pinbox_width));
               }

               GeoObjectAdapter adapter = new GeoObjectAdapter(mapView.getContext(), ph.getGroupObjects());
               grid.setAdapter(adapter);

               grid.setOnItemClickListener(new OnPinGridItemClicked(dialog, adapter));
               dialog.show();
            } else {
               // The own-user pin never opens; the return also skips bringToFront.
               if (App.getI().equals(mgo)) {
                  new OnCheckinClicked().onClick(v);
                  return;
               }

               holder.chat.setBackgroundResource(R.drawable.ic_act_chat);
               holder.chat.setOnClickListener(new OnChatClicked(holder));
               holder.open();
               holder.getRoot().requestLayout();
            }

            holder.getRoot().bringToFront();
         } else {
            holder.close();
         }
      }
   }

   private static class OnCheckinClicked implements View.OnClickListener {
      public void onClick(View v) {
         GA.trackClick("Map > My pin checkin");
         Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new NearPlacesListFragment());
      }
   }

   /**
    * Shows the info fragment for the tapped user or place, then dismisses the dialog in either
    * case.
    */
   public static class OnPinGridItemClicked implements AdapterView.OnItemClickListener {
      private Dialog           dialog;
      private GeoObjectAdapter userAdapter;

      public OnPinGridItemClicked(Dialog dialog, GeoObjectAdapter adapter) {
         this.dialog = dialog;
         this.userAdapter = adapter;
      }

      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
         RenrenixGeoObject mgo = userAdapter.getItem(pos);

         if (mgo instanceof User) {
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment((User) mgo));
         }

         if (mgo instanceof Place) {
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(mgo.getId()));
         }

         dialog.dismiss();
      }
   }

   private static class OnChatClicked implements View.OnClickListener {
      private PinHolder holder;

      public OnChatClicked(PinHolder holder) {
         this.holder = holder;
      }

      public void onClick(View v) {
         GA.trackClick("Map > Pin chat");
         Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ChatDialogFragment.getFragment(holder.getRenrenixGeoObject()));
      }
   }

   /**
    * Opens the user or place info fragment for the pin's object; objects of any other type are
    * ignored.
    */
   private static class OnInfoClicked implements View.OnClickListener {
      private PinHolder holder;

      public OnInfoClicked(PinHolder holder) {
         this.holder = holder;
      }

      public void onClick(View v) {
         GA.trackClick("Map > Pin info");
         if (holder.getRenrenixGeoObject() instanceof User) {
            User user = (User) (holder.getRenrenixGeoObject());
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment(user));
         }

         if (holder.getRenrenixGeoObject() instanceof Place) {
            Place place = (Place) (holder.getRenrenixGeoObject());
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(place.getId()));
         }
      }
   }

   /**
    * Wraps layout so that it can be posted to the map's message queue.
    */
   private class Layout implements Runnable {
      private boolean animate;

      public Layout(boolean animate) {
         this.animate = animate;
      }

      public void run() {
         layout(animate);
      }
   }

   /**
    * Builds a new view for each position without reusing convertView. A user is shown as a photo,
    * with a gray border unless the user is a friend or has the stored own id; a place is shown as
    * a titled pin. Item ids are the positions.
    */
   public static class GeoObjectAdapter extends BaseAdapter {
      private Context                 context;
      private Vector<RenrenixGeoObject> geoObjects;

      public GeoObjectAdapter(Context context, Vector<RenrenixGeoObject> users) {
         this.context = context;
         this.geoObjects = users;
      }

      public int getCount() {
         return geoObjects.size();
      }

      public RenrenixGeoObject getItem(int position) {
         return geoObjects.get(position);
      }

      public long getItemId(int position) {
         return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         RenrenixGeoObject geo = getItem(position);

         View view = null;

         if (geo instanceof User) {
            User user = (User) (geo);

            UserPhotoHolder holder = new UserPhotoHolder(context);
            holder.setUser(user);

            if (!UsersDatabase.instance().isFriend(user.getId()) && !(user.getId().equals(StorageMy.getID()))) {
               holder.setBorder(R.drawable.bg_userphoto_gray);
            }

            view = holder.getRoot();
         } else if (geo instanceof Place) {
            PinHolder holder = new PinHolder(context);
            holder.setRenrenixGeoObject(geo);
            holder.applyGeoObject();
            holder.setPinTitle(geo.getName());
            view = holder.getRoot();
         }

         return view;
      }
   }
}
