/*
 * Records touch swipes in the app's own views during a scan. onStart registers an activity
 * lifecycle tracker and runs execute. execute uses reflection to wrap every view's touch listener
 * in a TouchWrapper, and wraps again after each global layout. Each wrapper drops repeated
 * deliveries, passes new events to handleEvent while the scanner is active, then forwards them to
 * the original listener. handleEvent groups samples by the gesture's down time and moves a group
 * to the finished swipes on up or cancel. onStop reports those swipes.
 */
package com.talratia.taz.scanner;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import com.talratia.sensing.Logger;

public final class TouchScanner extends BaseScanner implements Task
{
    private static String name = "TouchScanner";
    private SystemServices scanContext = null;
    
    private ActivityTracker lifecycleTracker;
    /**
     * Event time of the current gesture's ACTION_DOWN, used as its key. It is -1 after up or
     * cancel and 0 before any down.
     */
    private long downTime;
    /**
     * Swipes still in progress, keyed by down time, each holding an array of sample rows.
     */
    private Map<Long, JSONArray> pendingSwipes = new HashMap<Long, JSONArray>();
    private JSONArray swipes = new JSONArray();
    /**
     * Event time of the last event handled; a second event with the same time is dropped.
     */
    private long lastEventTime = -1L;
    /**
     * Set by onStart and onStop. Wrappers record only while it is true, and the layout listener
     * removes itself once it is false.
     */
    private boolean active;
    private MotionEvent lastEvent;
    private View lastView;
    private String lastViewString = "";
    private String lastEventString = "";
    
    public TouchScanner(SystemServices scanContext, ScanCollector scansManager)
    {
      this.scanContext = scanContext;
      this.lifecycleTracker = new ActivityTracker(scanContext, scansManager);
    }
    
    private class TouchWrapper
      implements View.OnTouchListener
    {
      View.OnTouchListener delegate = null;

	public TouchWrapper(View.OnTouchListener delegate) {
	        this.delegate = delegate;
	      }

      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        // Stays false for a repeated event or for a view with no original listener; false tells
        // the view the touch was not consumed.
        boolean handled = false;

        String viewString = view.toString();
        String eventString = motionEvent.toString();
      
        // Skip an event already seen through another wrapper in the view tree.
        if ((view != TouchScanner.this.lastView) || (motionEvent != TouchScanner.this.lastEvent) || (!viewString.equals(TouchScanner.this.lastViewString)) || (!eventString.equals(TouchScanner.this.lastEventString))) {
          TouchScanner.this.lastView = view;
          TouchScanner.this.lastEvent = motionEvent;
          TouchScanner.this.lastViewString = viewString;
          TouchScanner.this.lastEventString = eventString;

          if (TouchScanner.this.active) {
            TouchScanner.this.handleEvent(motionEvent);
          }
          if (this.delegate != null) {
            // A repeated delivery reaches neither handleEvent nor the original listener.
            handled = this.delegate.onTouch(view, motionEvent);
          } 
        }
        return handled;
      }
    }

    private void finishSwipe(long downtime, MotionEvent event) {
		if (this.pendingSwipes.containsKey(Long.valueOf(downtime))) {
			// The up or cancel event is appended before the swipe moves to the finished list. When
			// no swipe is pending for that down time, the event is not recorded.
			recordSample(event, downtime);
			this.swipes.put(this.pendingSwipes.get(Long.valueOf(downtime)));
			this.pendingSwipes.remove(Long.valueOf(downtime));
		}
	}

    private void handleEvent(MotionEvent motionEvent)
    {
      long eventTime = motionEvent.getEventTime();
      
      if (this.lastEventTime != eventTime) {
        this.lastEventTime = eventTime;
        // Actions carrying a pointer index, such as a second finger going down, match no case and
        // are ignored.
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          this.downTime = eventTime;
          recordSample(motionEvent, this.downTime);
          break;
        case MotionEvent.ACTION_MOVE:
          // Moves with more than one pointer are left out of the swipe.
          boolean singlePointerEvent = motionEvent.getPointerCount() == 1;
          if (singlePointerEvent) {
            recordSample(motionEvent, this.downTime);
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          finishSwipe(this.downTime, motionEvent);
          this.downTime = -1L;
          
          break;
        }
      }
    }
    
	
	/**
	 * Example: a down at 1000 creates key 1000 with one row, and each move appends a row. On up,
	 * finishSwipe appends the last row and moves the array to swipes.
	 */
	private synchronized void recordSample(MotionEvent event, long downTime) {
		TouchSample sample = new TouchSample(event);

		List<Number> timestamp = sample.getTimestamp();

		if (this.pendingSwipes.containsKey(Long.valueOf(downTime))) {
			JSONArray swipe = this.pendingSwipes.get(Long.valueOf(downTime));
			swipe.put(new JSONArray(timestamp));
		}else {
				JSONArray newSwipe = new JSONArray();
				newSwipe.put(new JSONArray(timestamp));
				this.pendingSwipes.put(Long.valueOf(downTime), newSwipe);
		}
		
	}

    
    /**
     * Also run by the collector through notifyListeners. Each call adds another global layout
     * listener.
     */
    public final void execute()
    {
      View viewContent = this.scanContext.getCurrentView();
      if (viewContent == null) {
        Logger.error("view content is null");
        return;
      }
      attachToViewTree(viewContent.getRootView());
      ViewTreeObserver vto = viewContent.getViewTreeObserver();
      // A dead observer cannot take listeners, so only the one-time wrap above is done.
      if (!vto.isAlive()) {
        return;
      }
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        public final void onGlobalLayout() {
          // Once the scanner has stopped, the listener removes itself instead of wrapping views.
          if (!TouchScanner.this.active) {
            viewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            return;
          }
          Logger.info("onPreDraw");
          if (TouchScanner.this.scanContext.getCurrentView() != null) {
            TouchScanner.this.attachToViewTree(TouchScanner.this.scanContext.getCurrentView().getRootView());
          }
        }
      });
    }
    
    // Wraps the touch listener of every view in the tree, found through View's private ListenerInfo.
    final void attachToViewTree(View view) {
		try {
			Class viewClass = view.getClass();
			// Walks up to the class named View, because getDeclaredMethod finds only methods
			// declared on that exact class.
			for (; !viewClass.getSimpleName().equals("View"); viewClass = viewClass.getSuperclass())
				;
			Method getListenerInfo = viewClass.getDeclaredMethod("getListenerInfo", new Class[0]);

			getListenerInfo.setAccessible(true);
			Object listenerInfo = getListenerInfo.invoke(view, new Object[0]);
			// A null ListenerInfo leaves this view unwrapped, but its children are still visited.
			if (listenerInfo != null) {
				Field onTouchListenerField = listenerInfo.getClass().getDeclaredField("mOnTouchListener");
				onTouchListenerField.setAccessible(true);
				View.OnTouchListener onTouchListener = (View.OnTouchListener) onTouchListenerField.get(listenerInfo);

				if (onTouchListener != null) {
					// A view that already has a wrapper gets a new one around the same delegate,
					// so repeated passes never nest wrappers.
					if (onTouchListener.getClass() != TouchWrapper.class) {
						TouchWrapper newWrapper = new TouchWrapper(onTouchListener);
						view.setOnTouchListener(newWrapper);
					}
					else {
						TouchWrapper wrapper = (TouchWrapper) onTouchListener;
						view.setOnTouchListener(new TouchWrapper(wrapper.delegate));
					}
				}
				else {
					// A view with no listener gets a wrapper with a null delegate, which returns
					// false and lets the view handle the touch as before.
					view.setOnTouchListener(new TouchWrapper(null));
				}
			}

			if ((view instanceof ViewGroup)) {
				ViewGroup vg = (ViewGroup) view;
				int childCount = vg.getChildCount();

				// Depth-first. A reflection failure is printed and also skips that view's
				// children, because the recursion comes after the reflective steps in the same
				// try.
				for (int pos = 0; pos < childCount; pos++)
					attachToViewTree(vg.getChildAt(pos));
			}
		}
		catch (NoSuchFieldException ex) {
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex) {
			ex.printStackTrace();
		}
		catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}

    
    public final String getName2()
    {
      return name;
    }

    protected final void onStart()
    {
      this.active = true;
      Application app = this.scanContext.getApplication();
      if (app != null) {
        // Removing before adding leaves a single registration when onStart runs again.
        app.unregisterActivityLifecycleCallbacks(this.lifecycleTracker);
        app.registerActivityLifecycleCallbacks(this.lifecycleTracker);
      }
      else {
        Logger.error("putAttribute: Failure to get application - touch events will not be caught");
      }
  
      // Wraps the current view tree straight away instead of waiting for a layout pass.
      execute();
    }
    
    protected final void onStop()
    {
      // Wrappers stay installed but stop recording, and the layout listener removes itself on its
      // next call.
      this.active = false;
      Application app = this.scanContext.getApplication();
      if (app != null) {
        app.unregisterActivityLifecycleCallbacks(this.lifecycleTracker);
      }
      
      // Swipes still pending at stop are not included. The next start collects into a new array,
      // so a later report holds only its own swipes.
      super.putAttribute("Swipes", this.swipes);
      this.swipes = new JSONArray();
      flushAttributes();
    }
  }
