package prireto.samsung.transform;

import android.content.Intent;

/**
 * Class which embeds the action name and corresponding intent.
 * <p>
 * Class used for binding per pair of activity from which one activity can be started from another. For example Contacts and Call.
 * The action will be showed in the screen, and the intent is used to launch the required action.
 */
public class NameIntentPair
{
	/**
	 * Creates instance of the class
	 */
	public NameIntentPair()
	{
		// The default pair shows "Empty" and holds an Intent with no action, so launching it needs
		// a real intent first.
		name = "Empty";
		intent = new Intent();
	}
	
	/**
	 * Constructor of NameIntentPair class
	 * <p>
	 * Assigns the arguments to class properties
	 * @param n The string to display
	 * @param i The intent
	 */
	public NameIntentPair(String n , Intent i)
	{
		// Stores the given intent as is, so later changes to it affect this pair.
		name = n;
		intent =i;
	}
	
	/**
	 * Name of an action
	 */
	private String name;
	
	/**
	 * Return the name
	 * @return The name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Intent of an action
	 */
	private Intent intent;
	
	/**
	 * Return the intent.
	 * @return the intent.
	 */
	public Intent getIntent()
	{
		return intent;
	}
}
