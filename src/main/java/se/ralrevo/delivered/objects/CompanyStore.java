/*
 * A plain record for one store of a company: its ids, its name, its coordinates kept as strings
 * and one text for each weekday; the constructor sets every field to zero or an empty string, so
 * readers never see null.
 */
package se.ralrevo.delivered.objects;

public class CompanyStore {
	public int mCompanyStoreID, mCompanyStoreCompanyID;
	public String mCompanyStoreName, mCompanyStoreLatitude, mCompanyStoreLongitude;
	public String mCompanyStoreMonday, mCompanyStoreTuesday, mCompanyStoreWednesday, mCompanyStoreThursday,
			mCompanyStoreFriday, mCompanyStoreSaturday, mCompanyStoreSunday;
	
	/**
	 * Every field starts as an empty string or zero rather than null.
	 */
	public CompanyStore()
	{
		// init variables
		mCompanyStoreID = 0;
		mCompanyStoreCompanyID = 0;
		mCompanyStoreName = "";
		mCompanyStoreLatitude = "";
		mCompanyStoreLongitude = "";
		mCompanyStoreMonday = "";
		mCompanyStoreTuesday = "";
		mCompanyStoreWednesday = "";
		mCompanyStoreThursday = "";
		mCompanyStoreFriday = "";
		mCompanyStoreSaturday = "";
		mCompanyStoreSunday = "";
	}
}
