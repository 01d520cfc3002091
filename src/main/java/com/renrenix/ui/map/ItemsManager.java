/*
 * Links one ItemsProvider to an ItemsDisplayer on a map and forwards item updates to the provider.
 * Constructing it starts the displayer's worker thread; after hide(), updates still reach the
 * provider but are no longer laid out.
 */
package com.renrenix.ui.map;

import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.RenrenixMap;

import java.util.Collection;

public class ItemsManager {
   private ItemsProvider  itemsGenerator;
   private ItemsDisplayer itemsDisplayer;

   public ItemsManager(RenrenixMap mapView) {
      itemsGenerator = new ItemsProvider();
      itemsDisplayer = new ItemsDisplayer(mapView, itemsGenerator);
   }

   public void update() {
      itemsGenerator.updateItems();
   }

   public void update(Collection<RenrenixGeoObject> items) {
      itemsGenerator.updateItems(items);
   }
   
   public void addUserItem(User user, boolean inList) {
      itemsGenerator.addUserItem(user, inList);
   }
   
   public void updatePlaces(Collection<RenrenixGeoObject> places) {
      itemsGenerator.updatePlaces(places);
   }

   public void clearNoGroup() {
      itemsGenerator.clearNoGroup();
   }

   /**
    * There is no restart; a new manager is needed to show pins again.
    */
   public void hide() {
      itemsDisplayer.shutdown();
   }
}
