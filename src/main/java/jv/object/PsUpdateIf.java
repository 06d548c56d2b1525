package jv.object;

/**
 * Interface of all objects taking part in the update protocol: a child informs
 * its parent about a change by calling parent.update(child).
 */
public interface PsUpdateIf {
	/**
	 * Handle an update event sent by a child, a panel or the object itself.
	 * @param event object which has changed, or null
	 * @return true if the event was handled
	 */
	boolean update(Object event);
}
