/*
 * Lets the user create a place: a form takes a name, a category and an address, while a map holds
 * one pin for the location. Tapping the map moves the pin and, where a geocoder exists, fills the
 * address in the background. Picking a category from a drill-down dialog sets the label, the
 * stored id and the pin image. The add button validates the form and, when a pin exists, runs a
 * background task that posts the place and, on success, opens its info page. The map wrapper is
 * fetched in create, attached in viewCreated and detached in destroyView.
 */
package com.renrenix.ui.places;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.InvalidateTextView;
import com.renrenix.ext.ui.RenrenixDialog;
import com.renrenix.ext.ui.RenrenixMap;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.lists.holders.PlaceCategoryHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Stack;
import java.util.Vector;

public class AddplaceFragment extends RenrenixFragment implements View.OnClickListener, RenrenixMapWrapper.OnMapAttached, EditText.IValidator, InvalidateTextView.IValidator, OnCategorySelect {
    
    /**
     * Kept so stop can cancel a post that is still running when the fragment leaves the screen.
     */
    private AddplaceTask addplaceTask;
    private RenrenixMapWrapper mapView;
    private AddplaceOverlay addplaceOverlay;
    
    private EditText name;
    private InvalidateTextView category;
    private EditText address;
    
    private View add;
    private FrameLayout mapplace;
    
    /**
     * Shared listener that any view can use to open a fresh add-place form through the messenger.
     */
    public static final View.OnClickListener onAddPlaceClicked = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new AddplaceFragment());
	}
    };
    
    private static final int ID_BACK = -219834;

    @Override
    public void create(Bundle savedInstanceState) {
	mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.fragment_addplace, null);
    }
    
    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
	name = (EditText) view.findViewById(R.id.name);
	name.setValidator(this);
	
	view.findViewById(R.id.categoryes).setOnClickListener(this);
	category = (InvalidateTextView) view.findViewById(R.id.category);
	category.setValidator(this);
	
	address = (EditText) view.findViewById(R.id.address);
	
	add = view.findViewById(R.id.add);
	add.setOnClickListener(this);
	
	mapplace = (FrameLayout) view.findViewById(R.id.mapplace);
	// The map arrives later through onMapAttached, so the overlay and the pin exist only after
	// that callback has run.
	mapView.attachTo(mapplace, this, null);
	mapView.setClickable(true);
    }
    
    @Override
    public void onMapAttached(ViewGroup container, RenrenixMap mapView) {
	addplaceOverlay = new AddplaceOverlay(mapView);
	mapView.getOverlays().add(addplaceOverlay);
	// With a known fix the map centers on it, zooms by its accuracy and fakes a tap there, which
	// drops the pin and starts the address lookup. Without one it zooms out to level 2 and leaves
	// no pin, so Add reports a missing location until the user taps the map.
	if (App.hasLocation()) {
	    mapView.getController().setCenter(RenrenixUtils.locationToGeoPoint(App.getLocation()));
	    mapView.getController().setZoom(RenrenixUtils.getZoomLevelByAccuracy(App.getLocation().getAccuracy()));
	    addplaceOverlay.onTap(RenrenixUtils.locationToGeoPoint(App.getLocation()), mapView);
	} else {
	    mapView.getController().setZoom(2);
	}
    }
    
    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
	BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
	back.setImage(R.drawable.ic_back);
	back.setOnClickListener(this);
	bar.addButtonToLeft(back);
	
	bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	
	bar.getBarTitle().setText(getString(R.string.addplace_08));
	bar.showTitleImage(false);
    }

    @Override
    public void destroyView() {
	mapView.detach();
    }

    @Override
    public void start() {
	super.start();
	GA.trackPage("/AddPlace");
    }
    
    @Override
    public void stop() {
	if (addplaceTask != null) addplaceTask.cancel();
    }
    
    @Override
    public void onClick(View v) {
	final int id = v.getId();
	if (id == R.id.add) {
	    GA.trackClick("Add place > Add");
	    // All three fields are validated first so each can show its own state. Then one toast is
	    // chosen in this order: missing pin, then short name, then no category. isValid below
	    // accepts the address field for any text.
	    name.validate();
	    category.validate();
	    address.validate();
	    if (addplaceOverlay.getItem() == null || name.isInvalid() || category.isInvalid() || address.isInvalid()) {
		if (addplaceOverlay.getItem() == null) {
		    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.addplace_13)));
		    GA.trackHint("Add place > No location hint");
		} else {
		    if (name.isInvalid()) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.addplace_11, 2)));
			GA.trackHint("Add place > Invalid name hint");
		    } else {
			if (category.isInvalid()) {
			    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.addplace_12)));
			    GA.trackHint("Add place > Invalid category hint");
			}
		    }
		}
	    } else {
		// Only reached with a pin, a valid name and a valid category, which doInBackground relies
		// on when it reads the pin point and casts the tag.
		addplaceTask = new AddplaceTask();
		addplaceTask.execute();
	    }
	}
	if (id == ID_BACK) {
	    GA.trackClick("Bar > Back");
	    Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
	}
	if (id == R.id.categoryes) {
	    GA.trackClick("Add place > Select categoryes");
	    showCategoryDialog();
	}
    }

    @Override
    public boolean isValid(EditText edit) {
	final int id = edit.getId();
	// Only the name field is checked, and it needs more than 2 characters, so "abc" passes and
	// "ab" fails. Every other field id is valid.
	final boolean result = id != R.id.name || edit.length() > 2;
	return result;
    }

    @Override
    public boolean isValid(InvalidateTextView edit) {
	final int id = edit.getId();
	// The category counts as chosen once onCategorySelect has stored an id in the tag.
	final boolean result = id != R.id.category || category.getTag() != null;
	return result;
    }
    
    private void showCategoryDialog() {
	CategoryesDialog d = new CategoryesDialog(this);
	d.show();
    }
    
    @Override
    public void onCategorySelect(PlaceCategory placeCategory) {
	category.setText(placeCategory.getName());
	// The id in the tag is what isValid checks and what AddplaceTask sends with the new place.
	category.setTag(placeCategory.getId());
	addplaceOverlay.getPinHolder().setAvatar(placeCategory.getImageFile(), R.drawable.nophoto_venue_o);
    }
    
    /**
     * Turns a location into address text off the UI thread and writes it into the address field. A
     * null result clears the field, so the address of an earlier pin does not remain.
     */
    private class AddressResolver extends RenrenixAsyncTask<Location, Void, String> {

	public AddressResolver() {
	    super(address);
	}
	
	@Override
	protected String doInBackground(Location... params) {
	    return RenrenixUtils.getAddress(getRenrenixActivity(), params[0]);
	}
	
	@Override
	protected void postExecute(String result) {
	    if (result != null) {
		address.setText(result);
	    } else {
		address.setText("");
	    }
	}
    }
    
    private class AddplaceTask extends RenrenixAsyncTask<Void, Void, Integer> {

	public AddplaceTask() {
	    super(AddplaceFragment.this);
	}
	
	@Override
	protected void preExecute() {
	    showProgressDialog(getRenrenixActivity(), getString(R.string.wait));
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
	    // Converts the pin's map point back to latitude and longitude for the API call.
	    Location loc = RenrenixUtils.geoPointToLocation(addplaceOverlay.getItem().getPoint());
	    final Integer result = PlacesAPI.placeAdd(name.getText().toString(), address.getText().toString(), loc.getLatitude(), loc.getLongitude(), (String) category.getTag());
	    return result;
	}
	
	@Override
	protected void postExecute(Integer result) {
	    // A result of -1 marks a failed add; any other value is the new place id. The info page is
	    // queued with a 500 ms delay, so the back press below runs first and the page opens after
	    // the form has closed.
	    if (result != -1) {
		Messenger.sendMessageDelayed(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(String.valueOf(result)), 500);
		getRenrenixActivity().onBackPressed();
	    } else {
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.addplace_10)));
	    }
	}
    }
    
    /**
     * Map overlay holding at most one item, the chosen location. Its marker drawable is an empty
     * resource, and the visible pin is a PinHolder view placed on the map at that point.
     */
    private class AddplaceOverlay extends ItemizedOverlay<OverlayItem> {
	
	private OverlayItem item = null;
	private PinHolder pinHolder;
	private MapView mapView;
	
	public AddressResolver addressResolver;
	
	public AddplaceOverlay(MapView mapView) {
	    super(getResources().getDrawable(R.drawable.empty));
	    this.mapView = mapView;
	    pinHolder = new PinHolder(getRenrenixActivity());
	    pinHolder.setPinColor(PinHolder.COLOR_GREEN);
	    pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);
	    // populate has to run whenever the item changes so ItemizedOverlay reads size and
	    // createItem again; here it registers the empty state.
	    populate();
	}
	
	public PinHolder getPinHolder() {
	    return pinHolder;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	    return item;
	}

	@Override
	public int size() {
	    return item == null ? 0 : 1;
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
	    makeItem(p);
	    resolve(p);
	    return true;
	}
	
	public void resolve(Location location) {
	    if (RenrenixUtils.isGeocoderPresent()) {
		// A resolver still running for an earlier pin is cancelled so that its address cannot
		// overwrite the newer one.
		if (addressResolver != null) addressResolver.cancel(true);
		addressResolver = new AddressResolver();
		addressResolver.execute(location);
	    }
	}
	
	public void resolve(GeoPoint p) {
	    resolve(RenrenixUtils.geoPointToLocation(p));
	}
	
	public void makeItem(GeoPoint geoPoint) {
	    item = new OverlayItem(geoPoint, "", "");
	    // Removing every child view first keeps a single pin on the map. The layout params anchor
	    // the pin's bottom center at the point, with offsets 0 and 5.
	    mapView.removeAllViews();
	    mapView.addView(pinHolder.getRoot(), RenrenixUtils.getMapLayoutParams(geoPoint, 0, 5, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	    populate();
	}
	
	public OverlayItem getItem() {
	    return item;
	}
    }
    
    private class CategoryAdapter extends BaseAdapter {

	/**
	 * Rows are PlaceCategory objects plus, under a non-root parent, one Boolean separator. "0"
	 * marks the root level.
	 */
	private Vector<Object> categoryes = new Vector<Object>();
	/**
	 * Scroll position saved before a child level is pushed: x is the first visible row and y is
	 * that row's top offset.
	 */
	private Point lastPosition;
	
	public CategoryAdapter(String parentId) {
	    // Below the root, a copy of the parent category comes first, then a false separator row,
	    // then the children. At the root, only categories whose parent is "0" are listed.
	    if (!"0".equals(parentId)) {
		PlaceCategory myPlaceCategory = App.getConfig().getPlaceCategory(parentId);
		if (myPlaceCategory != null) {
		    categoryes.add(new PlaceCategory(myPlaceCategory.getId(), myPlaceCategory.getParentId(), myPlaceCategory.getName(), myPlaceCategory.getImageFile(), myPlaceCategory.isShowInFilter()));
		    categoryes.add(false);
		}
	    }
	    for (PlaceCategory placeCategory : App.getConfig().getPlaceCategoryes()) {
		if (placeCategory.getParentId().equals(parentId)) {
		    categoryes.add(placeCategory);
		}
	    }
	}
	
	@Override
	public int getCount() {
	    return categoryes.size();
	}

	@Override
	public Object getItem(int position) {
	    return categoryes.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final Object item = getItem(position);
	    View view = null;
	    // The Boolean separator renders as an empty frame, and isEnabled keeps it from being
	    // clicked, so onItemClick only receives categories.
	    if (item instanceof Boolean) {
		view = new FrameLayout(getRenrenixActivity());
	    } else {
		if (item instanceof PlaceCategory) {
		    PlaceCategoryHolder h = PlaceCategoryHolder.get(getRenrenixActivity(), convertView);
		    h.setPlaceCategory((PlaceCategory) item);
		    view = h.getRoot();
		}
	    }
	    return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    return !(getItem(position) instanceof Boolean);
	}
	
	public void setLastPosition(Point lastPosition) {
	    this.lastPosition = lastPosition;
	}
	
	public Point getLastPosition() {
	    return lastPosition;
	}
    }
    
    private class CategoryesDialog extends RenrenixDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private OnCategorySelect onCategorySelect;
	/**
	 * Stack of category levels: the top adapter is the one shown, and the bottom one is the root.
	 */
	private Stack<CategoryAdapter> adapters = new Stack<CategoryAdapter>();
	private ListView listView;
	
	public CategoryesDialog(OnCategorySelect onCategorySelect) {
	    super(AddplaceFragment.this.getRenrenixActivity());
	    this.onCategorySelect = onCategorySelect;
	    setTitle(R.string.addplace_09);
	    setContentView(R.layout.dialog_categoryes);
	    
	    listView = (ListView) findViewById(R.id.listView);
	    adapters.push(new CategoryAdapter("0"));
	    listView.setAdapter(adapters.peek());
	    listView.setOnItemClickListener(this);
	    findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.cancel) dismiss();
	}
	
	@Override
	public void onBackPressed() {
	    // Back climbs one level and restores the scroll position saved for the parent. At the root
	    // it closes the dialog.
	    if (adapters.size() <= 1) {
		dismiss();
	    } else {
		adapters.pop();
		listView.setAdapter(adapters.peek());
		final Point position = adapters.peek().getLastPosition();
		listView.setSelectionFromTop(position.x, position.y);
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    PlaceCategory placeCategory = (PlaceCategory) adapters.peek().getItem(arg2);
	    // A category with children opens its own level after the current scroll position is saved.
	    // A leaf is handed to the listener, and the dialog closes.
	    if (placeCategory.hasChild()) {
		View v = listView.getChildAt(0);
		// An empty list has no child at index 0, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		final Point lastPosition = new Point(listView.getFirstVisiblePosition(), top);
		adapters.peek().setLastPosition(lastPosition);
		adapters.push(new CategoryAdapter(placeCategory.getId()));
		listView.setAdapter(adapters.peek());
	    } else {
		if (onCategorySelect != null) onCategorySelect.onCategorySelect(placeCategory);
		dismiss();
	    }
	}
    }
    
}
