/*
 * Pairs a display label with an optional SpeedTestResult; the one-argument constructor leaves
 * target null.
 */
package app.util.model;

import app.speedtest.result.SpeedTestResult;

public class LabelledTarget {
	public String label;
	public SpeedTestResult target;

	public LabelledTarget(String label) {
		this.label = label;
	}

	public LabelledTarget(String label, SpeedTestResult target) {
		this.label = label;
		this.target = target;
	}
}
