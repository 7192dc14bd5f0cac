package se.ralrevo.delivered.objects;

/**
 * One answer from NetCom: the outcome, the request it answers and the parsed object.
 */
public class NetComResponse {
	public enum NetComEnum { SUCCESS, FAILURE, FAILURE_NETWORK }

	public NetComEnum mResponse;
	public NetCom.RequestType mRequestType;
	public Object mResponseObject;
	
	/**
	 * A response is a failure until a parser says otherwise.
	 */
	public NetComResponse()
	{
		// init variables
		mResponse = NetComEnum.FAILURE;
		mRequestType = null;
		mResponseObject = null;
	}
}
