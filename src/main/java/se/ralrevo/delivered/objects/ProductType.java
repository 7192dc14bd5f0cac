/*
 * Holds a selectable product type with id, name and checked flag, starting empty and unchecked.
 */
package se.ralrevo.delivered.objects;

public class ProductType {
	public String mProductTypeId, mProductTypeName;
	public boolean mProductTypeChecked;
	
	public ProductType()
	{
		// init variables
		mProductTypeId = "";
		mProductTypeName = "";
		mProductTypeChecked = false;
	}
}
