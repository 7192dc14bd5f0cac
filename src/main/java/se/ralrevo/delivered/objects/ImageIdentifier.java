package se.ralrevo.delivered.objects;

public class ImageIdentifier {
	public int mId, mPosition;
	
	/**
	 * Id and list position both start at zero.
	 */
	public ImageIdentifier()
	{
		// init variables
		mId = 0;
		mPosition = 0;
	}
}
