/*
 * Shows the stores of one company as markers on a Google map and zooms to the user's position
 * together with the nearest store. The company id comes from the fragment arguments in onResume,
 * which asks NetCom for the stores; the result arrives in response, which fills mCompanyStores,
 * places one marker per store and, one second later, calls setMapZoom. Tapping a marker finds the
 * store with the same name and shows its weekly opening times in a dialog. The location listener
 * is registered in onCreateView and removed in onPause.
 */
package se.ralrevo.delivered;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Vector;

import se.ralrevo.delivered.objects.CompanyStore;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

@SuppressLint("NewApi")
public class MapStoreFragment extends TXLFragment implements NetCom.NetComListener, LocationListener, LocationSource
{
	private GoogleMap mMap;
	private int mCompanyId;
	/**
	 * Read from the default preferences in onCreate; an empty string when no key was saved.
	 */
	private String mAuthKey;
	private Context mContext;
	/**
	 * Starts empty in onCreate and is replaced by each successful store response, so marker taps
	 * and setMapZoom always see the latest list.
	 */
	private Vector<CompanyStore> mCompanyStores;
	private LocationManager mLocationManager; 
	/**
	 * Set only from the last known fix in onCreateView, because onLocationChanged does nothing; it
	 * stays null if the provider has no fix.
	 */
	private Location mMyLocation;
	private String mProvider;
	
	/**
	 * Callbacks to the host activity: updateTabText on every resume, goBackFromMap when the
	 * company has no stores.
	 */
	public interface MapStoreListener {
		void updateTabText();
		void goBackFromMap();
	}
	
	private MapStoreListener mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
	    View v = inflater.inflate(R.layout.map_fragment, container, false);

		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		
		// mContext is set in onCreate, which the fragment lifecycle runs before onCreateView.
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// Get the current location data
		Criteria criteria = new Criteria();
		mProvider = mLocationManager.getBestProvider(criteria, false);
		mMyLocation = mLocationManager.getLastKnownLocation(mProvider);

		//Check if the GPS is enabled
		if (mLocationManager != null)
        {
            boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS is preferred; the network provider is used only when GPS is off, and with both
            // off no updates are requested. Updates come at most every 5000 ms and after 10 m of
            // movement.
            if (gpsIsEnabled)
            	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
            else if (networkIsEnabled)
            	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
            	
        }
		
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
        {
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				// Get the selected company store by its name
				CompanyStore thisStore = new CompanyStore();

				// Stores are matched by name only, so with two stores of the same name the first
				// one in the list wins.
				for (int i = 0; i < mCompanyStores.size(); i++)
				{
					String storeName = mCompanyStores.elementAt(i).mCompanyStoreName;
					if (storeName.equals(marker.getTitle()))
					{
						
						thisStore = mCompanyStores.elementAt(i);
						break;
					}
				}
				
				String storeOpenTimes = "";
				
				if (thisStore != null)
				{
					storeOpenTimes = Utility.getString("monday", mContext) + " " + thisStore.mCompanyStoreMonday + "\n" +
							Utility.getString("tuesday", mContext) + " " + thisStore.mCompanyStoreTuesday + "\n" +
							Utility.getString("wednesday", mContext) + " " + thisStore.mCompanyStoreWednesday + "\n" +
							Utility.getString("thursday", mContext) + " " + thisStore.mCompanyStoreThursday + "\n" +
							Utility.getString("friday", mContext) + " " + thisStore.mCompanyStoreFriday + "\n" +
							Utility.getString("saturday", mContext) + " " + thisStore.mCompanyStoreSaturday + "\n" +
							Utility.getString("sunday", mContext) + " " + thisStore.mCompanyStoreSunday + "\n";
				}
				

				// Show a dialog with the open times
				//----------------------------------------------------------------------------------------------------------
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(Utility.getString("open_times", mContext));
				alert.setMessage(storeOpenTimes);

				// The OK button only closes the dialog.
				alert.setPositiveButton(Utility.getString("generic_ok", mContext), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});

				alert.show();
				//----------------------------------------------------------------------------------------------------------
				
				return false;
			}
		});
		
	    return v;
	}

	@Override
	public void activate(OnLocationChangedListener listener) 
	{
		
	}

	@Override
	public void deactivate() 
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		mCompanyStores = new Vector<CompanyStore>();
		mCompanyId = 0;

		// Get the authorization key from the user preferences
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    mAuthKey = sharedPrefs.getString("AuthKey", "");
		
	}
	
    /**
     * The location source is set only when mMap is still null here; a map already fetched in
     * onCreateView skips that step.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
        	mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        	mMap.setLocationSource(this);
        }
    }
    
    @Override
	public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try 
        {
            mCallback = (MapStoreListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement ProductListener");
        }
	}
    
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Get the company id from the arguments
		Bundle b = this.getArguments();
		// Without a CompanyId argument the request is made for id 0.
		if( b != null && b.containsKey("CompanyId") )
		{
			mCompanyId = b.getInt("CompanyId");
		}
		else
		{
			mCompanyId = 0;
		}
		
		// The loading dialog stays up until response hides it, in every branch.
		Utility.showLoadingDialog(mContext);
		
		// Load all the stores for the company
		NetCom netCom = new NetCom(getActivity(), this);
		// The stores are fetched again on every resume, and the answer comes back through
		// response.
		netCom.getCompanyStores(mAuthKey, mCompanyId);
		
		mCallback.updateTabText();
		
		setUpMapIfNeeded();
		
	}
	
	@Override
	public void response(NetComResponse response)
	{
		if( response.mResponse == NetComResponse.NetComEnum.SUCCESS )
		{

			Utility.hideLoadingDialog();
			
			if(response.mRequestType == NetCom.RequestType.GET_COMPANY_STORES)
			{
				// Get the company stores
				mCompanyStores = (Vector<CompanyStore>) response.mResponseObject;
				
				
				// Check if there are stores
				if (mCompanyStores.size() == 0)
				{
					mCallback.goBackFromMap();
					
					Toast toast = Toast.makeText(getActivity(), Utility.getString("map_no_stores_toast", mContext), Toast.LENGTH_LONG);
					toast.show();
					
				}
				else
				{
					// Show the current location
					mMap.setMyLocationEnabled(true);
					
					// Add all the stores to the map, in place of the markers of an earlier resume
					mMap.clear();
					for (int i = 0; i < mCompanyStores.size(); i++)
					{
						
						// Latitude and longitude are stored as strings and parsed here, so a value
						// that is not a number throws NumberFormatException.
						mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mCompanyStores.elementAt(i).mCompanyStoreLatitude), Double.parseDouble(mCompanyStores.elementAt(i).mCompanyStoreLongitude))).title(mCompanyStores.elementAt(i).mCompanyStoreName));
						
					}
					
					// Zoom the map to show the closest store
					
					Handler h = new Handler();
					int delay = 1000;
					h.postDelayed(new Runnable() {
					    public void run() {

					    	setMapZoom();
					        
					    }
					}, delay);
				}
			}
		}
		else if( response.mResponse == NetComResponse.NetComEnum.FAILURE )
		{
			Utility.hideLoadingDialog();
			
			Toast errorToast = Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT);
	    	errorToast.show();
			
		}
		else
		{
			Utility.hideLoadingDialog();
			
			Toast errorToast = Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT);
	    	errorToast.show();
		}
	}
	
	/**
	 * Finds the store nearest to mMyLocation and moves the camera so both points fit with 20
	 * pixels of padding. Example: stores 3 km, 1 km and 5 km away give 1 km as the smallest
	 * distance, so the second store is framed with the user. Without a location each distance
	 * stays 0, the first store is kept, and the camera does not move.
	 */
	private void setMapZoom()
	{
		// Find the closest store
		double distance = Double.MAX_VALUE;
		double distanceTemp = 0;
		// One Location object is reused for every store; closestStoreLL gets its own LatLng, so
		// later stores do not overwrite the saved coordinates.
		Location storeLocation = new Location("sl");
		LatLng closestStoreLL = null;
		
		for (int i = 0; i < mCompanyStores.size(); i++)
		{
			// Generate a location object for store
			storeLocation.setLatitude(Double.parseDouble((mCompanyStores.elementAt(i).mCompanyStoreLatitude)));
			storeLocation.setLongitude(Double.parseDouble((mCompanyStores.elementAt(i).mCompanyStoreLongitude)));
			
			if (mMyLocation != null)
				distanceTemp = mMyLocation.distanceTo(storeLocation);

			if (distanceTemp < distance)
			{
				distance = distanceTemp;
				closestStoreLL = new LatLng(Double.parseDouble((mCompanyStores.elementAt(i).mCompanyStoreLatitude)), Double.parseDouble((mCompanyStores.elementAt(i).mCompanyStoreLongitude)));
			}
		}

		
		// Check if the user has location
		if (mMyLocation != null)
		{
			LatLng myLocationLL = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
		
			if (closestStoreLL != null)
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(myLocationLL);
				builder.include(closestStoreLL);
				LatLngBounds bounds = builder.build();
				
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
			}
			
		}
		
	}
	
	@Override
	public void onPause()
	{
		// Stops the updates requested in onCreateView so that no location callbacks arrive while
		// the fragment is paused.
		if( mLocationManager != null )
        {
            mLocationManager.removeUpdates(this);
        }
		
		super.onPause();
	}
	
	// Remove the nested map fragment when the view is destroyed
	@Override
	public void onDestroyView() {
	    // Any exception from finding or removing the nested map fragment is ignored, so
	    // super.onDestroyView still runs.
	    try {
	        SupportMapFragment f = (SupportMapFragment ) getChildFragmentManager().findFragmentById(R.id.map);
	        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        ft.remove(f);
	        ft.commit();
	    } catch (Exception e) {
	    }
	    super.onDestroyView();
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}
	@Override
    public void onProviderEnabled(String provider)
    {
        
    }
    @Override
    public void onProviderDisabled(String provider) 
    {
        
    }
	@Override
	public void onLocationChanged(Location location) 
	{

	}

}
