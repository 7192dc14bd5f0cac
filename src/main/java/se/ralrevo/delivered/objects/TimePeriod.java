/*
 * Holds a selectable time period with id, name and checked flag, starting empty and unchecked.
 */
package se.ralrevo.delivered.objects;

public class TimePeriod {

	public String mTimePeriodId, mTimePeriodName;
	public boolean mTimePeriodChecked;
	
	public TimePeriod()
	{
		// init variables
		mTimePeriodId = "";
		mTimePeriodName = "";
		mTimePeriodChecked = false;
	}
}
