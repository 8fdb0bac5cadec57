/*
 * Holds copies of one MotionEvent's position, pressure, size, action and times, and turns them
 * into a row for swipe records.
 */
package com.talratia.taz.scanner;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class TouchSample extends TimedEvent
  {
    private final int action;
    private final float x;
    private final float y;
    private final long downTime;
    private final float pressure;
    private final float size;

    public TouchSample(MotionEvent event)
    {
      // The event time goes to the superclass, which supplies the inherited timestamp used in the
      // row.
      super(event.getEventTime());
      this.action = event.getAction();
      this.x = event.getX();
      this.y = event.getY();
      this.pressure = event.getPressure();
      this.size = event.getSize();
      this.downTime = event.getDownTime();
      
    }
    
    
	private TouchSample(int action, float x, float y, long eventTime, long downTime, float pressure, float size) {
		super(eventTime);
		this.action = action;
		this.x = x;
		this.y = y;

		this.downTime = downTime;

		this.pressure = pressure;

		this.size = size;
	}
    
    
	private int getAction() {
		return this.action;
	}

	private float getX() {
		return this.x;
	}

	private float getY() {
		return this.y;
	}
	
	private long getDownTime() {
		return this.downTime;
	}

	private float getPressure() {
		return this.pressure;
	}

	private float getSize() {
		return this.size;
	}

    
    /**
     * Returns [x, y, pressure, size, timestamp] in that order; TouchScanner stores each list as
     * one JSON array inside a swipe. Action and down time are kept but are not part of the row.
     */
    public final List<Number> getTimestamp()
    {
      List result = new ArrayList();
      result.add(Float.valueOf(this.x));
      result.add(Float.valueOf(this.y));
      result.add(Float.valueOf(this.pressure));
      result.add(Float.valueOf(this.size));
      result.add(Long.valueOf(this.timestamp));
      return result;
    }
  }
