package de.lanvovex.youtube.tools;

import java.io.Serializable;

/**
 * One statistic row of a video; rows with the same index are shown together, -1 rows are not
 * listed.
 */
public class InformationContainerYouTubeStatistics implements Serializable {

	/**
	 * Changing this makes rows serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 4861902378230944371L;

	private String label;
	private String value;
	private int index;

	public InformationContainerYouTubeStatistics(String label, String value, int index) {
		this.label = label;
		this.value = value;
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only the value can change. The label and index stay as constructed.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public int getIndex() {
		return index;
	}
}
