/*
 * Holds one blog entry as public fields: its id, like count, title, introduction, text, links and
 * image URL.
 */
package se.ralrevo.delivered.objects;

public class BlogEntry {
	public int mBlogEntryID, mBlogEntryLikes;
	public String mBlogEntryTitle, mBlogEntryIntroduction, mBlogEntryText, mBlogEntryLinks, mBlogEntryImageURL;
	
	public BlogEntry()
	{
		// init variables
		mBlogEntryID = 0;
		// Every text starts as an empty string rather than null.
		mBlogEntryTitle = "";
		mBlogEntryIntroduction = "";
		mBlogEntryText = "";
		mBlogEntryLinks = "";
		mBlogEntryLikes = 0;
		mBlogEntryImageURL = "";
	}
}
