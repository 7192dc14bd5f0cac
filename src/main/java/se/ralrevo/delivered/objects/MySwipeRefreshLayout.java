package se.ralrevo.delivered.objects;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh root of the product list; in_store_fragment inflates it by this name.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public MySwipeRefreshLayout(Context context)
	{
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
