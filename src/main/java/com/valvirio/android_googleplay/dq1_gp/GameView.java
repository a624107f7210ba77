/*
 * Hosts the game display. The view builds a FrameLayout holding itself, an OpenGL ES 2
 * GLSurfaceView drawn by GameSurfaceView, and a TouchView overlay on top. It sizes a logical
 * viewport 320 units wide, scaled up to the screen. A background thread started by the constructor
 * requests a render whenever the view is unpaused and the renderer reports its surface ready. tick
 * runs onStart once, which sets up the engine singletons and the scene, then onFrame on later
 * calls. The volatile flags paused, initPending and destroyed are shared between that thread and
 * whatever calls tick.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

class GameView extends SurfaceView implements Tickable, Runnable {
    private FrameLayout layout = null;
    private Paint paint = null;
    protected FrameLimiter frameLimiter = null;

    protected TouchView overlay = null;

    /**
     * Every layout scales from this logical width; the constructor derives viewHeight from it.
     */
    protected final int baseWidth = 320;
    protected final int baseHeight = 420;
    protected int viewWidth = baseWidth;
    protected int viewHeight = baseHeight;
    protected float scale = 1.0f;
    private Placement viewport = new Placement(0, 0, viewWidth, viewHeight);
    private RgbaColor clearColor = new RgbaColor(0xff, 0xff, 0xff);
    private Matrix matrix = new Matrix();
    private Bitmap bitmap = null;
    protected GameCanvas scene = null;
    private GLSurfaceView glView = null;
    private GameSurfaceView glRenderer = null;
    private Display display = null;
    private volatile boolean paused = true;
    private volatile boolean initPending = true;
    private volatile boolean destroyed = false;
    
    protected BitmapTexture graphics = new BitmapTexture();

    protected Thread thread;

    public GameView(Context context, boolean autoScale) {
        super(context);

        Runtime.getRuntime();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        Engine.setContext(context);

        FrameLayout.LayoutParams layoutParams;
        // Example on a 1080x1920 display: scale is 1080/320 = 3.375 and the logical height is
        // 1920/3.375 = 568.9, truncated to 568. A 1080x2340 display gives 693, which is capped to
        // 570.
        if (!autoScale) {
            viewWidth = display.getWidth();
            viewHeight = display.getHeight();
            int bufferWidth = viewWidth;
            int bufferHeight = viewHeight;
            scale = (float)viewWidth / (float)baseWidth;
            viewWidth = baseWidth;
            viewHeight = (int)((float)bufferHeight / scale);
            if (viewHeight > 570) {
                viewHeight = 570;
            }
            SpriteRenderer.viewportWidth = viewWidth;
            SpriteRenderer.viewportHeight = viewHeight;
            
            layout = new FrameLayout(context);
            layout.addView(this);
            layoutParams = new FrameLayout.LayoutParams(bufferWidth, bufferHeight);
            // The buffer equals the display size here, so both margins come to 0.
            layoutParams.setMargins((display.getWidth() - bufferWidth) / 2, display.getHeight() - bufferHeight, 0, 0);
        }
        else {
            // autoScale takes the buffer height from the bottom edge of the window's visible
            // frame, but the scale still comes from the full display width. The context must be a
            // Game for the cast.
            viewWidth = display.getWidth();
            viewHeight = display.getHeight();
            Rect rect = new Rect();
            ((Game) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int bufferHeight = rect.bottom;
            int bufferWidth = rect.right - rect.left;
            int bufferYMargin = display.getHeight() - viewHeight;
            scale = (float)viewWidth / (float)baseWidth;
            viewWidth = baseWidth;
            viewHeight = (int)((float)bufferHeight / scale);
            if (viewHeight > 570) {
                viewHeight = 570;
            }
            SpriteRenderer.viewportWidth = viewWidth;
            SpriteRenderer.viewportHeight = viewHeight;
            
            layout = new FrameLayout(context);
            layout.addView(this);
            layoutParams = new FrameLayout.LayoutParams(bufferWidth, bufferHeight);
            // Each margin expression subtracts a value from itself, so both are 0.
            layoutParams.setMargins((bufferWidth - bufferWidth) / 2, bufferHeight - bufferHeight, 0, 0);
        }
        
        glView = new GLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glRenderer = new GameSurfaceView(context, this);
        glView.setRenderer(glRenderer);
        // 0 is RENDERMODE_WHEN_DIRTY, so a frame is drawn only when requestRender is called, which
        // the run loop does.
        glView.setRenderMode(0x0);
        
        // FrameLayout draws later children on top, so the overlay added next covers the GL view at
        // the same size.
        layout.addView(glView, layoutParams);
        overlay = new TouchView(context);
        layout.addView(overlay, layoutParams);

        // Started last, after glRenderer exists, because run reads it straight away.
        thread = new Thread(this);
        thread.start();
    }
    
    public ViewGroup getLayout() {
        return layout;
    }

    public boolean isInitialized() {
        return !initPending;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        if (paused == true) {
            paused = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    public final boolean initEngine() {
        boolean ret = true;

        FrameTimer.reset();
        Engine.initRandom();
        FileIo.init();
        TextMeasure.init();
        TextRenderer.resetStyle();

        SpriteRenderer.init();

        float scale_ = scale;

        Engine.setScale(scale_);
        SpriteRenderer.textureHeight = viewHeight;
        SpriteRenderer.renderScale = scale_;

        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        // 326 divided by the screen density; a 480 dpi screen gives about 0.68.
        Engine.setDpiScale(326.0f / metrics.densityDpi);
        SpriteRenderer.applyScale(scale_);
        overlay.setScale(scale_);
        paint = new Paint();
        paint.setAntiAlias(true);
        if(paint == null) {
            ret = false;
        }

        frameLimiter = new FrameLimiter(30);
        Engine.setFrameLimiter(frameLimiter);
        
        return ret;
    }

    @Override
    public final void run() {
        // After onDestroy sets destroyed, the loop ends within at most one 100 ms sleep.
        while (!destroyed) {

            if (paused || !glRenderer.isSurfaceReady()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {
                    continue;
                }
                continue;
            }
            else {
                // Before onStart has run, frameLimiter is still null, so only a render is
                // requested.
                if (initPending) {
                    glView.requestRender();
                }
                else {
                    frameLimiter.init();
                    glView.requestRender();
                }
            }
        }
    }

    @Override
    public void tick() {
        if (!paused) {
            // Only the first unpaused tick calls onStart. initPending is cleared afterwards, so
            // isInitialized turns true only once the scene exists.
            if (initPending) {
                onStart();
                initPending = false;
            }
            else {
                onFrame();
            }
        }
    }

    public void onStart() {
        initEngine();
        scene = new GameCanvas();
    }

    public void onFrame() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
    
    public void onDestroy() {
        destroyed = true;
    }
}
