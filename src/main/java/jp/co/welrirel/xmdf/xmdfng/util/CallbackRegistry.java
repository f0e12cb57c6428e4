/*
 * Keeps a process-wide synchronized set of CallbackHandle objects. registerCallback creates a
 * handle and adds it, removeCallback and discardCallback each take one out, and unregisterAll
 * empties the set.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CallbackRegistry 
{
	private static Set<CallbackHandle> registeredCallbacks;
	
	static 
	{
		registeredCallbacks = Collections.synchronizedSet(new HashSet<CallbackHandle>());
	}
	
	public class CallbackHandle
	{
		public void onShow() {}
		public void onHide() {}
		public void onDismiss() {}
		/** Releases what onShow took; same as onDismiss. */
		public void release() { onDismiss(); }
	}
	
	public static CallbackHandle registerCallback()
	{
		CallbackRegistry registry = new CallbackRegistry();
		// CallbackHandle is an inner, non-static class, so each handle gets its own new enclosing
		// CallbackRegistry.
		CallbackHandle handler = registry.new CallbackHandle();
		registeredCallbacks.add(handler);
		return handler;
	}
	
	public static void unregisterAll()
	{
		registeredCallbacks.clear();
	}
	
	public static void removeCallback(CallbackHandle handler)
	{
		// CallbackHandle does not override equals, so only the same instance is removed; a handle
		// that is not in the set, or null, leaves the set unchanged.
		registeredCallbacks.remove(handler);
	}
	
	public static void discardCallback(CallbackHandle handler)
	{
		registeredCallbacks.remove(handler);
	}
	
	public static void onAttach(Context context)
	{
	}
	
	public static void onDetach()
	{
	}
	
	public static void onStart()
	{
	}
	
	public static void onStop()
	{
	}
}
