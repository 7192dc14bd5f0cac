/*
 * Holds one product's fields; the constructor starts every string empty and every number at zero.
 */
package se.ralrevo.delivered.objects;

public class Product {
	public int mId, mPrice, mCompanyId, mPopularity;
	public String mName, mBuyUrl, mImageLargeURL, mImageSmallURL;
	
	public Product()
	{
		// init variables
		mBuyUrl = "";
		mCompanyId = 0;
		mId = 0;
		mImageLargeURL = "";
		mImageSmallURL = "";
		mName = "";
		mPopularity = 0;
		mPrice = 0;
	}
}
