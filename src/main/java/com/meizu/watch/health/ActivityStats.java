package com.meizu.watch.health;

/**
 * Holds step, minute and meter totals. The three-argument constructor takes them in that order,
 * and the no-argument one leaves all three at zero.
 */
public class ActivityStats {
	private int steps;
	private int minutes;
	private int meters;

	public ActivityStats() {

	}

	public ActivityStats(int step, int min, int meter){
		this.steps = step;
		this.minutes = min;
		this.meters = meter;
	}

	/**
	 * @param meters
	 *            the meters to set
	 */
	public void setMeters(int meters) {
		this.meters = meters;
	}

	/**
	 * @return the meters
	 */
	public int getMeters() {
		return meters;
	}

	/**
	 * @param minutes
	 *            the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @param steps
	 *            the steps to set
	 */
	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * @return the steps
	 */
	public int getSteps() {
		return steps;
	}
}
