package se.ralrevo.delivered.objects;

public class FacebookText {
	public String mHeader, mCommercial, mFrom, mByDelivered;
	
	/**
	 * Every text starts as an empty string rather than null.
	 */
	public FacebookText()
	{
		// init variables
		mHeader = "";
		mCommercial = "";
		mFrom = "";
		mByDelivered = "";
	}
}
