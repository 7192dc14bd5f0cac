package se.ralrevo.delivered.objects;

public class Company {
	public int mCompanyId;
	public String mCompanyName, mCompanyImageSmallURL, mCompanyImageLargeURL;
	public boolean mGotCompanyStores, mCompanyChecked;
	
	/**
	 * Every field starts as an empty string, zero or false rather than null.
	 */
	public Company()
	{
		// init variables
		mCompanyId = 0;
		mCompanyName = "";
		mCompanyImageSmallURL = "";
		mCompanyImageLargeURL = "";
		mGotCompanyStores = false;
		mCompanyChecked = false;
	}
}
