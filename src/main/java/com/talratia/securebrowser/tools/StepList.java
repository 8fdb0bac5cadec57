/*
 * Holds an ordered, initially empty list of steps that can each describe themselves and run.
 */
package com.talratia.securebrowser.tools;

import java.util.ArrayList;

public final class StepList {

	public static abstract class Step {
		public abstract String describe();
		public abstract void execute();
	}
	
	public ArrayList<Step> steps;
	
	public StepList() {
		steps = new ArrayList<Step>();
	}
}
