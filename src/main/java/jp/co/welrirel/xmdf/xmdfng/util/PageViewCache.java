/*
 * Maps page numbers to views and records the files written for each view so they can be deleted
 * from disk. Views that receive files are queued in the order of their first file. Once more than
 * MAX_CACHED_VIEWS are queued, the oldest view's files are deleted and it leaves the queue.
 * releaseAll and detachView cast views to ViewerView to close them, so every stored view must be
 * one.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.View;
import android.view.ViewGroup;

import app.viewer.ViewerView;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView.NamedValue;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PageViewCache 
{
	private static final int MAX_CACHED_VIEWS = 2000;

    private ArrayList<View> viewOrder;
    private Hashtable<Integer, View> views;
    private Hashtable<View, ArrayList<String>> filesByView; 
	
	public PageViewCache()
	{
		viewOrder = new ArrayList<View>();
		views = new Hashtable<Integer, View>();
		filesByView = new Hashtable<View, ArrayList<String>>();
	}

	private void trackView(Integer page)
	{
		// A view is queued at most once, on its first tracked file.
		for (View v : this.viewOrder)
		{
			if (v.equals(this.views.get(page)))
			{
				return;
			}
		}
		
		this.viewOrder.add(this.views.get(page));
		if (this.viewOrder.size() > MAX_CACHED_VIEWS)
		{
			// Only the files are deleted; the evicted view stays in views and filesByView.
			ArrayList<String> toDelete = this.filesByView.get(viewOrder.get(0));
			for (String filename : toDelete)
			{
				File f = new File(filename);
				if (f.exists())
				{
					f.delete();
				}
			}
			this.viewOrder.remove(0);
		}
	}

	public void putView(int page, View v)
	{
	    this.views.put(page, v);
	}
	
	public void addFileToView(Integer page, String filename)
	{
		// Files for pages with no view, and null filenames, are ignored.
		if (!this.hasView(page))
		{
			return;
		}
		
		if (filename != null)
		{
			ArrayList<String> files = this.filesByView.get(this.views.get(page));
		
			this.trackView(page);
			
			if (files == null)
			{
				files = new ArrayList<String>();
				filesByView.put(this.views.get(page), files);
			}
		
			files.add(filename);
		}
	}

	public boolean hasView(int page)
	{
	    return this.views.containsKey(page);
	}

	public void deleteAllFiles()
	{
		// Files are deleted from disk, but the view-to-files entries are kept.
		Enumeration<View> keys = this.filesByView.keys();
		while (keys.hasMoreElements())
		{
			for (String filename : this.filesByView.get(keys.nextElement()))
			{
				File f = new File(filename);
				if (f.exists())
				{
					f.delete();
				}
			}
		}
	}
	
	public void releaseAll()
	{
		Enumeration<Integer> keys = this.views.keys();
		while (keys.hasMoreElements())
		{
		    ViewerView view = (ViewerView)this.views.get(keys.nextElement());
		    view.close();
		}
	    
		// Every view is closed before the map is cleared; filesByView and viewOrder are left as
		// they are.
		this.views.clear();
	}
	
	public NamedValue detachView(int page)
	{
		// Returns whatever close gives back, or null when the page has no view.
		NamedValue result = null;
		if (this.hasView(page))
		{
			result = ((ViewerView)this.views.get(page)).close();
			this.views.remove(page);
		}
		return result;
	}
	
	public View getView(int page)
	{
		View result = null;
		if (this.hasView(page))
		{
			result = this.views.get(page);
		}
		return result;
	}

	public ArrayList<View> getAllViews()
	{
		// Order follows Hashtable enumeration, not page number.
		ArrayList<View> result = new ArrayList<View>();
		Enumeration<Integer> keys = this.views.keys();
		while (keys.hasMoreElements())
		{
			result.add(this.views.get(keys.nextElement()));
		}
		return result;
	}
	
	public void removeViewsFromGroup(int current, ViewGroup group, PageTurnController pageTurnController, int displayMode)
	{
		ArrayList<View> pages = this.getAllViews();
		
		for (View v : pages)
		{
			// only display modes 2, 3 and 6 take the views out of the group
			if (2 == displayMode 
					|| 3 == displayMode
					|| 6 == displayMode)
			{
				// indexOfChild gives -1 when v is not a child of group.
				int index = group.indexOfChild(v);
				if (index > -1)
				{
					group.removeView(v);
				}		
			}
		}
	}

	public int getViewCount() 
	{
		return this.views.size();
	}	
}
