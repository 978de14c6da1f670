/*
 * Serializable, read-only record of one silence period: id, status, label, silence_start,
 * silence_end and week. All are kept as unparsed strings.
 */
package com.qualazo.datamodel.disturb;

import java.io.Serializable;

public class SilenceTimeList implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 4516152763679786795L;

	private String id;
	private String status;
	private String label;
	private String silence_start;
	private String silence_end;
	private String week;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getLabel() {
		return label;
	}

	public String getSilence_start() {
		return silence_start;
	}

	public String getSilence_end() {
		return silence_end;
	}

	public String getWeek() {
		return week;
	}
}
