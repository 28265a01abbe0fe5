package org.dradalin;

/**
 * Shows the tag server's page of comments on the geotags of the user's clique.
 */
public class CommWebView2 extends CommWebView
{
	@Override
	protected String page()
	{
		// The user id is empty when none is stored in WARprefs.
		return "http://tagserver.example/comments2.php?user="
				+ getSharedPreferences("WARprefs", MODE_PRIVATE).getString("UserId", "");
	}
}
