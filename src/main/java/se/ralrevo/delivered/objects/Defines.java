package se.ralrevo.delivered.objects;

public class Defines {
	/**
	 * Hours after which a saved list position is too old and the list starts from the top.
	 */
	public static final int RELOAD_LIST_TIME = 2;
}
