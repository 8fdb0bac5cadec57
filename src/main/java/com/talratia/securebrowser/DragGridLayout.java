/*
 * Hosts a reorderable grid of cells and a trash icon that appears only while a cell is dragged. A
 * touch down records raw screen coordinates. A long press then copies the pressed cell into a
 * bitmap, shows it in a floating window, hides the real cell and sets the dragging flag. Move
 * events reposition that window and animate the hovered cell or the trash. Up or cancel runs
 * doDrop, which removes the window and reports a drop index, a remove request or a cancel to the
 * DragListener, whose answer decides whether the hidden cell reappears.
 */
package com.talratia.securebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

public final class DragGridLayout extends FrameLayout {
	/**
	 * Set only after a long press has added the floating window; move and up events are consumed
	 * only while it is true, and up or cancel clear it.
	 */
	private boolean dragging;
	private ImageView dragImage;
	/**
	 * Raw screen position of the last ACTION_DOWN, used by the long press to find where the finger
	 * sits inside the cell.
	 */
	private int touchX;
	private int touchY;
	private View rootView;
	/**
	 * May be null; every callback checks it before use.
	 */
	DragListener listener;
	public GridView gridView;
	ImageView trashView;
	/**
	 * Floating copy of the pressed cell; it carries the window manager, layout params and finger
	 * offset used on every move.
	 */
	ScaledBitmapView dragView;
	Context context;
	/**
	 * Cell hidden for the drag; shown again by restoreDraggedView.
	 */
	View draggedView;
	/**
	 * Grid child currently running the move-right animation, or null.
	 */
	View hoverView;
	/**
	 * Becomes true when the finger enters the trash, so the shake and red tint start once per
	 * entry and not on every move.
	 */
	boolean overTrash;
	public BaseAdapter adapter;

	public DragGridLayout(Context context, DragListener listener,
			BaseAdapter adapter) {
		super(context);
		this.listener = listener;
		this.context = context;
		this.adapter = adapter;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached by the next addView, after which findViewById can
		// reach its children.
		rootView = inflater.inflate(R.layout.dnd_grid, null);

		dragImage = new ImageView(this.context);

		addView(rootView);

		gridView = (GridView) findViewById(R.id.homeView);
		trashView = (ImageView) findViewById(R.id.trash);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				if (DragGridLayout.this.listener != null) {
					DragGridLayout.this.listener.onItemClicked(parent, position);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				log.logDebug("long click on [" + position + "]"
						+ view.toString());

				draggedView = view;
				draggedView.setVisibility(INVISIBLE);
				Bitmap bitmap;

				view.clearFocus();
				view.setPressed(false);

				// The cell's cache settings are saved here so both the failure path and the
				// success path can restore them after the snapshot.
				boolean willNotCache = view.willNotCacheDrawing();
				view.setWillNotCacheDrawing(false);

				final int color = view.getDrawingCacheBackgroundColor();
				// A cache built with a non-zero background colour is destroyed so
				// buildDrawingCache makes a fresh one with a transparent background.
				view.setDrawingCacheBackgroundColor(0x00000000);
				if (color != 0) {
					view.destroyDrawingCache();
				}
				view.buildDrawingCache();
				Bitmap cacheBitmap = view.getDrawingCache();
				if (cacheBitmap == null) {
					Log.e("DEBUG", "failed getViewBitmap(" + view + ")",
							new RuntimeException());
					// Without a copy there is nothing to drag, so the cell is shown again and the
					// long press is left unused.
					view.setWillNotCacheDrawing(willNotCache);
					view.setDrawingCacheBackgroundColor(color);
					draggedView.setVisibility(VISIBLE);
					return false;
				} else {
					// The bitmap is taken before the cache is destroyed on the next line.
					bitmap = Bitmap.createBitmap(cacheBitmap);
					view.destroyDrawingCache();
					view.setWillNotCacheDrawing(willNotCache);
					view.setDrawingCacheBackgroundColor(color);
				}

				final int[] loc = new int[2];
				view.getLocationOnScreen(loc);
				int left = loc[0];
				int top = loc[1];

				// Offset of the finger inside the cell: touch at (300, 500) on a cell at (250,
				// 420) gives (50, 80). The window then opens at (250, 420), exactly over the cell.
				dragView = new ScaledBitmapView(DragGridLayout.this.context, bitmap, touchX - left,
						touchY - top, bitmap.getWidth(), bitmap.getHeight());

				IBinder windowToken = gridView.getWindowToken();

				// A translucent sub-panel window tied to the grid's window token;
				// FLAG_LAYOUT_NO_LIMITS lets it move past the screen edges.
				WindowManager.LayoutParams lparams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, touchX
								- dragView.offsetX, touchY - dragView.offsetY,
						WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);
				// With TOP|LEFT gravity, x and y are offsets from the top-left corner, matching
				// the raw touch coordinates.
				lparams.gravity = Gravity.TOP | Gravity.LEFT;
				lparams.token = windowToken;
				lparams.setTitle("DragView");

				dragView.layoutParams = lparams;
				dragView.windowManager.addView(dragView, lparams);

				trashView.setVisibility(View.VISIBLE);
				Animation insertAnim = AnimationUtils.makeInAnimation(DragGridLayout.this.context,
						true);
				trashView.startAnimation(insertAnim);
				
				// Assumes the adapter supplies EntryPointItemView cells; any other view type
				// throws ClassCastException here.
				EntryPointItemView itemView = (EntryPointItemView) view; 
				
				dragImage.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
				dragImage.setImageDrawable(itemView.get_image().getDrawable());	// clone the item's image for drag hover
				
				if (DragGridLayout.this.listener != null) {
					DragGridLayout.this.listener.onDragStarted(position);
				}

				// Set only after the window exists, so doDragMove never runs without a dragView.
				dragging = true;

				log.logDebug("long click about to return....[" + position
						+ "]");
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				// When no drag is active, false lets the grid keep its normal scrolling and
				// clicks.
				boolean consume = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = (int) event.getRawX();
					touchY = (int) event.getRawY();
					break;

				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						doDragMove(x, y);
						consume = true;
					}
					break;

				case MotionEvent.ACTION_UP:
					if (dragging) {
						doDrop((int) event.getRawX(), (int) event.getRawY());
						dragging = false;
						consume = true;
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					// A gesture taken away by the system drops nowhere, which cancels the drag.
					if (dragging) {
						doDrop(-1, -1);
						dragging = false;
					}
					break;

				default:
					break;
				}
				return consume;
			}
		});
	}

	/**
	 * Returns the index of the first grid child whose visible on-screen rectangle contains the raw
	 * point, or -1 over gaps, the trash or outside the grid. The index counts children, not
	 * adapter items.
	 */
	final int pointToPosition(final int x, final int y) {
		Rect frame = new Rect();

		final int count = gridView.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final View child = gridView.getChildAt(i);
			if (child != null) {
				final boolean visible = child.getGlobalVisibleRect(frame);
				if (visible && frame.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Called by doDrop when the listener accepts; otherwise the listener must call it to show the
	 * cell again.
	 */
	public void restoreDraggedView() {
		if (draggedView != null) {
			draggedView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Moves the drag view to the given raw screen coordinates and updates
	 * the hover and trash feedback.
	 */
	private void doDragMove(int x, int y) {
		WindowManager.LayoutParams lparams = dragView.layoutParams;
		// The window keeps the finger at the same point of the copy it held at the long press.
		lparams.x = x - dragView.offsetX;
		lparams.y = y - dragView.offsetY;
		dragView.windowManager.updateViewLayout(dragView, lparams);

		final int position = pointToPosition(x, y);
		if (position >= 0) {
			trashView.clearAnimation();
			overTrash = false;
			dragView.setPaint(null);
			final View child = gridView.getChildAt(position);
			// The animation restarts only when the finger enters a different cell; the hidden cell
			// never gets it.
			if (child != hoverView && child != draggedView) {
				if (hoverView != null) {
					hoverView.clearAnimation();
				}
				hoverView = child;
				Animation moveRight = AnimationUtils.loadAnimation(context, R.anim.move_right);
				moveRight.setFillAfter(true);
				hoverView.startAnimation(moveRight);
			}
		} else {
			if (hoverView != null) {
				hoverView.clearAnimation();
			}
			hoverView = null;

			if (!overTrash && isOverTrash(x, y)) {
				Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
				trashView.startAnimation(shakeAnim);
				overTrash = true;

				// highlight DragView
				Paint p = new Paint();
				// Darkening with opaque red tints the floating copy red while it is over the
				// trash.
				p.setColorFilter(new PorterDuffColorFilter(0xffff0000,
						PorterDuff.Mode.DARKEN));
				dragView.setPaint(p);
			}

			// Leaving the trash undoes the shake and the tint once, mirroring the entry step
			// above.
			if (overTrash && !isOverTrash(x, y)) {
				trashView.clearAnimation();
				overTrash = false;

				// remove highlight of DragView
				dragView.setPaint(null);
			}
		}

		invalidate();
	}

	final boolean isOverTrash(int x, int y) {
		Rect frame = new Rect();
		trashView.getGlobalVisibleRect(frame);
		return frame.contains(x, y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public GridView get_grid() {
		return gridView;
	}

	/**
	 * Clears hover and trash feedback and removes the floating window before asking the listener,
	 * so the drag visuals are gone whatever the outcome. Returns the listener's answer, or true
	 * when no listener decided.
	 */
	boolean doDrop(int x, int y) {
		boolean eat = true;

		if (hoverView != null) {
			hoverView.clearAnimation();
		}
		hoverView = null;
		overTrash = false;

		dragView.windowManager.removeView(dragView);
		removeView(dragImage);

		trashView.setVisibility(View.GONE);

		if (pointToPosition(x, y) >= 0) {
			if (listener != null) {
				// Converts a child index to an adapter index: first visible 8 and child 2 give 10.
				final int index = gridView.getFirstVisiblePosition()
						+ pointToPosition(x, y);
				eat = listener.onDropped(index);
			}
		} else {
			if (isOverTrash(x, y)) {
				trashView.clearAnimation();
				if (listener != null) {
					eat = listener.onRemoveRequested();
				}
			} else {
				if (listener != null) {
					listener.onDragCancelled();
				}
			}

		}

		// A false answer leaves the dragged cell hidden until restoreDraggedView is called.
		if (eat) {
			restoreDraggedView();
		}

		invalidate();

		return eat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Callbacks for clicks and for each drag outcome; the boolean ones decide whether the dragged
	 * cell is shown again.
	 */
	public interface DragListener {
		public void onDragStarted(int position);

		public void onItemClicked(AdapterView<?> parent, int position);

		public boolean onDropped(int index);

		public void onDragCancelled();

		public boolean onRemoveRequested();
	}
}
