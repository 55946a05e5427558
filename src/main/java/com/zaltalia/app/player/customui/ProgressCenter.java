/*
 * Shows a numeric level as an icon and a number on a transparent TextureView, tinting both from
 * the bottom up in proportion to where progress lies between min and max. The view inflates its
 * layout, adds the TextureView and starts a RenderThread that waits for the surface, then polls
 * every millisecond and redraws only when the value, size or hide state has changed. Setters run
 * on the UI thread and only change fields; the thread reads those fields, draws, and may report
 * the value to the listener after a drawn frame. Only surfaceTexture and stopped are guarded by
 * lock; the dirty, hidden and recreateBuffer flags are plain fields that the UI side sets and the
 * thread clears.
 */
package com.zaltalia.app.player.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltalia.app.player.AppResources;
import com.zaltalia.app.player.util.Logger;

import java.util.Date;

public class ProgressCenter extends RelativeLayout {
    private RenderThread renderThread;
    private TextureView textureView;

    private OnChangeListener listener;
    private int max;
    private int min;
    /**
     * Read by the render thread on every frame without a lock; it changes only through setMin,
     * setMax and setProgress.
     */
    private Integer progress;

    private int progressColor;
    private int textColor;

    private boolean visibleText;
    private boolean visibleProgressArea;
    private float progressAreaAlpha;
    private int progressAreaAlign;

    /**
     * Text size in pixels, applied to the shared Paint only when the render thread first creates
     * it.
     */
    private int textSize;

    /**
     * Drawable resource ids, where -1 means no icon of that kind is drawn.
     */
    private int iconOnResId;
    private int iconOffResId;

    /**
     * Time of the latest setInvisibleTimeout call or timed hide; pending timers compare against it
     * to tell whether a newer call has superseded them.
     */
    private long invisibleTimeoutStart;

    /**
     * Without attributes, setTypeArray(null) applies only the built-in defaults.
     */
    public ProgressCenter(Context context) {
        super(context);
        initView(context);
        setTypeArray(null);
    }

    public ProgressCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        loadAttributes(attrs);
    }

    public ProgressCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        loadAttributesWithStyle(attrs, defStyleAttr);
    }

    /**
     * Hiding takes two steps: the flags make the render thread clear the surface and stop drawing,
     * and the view turns INVISIBLE 100 ms later, so GONE also ends up INVISIBLE. A request equal
     * to the current visibility does nothing, so asking for GONE while INVISIBLE is ignored.
     */
    public void setCustomVisibility(final int visibility){
        if (getVisibility() == visibility) return;
        switch(visibility){
            case View.VISIBLE:
                // The clear done while hidden set lastProgress to -1, so once hidden is false the
                // current value is drawn again.
                renderThread.hidden = false;
                setVisibility(visibility);
                break;
            case View.INVISIBLE:
            case View.GONE:
                renderThread.dirty = true;
                renderThread.hidden = true;
                renderThread.recreateBuffer = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeInvisible();
                    }
                }, 100);
                break;
        }
    }

    public void setInvisibleTimeout(final int timeout){
        invisibleTimeoutStart = new Date().getTime();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A newer call moved the start time forward, so this timer is stale. Example with
                // timeout 3000 and calls at 0 and 2000 ms: at 3000 the first timer sees 2000 +
                // 2800 = 4800 > 3000 and returns; at 5000 the second sees 4800 ≤ 5000 and hides.
                // The 200 ms subtraction lets a timer still act if it runs up to 200 ms early.
                if(invisibleTimeoutStart + (timeout - 200) > new Date().getTime()) return;
                // Resetting the start time here makes a timer from an earlier call that fires
                // later see itself as stale.
                invisibleTimeoutStart = new Date().getTime();
                renderThread.dirty = true;
                renderThread.hidden = true;
                renderThread.recreateBuffer = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeInvisible();
                    }
                }, 100);
            }
        }, timeout);

    }

    /**
     * Its callers post it 100 ms after setting the hide flags; the not-visible branch of drawFrame
     * still clears the surface if dirty has not been handled yet.
     */
    public void makeInvisible(){
        setVisibility(View.INVISIBLE);
    }

    private void loadAttributes(AttributeSet attrs) {

        setTypeArray(getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ProgressCenter));
    }

    private void loadAttributesWithStyle(AttributeSet attrs, int defStyle) {
        setTypeArray(getContext().obtainStyledAttributes(attrs, AppResources.Styleable.ProgressCenter, defStyle, 0));
    }

    /**
     * Defaults are assigned first, so a null array, or an exception partway through reading, still
     * leaves every field set, keeping whatever was read before the exception. Example: at density
     * 2.0 the default text size is 40 × 2 = 80 px. Progress always starts at 0 and is never read
     * from attributes.
     */
    private void setTypeArray(TypedArray a) {
        iconOnResId = -1;
        iconOffResId = -1;
        visibleText = true;
        visibleProgressArea = false;
        progressAreaAlpha = 0.5f;
        progressAreaAlign = ProgressAlign.ALIGN_LEFT;
        textSize = Math.round(40 * getResources().getDisplayMetrics().density);
        textColor = 0xffffffff;
        progressColor = getResources().getColor(AppResources.ColorRes.setSpeaker);

        min = 0;
        progress = 0;
        max = 100;

        if (a != null) {
            try{
                iconOnResId = a.getResourceId(AppResources.Styleable.ProgressCenter_iconResourceOn, -1);
                iconOffResId = a.getResourceId(AppResources.Styleable.ProgressCenter_iconResourceOff, -1);
                visibleText = a.getBoolean(AppResources.Styleable.ProgressCenter_visibleText, true);
                visibleProgressArea = a.getBoolean(AppResources.Styleable.ProgressCenter_visibleProgressArea, false);
                progressAreaAlpha = a.getFloat(AppResources.Styleable.ProgressCenter_ProgressAreaAlpha, 0.5f);
                progressAreaAlign = a.getInteger(AppResources.Styleable.ProgressCenter_ProgressAreaAlign, ProgressAlign.ALIGN_LEFT);

                textSize = a.getInteger(AppResources.Styleable.ProgressCenter_textSize, Math.round(40 * getResources().getDisplayMetrics().density));
                textColor = a.getInteger(AppResources.Styleable.ProgressCenter_baseColor, 0xffffffff);
                progressColor = a.getInteger(AppResources.Styleable.ProgressCenter_progressColor, getResources().getColor(AppResources.ColorRes.setSpeaker));

                min = a.getInteger(AppResources.Styleable.ProgressCenter_min, 0);
                max = a.getInteger(AppResources.Styleable.ProgressCenter_max, 100);
            } catch(Exception e){
                Logger.log("customView", e.getMessage());
            }

            // Recycled whether or not reading failed, since the catch swallows the exception.
            a.recycle();
        }
    }


    /**
     * The thread starts before the TextureView exists and blocks in run until
     * onSurfaceTextureAvailable hands it the surface; registering it as the listener is what
     * connects the two.
     */
    public void initView(Context context){
        inflate(context, AppResources.LayoutRes.progress_center, this);

        RelativeLayout layout = (RelativeLayout)findViewById(AppResources.IdRes.progressLayout);

        renderThread = new RenderThread(this);
        renderThread.start();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(renderThread);
        layout.addView(textureView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Non-opaque, so pixels left transparent by the clears and the erased buffer show the
        // views behind it.
        textureView.setOpaque(false);

    }

    /**
     * A removed view ends its render thread and stops listening to the orientation sensor.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderThread.orientationListener.disable();
        synchronized (renderThread.lock) {
            renderThread.stopped = true;
            // notify wakes the thread if it is waiting for a surface, so it sees stopped and
            // leaves the loop; a running thread sees the flag at the top of its next iteration.
            renderThread.lock.notify();
        }
    }

    /**
     * Only a real change marks the buffer for recreation, so repeated calls with the same size do
     * not reallocate it.
     */
    public void setSurfaceSize(int width, int height){
        if(renderThread.width != width || renderThread.height != height){
            renderThread.width = width;
            renderThread.height = height;
            renderThread.dirty = true;
            renderThread.recreateBuffer = true;
            Logger.log("ProgressCenter", "호출: " + renderThread.width + " * " + renderThread.height);
        }

    }

    public void setOnChangeListener(OnChangeListener l){
        listener = l;
    }

    /**
     * Raises progress to the new minimum if it was below it; max is not checked.
     */
    public void setMin(int m){
        min = m;
        if(progress < min) progress = min;
    }

    /**
     * Also resets min and progress to 0, so setMin must be called after setMax to take effect. The
     * clamp only triggers for a negative max, since progress is 0 at this point.
     */
    public void setMax(int m){
        min = 0;
        progress = 0;
        max = m;
        if(progress > max) progress = max;
    }

    /**
     * Returns the stored value; an out-of-range or unchanged p leaves it as is. Example: with min
     * 0 and max 100, setProgress(150) returns the previous value. The render thread picks up a
     * change on its next poll by comparing it with lastProgress.
     */
    public int setProgress(int p){
        if(p < min || p > max){
            return progress;
        }
        if(p == progress) {
            return progress;
        }
        progress = p;
        return progress;
    }


    /**
     * Values expected in progressAreaAlign; any other value leaves the background area undrawn
     * because its width stays 0.
     */
    private static class ProgressAlign{
        public static int ALIGN_LEFT = 0;
        public static int ALIGN_RIGHT = 1;
        public static int ALIGN_CENTER = 2;
    }

    private class RenderThread extends Thread
            implements TextureView.SurfaceTextureListener {

        private static final String TAG = "ContentValues";

        ProgressCenter owner;

        /**
         * Last value drawn; -1 after each clear forces the next visible frame to draw again.
         */
        int lastProgress;
        public boolean hidden;
        /**
         * Set when the surface must be cleared before the next frame; drawFrame resets it after
         * clearing.
         */
        boolean dirty;
        /**
         * Set when the size changed, so the next drawn frame allocates a new progressBitmap.
         */
        boolean recreateBuffer;
        /**
         * Off-screen buffer where icon, text and fills are composited before being copied to the
         * surface.
         */
        Bitmap progressBitmap;
        Bitmap onBitmap;
        Bitmap offBitmap;

        Canvas bufferCanvas;
        Paint paint;

        private boolean stopped;

        private SurfaceTexture surfaceTexture;
        /**
         * Guards surfaceTexture and stopped; run waits on it until a surface arrives or the view
         * is detached.
         */
        private Object lock = new Object();
        private int width;
        private int height;
        OrientationEventListener orientationListener;
        public RenderThread(ProgressCenter owner) {
            super("TextureViewCanvas Renderer");
            this.owner = owner;
            recreateBuffer = false;
            dirty = true;
            hidden = false;
            lastProgress = -1;

            orientationListener = new OrientationEventListener(owner.getContext(),
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    DisplayMetrics dm = owner.getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    // Returns if either dimension already matches the display; only when both
                    // differ does it take the display size and mark the buffer for recreation.
                    if(width == screenWidth || height == screenHeight) return;

                    width = screenWidth;
                    height = screenHeight;

                    dirty = true;
                    recreateBuffer = true;
                    Log.v("ProgressCenter",
                            "Orientation changed to " + orientation + ",,, wh: "+ screenWidth + " * " + screenHeight);
                }
            };

            // Without an orientation sensor, the size comes only from the surface callback and
            // setSurfaceSize.
            if(orientationListener.canDetectOrientation()){
                Log.v("ProgressCenter", "Can detect orientation");
                orientationListener.enable();
            } else {
                Log.v("ProgressCenter", "Cannot detect orientation");
                orientationListener.disable();
            }
        }

        @Override
        public void run() {
            long oldTime = new Date().getTime();
            while (true) {
                boolean frameDrawn;
                synchronized (lock) {
                    // Waits while there is no surface and the view is still attached; drawing
                    // itself happens outside the lock.
                    while (!stopped && surfaceTexture == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread with an exception instead of retrying.
                            throw new RuntimeException(e);
                        }
                    }
                    if (stopped) {
                        break;
                    }
                }
                frameDrawn = drawFrame();

                // The listener is called on this render thread, not the UI thread, at most once
                // per 100 ms; a frame drawn within 100 ms of the last report goes unreported.
                if (frameDrawn && owner.listener != null) {
                    long newTime = new Date().getTime();
                    if(oldTime + 100 < newTime){
                        oldTime = newTime;
                        owner.listener.onValueChanged(owner.getId(), progress);
                    }
                }
                try{
                    // Sleeps 1 ms per iteration, so an unchanged view is polled rather than woken.
                    Thread.sleep(1);
                } catch(Exception e){

                }

            }
            Logger.log(TAG, "Renderer thread exiting");
        }

        /**
         * Returns true only when a full frame was posted, which run uses to decide whether to
         * notify the listener. Each path copies surfaceTexture under the lock and works on that
         * copy, wrapping it in a new Surface that it releases before returning.
         */
        private boolean drawFrame() {
            // While the view is not visible, the surface is cleared once per dirty flag and
            // nothing else is drawn.
            if(owner.getVisibility() != VISIBLE){
                if(!dirty) return false;
                SurfaceTexture surface;
                synchronized (lock) {
                    surface = surfaceTexture;
                    if (surface == null) {
                        Logger.log(TAG, "ST null on entry");
                        return false;
                    }
                }

                Surface sur = new Surface(surface);

                Canvas canvas = sur.lockCanvas(null);
                if (canvas == null) {
                    Logger.log(TAG, "lockCanvas() failed");
                    sur.release();
                } else {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    try{
                        sur.unlockCanvasAndPost(canvas);
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    sur.release();

                    Logger.log("ProgressCenter", "클리1");
                    dirty = false;
                    // The surface is now blank, so -1 makes the next visible frame draw the value
                    // again.
                    lastProgress = -1;
                }
                return false;
            }

            if(dirty){
                SurfaceTexture surface;
                synchronized (lock) {
                    surface = surfaceTexture;
                    if (surface == null) {
                        Logger.log(TAG, "ST null on entry");
                        return false;
                    }
                }

                Surface sur = new Surface(surface);

                Canvas canvas = sur.lockCanvas(null);
                if (canvas == null) {
                    Logger.log(TAG, "lockCanvas() failed");
                    sur.release();
                    return false;
                } else {
                    // CLEAR ignores the colour, so this leaves the surface transparent.
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    sur.unlockCanvasAndPost(canvas);
                    sur.release();

                    Logger.log("ProgressCenter", "클리2");
                    dirty = false;
                    lastProgress = -1;
                }

            }

            // By here dirty is false, so a frame is drawn only when progress differs from the last
            // drawn value and the view is not hidden. A cleared surface shows no value, so
            // lastProgress is -1 after each clear and the next visible frame draws it again.
            if((!dirty && lastProgress == progress) || hidden){
                return false;
            }
            else{
                dirty = false;
                lastProgress = progress;
            }

            SurfaceTexture surface;
            synchronized (lock) {
                surface = surfaceTexture;
                if (surface == null) {
                    Logger.log(TAG, "ST null on entry");
                    return false;
                }
            }

            Surface sur = new Surface(surface);

            Canvas canvas = sur.lockCanvas(null);
            if (canvas == null) {
                Logger.log(TAG, "lockCanvas() failed");
                sur.release();
                return false;
            }
            // Shifts the text below centre by half the icon height when an icon is drawn.
            int topMargin = 0;
            if (iconOnResId != -1){
                onBitmap = BitmapFactory.decodeResource(
                        ProgressCenter.this.getContext().getResources(),
                        iconOnResId
                );
            }
            if (iconOffResId != -1){
                offBitmap = BitmapFactory.decodeResource(
                        ProgressCenter.this.getContext().getResources(),
                        iconOffResId
                );
            }

            // Cleared so that the buffer, which has transparent areas, is drawn onto empty pixels.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


            // The first drawn frame always allocates here, because progressBitmap starts null.
            if(recreateBuffer || progressBitmap == null){
                recreateBuffer = false;
                Logger.log("ProgressCenter", "새로생성 : " + width + " * " + height);
                progressBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);

                bufferCanvas = new Canvas(progressBitmap);
            }

            if(paint == null){
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
            }


            // Empties the reused buffer so nothing from the previous value remains.
            progressBitmap.eraseColor(Color.TRANSPARENT);
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);


            // At min the off icon is shown if it exists; otherwise the on icon is used, so with
            // only an on icon it also appears at min.
            if(min == progress && offBitmap != null){
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setColor(textColor & 0xc5ffffff);
                // The icon is centred horizontally with its bottom edge at the vertical centre;
                // e.g. a height of 400 and a 100 px icon span y 100 to 200, and topMargin 50 puts
                // the text centre at 250.
                bufferCanvas.drawBitmap(offBitmap, width/2 - offBitmap.getWidth()/2,
                        height/2 - offBitmap.getHeight(), paint);
                topMargin = offBitmap.getHeight()/2;
            } else if(onBitmap != null){
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setColor(textColor & 0xc5ffffff);

                bufferCanvas.drawBitmap(onBitmap, width/2 - onBitmap.getWidth()/2,
                        height/2 - onBitmap.getHeight(), paint);
                topMargin = onBitmap.getHeight()/2;
            }
            if(visibleText){
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                // ANDing with the mask keeps the RGB bytes and clears alpha bits, so an opaque
                // colour ends with alpha 0xc5.
                paint.setColor(textColor & 0xc5ffffff);
                // Subtracting the mean of descent and ascent centres the glyphs on the target y
                // instead of putting the baseline there.
                bufferCanvas.drawText(progress.toString(), bufferCanvas.getWidth()/2,
                        (topMargin + bufferCanvas.getHeight()/2 - ((paint.descent() + paint.ascent()) / 2)),
                        paint);
            }

            // SRC_ATOP paints only where the buffer already has pixels, so the fill colours the
            // lower part of the icon and text rather than drawing a solid bar. Example: min 0, max
            // 100, progress 25 and height 400 give a top of 400 − 25 × 400 / 100 = 300, tinting
            // the bottom 100 px.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            paint.setColor(progressColor & 0xc5ffffff);
            bufferCanvas.drawRect(0,
                    bufferCanvas.getHeight() - (progress - min)*bufferCanvas.getHeight()/((float)max - min),
                    bufferCanvas.getWidth(), bufferCanvas.getHeight(), paint);

            if(visibleProgressArea) {
                // DST_OVER puts this translucent bar behind what is already drawn, using the same
                // top edge as the tint.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                paint.setColor(progressColor & 0x5fffffff);
                float left = 0;
                // This local width shadows the thread's width field inside this block.
                float width = 0;
                if(progressAreaAlign == ProgressAlign.ALIGN_LEFT){
                    left = 0;
                    width = bufferCanvas.getWidth()/2;
                } else if(progressAreaAlign == ProgressAlign.ALIGN_RIGHT){
                    left = bufferCanvas.getWidth()/2;
                    width = bufferCanvas.getWidth()/2;
                } else if(progressAreaAlign == ProgressAlign.ALIGN_CENTER){
                    // Centre uses the middle third; e.g. a 300 px buffer gives left 100 and width
                    // 100.
                    left = bufferCanvas.getWidth()/3;
                    width = bufferCanvas.getWidth()/3;
                }
                if(width > 0){
                    bufferCanvas.drawRect(left,
                            bufferCanvas.getHeight() - (progress - min)*bufferCanvas.getHeight()/((float)max - min),
                            left + width, bufferCanvas.getHeight(), paint);
                }
            }

            // The composited buffer goes onto the cleared surface in one draw, and only then is
            // the frame posted.
            canvas.drawBitmap(progressBitmap, 0, 0, null);
            sur.unlockCanvasAndPost(canvas);
            sur.release();

            return true;
        }
        /**
         * Stores the size before publishing the texture under the lock, so the thread woken by
         * notify sees both together.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Logger.log(TAG, "onSurfaceTextureAvailable(" + width + "x" + height + ")");
            this.width = width;
            this.height = height;
            synchronized (lock) {
                surfaceTexture = st;
                lock.notify();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            Logger.log(TAG, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            Logger.log(TAG, "onSurfaceTextureDestroyed");
            synchronized (lock) {
                surfaceTexture = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture; the loop then waits
            // again until a new one becomes available.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
            Logger.log(TAG, "onSurfaceTextureUpdated");
        }

    }

    /**
     * Called on the render thread with this view's id and the current progress.
     */
    public interface OnChangeListener {
        void onValueChanged(int id, int progress);
    }
}
