/*
 * Gives exporters a display option holder and a text write method, which a subclass replaces with
 * its own format.
 */
package jv.loader;

import java.io.IOException;
import java.io.Writer;

import jv.project.PgJvxSrc;

/**
 * Base class of loaders which export geometries into a file format. An exporter reads
 * the view state (camera, lights, background) from the display option set by its caller.
 */
public abstract class PgAbstractLoader {
	/** View state read by an export, set by the caller before writing. */
	protected PvDisplayOption	m_displayOption;

	/** Display option read by an export, or null if none was set. */
	public PvDisplayOption getDisplayOption() {
		return m_displayOption;
	}
	/** Set the display option which an export reads. */
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}
	/**
	 * Write the geometries into a text writer. This base loader writes no text format.
	 * @return true on success, false if the geometries could not be written
	 */
	public boolean write(Writer writer, PgJvxSrc[] src) throws IOException {
		// Writes nothing and reports failure, so a caller of a loader without a text format gets
		// false rather than an exception.
		return false;
	}
}
