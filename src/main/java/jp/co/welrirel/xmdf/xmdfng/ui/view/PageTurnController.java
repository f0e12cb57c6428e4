/*
 * Animates page turns on a SurfaceView in six styles: none, corner curl, horizontal or vertical
 * slide, and a camera flip about either axis. setDirection or fling picks a numeric turn code from
 * the mode and the starting side. showPageFrame then moves renderStage from 1 (capture the shown
 * page and line up its neighbour in nextPage) through 2 (draw frames) to 3 (settle the bitmap
 * slots and tell the RectProvider). Touch calls update dragX, dragY and touchActive, and the clamp
 * helpers turn these into a position for each frame. Deferred work runs on the main looper through
 * UiHandler messages and a posted Runnable.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import app.viewer.PageRenderer;
import app.viewer.RectProvider;
import app.viewer.ScrapControl;
import app.viewer.ViewerView;

public class PageTurnController implements PageRenderer {
        /**
         * Slot ids passed to recycleSlot and setRotation, naming in order the currentPage,
         * nextPage, prevPage, backBitmap and spareBitmap fields.
         */
        private static final byte SLOT_CURRENT = 0;
        private static final byte SLOT_NEXT = 1;
        private static final byte SLOT_PREV = 2;
        private static final byte SLOT_BACK = 3;
        private static final byte SLOT_SPARE = 4;
        private static final int TURN_DURATION = 800;
        private static final float CURL_RATIO = 0.25f;
        private static final int MAX_SHADOW_ALPHA = 120;
        private static final int SHADOW_OFFSET = 50;
        private static final float SHADOW_RADIUS = 10.0f;
        private static final float SHADOW_MARGIN = 2.0f;
        private static final int ORIGIN_X = 0;
        private static final int ORIGIN_Y = 0;
        private static final float CURL_ANGLE = 45.0f;
        private static final float DEFAULT_SHADOW_WIDTH = 25.0f;
        /**
         * Turn phase that showPageFrame switches on: 1 is idle and ready to capture, 2 means
         * frames are being drawn, 3 means the turn is settling. resetState puts it back to 1, and
         * getCurrentPage returns it unchanged.
         */
        private int renderStage;
        /**
         * fling sets the touch codes 4, 5, 8, 9, 14, 15, 18, 19, 22 and 23, which isBusy reports.
         * setDirection and onTouchMove set the follow-on codes 6, 7, 10, 11, 16, 17, 20, 21, 24
         * and 25, which play without a finger. dispatchTurn sends each range of four codes to one
         * handler.
         */
        private int turnCode;
        /**
         * Direction that setDirection and onTouchMove derive from the starting side and the book
         * direction. drawFrame uses it unless animating is set, in which case it uses turnForward.
         */
        private boolean forward;
        /**
         * Direction fixed by the touch handlers when a finger is released; drawFrame and the stage
         * 3 slot handling read it while animating is set.
         */
        private boolean turnForward;
        /**
         * Latest touch point, already shifted by touchOffsetX and touchOffsetY where fling or
         * onTouchMove stored it. clampX and clampY rebase these into page coordinates when the
         * view is larger than the page.
         */
        private float dragX;
        private float dragY;
        /**
         * Curl position drawn last by drawFoldStep. A new curl frame is drawn only when the
         * whole-pixel value changes, so repeated events at the same pixel cost nothing.
         */
        private float lastPosition;
        /**
         * Top-left corner of the captured page inside the surface, taken from the page rect in
         * loadCurrentPage. Every page bitmap is drawn at this offset.
         */
        private int bitmapX;
        private int bitmapY;
        /**
         * Page size used by all the position maths. The slide and curl handlers read it from
         * currentPage; the flip handlers read it from the surface view.
         */
        private float pageWidth;
        private float pageHeight;
        /**
         * Surface area the page covers, set in showPageFrame stage 1 from bitmapX, bitmapY and the
         * size of currentPage. Slide frames are clipped to it, and neighbour bitmaps are cropped
         * to its size.
         */
        private Rect clipRect;
        private UiHandler uiHandler;
        private PageImageView imageView;
        /**
         * x of the fold anchor. drawFold computes it each frame, and drawCurl, drawShadow,
         * drawPageBack and checkSwipeThreshold read it, so drawFold must run first in every curl
         * frame.
         */
        private float curlX;
        private ViewList viewList;
        /**
         * How far the fold line reaches along the side of the page, set by drawFold from the
         * tangent of the curl angle.
         */
        private float curlHeight;
        private Camera camera;
        private View contentView;
        /**
         * Centre of the surface, set when the flip handlers initialise. applyCurlMatrix moves the
         * rotated page here, and the flip release tests compare positions against it.
         */
        private float centerX;
        private RectProvider rectProvider;
        private float centerY;
        /**
         * Surface that every turn frame is drawn to through surfaceHolder. attachView sets both
         * only when it receives a surface.
         */
        private SurfaceView surfaceView;
        private SurfaceHolder surfaceHolder;
        private Matrix matrix;
        private Paint paint;
        private Paint shadowPaint;
        /**
         * Reusable Canvas pointed at spareBitmap or currentPage, so a new render can be drawn over
         * an existing bitmap without allocating another one.
         */
        private Canvas canvasBuffer;
        /**
         * Page shown when the turn starts, cropped from the provider's bitmap. From stage 1 on,
         * nextPage holds the page being turned to in either direction. prevPage holds the page
         * before, backBitmap the page set aside while turning back, and spareBitmap the latest
         * render given to renderBitmap.
         */
        private Bitmap currentPage;
        private Rect dirtyRect;
        private Bitmap nextPage;
        private ViewerException.ExceptionListener errorListener;
        private Bitmap prevPage;
        /**
         * Registry handle: setDirection calls onShow when a turn starts, finishTurn releases it,
         * and reset removes it from CallbackRegistry.
         */
        private CallbackRegistry.CallbackHandle renderLock;
        private Bitmap backBitmap;
        private Bitmap spareBitmap;
        /**
         * A single white pixel. When animating is set and a neighbour slot is empty, setDirection
         * scales it to the view size so the frames have a page to draw.
         */
        private Bitmap blankPage;
        /**
         * Side the turn started from, as passed to setDirection. In two-page mode it decides which
         * half of the spread is widened in loadCurrentPage and which way the curl runs. canZoomOut
         * returns it.
         */
        private boolean fromRight;
        /**
         * Animation style set by setDirection: 1 none, 2 corner curl, 3 horizontal slide, 5 flip
         * about a vertical axis, 6 flip about a horizontal axis, 7 vertical slide. resetState
         * returns it to 1, and getPageCount returns it.
         */
        private int turnMode = 1;
        /**
         * Flag set through setVisible and returned by isRunning. When set, released turns are
         * drawn through message 2 instead of inline, a missing neighbour gets the blank page, and
         * a finished turn leaves a PageImageView overlay on screen.
         */
        private boolean animating = false;
        /**
         * Set by updateCurlDirection when the touch started in the upper half of the view. The
         * curl drawing then uses mirrored vertical signs, base line and far edge.
         */
        private boolean reversed = false;
        /**
         * Background colour read from the content view in showPageFrame stage 1. It fills the
         * surface around the page and the gap between sliding pages.
         */
        private int backColor = 0;
        /**
         * Colour argument of the last renderPage call; pageIndexB holds that of the last
         * renderThumbnail. showPageFrame copies one of them into shadowColor, and a finished turn
         * without animation copies one over the other.
         */
        private int pageIndexA = 0;
        private int pageIndexB = 0;
        /**
         * Colour that drawCurl fills the flap with when spreadMode is off.
         */
        private int shadowColor = 0;
        /**
         * Set while the overlay of a finished turn has to stay on screen. finishTurn then keeps
         * the PageImageView, and resetState sets firstDraw again.
         */
        private boolean pendingRedraw = false;
        /**
         * True until renderBitmap receives a render. Stage 3 reuses spareBitmap as a neighbour
         * only when this is clear, and passes the flag to onPageTurned.
         */
        private boolean firstDraw = true;
        /**
         * Set once a finger-driven turn is released. From then on renderPage and renderThumbnail
         * may draw a matching render straight into currentPage instead of a neighbour slot.
         */
        private boolean pendingCapture = false;
        /**
         * Values that drawOverlay(Canvas, View) copies from ViewList for the view being drawn. The
         * start values match the defaults ViewList gives a view added through addView.
         */
        private float blurRadius = 25.0f;
        private int blurShadowColor = 285212671;
        private int blurHighlightColor = -1065320320;
        /**
         * Frame offsets of currentPage (offsetX, offsetY) and nextPage (offsetX2, offsetY2) in the
         * slide animations, relative to bitmapX and bitmapY. resetOffsets sets their start values,
         * and drawSlideBack measures progress from them.
         */
        private float offsetX = 0.0f;
        private float offsetY = 0.0f;
        private float offsetX2 = 0.0f;
        private float offsetY2 = 0.0f;
        /**
         * Width of the background-coloured gap drawn between the two pages in slide frames.
         */
        private int edgeSize = 32;
        /**
         * 0 while a turn runs as requested. 1 or 2 means a release has reversed the turn and
         * usually swapped currentPage and nextPage. The handlers ignore new frames once it is
         * non-zero, and stage 3 reports types 1 and 2 to the provider as a cancelled turn.
         */
        private byte turnType = 0;
        /**
         * Set by the first handler call in a turn, so the page size, paints and matrix are set up
         * only once per turn. resetState clears it.
         */
        private boolean initialized = false;
        /**
         * Set by scrollBy and startDrawing while a finger drives the turn. The handlers then
         * settle the turn from the release point instead of playing a fixed path.
         */
        private boolean touchActive = false;
        /**
         * Used in two-page curl turns: true runs handleSlideFlip towards the far edge, false runs
         * it back to 0. A reversing release clears it, and handleSlideFlip sets it again after
         * each run.
         */
        private boolean reverseFlag = true;
        /**
         * Both flags follow rectProvider.isSpread() through checkLargeScreen. twoPageMode halves
         * the curl span (span 1 instead of 2) and makes loadCurrentPage capture both halves;
         * spreadMode draws page content on the flap.
         */
        private boolean twoPageMode = false;
        private boolean spreadMode = false;
        /**
         * True when rectProvider.getPageDirection() returns 1. It flips the horizontal signs and
         * picks the edge a turn runs towards. In two-page mode handleCurl overrides it from
         * fromRight.
         */
        private boolean rightToLeft = true;
        /**
         * -9999 means no earlier x has been seen; updateLayoutMetrics seeds the field from dragX
         * on its first call.
         */
        private int lastTouchHint = -9999;
        /**
         * Correction subtracted from incoming touch points in fling, setDirection and onTouchMove.
         * updateLayoutMetrics sets the x part to a fifth of the last horizontal movement.
         */
        private int touchOffsetX = 0;
        private int touchOffsetY = 0;
        /**
         * Set by onLayout. A slide that sees it ends on nextPage, and a stage 2 frame that sees it
         * restarts drawing from the current drag point through postedRestore.
         */
        private boolean stopped = false;
        /**
         * State for notifyPageEnd. resetState sets it to 0; the start value 3 matches no case
         * there.
         */
        private int cacheStep = 3;
        /**
         * Posted by restartTurn after a layout change. It redraws the turn at the current clamped
         * drag position on the main thread, using the Y axis when BookViewSettings.isPageTurnType
         * accepts the mode and the X axis otherwise.
         */
        private Runnable postedRestore = new Runnable() {
                @Override
                public void run() {
                        try {
                                if (BookViewSettings.isPageTurnType(turnMode)) {
                                        drawFrame((int) clampY(0.0f));
                                        return;
                                }
                                drawFrame((int) clampX(0.0f));
                        } catch (ViewerException e) {
                                ViewerException.handleWithListener(e, errorListener);
                        }
                }
        };
        /**
         * The view's type decides a few extras: a ViewerWebView supplies the page count and, cast
         * to ScrapControl, a fallback container.
         */
        private View hostView;
        /**
         * Layout that holds the PageSurfaceView and the PageImageView overlay. findPageView and
         * showPageFrame cast it to FrameLayout.
         */
        private ViewGroup container;

        /**
         * container may be null; ensureContainer fills it from hostView when it is needed.
         */
        public PageTurnController(View hostView, ViewGroup container) {
                this.hostView = hostView;
                this.container = container;
                init();
        }

        /**
         * Number of frames per page width in drawFlipPage, drawPageVertical and the first-run
         * sweeps of the flip handlers: 10 below API 26 and 6 from API 26. A 1000-pixel page
         * therefore moves 100 or 166 pixels per frame.
         */
        private int getSliceCount() {
                if (Build.VERSION.SDK_INT < 26) {
                        return 10;
                }
                return 6;
        }

        /**
         * Uniform scale that fits a width by height bitmap inside the page: the smaller of the two
         * axis ratios. A 500×1000 bitmap in a 1000×1500 page gives min(2.0, 1.5) = 1.5, so the
         * height fills the page and fitMatrix centres the width.
         */
        private float computeScale(int width, int height) {
                float scaleX = this.pageWidth / width;
                float scaleY = this.pageHeight / height;
                if (scaleX < scaleY) {
                        return scaleX;
                }
                return scaleY;
        }

        /**
         * Setup run by the constructor. renderStage 1 lets setDirection accept the first turn. The
         * handler is bound to the main looper, so every queued frame, retry and finish runs on the
         * UI thread.
         */
        private void init() {
                this.renderStage = 1;
                this.matrix = new Matrix();
                this.camera = new Camera();
                this.camera.translate(0.0f, 0.0f, 0.0f);
                this.canvasBuffer = new Canvas();
                this.paint = new Paint();
                this.uiHandler = new UiHandler(Looper.getMainLooper());
                this.viewList = new ViewList();
                this.rectProvider = null;
                this.surfaceView = null;
                // One handle is registered here and used for the controller's whole life; reset
                // removes it again.
                this.renderLock = CallbackRegistry.registerCallback();
                // -1 is opaque white, so this is one white pixel in RGB_565.
                this.blankPage = Bitmap.createBitmap(new int[]{-1}, 1, 1, Bitmap.Config.RGB_565);
        }

        /**
         * Page count of a ViewerWebView host: its last page index plus one. Any other host gives
         * 0.
         */
        private int getPageCountFromView() {
                View view = this.hostView;
                if (view instanceof ViewerWebView) {
                        return ((ViewerWebView) view).getMaxPage() + 1;
                }
                return 0;
        }

        /**
         * Draws one queued frame, from message 2 or postedRestore. Pending message 2s are removed
         * first, so only the newest position is drawn. Mode 2 runs the curl sweep and modes 5 and
         * 6 the flip sweeps. Modes 3 and 7 step on from a released drag for touch codes, or play
         * the automatic slide for follow-on codes.
         */
        private void drawFrame(int position) throws ViewerException {
                if (this.uiHandler.hasMessages(2)) {
                        this.uiHandler.removeMessages(2);
                }
                boolean toNext;
                if (this.animating) {
                        toNext = this.turnForward;
                } else {
                        toNext = this.forward;
                }
                int mode = this.turnMode;
                if (mode == 2) {
                        handleSlideFlip(toNext, position);
                        return;
                }
                if (mode == 5) {
                        int code = this.turnCode;
                        // A touch flip code becomes its follow-on code here, so later isBusy
                        // checks treat the rest of the turn as automatic.
                        if (code == 14) {
                                this.turnCode = 16;
                        } else if (code == 15) {
                                this.turnCode = 17;
                        }
                        drawFlipPage(toNext, position);
                        return;
                }
                if (mode == 6) {
                        drawPageVertical(toNext, position);
                        return;
                }
                if (mode == 3) {
                        // Touch codes step on from the released position; follow-on codes play
                        // drawSlideBack from the offsets resetOffsets set.
                        if (isBusy()) {
                                drawSlideSteps(toNext, this.turnCode, position);
                                return;
                        }
                        drawSlideBack(toNext, this.turnCode);
                        return;
                }
                if (mode == 7) {
                        if (isBusy()) {
                                drawSlideVerticalSteps(toNext, this.turnCode, position);
                                return;
                        }
                        drawSlideBackVertical(toNext, this.turnCode);
                }
        }

        /**
         * This ends a turn. It hides the page surface, releases the render
         * lock taken in setDirection, drops queued starts and frames, and returns to the idle
         * state. Message 3 is not removed, because this method is what message 3 runs.
         */
        private void finishTurn(int code) {
                View pageView = findPageView((FrameLayout) this.container);
                if (pageView != null) {
                        pageView.setVisibility(View.INVISIBLE);
                }
                this.renderLock.release();
                // With animating set, the PageImageView overlay is released here, unless
                // pendingRedraw says a finished turn still needs it on screen.
                if (this.animating) {
                        ensureContainer();
                        if (!this.pendingRedraw) {
                                release();
                        }
                }
                if (this.uiHandler.hasMessages(1)) {
                        this.uiHandler.removeMessages(1);
                }
                if (this.uiHandler.hasMessages(2)) {
                        this.uiHandler.removeMessages(2);
                }
                // resetState recycles currentPage and backBitmap and puts renderStage back to 1,
                // which lets setDirection accept the next turn.
                resetState();
        }

        /**
         * Target of message 1. It retries showPageFrame with the stored forward flag and turnCode;
         * the message argument is not used.
         */
        private void startTransition(int code) throws ViewerException {
                showPageFrame(this.forward, this.turnCode);
        }

        /**
         * Fills the whole surface frame with backColor when the page rect does not cover it, and
         * the pages drawn afterwards paint over the middle. A null frame or rect skips the fill.
         * For a 1080×1920 frame and a page at (40, 0, 1040, 1500) the fill runs; for a page rect
         * equal to the frame it does not.
         */
        private void clipAndDrawBackground(Canvas canvas, Rect frame, Rect pageRect) {
                if (frame != null && pageRect != null && !pageRect.contains(frame)) {
                        // The clip is saved and restored so that the caller's own clip to clipRect
                        // starts from the full canvas.
                        canvas.save();
                        canvas.clipRect(frame);
                        canvas.drawColor(this.backColor);
                        canvas.restore();
                }
        }

        /**
         * With animating set, finishTurn is deferred to message 3, posted only once, so it runs
         * after the current call returns. Pending retries and frames are dropped so that none of
         * them runs after the turn has ended. Without animating the turn finishes at once.
         */
        private void scheduleFinishTurn(int code) throws ViewerException {
                if (this.animating) {
                        if (!this.uiHandler.hasMessages(3)) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(3, code, 0, this));
                        }
                        if (this.uiHandler.hasMessages(1)) {
                                this.uiHandler.removeMessages(1);
                        }
                        if (this.uiHandler.hasMessages(2)) {
                                this.uiHandler.removeMessages(2);
                        }
                        return;
                }
                finishTurn(code);
        }

        /**
         * Refreshes the redraw area from the first registered view and updates the horizontal
         * touch correction.
         */
        private void updateLayoutMetrics() {
                int width = this.viewList.getViewAt(0).getWidth();
                int height = this.viewList.getViewAt(0).getHeight();
                if (this.lastTouchHint == -9999) {
                        this.lastTouchHint = (int) this.dragX;
                }
                int previous = this.lastTouchHint;
                float x = this.dragX;
                // A fifth of the x movement since the last call, with integer division: from 500
                // to 450 it is (500 - 450) / 5 = 10. On the first call the value is 0, because
                // lastTouchHint was just seeded with dragX.
                this.touchOffsetX = (previous - (int) x) / 5;
                this.lastTouchHint = (int) x;
                Rect rect = this.dirtyRect;
                if (rect == null) {
                        this.dirtyRect = new Rect(0, 0, width, height);
                } else {
                        rect.left = 0;
                        rect.top = 0;
                        rect.right = width;
                        rect.bottom = height;
                }
                // With the page at the surface origin, clipRect becomes the same object as
                // dirtyRect, so a later change to one shows in the other.
                if (this.bitmapX == 0 && this.bitmapY == 0) {
                        this.clipRect = this.dirtyRect;
                }
        }

        /**
         * Crops nextPage to clipRect, limited by clipToBitmap, and recycles the uncropped source.
         * The crop is taken before the recycle because createBitmap reads from the source. An
         * OutOfMemoryError becomes ViewerException 76426, the code every allocation failure uses
         * here.
         */
        private void trimBitmap() throws ViewerException {
                Bitmap bitmap = this.nextPage;
                try {
                        Rect rect = clipToBitmap(this.clipRect, bitmap);
                        this.nextPage = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                } catch (OutOfMemoryError e) {
                        throw new ViewerException(76426, e);
                }
                bitmap.recycle();
        }

        /**
         * Recycles and clears the one bitmap field named by slot. An empty slot or an unknown id
         * does nothing. Any other field that holds the same bitmap must be cleared first, because
         * a recycled bitmap can no longer be drawn.
         */
        private void recycleSlot(byte slot) {
                if (slot == SLOT_CURRENT) {
                        Bitmap bitmap = this.currentPage;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.currentPage = null;
                                return;
                        }
                }
                if (slot == SLOT_NEXT) {
                        Bitmap bitmap = this.nextPage;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.nextPage = null;
                                return;
                        }
                }
                if (slot == SLOT_PREV) {
                        Bitmap bitmap = this.prevPage;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.prevPage = null;
                                return;
                        }
                }
                if (slot == SLOT_BACK) {
                        Bitmap bitmap = this.backBitmap;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.backBitmap = null;
                                return;
                        }
                }
                if (slot == SLOT_SPARE) {
                        Bitmap bitmap = this.spareBitmap;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.spareBitmap = null;
                        }
                }
        }

        /**
         * Fits a crop rect to a bitmap: a negative left or top becomes 0, and the width and height
         * are capped at the bitmap's size. For (-20, 10, 980, 1510) on a 900×1400 bitmap the
         * result is (0, 10, 900, 1410). A new Rect is returned, and the argument is left
         * unchanged.
         */
        private Rect clipToBitmap(Rect rect, Bitmap bitmap) {
                int left = rect.left;
                int top = rect.top;
                int width = rect.width();
                int height = rect.height();
                if (left < 0) {
                        left = 0;
                }
                if (top < 0) {
                        top = 0;
                }
                int clippedWidth = bitmap.getWidth() <= width ? bitmap.getWidth() : width;
                int clippedHeight = bitmap.getHeight() <= height ? bitmap.getHeight() : height;
                return new Rect(left, top, clippedWidth + left, clippedHeight + top);
        }

        /**
         * Returns every per-turn field to idle. currentPage and backBitmap are recycled, while
         * nextPage, prevPage and spareBitmap stay as neighbours for the next turn. turnMode
         * returns to 1 and cacheStep to 0.
         */
        private void resetState() {
                recycleSlot(SLOT_CURRENT);
                recycleSlot(SLOT_BACK);
                this.bitmapX = 0;
                this.bitmapY = 0;
                this.turnMode = 1;
                this.renderStage = 1;
                this.turnCode = 0;
                this.touchActive = false;
                this.initialized = false;
                this.animating = false;
                this.turnForward = false;
                this.reversed = false;
                // firstDraw is set again only when a finished turn left its overlay up, so the
                // next stage 3 does not reuse spareBitmap until a new render has arrived.
                if (this.pendingRedraw) {
                        this.firstDraw = true;
                }
                this.pendingRedraw = false;
                this.turnType = 0;
                this.lastPosition = 0.0f;
                this.backColor = 0;
                this.clipRect = null;
                this.dirtyRect = null;
                this.pendingCapture = false;
                this.cacheStep = 0;
                this.stopped = false;
        }

        /**
         * Puts a PageImageView over the surface, showing nextPage when useNext is true and
         * currentPage otherwise, and brings it to the front. Nothing happens when the chosen
         * bitmap or the container is null.
         */
        private void addPageView(boolean useNext) throws ViewerException {
                if ((!useNext || this.nextPage != null) && (useNext || this.currentPage != null) && this.container != null) {
                        PageImageView view = new PageImageView(this.hostView.getContext());
                        this.imageView = view;
                        if (useNext) {
                                view.setBitmap(this.nextPage);
                        } else {
                                view.setBitmap(this.currentPage);
                        }
                        // The overlay takes the layout params of the first registered view.
                        this.imageView.setLayoutParams(this.viewList.getViewAt(0).getLayoutParams());
                        this.container.addView(this.imageView);
                        invalidateView();
                }
        }

        /**
         * Turns dragX into the horizontal position a frame is drawn at. When the view is wider
         * than the page, dragX is first rebased onto the page in place. Left of bitmapX it becomes
         * the fallback argument; past the right edge it becomes pageWidth. Mode 2 measures from
         * the right edge in left-to-right books (pageWidth - dragX), and modes 3 and 5 use dragX
         * directly. Other modes keep the fallback. The result is capped at pageWidth, with no
         * lower bound.
         */
        private float clampX(float position) {
                float viewWidth = this.viewList.getViewAt(0).getWidth();
                float width = this.pageWidth;
                if (viewWidth > width) {
                        float x = this.dragX;
                        int left = this.bitmapX;
                        // Example: a view 1200 wide, the page 1000 wide at bitmapX 100 and dragX
                        // 700. dragX becomes 600, and mode 2 in a left-to-right book returns 1000
                        // - 600 = 400.
                        if (x > left + width) {
                                this.dragX = width;
                        } else if (x >= left && x <= left + width) {
                                this.dragX = x - left;
                        } else if (x < left) {
                                this.dragX = position;
                        }
                }
                int mode = this.turnMode;
                if (mode == 2) {
                        if (this.rightToLeft) {
                                position = this.dragX;
                        } else {
                                position = width - this.dragX;
                        }
                } else if (mode == 3 || mode == 5) {
                        position = this.dragX;
                }
                if (position > width) {
                        return width;
                }
                return position;
        }

        /**
         * Vertical counterpart of clampX, using dragY, bitmapY and pageHeight. dragY becomes the
         * position when BookViewSettings.isPageTurnType accepts turnMode; otherwise the fallback
         * is kept. The result is capped at pageHeight.
         */
        private float clampY(float position) {
                float viewHeight = this.viewList.getViewAt(0).getHeight();
                float height = this.pageHeight;
                if (viewHeight > height) {
                        float y = this.dragY;
                        int top = this.bitmapY;
                        if (y > top + height) {
                                this.dragY = height;
                        } else if (y >= top && y <= top + height) {
                                this.dragY = y - top;
                        } else if (y < top) {
                                this.dragY = position;
                        }
                }
                if (BookViewSettings.isPageTurnType(this.turnMode)) {
                        position = this.dragY;
                }
                float limit = this.pageHeight;
                if (position > limit) {
                        return limit;
                }
                return position;
        }

        /**
         * Sends a turn code to its handler by range: 4 to 7 horizontal slide, 22 to 25 vertical
         * slide, 8 to 11 curl, 14 to 17 flip about a vertical axis, 18 to 21 flip about a
         * horizontal axis. Any other code, such as 0, has no animation: stage 3 starts at once and
         * showPageFrame settles the turn.
         */
        private void dispatchTurn(boolean toNext, int code) throws ViewerException {
                if (code >= 4 && code <= 7) {
                        handleHorizontal(toNext, code);
                        return;
                }
                if (code >= 22 && code <= 25) {
                        handleVertical(toNext, code);
                        return;
                }
                if (code >= 8 && code <= 11) {
                        handleCurl(toNext, code);
                        return;
                }
                if (code >= 14 && code <= 17) {
                        handleFlip(toNext, code);
                        return;
                }
                if (code >= 18 && code <= 21) {
                        handleCurlVertical(toNext, code);
                        return;
                }
                this.renderStage = 3;
                showPageFrame(toNext, code);
        }

        /**
         * Builds the perspective matrix for the turning page in the flip modes. preScale shrinks
         * the bitmap to 200 units tall before the Camera rotation, so the projection acts on the
         * same height whatever the bitmap size. postScale (height / 200) grows it back, so the net
         * scale equals computeScale. For height 1000 and scale 1 that is 0.2, then 5. mirrored
         * negates the rotation and one axis of postScale. The bitmap is centred on the origin
         * first and moved to centerX, centerY last.
         */
        private void applyCurlMatrix(float angle, int width, int height, boolean mirrored, boolean horizontal) {
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                float scale = computeScale(width, height);
                float preScale = 200.0f / height * scale;
                float postScale = scale * (1.0f / preScale);
                this.matrix.reset();
                // Camera save and restore keep the rotation from building up on the shared Camera
                // across frames.
                this.camera.save();
                if (horizontal) {
                        this.camera.rotateY(mirrored ? -angle : angle);
                } else {
                        this.camera.rotateX(!mirrored ? -angle : angle);
                }
                this.camera.getMatrix(this.matrix);
                this.matrix.preScale(preScale, preScale);
                if (horizontal) {
                        this.matrix.postScale(mirrored ? -postScale : postScale, postScale);
                } else {
                        this.matrix.postScale(postScale, mirrored ? -postScale : postScale);
                }
                this.matrix.preTranslate(-halfWidth, -halfHeight);
                this.matrix.postTranslate(this.centerX, this.centerY);
                this.camera.restore();
        }

        /**
         * After a curl frame drawn with no finger down, ends the turn once the curl has run its
         * course. Code 8 finishes when the distance from the start edge comes within a hundredth
         * of the page width of edgeX - curlX. Code 9 finishes when the distance reaches half the
         * span less that margin. The last frame shows nextPage, and the direction passed on
         * follows the book's page direction.
         */
        private void checkSwipeThreshold(boolean toNext, float position) throws ViewerException {
                int span = this.twoPageMode ? 1 : 2;
                boolean rtl = this.rightToLeft;
                int sign = rtl ? -1 : 1;
                float edgeX;
                if (rtl) {
                        edgeX = 0.0f;
                } else {
                        edgeX = this.pageWidth;
                }
                int direction = this.rectProvider.getPageDirection();
                // The int cast applies before the sign, so the distance is truncated toward zero
                // first. Example: left to right, single page, width 1000, curlX 1000. The distance
                // is 1000 - position and the threshold is 0, so code 8 finishes at position 990 or
                // more and code 9 at position 10 or less.
                float distance = (int) (edgeX - position) * sign;
                float threshold = edgeX - this.curlX;
                float width = this.pageWidth;
                if (distance <= threshold + width / 100.0f && this.turnCode == 8 && !this.touchActive) {
                        Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                        if (canvas != null) {
                                canvas.drawColor(this.backColor);
                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                drawOverlay(canvas);
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        this.renderStage = 3;
                        if (direction == 1) {
                                showPageFrame(false, this.turnCode);
                                return;
                        }
                        showPageFrame(true, this.turnCode);
                        return;
                }
                if (distance >= span * width / 2.0f - width / 100.0f && this.turnCode == 9 && !this.touchActive) {
                        Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                        if (canvas != null) {
                                canvas.drawColor(this.backColor);
                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                drawOverlay(canvas);
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        this.renderStage = 3;
                        if (direction == 1) {
                                showPageFrame(true, this.turnCode);
                                return;
                        }
                        showPageFrame(false, this.turnCode);
                }
        }

        /**
         * contentView must be a ViewerView, because showPageFrame casts it to read the background
         * colour.
         */
        private void bindViews(RectProvider rectProvider, View contentView) {
                this.rectProvider = rectProvider;
                this.contentView = contentView;
        }

        /**
         * Handles slide codes 4 to 7 while the turn is not reversed. For touch codes after a
         * release, the side of the middle decides. Code 4 released left keeps the requested
         * direction, and code 4 released right takes the book direction; code 5 mirrors this. The
         * steps run inline, or through message 2 when animating is set. Touch codes without a
         * release draw one live frame. Follow-on codes only record turnForward and, in stage 2,
         * queue message 2 for drawSlideBack.
         */
        private void handleHorizontal(boolean toNext, int code) throws ViewerException {
                if (this.turnType == 0) {
                        boolean wasInitialized = this.initialized;
                        if (!wasInitialized) {
                                // The page size is taken once per turn; initialized is cleared
                                // again by resetState.
                                this.initialized = !wasInitialized;
                                this.paint.setARGB(255, 0, 0, 0);
                                this.pageWidth = this.currentPage.getWidth();
                                this.pageHeight = this.currentPage.getHeight();
                        }
                        float position = clampX(0.0f);
                        if (isBusy()) {
                                boolean touching = this.touchActive;
                                // A release exactly at half the width matches none of the four
                                // tests and falls through to a single live frame.
                                if (touching && position < this.pageWidth * 1.0f / 2.0f && code == 4) {
                                        this.turnForward = toNext;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideSteps(toNext, code, (int) position);
                                        return;
                                }
                                if (touching && position > this.pageWidth * 1.0f / 2.0f && code == 4) {
                                        boolean direction = this.turnForward = this.rightToLeft;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideSteps(direction, code, (int) position);
                                        return;
                                }
                                if (touching && position > this.pageWidth * 1.0f / 2.0f && code == 5) {
                                        this.turnForward = toNext;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideSteps(toNext, code, (int) position);
                                        return;
                                }
                                if (touching && position < this.pageWidth * 1.0f / 2.0f && code == 5) {
                                        boolean direction = this.turnForward = !this.rightToLeft;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideSteps(direction, code, (int) position);
                                        return;
                                }
                                drawSlide(toNext, code, position);
                                return;
                        }
                        if (this.animating) {
                                this.turnForward = toNext;
                        }
                        if (this.renderStage == 2) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                        }
                }
        }

        /**
         * Scales a bitmap to fit the page and centres it along the axis with room to spare. The
         * translation is set in bitmap units because postScale multiplies it afterwards. For a
         * 1000×1500 page and a 500×1000 bitmap the scale is 1.5, and 2 is not below 1.5, so
         * translateX = (1000 - 750) / 3 ≈ 83.3. After scaling that is 125 pixels, which centres
         * the 750-pixel-wide image.
         */
        private void fitMatrix(int width, int height) {
                this.matrix.reset();
                float scale = computeScale(width, height);
                float pageW = this.pageWidth;
                float widthF = width;
                float pageH = this.pageHeight;
                float heightF = height;
                float translateX = 0.0f;
                float translateY;
                if (pageW / widthF < pageH / heightF) {
                        translateY = (pageH - heightF * scale) / (2.0f * scale);
                } else {
                        translateX = (pageW - widthF * scale) / (2.0f * scale);
                        translateY = 0.0f;
                }
                this.matrix.setTranslate(translateX, translateY);
                this.matrix.postScale(scale, scale);
        }

        /**
         * Draws one horizontal slide frame with the finger at position. Code 4 slides currentPage
         * left so its right edge sits at position, then draws a gap edgeSize wide in backColor,
         * then nextPage. With width 1000, edge 32 and position 600: offsetX = -400 and offsetX2 =
         * 632, so the current page covers 0 to 600, the gap 600 to 632, and nextPage starts at
         * 632. Code 5 slides currentPage right to start at position, with nextPage ending edgeSize
         * before it.
         */
        private void drawSlide(boolean toNext, int code, float position) {
                int height;
                int edge;
                if (code == 4) {
                        int width = this.nextPage.getWidth();
                        height = this.nextPage.getHeight();
                        edge = this.edgeSize;
                        float widthF = width;
                        this.offsetX = (widthF - position) * -1.0f;
                        this.offsetX2 = widthF + this.offsetX + edge;
                        // nextPage never starts left of the page origin; once fully in place it
                        // sits at 0.
                        if (this.offsetX2 <= 0.0f) {
                                this.offsetX2 = 0.0f;
                        }
                } else if (code == 5) {
                        int width = this.currentPage.getWidth();
                        height = this.currentPage.getHeight();
                        edge = -this.edgeSize;
                        this.offsetX = position;
                        this.offsetX2 = width * -1 + position + edge;
                        // For code 5, nextPage never moves right of the origin.
                        if (this.offsetX2 >= 0.0f) {
                                this.offsetX2 = 0.0f;
                        }
                } else {
                        height = 0;
                        edge = 0;
                }
                Canvas canvas = this.surfaceHolder.lockCanvas();
                if (canvas == null) {
                        return;
                }
                try {
                        clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                        canvas.clipRect(this.clipRect);
                        if (code == 4) {
                                canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                fillOuterRect(canvas, this.bitmapX + this.offsetX2 - edge, this.bitmapY + this.offsetY, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY + height);
                                canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                        } else if (code == 5) {
                                canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                fillOuterRect(canvas, this.bitmapX + this.offsetX + edge, this.bitmapY + this.offsetY, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY + height);
                                canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                        }
                } finally {
                        // The unlock is in a finally block, so a failing draw cannot leave the
                        // surface locked.
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
        }

        /**
         * Fills a missing container from a ViewerWebView host, cast to ScrapControl for its
         * display view. Any other host leaves it null, and the callers then skip their container
         * work.
         */
        private void ensureContainer() {
                if (this.container == null) {
                        View view = this.hostView;
                        if (view instanceof ViewerWebView) {
                                this.container = (ViewGroup) ((ScrapControl) view).getDisplayView();
                        }
                }
        }

        /**
         * Finishes a released horizontal slide by drawing frames from position toward one edge, in
         * steps of a tenth of the page width. Forward in a right-to-left book and backward in a
         * left-to-right book run up to pageWidth; the other two cases run down to 0. From 450
         * upward at width 1000 the frames are 550, 650, 750, 850 and 950, then 1050 is capped to
         * 1000 and the loop stops. The final page and stage 3 follow if onLayout set stopped or a
         * finger was released.
         */
        private void drawSlideSteps(boolean toNext, int code, int position) throws ViewerException {
                int step = (int) this.pageWidth / 10;
                if (this.rightToLeft) {
                        if (toNext) {
                                int current = position + step;
                                while (true) {
                                        float offset = current;
                                        float width = this.pageWidth;
                                        // The float test stops on overshoot and the int test stops
                                        // once the cap reaches the edge, so the edge itself is
                                        // never drawn as a step.
                                        if (!(offset <= width) || current >= (int) width) {
                                                break;
                                        }
                                        drawSlide(toNext, code, offset);
                                        current += step;
                                        if (current > (int) this.pageWidth) {
                                                current = (int) this.pageWidth;
                                        }
                                }
                        } else {
                                int current = position - step;
                                while (true) {
                                        float offset = current;
                                        if (!(offset <= this.pageWidth) || current <= 0) {
                                                break;
                                        }
                                        drawSlide(toNext, code, offset);
                                        current -= step;
                                        // On the falling paths current only decreases, so this cap
                                        // never changes it; it only takes effect on the rising
                                        // paths.
                                        if (current > (int) this.pageWidth) {
                                                current = (int) this.pageWidth;
                                        }
                                }
                        }
                } else if (toNext) {
                        int current = position - step;
                        while (true) {
                                float offset = current;
                                if (!(offset <= this.pageWidth) || current <= 0) {
                                        break;
                                }
                                drawSlide(toNext, code, offset);
                                current -= step;
                                if (current > (int) this.pageWidth) {
                                        current = (int) this.pageWidth;
                                }
                        }
                } else {
                        int current = position + step;
                        while (true) {
                                float offset = current;
                                float width = this.pageWidth;
                                if (!(offset <= width) || current >= (int) width) {
                                        break;
                                }
                                drawSlide(toNext, code, offset);
                                current += step;
                                if (current > (int) this.pageWidth) {
                                        current = (int) this.pageWidth;
                                }
                        }
                }
                // A layout change during the steps ends the turn on nextPage, whatever side the
                // finger was released on.
                if (this.stopped) {
                        Canvas canvas = this.surfaceHolder.lockCanvas();
                        if (canvas != null) {
                                try {
                                        clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                        canvas.clipRect(this.clipRect);
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                } finally {
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                        }
                        this.renderStage = 3;
                        showPageFrame(this.turnForward, code);
                        return;
                }
                // From here on, renderPage or renderThumbnail may draw a render arriving for a
                // reversed turn straight into currentPage.
                if (this.touchActive) {
                        this.pendingCapture = true;
                        float released = position;
                        float width = this.pageWidth;
                        // Code 4 released left of the middle: the slide completes and nextPage
                        // stays on screen.
                        if (released < width * 1.0f / 2.0f && code == 4) {
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        // Code 4 released right of the middle undoes the turn. turnType records
                        // this (1 or 2 by book direction), and the bitmaps swap so that nextPage
                        // now holds the page that was shown and is drawn as the final frame.
                        if (released > width * 1.0f / 2.0f && code == 4) {
                                if (!this.rightToLeft) {
                                        this.turnType = 1;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                } else {
                                        this.turnType = 2;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        // Code 5 released right of the middle completes. This branch locks only
                        // clipRect and draws no background.
                        if (released > width * 1.0f / 2.0f && code == 5) {
                                Canvas canvas = this.surfaceHolder.lockCanvas(this.clipRect);
                                if (canvas != null) {
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        // Code 5 released left of the middle is undone, with the turnType values
                        // the other way round from code 4.
                        if (released < width * 1.0f / 2.0f && code == 5) {
                                if (!this.rightToLeft) {
                                        this.turnType = 2;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                } else {
                                        this.turnType = 1;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                        }
                }
        }

        /**
         * Vertical counterpart of handleHorizontal for codes 22 to 25, using clampY and
         * pageHeight. The direction after a release does not depend on the book direction here.
         * Code 22 released below the middle turns backward, and code 23 released above it turns
         * forward.
         */
        private void handleVertical(boolean toNext, int code) throws ViewerException {
                if (this.turnType == 0) {
                        boolean wasInitialized = this.initialized;
                        if (!wasInitialized) {
                                this.initialized = !wasInitialized;
                                this.paint.setARGB(255, 0, 0, 0);
                                this.pageWidth = this.currentPage.getWidth();
                                this.pageHeight = this.currentPage.getHeight();
                        }
                        float position = clampY(0.0f);
                        if (isBusy()) {
                                boolean touching = this.touchActive;
                                if (touching && position < this.pageHeight * 1.0f / 2.0f && code == 22) {
                                        this.turnForward = toNext;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideVerticalSteps(toNext, code, (int) position);
                                        return;
                                }
                                if (touching && position > this.pageHeight * 1.0f / 2.0f && code == 22) {
                                        this.turnForward = false;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideVerticalSteps(false, code, (int) position);
                                        return;
                                }
                                if (touching && position > this.pageHeight * 1.0f / 2.0f && code == 23) {
                                        this.turnForward = toNext;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideVerticalSteps(toNext, code, (int) position);
                                        return;
                                }
                                if (touching && position < this.pageHeight * 1.0f / 2.0f && code == 23) {
                                        this.turnForward = true;
                                        if (this.animating) {
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawSlideVerticalSteps(true, code, (int) position);
                                        return;
                                }
                                drawSlideVertical(toNext, code, position);
                                return;
                        }
                        if (this.animating) {
                                this.turnForward = toNext;
                        }
                        if (this.renderStage == 2) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                        }
                }
        }

        /**
         * Sets shadowPaint for the turning page from its angle. The ratio is 1 with the page
         * edge-on (-90 degrees) and 0 when it lies flat. Both -45 and -135 give 0.5, which means
         * alpha 60 and a 25-pixel offset along the turn axis. The blur is 10, with a fixed 5-pixel
         * offset on the other axis, and mirrored flips the sign of the main offset. shadowPaint
         * exists only after handleFlip or handleCurlVertical has initialised it.
         */
        private void setShadowLayer(float angle, boolean mirrored, boolean horizontal) {
                float ratio;
                if (angle > -90.0f) {
                        ratio = Math.abs(angle) / 90.0f;
                } else {
                        ratio = (180.0f - Math.abs(angle)) / 90.0f;
                }
                int alpha = (int) (120.0f * ratio);
                this.shadowPaint.clearShadowLayer();
                this.shadowPaint.setColor(Color.BLACK);
                float offset = ratio * 50.0f;
                if (horizontal) {
                        this.shadowPaint.setShadowLayer(10.0f, mirrored ? -offset : offset, 5.0f, Color.BLACK);
                } else {
                        this.shadowPaint.setShadowLayer(10.0f, 5.0f, mirrored ? -offset : offset, Color.BLACK);
                }
                this.shadowPaint.setAlpha(alpha);
        }

        /**
         * Vertical counterpart of drawSlide. Code 22 slides currentPage up so its bottom sits at
         * position, with nextPage below a gap edgeSize high. Code 23 slides it down to start at
         * position, with nextPage above it. For height 1500, edge 32, position 900 and code 22:
         * offsetY = -600 and offsetY2 = 932.
         */
        private void drawSlideVertical(boolean toNext, int code, float position) {
                int width;
                int edge;
                if (code == 22) {
                        width = this.nextPage.getWidth();
                        int height = this.nextPage.getHeight();
                        edge = this.edgeSize;
                        float heightF = height;
                        this.offsetY = (heightF - position) * -1.0f;
                        this.offsetY2 = heightF + this.offsetY + edge;
                        if (this.offsetY2 <= 0.0f) {
                                this.offsetY2 = 0.0f;
                        }
                } else if (code == 23) {
                        width = this.currentPage.getWidth();
                        int height = this.currentPage.getHeight();
                        edge = -this.edgeSize;
                        this.offsetY = position;
                        this.offsetY2 = height * -1 + position + edge;
                        if (this.offsetY2 >= 0.0f) {
                                this.offsetY2 = 0.0f;
                        }
                } else {
                        width = 0;
                        edge = 0;
                }
                Canvas canvas = this.surfaceHolder.lockCanvas();
                if (canvas == null) {
                        return;
                }
                try {
                        clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                        canvas.clipRect(this.clipRect);
                        if (code == 22) {
                                canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                fillOuterRect(canvas, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2 - edge, this.bitmapX + this.offsetX2 + width, this.bitmapY + this.offsetY2);
                                canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                        } else if (code == 23) {
                                canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                // For code 23 edge is negative, so the gap runs from edgeSize
                                // above currentPage down to its top edge.
                                fillOuterRect(canvas, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY - edge * -1, this.bitmapX + this.offsetX + width, this.bitmapY + this.offsetY);
                                canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                        }
                } finally {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
        }

        /**
         * Both spread flags follow rectProvider.isSpread(). They are read again at the start of
         * each turn, on each touch move and in recycle.
         */
        private void checkLargeScreen() {
                if (this.rectProvider.isSpread()) {
                        this.twoPageMode = true;
                        this.spreadMode = true;
                        return;
                }
                this.twoPageMode = false;
                this.spreadMode = false;
        }

        /**
         * Vertical counterpart of drawSlideSteps, stepping a tenth of pageHeight. Forward runs
         * down to 0 and backward runs up to pageHeight, whatever the book direction. The handling
         * after a release matches the horizontal version, with codes 22 and 23 in place of 4 and
         * 5.
         */
        private void drawSlideVerticalSteps(boolean toNext, int code, int position) throws ViewerException {
                int step = (int) this.pageHeight / 10;
                if (toNext) {
                        int current = position - step;
                        while (true) {
                                float offset = current;
                                if (!(offset <= this.pageHeight) || current <= 0) {
                                        break;
                                }
                                drawSlideVertical(toNext, code, offset);
                                current -= step;
                                if (current > (int) this.pageHeight) {
                                        current = (int) this.pageHeight;
                                }
                        }
                } else {
                        int current = position + step;
                        while (true) {
                                float offset = current;
                                float height = this.pageHeight;
                                if (!(offset <= height) || current >= (int) height) {
                                        break;
                                }
                                drawSlideVertical(toNext, code, offset);
                                current += step;
                                if (current > (int) this.pageHeight) {
                                        current = (int) this.pageHeight;
                                }
                        }
                }
                if (this.stopped) {
                        Canvas canvas = this.surfaceHolder.lockCanvas();
                        if (canvas != null) {
                                try {
                                        clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                        canvas.clipRect(this.clipRect);
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                } finally {
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                        }
                        this.renderStage = 3;
                        showPageFrame(this.turnForward, code);
                        return;
                }
                if (this.touchActive) {
                        this.pendingCapture = true;
                        float released = position;
                        float height = this.pageHeight;
                        if (released < height * 1.0f / 2.0f && code == 22) {
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        if (released > height * 1.0f / 2.0f && code == 22) {
                                if (!this.rightToLeft) {
                                        this.turnType = 1;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                } else {
                                        this.turnType = 2;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        if (released > height * 1.0f / 2.0f && code == 23) {
                                Canvas canvas = this.surfaceHolder.lockCanvas(this.clipRect);
                                if (canvas != null) {
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                                return;
                        }
                        if (released < height * 1.0f / 2.0f && code == 23) {
                                if (!this.rightToLeft) {
                                        this.turnType = 2;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                } else {
                                        this.turnType = 1;
                                        Bitmap bitmap = this.currentPage;
                                        this.currentPage = this.nextPage;
                                        this.nextPage = bitmap;
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas();
                                if (canvas != null) {
                                        try {
                                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                                canvas.clipRect(this.clipRect);
                                                canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        } finally {
                                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        }
                                }
                                this.renderStage = 3;
                                showPageFrame(this.turnForward, code);
                        }
                }
        }

        /**
         * Clears all slide offsets, then sets where nextPage starts for an automatic slide. Code 7
         * starts it one width to the left and code 6 one width to the right; codes 2 and 3 do the
         * same above and below. drawSlideBack measures its progress from these start values.
         */
        private void resetOffsets(int code) {
                this.offsetX = 0.0f;
                this.offsetY = 0.0f;
                this.offsetX2 = 0.0f;
                this.offsetY2 = 0.0f;
                if (code == 7) {
                        this.offsetX2 = this.nextPage.getWidth() * -1;
                        return;
                }
                if (code == 6) {
                        this.offsetX2 = this.currentPage.getWidth();
                        return;
                }
                if (code == 2) {
                        this.offsetY2 = this.nextPage.getHeight() * -1;
                        return;
                }
                if (code == 3) {
                        this.offsetY2 = this.currentPage.getHeight();
                }
        }

        /**
         * Draws the folded-over flap of a corner curl on top of what drawFold drew. hSign and
         * vSign mirror the geometry for right-to-left books and for upper-half starts. The flap is
         * a triangle, or a quadrilateral cut off at the far page edge. drawPageBack draws its back
         * and drawShadow shades it. Spread mode then draws the next or current page mirrored on
         * the flap; otherwise the flap is filled with shadowColor. A DST_OUT gradient softens its
         * long edge.
         */
        private void drawCurl(Canvas canvas, boolean toNext, float position) {
                int span;
                if (this.twoPageMode) {
                        span = 1;
                } else {
                        span = 2;
                }
                boolean rtl = this.rightToLeft;
                int verticalSign = -1;
                int horizontalSign = rtl ? -1 : 1;
                boolean upper = this.reversed;
                if (!upper) {
                        verticalSign = 1;
                }
                float edgeX;
                if (rtl) {
                        edgeX = 0.0f;
                } else {
                        edgeX = this.pageWidth;
                }
                float extent;
                if (upper) {
                        extent = this.pageWidth * span / 2.0f;
                } else {
                        extent = 0.0f;
                }
                float edgeY;
                if (upper) {
                        edgeY = 0.0f;
                } else {
                        edgeY = this.pageHeight;
                }
                float width = this.pageWidth;
                float spanF = span;
                float hSign = horizontalSign;
                float vSign = verticalSign;
                // Flap angle: -90 degrees at position 0, turning a further 90 by the time position
                // reaches half the span. With a half span of 1000 and position 200 it is -90 -
                // 0.045 × 200 × 2 = -108, then multiplied by both signs.
                float angle = (-90.0f - 45.0f / (width * spanF / 2.0f) * position * 2.0f) * hSign * vSign;
                float foldX = this.curlX;
                float travel = position * hSign;
                float tipX = foldX - travel;
                float baseY;
                if (upper) {
                        baseY = this.pageHeight;
                } else {
                        baseY = 0.0f;
                }
                // The matrix is rebuilt with setTranslate followed by postRotate about the fold
                // pivot, so each frame starts fresh instead of building on the last one.
                this.matrix.setTranslate(this.bitmapX + edgeX - foldX * hSign, this.bitmapY + this.pageHeight * vSign);
                float pivotX = (edgeX - position) * hSign;
                this.matrix.postRotate(angle, (float) this.bitmapX + pivotX, this.bitmapY + edgeY);
                canvas.setMatrix(this.matrix);
                canvas.save();
                drawPageBack(canvas, toNext, position);
                canvas.restore();
                canvas.save();
                drawShadow(canvas, toNext, position);
                Path path = new Path();
                path.moveTo(this.curlX, baseY);
                path.lineTo(tipX, baseY);
                boolean upperNow = this.reversed;
                // If the fold line stays within the page height, the flap is a triangle. Otherwise
                // its long side is cut where it meets edgeY, found by similar triangles: x = tipX
                // + (curlX - tipX) × (edgeY - baseY) / (curlHeight × vSign).
                if (!upperNow && this.curlHeight * vSign + baseY <= edgeY || upperNow && this.curlHeight * vSign + baseY > edgeY) {
                        path.lineTo(this.curlX, this.curlHeight * vSign + baseY);
                } else {
                        path.lineTo((edgeY - baseY) / -(this.curlHeight * vSign) * (tipX - this.curlX) + tipX, edgeY);
                        path.lineTo(this.curlX, edgeY);
                }
                canvas.restore();
                canvas.save();
                canvas.clipPath(path);
                this.paint.setDither(true);
                // The edge gradient starts 25 pixels in from the tip and is clamped to curlX, so
                // it never starts past the fold anchor.
                float innerX = this.curlX - travel - 25.0f;
                float startX;
                if (this.spreadMode) {
                        if (this.twoPageMode) {
                                // The flap shows the far side of the page, so its content is drawn
                                // turned 180 degrees about the page centre; single-page spreads
                                // are also mirrored. The transforms are undone in reverse order
                                // afterwards.
                                canvas.rotate(180.0f, this.pageWidth / 2.0f, this.pageHeight / 2.0f);
                                if (!this.fromRight) {
                                        canvas.translate(this.pageWidth / 2.0f, 0.0f);
                                }
                                canvas.drawBitmap(this.nextPage, 0.0f, 0.0f, this.paint);
                                if (!this.fromRight) {
                                        canvas.translate(-this.pageWidth / 2.0f, 0.0f);
                                        startX = this.curlX;
                                        float outerX = startX - travel + 25.0f;
                                        if (!(outerX > startX)) {
                                                startX = outerX;
                                        }
                                } else {
                                        float fold = this.curlX;
                                        startX = innerX < fold ? fold : innerX;
                                }
                                canvas.rotate(-180.0f, this.pageWidth / 2.0f, this.pageHeight / 2.0f);
                        } else {
                                canvas.rotate(180.0f, this.pageWidth / 2.0f, this.pageHeight / 2.0f);
                                canvas.scale(-1.0f, 1.0f);
                                if (toNext) {
                                        Bitmap page = this.currentPage;
                                        canvas.drawBitmap(page, -page.getWidth(), 0.0f, this.paint);
                                } else {
                                        Bitmap page = this.nextPage;
                                        canvas.drawBitmap(page, -page.getWidth(), 0.0f, this.paint);
                                }
                                if (this.rightToLeft) {
                                        float fold = this.curlX;
                                        startX = innerX < fold ? fold : innerX;
                                } else {
                                        startX = this.curlX;
                                        float outerX = startX - travel + 25.0f;
                                        if (!(outerX > startX)) {
                                                startX = outerX;
                                        }
                                }
                                canvas.scale(-1.0f, 1.0f);
                                canvas.rotate(-180.0f, this.pageWidth / 2.0f, this.pageHeight / 2.0f);
                        }
                } else {
                        // Outside spread mode the flap is a flat fill in shadowColor. paint is
                        // reset afterwards so the colour does not carry into later draws.
                        this.paint.setColor(this.shadowColor);
                        canvas.drawRect(0.0f, 0.0f, this.pageWidth, this.pageHeight, this.paint);
                        this.paint.reset();
                        this.paint.setDither(true);
                        if (this.rightToLeft) {
                                float fold = this.curlX;
                                startX = innerX < fold ? fold : innerX;
                        } else {
                                float fold = this.curlX;
                                startX = fold - travel + 25.0f;
                                if (startX > fold) {
                                        startX = fold;
                                }
                        }
                }
                Path edgePath = new Path();
                edgePath.moveTo(startX, baseY);
                edgePath.lineTo(tipX, baseY);
                edgePath.lineTo(this.curlX, baseY + this.curlHeight * vSign);
                canvas.restore();
                canvas.save();
                canvas.clipRect(0.0f, 0.0f, this.pageWidth, this.pageHeight);
                canvas.clipPath(edgePath);
                float pageW = this.pageWidth;
                float pageH = this.pageHeight;
                // A second frame, turned a further 90 degrees from the one drawFold shades in,
                // lays the DST_OUT gradient along the long edge of the flap. The gradient fades
                // over 25 pixels from baseY.
                this.matrix.setTranslate(this.bitmapX + pageW - pageH * 2.0f - travel, this.bitmapY + pageH * vSign);
                this.matrix.postRotate((-225.0f - 45.0f / (pageW * spanF / 2.0f) * position) * hSign * vSign, this.bitmapX + pivotX, this.bitmapY + edgeY);
                canvas.setMatrix(this.matrix);
                LinearGradient gradient;
                if (this.spreadMode) {
                        // DST_OUT uses only the alpha of the gradient, so the grey values never
                        // show. Spread mode's 127 colours lose one alpha step per entry down to 1.
                        // Plain mode's 255 colours lose one every third entry.
                        int[] colors = buildGradient(96, 128, 255);
                        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        gradient = new LinearGradient(0.0f, baseY, 0.0f, baseY + 25.0f * vSign, colors, null, Shader.TileMode.CLAMP);
                } else {
                        int[] colors = buildGradient(96, 0, 255);
                        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        gradient = new LinearGradient(0.0f, baseY, 0.0f, baseY + 25.0f * vSign, colors, null, Shader.TileMode.CLAMP);
                }
                this.paint.setDither(true);
                this.paint.setShader(gradient);
                // The gradient rect is generous in the rotated frame. Its bounds depend on book
                // direction and on whether the page is shorter than the first view, in which case
                // it also reaches back by extent.
                if (this.rightToLeft) {
                        if (this.pageHeight < this.viewList.getViewAt(0).getHeight()) {
                                float height = this.pageHeight;
                                canvas.drawRect(-height * 2.0f, -extent, height * 4.0f, this.pageWidth * spanF / 2.0f + extent, this.paint);
                        } else {
                                float height = this.pageHeight;
                                canvas.drawRect(-height * 2.0f, extent, height * 3.0f, this.pageWidth * spanF / 2.0f + extent, this.paint);
                        }
                } else if (this.pageHeight < this.viewList.getViewAt(0).getHeight()) {
                        canvas.drawRect(0.0f, -extent, this.pageHeight * 2.0f, this.pageWidth * spanF / 2.0f + extent, this.paint);
                } else {
                        canvas.drawRect(0.0f, extent, this.pageHeight * 2.0f, this.pageWidth * spanF / 2.0f + extent, this.paint);
                }
                this.paint.setShader(null);
                canvas.restore();
                this.paint.reset();
        }

        /**
         * Chooses the curl corner from the touch y. In a view 1500 high the split is at 750: y 749
         * sets reversed, and y 750 clears it.
         */
        private void updateCurlDirection(float y) {
                if ((int) y < this.viewList.getViewAt(0).getHeight() / 2) {
                        this.reversed = true;
                        return;
                }
                this.reversed = false;
        }

        /**
         * Erases three soft shapes from the flap with DST_OUT gradients to shade it: a sliver
         * along the fold at curlX, a wedge toward the tip, and a thin strip along the edge. Each
         * shape is clipped to clipRect in surface coordinates and then drawn in the flap matrix
         * that drawCurl set. The canvas matrix therefore goes to identity before each clipRect and
         * back to the flap matrix after it.
         */
        private void drawShadow(Canvas canvas, boolean toNext, float position) {
                boolean rtl = this.rightToLeft;
                int verticalSign = -1;
                int horizontalSign = rtl ? -1 : 1;
                boolean upper = this.reversed;
                if (!upper) {
                        verticalSign = 1;
                }
                float baseY;
                if (upper) {
                        baseY = this.pageHeight;
                } else {
                        baseY = 0.0f;
                }
                float foldX = this.curlX;
                float hSign = horizontalSign;
                float travel = position * hSign;
                float tipX = foldX - travel;
                // bend is a tenth of the travel and lift a tenth of curlHeight, negated; together
                // they set how wide the fold sliver is.
                float bend = 0.1f * position * hSign;
                float lift = this.curlHeight * -0.1f;
                this.paint.setDither(true);
                int[] colors = buildGradient(32, 32, 255);
                int[] edgeColors = buildGradient(128, 0, 64);
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                Matrix identity = new Matrix();
                // setRotate(0) makes the matrix identity, so the clipRect that follows is in
                // surface coordinates.
                identity.setRotate(0.0f);
                canvas.setMatrix(identity);
                canvas.save();
                canvas.clipRect(this.clipRect);
                canvas.setMatrix(this.matrix);
                Path path = new Path();
                path.moveTo(this.curlX, baseY);
                float vSign = verticalSign;
                path.lineTo(this.curlX, this.curlHeight * vSign + baseY);
                path.lineTo(this.curlX + bend, (this.curlHeight - lift) * vSign + baseY);
                float doubleBend = bend * 2.0f;
                float lowY = 2.0f * lift * vSign + baseY;
                path.lineTo(this.curlX + doubleBend, lowY);
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                float gradientX = this.curlX;
                float gradientY = baseY + (this.curlHeight - lift) * 0.5f * vSign;
                // The gradient runs across the sliver, from curlX to curlX + 2 × bend, at the
                // middle of its height.
                LinearGradient gradient = new LinearGradient(gradientX, gradientY, gradientX + doubleBend, gradientY, colors, null, mode);
                this.paint.setShader(gradient);
                canvas.clipPath(path);
                canvas.drawPath(path, this.paint);
                this.paint.setShader(null);
                canvas.restore();
                identity.setRotate(0.0f);
                canvas.setMatrix(identity);
                canvas.save();
                canvas.clipRect(this.clipRect);
                canvas.setMatrix(this.matrix);
                Path tipPath = new Path();
                tipPath.moveTo(this.curlX, baseY);
                tipPath.lineTo(tipX, baseY);
                float innerTipX = tipX - bend;
                tipPath.lineTo(innerTipX, lift * vSign + baseY);
                tipPath.lineTo(this.curlX + doubleBend, lowY);
                float tipGradientX = innerTipX * 0.5f;
                LinearGradient tipGradient = new LinearGradient(tipGradientX, baseY, tipGradientX, lowY, colors, null, mode);
                this.paint.setShader(tipGradient);
                canvas.clipPath(tipPath);
                canvas.drawPath(tipPath, this.paint);
                this.paint.setShader(null);
                canvas.restore();
                identity.setRotate(0.0f);
                canvas.setMatrix(identity);
                canvas.save();
                canvas.clipRect(this.clipRect);
                canvas.setMatrix(this.matrix);
                Path edgePath = new Path();
                // The edge strip starts a seventh and a sixth of the travel back from curlX. It
                // thickens with position: 2 + position / 30 at the tip and 2 + position / 10 at
                // the inner end.
                float edgeStartX = this.curlX - travel / 7;
                float edgeY = verticalSign * -2 + baseY;
                edgePath.moveTo(edgeStartX, edgeY);
                edgePath.lineTo(tipX, edgeY);
                edgePath.lineTo(tipX, (-2.0f - position / 30.0f) * vSign + baseY);
                edgePath.lineTo(this.curlX - travel / 6, baseY + (-2.0f - position / 10.0f) * vSign);
                LinearGradient edgeGradient = new LinearGradient(0.0f, verticalSign * 2, 25.0f, -position / 10.0f * vSign, edgeColors, null, mode);
                this.paint.setShader(edgeGradient);
                canvas.clipPath(edgePath);
                canvas.drawPath(edgePath, this.paint);
                this.paint.setShader(null);
                canvas.restore();
                this.paint.reset();
        }

        /**
         * Drives the turn by renderStage. Stage 1 captures and draws the shown page, lines up the
         * destination in nextPage and starts the animation; a page or surface that is not ready is
         * retried through message 1. Stage 2 passes each new frame to dispatchTurn, or restarts
         * drawing after onLayout. Stage 3 settles the bitmap slots by turnType, tells the provider
         * whether the turn completed or was undone, and schedules finishTurn. An OutOfMemoryError
         * becomes a ViewerException.
         */
        private void showPageFrame(boolean toNext, int code) throws ViewerException {
                try {
                        View pageView = findPageView((FrameLayout) this.container);
                        if (pageView != null) {
                                // The turn surface is shown for the whole turn and hidden again in
                                // finishTurn.
                                pageView.setVisibility(View.VISIBLE);
                        }
                        int stage = this.renderStage;
                        if (stage == 1) {
                                if (this.surfaceView instanceof PageSurfaceView) {
                                        loadCurrentPage();
                                } else {
                                        loadCurrentPage();
                                }
                                if (this.currentPage != null) {
                                        int left = this.bitmapX;
                                        // clipRect is the page's area in surface coordinates;
                                        // neighbour bitmaps are later cropped to its size.
                                        this.clipRect = new Rect(left, this.bitmapY, this.currentPage.getWidth() + left, this.bitmapY + this.currentPage.getHeight());
                                        Canvas canvas = this.surfaceHolder.lockCanvas();
                                        if (canvas == null) {
                                                // No canvas is available yet (lockCanvas returns
                                                // null while the surface is invalid), so stage 1 is
                                                // retried from message 1.
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1, code, 0, this));
                                                return;
                                        }
                                        this.renderStage = 2;
                                        // contentView must be a ViewerView at this point.
                                        int color = this.backColor = ((ViewerView) this.contentView).getBackColor();
                                        // A forward turn uses the renderThumbnail colour and a
                                        // backward turn the renderPage colour, matching the slots
                                        // those calls fill (nextPage and prevPage).
                                        this.shadowColor = toNext ? this.pageIndexB : this.pageIndexA;
                                        canvas.drawColor(color);
                                        canvas.drawBitmap(this.currentPage, this.bitmapX, this.bitmapY, this.paint);
                                        if (this.turnMode == 2) {
                                                drawOverlay(canvas);
                                        }
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                        // When turning back, the previous page becomes the
                                        // destination: nextPage is parked in backBitmap and
                                        // prevPage moves into nextPage. Every later step can then
                                        // read the destination from nextPage.
                                        if (!toNext) {
                                                try {
                                                        View view = this.contentView;
                                                        // PageDisplayView.applyPageLoad is called only when
                                                        // the matching neighbour slot is empty.
                                                        if (view instanceof PageDisplayView && this.prevPage == null) {
                                                                ((PageDisplayView) view).applyPageLoad(toNext);
                                                        }
                                                        Bitmap next = this.nextPage;
                                                        if (next != null) {
                                                                this.backBitmap = next;
                                                                this.nextPage = null;
                                                        }
                                                        Bitmap prev = this.prevPage;
                                                        if (prev != null) {
                                                                this.nextPage = prev;
                                                                this.prevPage = null;
                                                        }
                                                } catch (OutOfMemoryError e) {
                                                        throw new ViewerException(76426, e);
                                                }
                                        } else {
                                                View view = this.contentView;
                                                if (view instanceof PageDisplayView && this.nextPage == null) {
                                                        ((PageDisplayView) view).applyPageLoad(toNext);
                                                }
                                        }
                                        // With animating set, no neighbour is loaded here, and the
                                        // turn is dispatched only when the surface is a
                                        // PageSurfaceView. setDirection has already put the blank
                                        // page into an empty neighbour slot.
                                        if (this.animating) {
                                                if (this.surfaceView instanceof PageSurfaceView) {
                                                        resetOffsets(code);
                                                        dispatchTurn(toNext, code);
                                                }
                                        } else {
                                                Bitmap next = this.nextPage;
                                                if (next == null) {
                                                        // Without a neighbour from the provider there is
                                                        // nothing to turn to. A backward turn moves
                                                        // backBitmap back into nextPage, and the turn ends
                                                        // without stage 3's slot changes or provider
                                                        // callbacks.
                                                        if (loadBitmap(toNext) == null) {
                                                                if (!toNext) {
                                                                        this.nextPage = this.backBitmap;
                                                                        this.backBitmap = null;
                                                                }
                                                                this.renderStage = 3;
                                                                scheduleFinishTurn(code);
                                                                return;
                                                        }
                                                } else if (next.getWidth() != this.clipRect.width() || this.nextPage.getHeight() != this.clipRect.height()) {
                                                        trimBitmap();
                                                }
                                                resetOffsets(code);
                                                dispatchTurn(toNext, code);
                                        }
                                        // This attempt got as far as dispatching, so any retry
                                        // posted in the meantime is dropped.
                                        if (this.uiHandler.hasMessages(1)) {
                                                this.uiHandler.removeMessages(1);
                                                return;
                                        }
                                } else {
                                        // No page bitmap yet; stage 1 is tried again when the main
                                        // looper reaches message 1.
                                        Handler handler = this.uiHandler;
                                        if (handler != null) {
                                                handler.sendMessage(handler.obtainMessage(1, code, 0, this));
                                                return;
                                        }
                                }
                        } else if (stage == 2) {
                                if (this.uiHandler.hasMessages(1)) {
                                        this.uiHandler.removeMessages(1);
                                }
                                // After onLayout the drag point is redrawn through postedRestore
                                // instead of continuing the current frame.
                                if (this.stopped) {
                                        restartTurn(toNext);
                                        return;
                                }
                                dispatchTurn(toNext, code);
                                return;
                        } else if (stage == 3) {
                                // turnType 0 means the turn completed.
                                byte type = this.turnType;
                                if (type == 0) {
                                        // Animated completion: an overlay showing the destination
                                        // stays up (pendingRedraw) while nextPage and prevPage are
                                        // freed. If firstDraw is clear and spareBitmap holds a
                                        // render, it moves into prevPage after a forward turn or
                                        // nextPage after a backward one. Otherwise the spare is
                                        // freed and firstDraw is set.
                                        if (this.animating) {
                                                this.pendingRedraw = true;
                                                addPageView(true);
                                                setRotation((byte) 3);
                                                if (!this.firstDraw) {
                                                        Bitmap spare = this.spareBitmap;
                                                        if (spare != null) {
                                                                if (this.turnForward) {
                                                                        this.prevPage = spare;
                                                                } else {
                                                                        this.nextPage = spare;
                                                                }
                                                                this.spareBitmap = null;
                                                        } else {
                                                                setRotation((byte) 2);
                                                                this.firstDraw = true;
                                                        }
                                                } else {
                                                        setRotation((byte) 2);
                                                        this.firstDraw = true;
                                                }
                                                RectProvider provider = this.rectProvider;
                                                if (provider != null) {
                                                        provider.onPageTurned(this.turnForward, this.firstDraw);
                                                }
                                                invalidateView();
                                        } else {
                                                // Completion without animation: a copy of the page
                                                // that was shown becomes prevPage after a forward
                                                // turn or nextPage after a backward one. pageIndexA
                                                // takes pageIndexB's value, or the reverse.
                                                setRotation((byte) 3);
                                                if (toNext) {
                                                        this.prevPage = Bitmap.createBitmap(this.currentPage);
                                                        this.pageIndexA = this.pageIndexB;
                                                } else {
                                                        this.nextPage = Bitmap.createBitmap(this.currentPage);
                                                        this.pageIndexB = this.pageIndexA;
                                                }
                                                RectProvider provider = this.rectProvider;
                                                if (provider != null) {
                                                        provider.onPageTurned(toNext, this.firstDraw);
                                                }
                                        }
                                } else if (type == 1) {
                                        // In two-page curl turns the parked backBitmap goes back
                                        // into nextPage, unless nextPage or prevPage already holds
                                        // it, in which case only the extra reference is dropped.
                                        // In the other slide and curl cases the earlier swap is
                                        // reversed by copying currentPage into nextPage and
                                        // restoring the old nextPage as currentPage.
                                        if (this.twoPageMode && this.turnMode == 2) {
                                                Bitmap prev = this.prevPage;
                                                // These checks keep one bitmap held in two slots
                                                // from being recycled through one slot while the
                                                // other still draws it.
                                                if (prev != null && prev.equals(this.nextPage)) {
                                                        this.nextPage = null;
                                                }
                                                Bitmap back = this.backBitmap;
                                                if (back != null) {
                                                        if (!back.equals(this.nextPage) && !this.backBitmap.equals(this.prevPage)) {
                                                                recycleSlot(SLOT_NEXT);
                                                                this.nextPage = this.backBitmap;
                                                                this.backBitmap = null;
                                                        } else {
                                                                this.backBitmap = null;
                                                        }
                                                }
                                        } else {
                                                Bitmap back = this.backBitmap;
                                                if (back != null && (back.equals(this.nextPage) || this.backBitmap.equals(this.prevPage))) {
                                                        this.backBitmap = null;
                                                }
                                                int mode = this.turnMode;
                                                if (mode == 2 || mode == 3 || mode == 7) {
                                                        Bitmap next = this.nextPage;
                                                        this.nextPage = Bitmap.createBitmap(this.currentPage);
                                                        recycleSlot(SLOT_CURRENT);
                                                        this.currentPage = next;
                                                }
                                        }
                                        // With animating set, the overlay shows the page the turn
                                        // returned to.
                                        if (this.animating) {
                                                this.pendingRedraw = false;
                                                addPageView(false);
                                        }
                                        RectProvider provider = this.rectProvider;
                                        if (provider != null) {
                                                provider.onTurnCancelled();
                                        }
                                } else if (type == 2) {
                                        int mode = this.turnMode;
                                        if (mode != 2 && mode != 3 && mode != 7) {
                                                if (mode == 5 || mode == 6) {
                                                        recycleSlot(SLOT_NEXT);
                                                }
                                        } else {
                                                Bitmap next = this.nextPage;
                                                Bitmap back = this.backBitmap;
                                                if (back != null) {
                                                        this.nextPage = Bitmap.createBitmap(back);
                                                        if (this.backBitmap.equals(this.prevPage)) {
                                                                this.backBitmap = null;
                                                        }
                                                        if (this.prevPage == null) {
                                                                this.prevPage = Bitmap.createBitmap(this.currentPage);
                                                        }
                                                        recycleSlot(SLOT_CURRENT);
                                                        this.currentPage = next;
                                                } else if (this.animating) {
                                                        if (this.prevPage == null) {
                                                                this.prevPage = Bitmap.createBitmap(this.currentPage);
                                                        }
                                                        recycleSlot(SLOT_CURRENT);
                                                        this.currentPage = next;
                                                        this.nextPage = null;
                                                }
                                        }
                                        if (this.animating) {
                                                this.pendingRedraw = false;
                                                addPageView(false);
                                        }
                                        RectProvider provider = this.rectProvider;
                                        if (provider != null) {
                                                provider.onTurnCancelled();
                                        }
                                }
                                // pendingCapture ends with the turn, so later renders go to the
                                // neighbour slots again.
                                this.pendingCapture = false;
                                scheduleFinishTurn(code);
                        }
                } catch (OutOfMemoryError e) {
                        throw new ViewerException(76426, e);
                }
        }

        /**
         * Draws the page lying under a curl at the page origin: currentPage when useCurrent is
         * true, nextPage otherwise. paint is reset so the fold and curl drawing that follows
         * starts from default settings.
         */
        private void drawCurrentPage(Canvas canvas, boolean useCurrent) {
                if (useCurrent) {
                        canvas.drawBitmap(this.currentPage, this.bitmapX, this.bitmapY, null);
                } else {
                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, null);
                }
                this.paint.reset();
        }

        /**
         * Stores the direction and hands the redraw to postedRestore on the main looper.
         */
        private void restartTurn(boolean toNext) {
                this.turnForward = toNext;
                this.uiHandler.post(this.postedRestore);
        }

        /**
         * Plays the rest of a curl turn from position, drawing frame by frame through
         * drawFoldStep, then draws the final page and enters stage 3. Single-page turns run up to
         * the span edge (forward) or down to 0. Two-page turns run up to half the span while
         * reverseFlag is set, or down to 0 after a reversing release, and reverseFlag is set again
         * afterwards.
         */
        private void handleSlideFlip(boolean toNext, int position) throws ViewerException {
                int span;
                if (this.twoPageMode) {
                        span = 1;
                } else {
                        span = 2;
                }
                float edgeX = this.rightToLeft ? 0.0f : this.pageWidth;
                // The cast applies to pageWidth before the multiply and the divide is integer:
                // width 1000, span 2 and a scale factor of 20 give a step of 2000 / 20 = 100.
                int step = (int) this.pageWidth * span / DeviceCompat.getScaleFactor();
                if (!this.twoPageMode) {
                        if (toNext) {
                                int current = position + step;
                                while (true) {
                                        float offset = current;
                                        float width = this.pageWidth;
                                        if (!(offset <= span * width / 2.0f) || current >= (int) width * span / 2) {
                                                break;
                                        }
                                        // dragX follows each frame, so a later clamp or restart
                                        // sees the position the animation has reached.
                                        this.dragX = offset;
                                        drawFoldStep(toNext, offset);
                                        current += step;
                                        float limit = this.pageWidth;
                                        if (current > (int) limit * span / 2) {
                                                current = (int) limit * span / 2;
                                        }
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                                if (canvas != null) {
                                        canvas.drawColor(this.backColor);
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        drawOverlay(canvas);
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                        } else {
                                int current = position - step;
                                while (true) {
                                        float offset = current;
                                        if (!(offset <= this.pageWidth * span / 2.0f)) {
                                                break;
                                        }
                                        int edge = (int) edgeX;
                                        // With span 2 this bound is 0 in both book directions (0 -
                                        // 0, or w - w).
                                        if (current <= edge - edge * span / 2) {
                                                break;
                                        }
                                        this.dragX = offset;
                                        drawFoldStep(toNext, offset);
                                        current -= step;
                                        float limit = this.pageWidth;
                                        if (current > (int) limit * span / 2) {
                                                current = (int) limit * span / 2;
                                        }
                                }
                                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                                if (canvas != null) {
                                        canvas.drawColor(this.backColor);
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                        drawOverlay(canvas);
                                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                        }
                } else {
                        // position itself is advanced before the test, so the first frame is
                        // already one step past the release point.
                        if (this.reverseFlag) {
                                while (true) {
                                        position += step;
                                        float offset = position;
                                        float width = this.pageWidth;
                                        if (!(offset <= span * width / 2.0f) || position >= (int) width * span / 2) {
                                                break;
                                        }
                                        this.dragX = offset;
                                        drawFoldStep(true, offset);
                                }
                        } else {
                                int current = position - step;
                                while (true) {
                                        float offset = current;
                                        if (!(offset <= this.pageWidth * span / 2.0f) || current <= 0) {
                                                break;
                                        }
                                        this.dragX = offset;
                                        drawFoldStep(false, offset);
                                        current -= step;
                                        float limit = this.pageWidth;
                                        if (current > (int) limit * span / 2) {
                                                current = (int) limit * span / 2;
                                        }
                                }
                        }
                        Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                        if (canvas != null) {
                                canvas.drawColor(this.backColor);
                                if (this.reverseFlag) {
                                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, this.paint);
                                } else {
                                        canvas.drawBitmap(this.currentPage, this.bitmapX, this.bitmapY, this.paint);
                                }
                                drawOverlay(canvas);
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        // reverseFlag is back to true for the next two-page turn.
                        this.reverseFlag = true;
                }
                this.renderStage = 3;
                showPageFrame(toNext, this.turnCode);
        }

        /**
         * Ends a turn that has no animation (mode 1): stage 3 is set, the provider is told at once
         * that the page turned, and finishTurn runs in the same call. With animating set,
         * pendingRedraw keeps any overlay up through finishTurn.
         */
        private void postRestore(boolean toNext, int code) {
                this.renderStage = 3;
                if (this.animating) {
                        this.pendingRedraw = true;
                }
                RectProvider provider = this.rectProvider;
                if (provider != null) {
                        provider.onPageTurned(toNext, this.firstDraw);
                }
                finishTurn(code);
        }

        /**
         * Draws the back of the flap in light grey (224, 224, 224) inside the flap's triangle or
         * quadrilateral, grown by 2 pixels on each side and by 6 extra along the side edge. The
         * same rule as in drawCurl cuts the shape at the far edge. The canvas stays clipped to
         * this path, and drawCurl brackets the call with save and restore.
         */
        private void drawPageBack(Canvas canvas, boolean toNext, float position) {
                boolean rtl = this.rightToLeft;
                int verticalSign = 1;
                int horizontalSign;
                if (rtl) {
                        horizontalSign = -1;
                } else {
                        horizontalSign = 1;
                }
                boolean upper = this.reversed;
                if (upper) {
                        verticalSign = -1;
                }
                float tipX = this.curlX - (position + 2.0f) * horizontalSign;
                float baseY = upper ? this.pageHeight : 0.0f;
                float margin = verticalSign * 2;
                float topY = baseY - margin;
                float bottomY = (upper ? 0.0f : this.pageHeight) + margin;
                Path path = new Path();
                float foldX = this.curlX;
                float inset = horizontalSign * 2;
                path.moveTo(foldX + inset, topY);
                path.lineTo(tipX, topY);
                boolean upperNow = this.reversed;
                if (!upperNow && (upperNow ? this.pageHeight : 0.0f) + this.curlHeight * verticalSign <= bottomY || upperNow && (upperNow ? this.pageHeight : 0.0f) + this.curlHeight * verticalSign > bottomY) {
                        path.lineTo(this.curlX + inset, topY + (this.curlHeight + 6.0f) * verticalSign);
                } else {
                        path.lineTo(tipX + (bottomY - topY) / -(this.curlHeight * verticalSign) * (tipX - (this.curlX + inset)), bottomY);
                        path.lineTo(this.curlX + inset, bottomY);
                }
                canvas.clipPath(path);
                this.paint.setARGB(255, 224, 224, 224);
                canvas.drawPath(path, this.paint);
                this.paint.reset();
        }

        /**
         * Draws one frame of the flip about a vertical axis. The two pages lie side by side, each
         * clipped to its half of the canvas, and the turning page is drawn with the camera matrix
         * over the half it is crossing. Forward in a right-to-left book puts nextPage on the left
         * and currentPage on the right; forward in a left-to-right book does the opposite. Turning
         * back swaps them.
         */
        private void drawSlidePage(boolean toNext, float position) throws ViewerException {
                float angle = computeCurlAngle(position, true);
                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                if (canvas != null) {
                        canvas.drawColor(this.backColor);
                        Bitmap leftPage;
                        Bitmap rightPage;
                        if (toNext) {
                                boolean rtl = this.rightToLeft;
                                if (rtl) {
                                        leftPage = this.nextPage;
                                } else {
                                        leftPage = this.currentPage;
                                }
                                if (rtl) {
                                        rightPage = this.currentPage;
                                } else {
                                        rightPage = this.nextPage;
                                }
                        } else {
                                boolean rtl = this.rightToLeft;
                                if (rtl) {
                                        leftPage = this.currentPage;
                                } else {
                                        leftPage = this.nextPage;
                                }
                                if (rtl) {
                                        rightPage = this.nextPage;
                                } else {
                                        rightPage = this.currentPage;
                                }
                        }
                        int height = 0;
                        boolean flipped;
                        // Past -90 degrees the right-hand bitmap is drawn mirrored over the left
                        // half; before that the left-hand one is drawn over the right half. For
                        // width 1000 and position 250 the ratio is 0.75 and the angle -135, so
                        // flipped is true.
                        if (angle < -90.0f) {
                                flipped = true;
                        } else {
                                flipped = false;
                        }
                        canvas.save();
                        Rect rightHalf = new Rect(canvas.getWidth() / 2, 0, canvas.getWidth(), canvas.getHeight());
                        Rect leftHalf = new Rect(0, 0, canvas.getWidth() / 2, canvas.getHeight());
                        if (leftPage != null) {
                                canvas.clipRect(leftHalf);
                                // Below API 26 the page is scaled to fit with fitMatrix; from API
                                // 26 it is drawn unscaled at the centring offset.
                                if (Build.VERSION.SDK_INT < 26) {
                                        fitMatrix(leftPage.getWidth(), leftPage.getHeight());
                                        canvas.drawBitmap(leftPage, this.matrix, this.paint);
                                } else {
                                        this.matrix.reset();
                                        PointF offset = computeCenterOffset(leftPage.getWidth(), leftPage.getHeight());
                                        canvas.drawBitmap(leftPage, (int) offset.x, (int) offset.y, this.paint);
                                }
                        }
                        canvas.restore();
                        if (rightPage != null) {
                                canvas.save();
                                canvas.clipRect(rightHalf);
                                if (Build.VERSION.SDK_INT < 26) {
                                        fitMatrix(rightPage.getWidth(), rightPage.getHeight());
                                        canvas.drawBitmap(rightPage, this.matrix, this.paint);
                                } else {
                                        this.matrix.reset();
                                        PointF offset = computeCenterOffset(rightPage.getWidth(), rightPage.getHeight());
                                        canvas.drawBitmap(rightPage, (int) offset.x, (int) offset.y, this.paint);
                                }
                                canvas.restore();
                        }
                        canvas.save();
                        Bitmap turningPage = rightPage;
                        if (!flipped) {
                                turningPage = leftPage;
                        }
                        canvas.clipRect(flipped ? leftHalf : rightHalf);
                        int width;
                        if (turningPage == null) {
                                width = 0;
                        } else {
                                width = turningPage.getWidth();
                        }
                        if (turningPage != null) {
                                height = turningPage.getHeight();
                        }
                        if (turningPage != null) {
                                applyCurlMatrix(angle, width, height, flipped, true);
                                canvas.setMatrix(this.matrix);
                                setShadowLayer(angle, flipped, true);
                                // A shadow rect 8 pixels shorter than the page is drawn under the
                                // bitmap, using shadowPaint's shadow layer.
                                canvas.drawRect(0.0f, 0.0f, width, height - 10.0f + 2.0f, this.shadowPaint);
                                canvas.drawBitmap(turningPage, 0.0f, 0.0f, this.paint);
                        }
                        canvas.restore();
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
        }

        /**
         * Finishes a released flip about a vertical axis. drawRightStep steps up and drawLeftStep
         * steps down in slices of the page width; then the resting page is drawn and stage 3
         * starts. turnType 0 steps the way the turn runs and leaves nextPage showing. A reversed
         * turn steps back and shows currentPage. The remaining cases (turnType 2 forward, turnType
         * 1 backward) draw no steps and leave only the background.
         */
        private void drawFlipPage(boolean toNext, int position) throws ViewerException {
                int step = (int) this.pageWidth / getSliceCount();
                Bitmap page;
                if (toNext) {
                        if (this.rightToLeft) {
                                byte type = this.turnType;
                                if (type == 0) {
                                        drawRightStep(toNext, position, step);
                                        page = this.nextPage;
                                } else if (type == 1) {
                                        drawLeftStep(toNext, position, step);
                                        page = this.currentPage;
                                } else {
                                        page = null;
                                }
                        } else {
                                byte type = this.turnType;
                                if (type == 0) {
                                        drawLeftStep(toNext, position, step);
                                        page = this.nextPage;
                                } else if (type == 1) {
                                        drawRightStep(toNext, position, step);
                                        page = this.currentPage;
                                } else {
                                        page = null;
                                }
                        }
                } else if (this.rightToLeft) {
                        byte type = this.turnType;
                        if (type == 0) {
                                drawLeftStep(toNext, position, step);
                                page = this.nextPage;
                        } else if (type == 2) {
                                drawRightStep(toNext, position, step);
                                page = this.currentPage;
                        } else {
                                page = null;
                        }
                } else {
                        byte type = this.turnType;
                        if (type == 0) {
                                drawRightStep(toNext, position, step);
                                page = this.nextPage;
                        } else if (type == 2) {
                                drawLeftStep(toNext, position, step);
                                page = this.currentPage;
                        } else {
                                page = null;
                        }
                }
                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                if (canvas != null) {
                        canvas.drawColor(this.backColor);
                        if (page != null) {
                                canvas.drawBitmap(page, this.bitmapX, this.bitmapY, this.paint);
                        }
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
                this.renderStage = 3;
                showPageFrame(toNext, this.turnCode);
        }

        /**
         * Handles flip codes 14 to 17 while the turn is not reversed. The first call of a turn
         * makes a fresh matrix, an anti-aliased paint and shadowPaint, and takes the page size and
         * centre from the surface view. Code 14 released right of centerX, or code 15 released
         * left of it, reverses the turn, with turnType set by book direction. The first live frame
         * after initialisation sweeps from the start edge to the finger in slices; later live
         * frames draw once.
         */
        private void handleFlip(boolean toNext, int code) throws ViewerException {
                if (this.turnType == 0) {
                        boolean wasInitialized = this.initialized;
                        int start = 0;
                        int firstRun;
                        if (!wasInitialized) {
                                this.matrix = new Matrix();
                                // initialized was false here, so the XOR sets it to true.
                                this.initialized ^= true;
                                this.paint = new Paint();
                                this.paint.setAntiAlias(true);
                                this.shadowPaint = new Paint();
                                this.pageWidth = this.surfaceView.getWidth();
                                float height = this.pageHeight = this.surfaceView.getHeight();
                                this.centerX = this.pageWidth / 2.0f;
                                this.centerY = height / 2.0f;
                                firstRun = 1;
                        } else {
                                firstRun = 0;
                        }
                        float position = clampX(0.0f);
                        if (isBusy()) {
                                boolean touching = this.touchActive;
                                if (touching && position > this.centerX && code == 14) {
                                        if (this.rightToLeft) {
                                                this.turnType = 2;
                                        } else {
                                                this.turnType = 1;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawFlipPage(toNext, (int) position);
                                        return;
                                }
                                if (touching && position <= this.centerX && code == 14) {
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawFlipPage(toNext, (int) position);
                                        return;
                                }
                                if (touching && position <= this.centerX && code == 15) {
                                        if (this.rightToLeft) {
                                                this.turnType = 1;
                                        } else {
                                                this.turnType = 2;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawFlipPage(toNext, (int) position);
                                        return;
                                }
                                if (touching && position >= this.centerX && code == 15) {
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawFlipPage(toNext, (int) position);
                                        return;
                                }
                                // Example sweep: left to right, forward, width 1000, six slices
                                // (step 166), finger at 400. Frames are drawn at 1000, 834, 668
                                // and 502; 336 is not above 400, so the sweep stops.
                                if (firstRun != 0) {
                                        int step = (int) this.pageWidth / getSliceCount();
                                        if (toNext) {
                                                if (this.rightToLeft) {
                                                        while (true) {
                                                                float offset = start;
                                                                if (!(offset < position)) {
                                                                        return;
                                                                }
                                                                drawSlidePage(toNext, offset);
                                                                start += step;
                                                        }
                                                }
                                                int current = (int) this.pageWidth;
                                                while (true) {
                                                        float offset = current;
                                                        if (!(offset > position)) {
                                                                return;
                                                        }
                                                        drawSlidePage(toNext, offset);
                                                        current -= step;
                                                }
                                        }
                                        if (this.rightToLeft) {
                                                int current = (int) this.pageWidth;
                                                while (true) {
                                                        float offset = current;
                                                        if (!(offset > position)) {
                                                                return;
                                                        }
                                                        drawSlidePage(toNext, offset);
                                                        current -= step;
                                                }
                                        }
                                        while (true) {
                                                float offset = start;
                                                if (!(offset < position)) {
                                                        return;
                                                }
                                                drawSlidePage(toNext, offset);
                                                start += step;
                                        }
                                }
                                drawSlidePage(toNext, position);
                                return;
                        }
                        if (this.animating) {
                                this.turnForward = toNext;
                        }
                        if (this.renderStage == 2) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                        }
                }
        }

        /**
         * First half of a curl frame: sets curlX and curlHeight, shows the destination page where
         * the flap has uncovered it, and shades the fold with a DST_OUT gradient. curlHeight =
         * tan(45 + 45 × position / halfSpan degrees) × position; with a half span of 1000 and
         * position 200 that is tan 54° × 200 ≈ 275. The uncovered area is clipped in a frame
         * rotated about the fold pivot; the matrix is then reset, and the clip stays while the
         * page is drawn.
         */
        private void drawFold(Canvas canvas, boolean toNext, float position) {
                int span = this.twoPageMode ? 1 : 2;
                boolean rtl = this.rightToLeft;
                int verticalSign = -1;
                int horizontalSign = rtl ? -1 : 1;
                boolean upper = this.reversed;
                if (!upper) {
                        verticalSign = 1;
                }
                float edgeX;
                if (rtl) {
                        edgeX = 0.0f;
                } else {
                        edgeX = this.pageWidth;
                }
                float edgeY = upper ? 0.0f : this.pageHeight;
                float clipTop;
                if (upper) {
                        clipTop = this.pageHeight / -2.0f;
                } else {
                        clipTop = 0.0f;
                }
                float width = this.pageWidth;
                float spanF = span;
                float hSign = horizontalSign;
                float vSign = verticalSign;
                // curlX is 0 in right-to-left books and the far edge of the span otherwise:
                // pageWidth with span 2, half of it with span 1.
                this.curlX = edgeX * spanF / 2.0f;
                this.curlHeight = (float) Math.tan((position * 45.0f / (width * spanF / 2.0f) + 45.0f) * 0.017453292519943295) * position;
                canvas.save();
                this.matrix.setTranslate(this.bitmapX + (edgeX - this.curlX - position) * hSign, this.bitmapY + this.pageHeight * vSign);
                this.matrix.postRotate((-135.0f - 45.0f / (width * spanF / 2.0f) * position) * hSign * vSign, this.bitmapX + (edgeX - position) * hSign, this.bitmapY + edgeY);
                canvas.setMatrix(this.matrix);
                canvas.clipRect(0.0f, clipTop, this.pageWidth * spanF / 2.0f, this.pageHeight * 2.0f);
                // The rotated frame is kept so the fold shadow can be drawn in the same place
                // after the restore.
                Matrix foldMatrix = new Matrix(this.matrix);
                this.matrix.setRotate(0.0f);
                canvas.setMatrix(this.matrix);
                canvas.clipRect(this.clipRect);
                if (toNext) {
                        canvas.drawBitmap(this.nextPage, this.bitmapX, this.bitmapY, null);
                } else {
                        canvas.drawBitmap(this.currentPage, this.bitmapX, this.bitmapY, null);
                }
                canvas.restore();
                canvas.save();
                drawOverlay(canvas);
                canvas.restore();
                canvas.save();
                canvas.clipRect(this.clipRect);
                canvas.setMatrix(foldMatrix);
                canvas.clipRect(0.0f, clipTop, this.pageWidth * spanF / 2.0f, this.pageHeight * 2.0f);
                // The fold shadow narrows as the curl advances: 150 pixels at position 0, 87.5
                // halfway, and 25 at a full half span.
                float shadowWidth = 150.0f - 125.0f * position / (this.pageWidth * spanF / 2.0f);
                int[] colors = buildGradient(48, 64, 255);
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (this.rightToLeft) {
                        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, shadowWidth, 0.0f, colors, null, Shader.TileMode.CLAMP);
                        this.paint.setShader(gradient);
                        this.paint.setDither(true);
                        canvas.drawRect(0.0f, clipTop, shadowWidth, this.pageHeight * 3.0f / 2.0f, this.paint);
                } else {
                        float pageW = this.pageWidth;
                        LinearGradient gradient = new LinearGradient(pageW * spanF / 2.0f, 0.0f, pageW * spanF / 2.0f - shadowWidth, 0.0f, colors, null, Shader.TileMode.CLAMP);
                        this.paint.setShader(gradient);
                        this.paint.setDither(true);
                        float limit = this.pageWidth;
                        canvas.drawRect(limit * spanF / 2.0f - shadowWidth, clipTop, limit * spanF / 2.0f, this.pageHeight * 2.0f, this.paint);
                }
                this.paint.setShader(null);
                canvas.restore();
                this.paint.reset();
        }

        /**
         * Draws one curl frame at position, skipping it when the whole-pixel value has not changed
         * since the last frame. DeviceCompat.adjustZoom adjusts the position for zoom, and that
         * adjusted value is drawn and stored. The order matters: the page underneath, then
         * drawFold, which sets curlX and curlHeight, then drawCurl, which reads them. Without
         * animating, checkSwipeThreshold may end the turn from here.
         */
        private void drawFoldStep(boolean toNext, float position) throws ViewerException {
                if ((int) this.lastPosition != (int) position) {
                        float adjusted = DeviceCompat.adjustZoom(position, toNext, this.twoPageMode, this.rectProvider.getZoomScale(), this.hostView.getContext());
                        Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                        if (canvas != null) {
                                canvas.drawColor(this.backColor);
                                if (this.twoPageMode) {
                                        drawCurrentPage(canvas, true);
                                        drawFold(canvas, true, adjusted);
                                        drawCurl(canvas, true, adjusted);
                                } else {
                                        drawCurrentPage(canvas, toNext);
                                        drawFold(canvas, toNext, adjusted);
                                        drawCurl(canvas, toNext, adjusted);
                                }
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        notifyPageEnd();
                        this.lastPosition = adjusted;
                        if (!this.animating) {
                                checkSwipeThreshold(toNext, adjusted);
                        }
                }
        }

        /**
         * Handles curl codes 8 to 11 while the turn is not reversed. The finger x becomes a fold
         * distance: with a = 45 - 45 × x / pageWidth degrees and rise = tan(a) × x, the result is
         * (rise² + x²) / x, or divided by 2x in two-page mode. For width 1000 and x 500: a is
         * 22.5, rise ≈ 207, the result ≈ 586 (≈ 293 two-page). A release is judged against a
         * quarter of the span width; otherwise a live frame is drawn.
         */
        private void handleCurl(boolean toNext, int code) throws ViewerException {
                if (this.turnType == 0) {
                        if (!this.initialized) {
                                this.matrix = new Matrix();
                                this.initialized ^= true;
                                this.pageWidth = this.currentPage.getWidth();
                                this.pageHeight = this.currentPage.getHeight();
                        }
                        boolean twoPages = this.twoPageMode;
                        // In two-page mode the curl direction follows the side the turn started
                        // from, not the book.
                        if (twoPages && !this.fromRight) {
                                this.rightToLeft = false;
                        } else if (twoPages && this.fromRight) {
                                this.rightToLeft = true;
                        }
                        float position = clampX(0.0f);
                        // 0.017453292519943295 is π / 180, converting degrees to radians. At x = 0
                        // the fold distance is 0 / 0, which is NaN, and x is kept as it is.
                        double tan = Math.tan((-45.0f * position / this.pageWidth + 45.0f) * 0.017453292519943295);
                        double divisor = position;
                        double rise = tan * divisor;
                        double sum;
                        if (this.twoPageMode) {
                                sum = rise * rise + position * position;
                                divisor = 2.0f * position;
                        } else {
                                sum = rise * rise + position * position;
                        }
                        float radius = (float) (sum / divisor);
                        if (!Float.isNaN(radius)) {
                                position = radius;
                        }
                        int span;
                        if (this.twoPageMode) {
                                span = 1;
                        } else {
                                span = 2;
                        }
                        if (this.touchActive) {
                                this.pendingCapture = true;
                        }
                        if (isBusy()) {
                                boolean touching = this.touchActive;
                                // Code 8 released past a quarter of the span: in a right-to-left
                                // book the pages swap and the turn runs forward as turnType 2; in
                                // the other direction it continues as requested.
                                if (touching && position > this.pageWidth * span / 4.0f && code == 8) {
                                        if (this.rightToLeft) {
                                                this.turnType = 2;
                                                Bitmap bitmap = this.currentPage;
                                                this.currentPage = this.nextPage;
                                                this.nextPage = bitmap;
                                                toNext = true;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        handleSlideFlip(toNext, (int) position);
                                        return;
                                }
                                // Code 8 released before the quarter: a left-to-right book
                                // reverses as turnType 1 and runs backward. The pages swap in
                                // single-page mode; in two-page mode reverseFlag is cleared
                                // instead.
                                if (touching && position <= this.pageWidth * span / 4.0f && code == 8) {
                                        if (!this.rightToLeft) {
                                                this.turnType = 1;
                                                if (this.twoPageMode) {
                                                        this.reverseFlag = false;
                                                } else {
                                                        Bitmap bitmap = this.currentPage;
                                                        this.currentPage = this.nextPage;
                                                        this.nextPage = bitmap;
                                                }
                                                toNext = false;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        handleSlideFlip(toNext, (int) position);
                                        return;
                                }
                                // Code 9 mirrors code 8 with the two book directions exchanged.
                                if (touching && position < this.pageWidth * span / 4.0f && code == 9) {
                                        if (this.rightToLeft) {
                                                this.turnType = 1;
                                                if (this.twoPageMode) {
                                                        this.reverseFlag = false;
                                                } else {
                                                        Bitmap bitmap = this.currentPage;
                                                        this.currentPage = this.nextPage;
                                                        this.nextPage = bitmap;
                                                }
                                                toNext = false;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        handleSlideFlip(toNext, (int) position);
                                        return;
                                }
                                if (touching && position >= this.pageWidth * span / 4.0f && code == 9) {
                                        if (!this.rightToLeft) {
                                                this.turnType = 2;
                                                Bitmap bitmap = this.currentPage;
                                                this.currentPage = this.nextPage;
                                                this.nextPage = bitmap;
                                                toNext = true;
                                        }
                                        if (this.animating) {
                                                this.turnForward = toNext;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        handleSlideFlip(toNext, (int) position);
                                        return;
                                }
                                drawFoldStep(toNext, position);
                                return;
                        }
                        if (this.animating) {
                                this.turnForward = toNext;
                        }
                        if (this.renderStage == 2) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                        }
                }
        }

        /**
         * Plays an automatic horizontal slide one frame per call, recursing until the new page is
         * in place, then enters stage 3. Each call moves offsetX by width / 50: eight steps below
         * 40% and from 60% to 95% done, sixteen from 40% to 60%, and one at 95% or more. For width
         * 1000, edge 32 and code 7, offsetX2 runs -872, -712, -552, -232, -72, then passes 0: six
         * frames. A width under 50 gives step 0, offsetX stays 0, and the first call finishes.
         */
        private void drawSlideBack(boolean toNext, int code) throws ViewerException {
                int finished = 0;
                int height;
                int edge;
                if (code == 7) {
                        int width = this.nextPage.getWidth();
                        height = this.nextPage.getHeight();
                        edge = -this.edgeSize;
                        int step = width / 50;
                        int start = width * -1;
                        float startF = start;
                        // Progress in percent is how far offsetX2 has moved from its start at
                        // -width. At -712 with width 1000 it is |100 × (-1000 + 712) / -1000| =
                        // 28.8.
                        float percent = Math.abs(100.0f / (startF / (startF - this.offsetX2)));
                        if (percent >= 95.0f) {
                                this.offsetX += (float) step;
                        } else if (percent >= 0.0f && percent < 40.0f || percent >= 60.0f && percent < 95.0f) {
                                this.offsetX += (float) (step * 8);
                        } else if (percent >= 40.0f && percent < 60.0f) {
                                this.offsetX += (float) (step * 16);
                        }
                        float base = start;
                        float offset = this.offsetX;
                        this.offsetX2 = base + offset + edge;
                        // The slide is done once nextPage reaches the origin; it is then pinned at
                        // exactly 0.
                        if (!(this.offsetX2 >= 0.0f) && offset != 0.0f) {
                                finished = 0;
                        } else {
                                this.offsetX2 = 0.0f;
                                finished = 1;
                        }
                } else if (code == 6) {
                        int width = this.currentPage.getWidth();
                        height = this.currentPage.getHeight();
                        edge = this.edgeSize;
                        int step = width / 50;
                        float widthF = width;
                        // Code 6 measures progress the same way, from offsetX2's start at +width.
                        float percent = Math.abs(100.0f / (widthF / (widthF - this.offsetX2)));
                        if (percent >= 95.0f) {
                                this.offsetX -= (float) step;
                        } else if (percent >= 0.0f && percent < 40.0f || percent >= 60.0f && percent < 95.0f) {
                                this.offsetX -= (float) (step * 8);
                        } else if (percent >= 40.0f && percent < 60.0f) {
                                this.offsetX -= (float) (step * 16);
                        }
                        float base = width;
                        float offset = this.offsetX;
                        this.offsetX2 = base + offset + 0.0f + edge;
                        if (this.offsetX2 <= 0.0f || offset == 0.0f) {
                                this.offsetX2 = 0.0f;
                                finished = 1;
                        }
                } else {
                        height = 0;
                        edge = 0;
                }
                Canvas canvas = this.surfaceHolder.lockCanvas();
                if (canvas != null) {
                        try {
                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                canvas.clipRect(this.clipRect);
                                if (code == 7) {
                                        canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                        fillOuterRect(canvas, this.bitmapX + this.offsetX + edge, this.bitmapY + this.offsetY, this.offsetX + this.bitmapX, height + (this.bitmapY + this.offsetY));
                                        canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                } else if (code == 6) {
                                        canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                        fillOuterRect(canvas, this.bitmapX + this.offsetX2 - edge, this.bitmapY + this.offsetY, this.offsetX2 + this.bitmapX, height + (this.bitmapY + this.offsetY));
                                        canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                }
                        } finally {
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                }
                if (finished != 0) {
                        this.renderStage = 3;
                        showPageFrame(toNext, code);
                        return;
                }
                // Each frame is one level of recursion, so the stack depth equals the number of
                // frames.
                drawSlideBack(toNext, code);
        }

        /**
         * Vertical counterpart of drawSlideBack for codes 24 and 25, stepping height / 50 with the
         * same progress bands. Code 25 brings nextPage down from above, and code 24 brings it up
         * from below while currentPage moves up.
         */
        private void drawSlideBackVertical(boolean toNext, int code) throws ViewerException {
                int finished = 0;
                int width;
                int edge;
                if (code == 25) {
                        width = this.nextPage.getWidth();
                        int height = this.nextPage.getHeight();
                        edge = -this.edgeSize;
                        int step = height / 50;
                        int start = height * -1;
                        float startF = start;
                        float percent = Math.abs(100.0f / (startF / (startF - this.offsetY2)));
                        if (percent >= 95.0f) {
                                this.offsetY += (float) step;
                        } else if (percent >= 0.0f && percent < 40.0f || percent >= 60.0f && percent < 95.0f) {
                                this.offsetY += (float) (step * 8);
                        } else if (percent >= 40.0f && percent < 60.0f) {
                                this.offsetY += (float) (step * 16);
                        }
                        float base = start;
                        float offset = this.offsetY;
                        this.offsetY2 = base + offset + edge;
                        if (!(this.offsetY2 >= 0.0f) && offset != 0.0f) {
                                finished = 0;
                        } else {
                                this.offsetY2 = 0.0f;
                                finished = 1;
                        }
                } else if (code == 24) {
                        width = this.currentPage.getWidth();
                        int height = this.currentPage.getHeight();
                        edge = this.edgeSize;
                        int step = height / 50;
                        float heightF = height;
                        float percent = Math.abs(100.0f / (heightF / (heightF - this.offsetY2)));
                        if (percent >= 95.0f) {
                                this.offsetY -= (float) step;
                        } else if (percent >= 0.0f && percent < 40.0f || percent >= 60.0f && percent < 95.0f) {
                                this.offsetY -= (float) (step * 8);
                        } else if (percent >= 40.0f && percent < 60.0f) {
                                this.offsetY -= (float) (step * 16);
                        }
                        float base = height;
                        float offset = this.offsetY;
                        this.offsetY2 = base + offset + 0.0f + edge;
                        if (this.offsetY2 <= 0.0f || offset == 0.0f) {
                                this.offsetY2 = 0.0f;
                                finished = 1;
                        }
                } else {
                        width = 0;
                        edge = 0;
                }
                Canvas canvas = this.surfaceHolder.lockCanvas();
                if (canvas != null) {
                        try {
                                clipAndDrawBackground(canvas, this.surfaceHolder.getSurfaceFrame(), this.clipRect);
                                canvas.clipRect(this.clipRect);
                                if (code == 25) {
                                        canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                        // edge is negative here, so the gap's top lies edgeSize
                                        // above currentPage.
                                        fillOuterRect(canvas, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY - edge * -1, this.bitmapX + this.offsetX + width, this.bitmapY + this.offsetY);
                                        canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                } else if (code == 24) {
                                        canvas.drawBitmap(this.currentPage, this.bitmapX + this.offsetX, this.bitmapY + this.offsetY, this.paint);
                                        fillOuterRect(canvas, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2 - edge, this.bitmapX + this.offsetX2 + width, this.bitmapY + this.offsetY2);
                                        canvas.drawBitmap(this.nextPage, this.bitmapX + this.offsetX2, this.bitmapY + this.offsetY2, this.paint);
                                }
                        } finally {
                                this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                }
                if (finished != 0) {
                        this.renderStage = 3;
                        showPageFrame(toNext, code);
                        return;
                }
                drawSlideBackVertical(toNext, code);
        }

        /**
         * The alpha, red, green and blue of backColor are read in turn, and the strip is filled
         * with that colour. For 0xff202020 that gives 255, 32, 32, 32.
         */
        private void fillOuterRect(Canvas canvas, float left, float top, float right, float bottom) {
                int alpha = Color.alpha(this.backColor);
                int red = Color.red(this.backColor);
                int green = Color.green(this.backColor);
                int blue = Color.blue(this.backColor);
                this.paint.setARGB(alpha, red, green, blue);
                canvas.drawRect(left, top, right, bottom, this.paint);
                // paint goes back to opaque black, the setting the slide handlers give it at
                // initialisation.
                this.paint.setARGB(255, 0, 0, 0);
        }

        /**
         * Draws one frame of the flip about a horizontal axis. topPage (currentPage going forward)
         * sits in the upper half and bottomPage in the lower half. The turning page is drawn with
         * an X-axis camera rotation over the half it is crossing: before -90 degrees that is
         * topPage over the lower half, and past it bottomPage mirrored over the upper half.
         */
        private void drawPageCurl(boolean toNext, float position) throws ViewerException {
                float angle = computeCurlAngle(position, false);
                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                if (canvas != null) {
                        canvas.drawColor(this.backColor);
                        Bitmap topPage;
                        if (toNext) {
                                topPage = this.currentPage;
                        } else {
                                topPage = this.nextPage;
                        }
                        Bitmap bottomPage;
                        if (toNext) {
                                bottomPage = this.nextPage;
                        } else {
                                bottomPage = this.currentPage;
                        }
                        boolean flipped;
                        if (angle < -90.0f) {
                                flipped = true;
                        } else {
                                flipped = false;
                        }
                        canvas.save();
                        Rect topHalf = new Rect(0, 0, canvas.getWidth(), canvas.getHeight() / 2);
                        Rect bottomHalf = new Rect(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight());
                        if (topPage != null) {
                                // Below API 26 the top page is clipped to the upper half and
                                // scaled to fit with fitMatrix; from API 26 it is drawn unscaled
                                // at the centring offset.
                                if (Build.VERSION.SDK_INT < 26) {
                                        canvas.clipRect(topHalf);
                                        fitMatrix(topPage.getWidth(), topPage.getHeight());
                                        canvas.drawBitmap(topPage, this.matrix, this.paint);
                                } else {
                                        this.matrix.reset();
                                        PointF offset = computeCenterOffset(topPage.getWidth(), topPage.getHeight());
                                        canvas.drawBitmap(topPage, (int) offset.x, (int) offset.y, this.paint);
                                }
                        }
                        canvas.restore();
                        if (bottomPage != null) {
                                canvas.save();
                                canvas.clipRect(bottomHalf);
                                if (Build.VERSION.SDK_INT < 26) {
                                        fitMatrix(bottomPage.getWidth(), bottomPage.getHeight());
                                        canvas.drawBitmap(bottomPage, this.matrix, this.paint);
                                } else {
                                        this.matrix.reset();
                                        PointF offset = computeCenterOffset(bottomPage.getWidth(), bottomPage.getHeight());
                                        canvas.drawBitmap(bottomPage, (int) offset.x, (int) offset.y, this.paint);
                                }
                                canvas.restore();
                        }
                        canvas.save();
                        Bitmap turningPage = bottomPage;
                        if (!flipped) {
                                turningPage = topPage;
                        }
                        canvas.clipRect(!flipped ? bottomHalf : topHalf);
                        int width;
                        if (turningPage == null) {
                                width = 0;
                        } else {
                                width = turningPage.getWidth();
                        }
                        int height;
                        if (turningPage == null) {
                                height = 0;
                        } else {
                                height = turningPage.getHeight();
                        }
                        if (turningPage != null) {
                                applyCurlMatrix(angle, width, height, flipped, false);
                                canvas.setMatrix(this.matrix);
                                setShadowLayer(angle, flipped, false);
                                // Here the shadow rect is 8 pixels narrower than the page, where
                                // drawSlidePage trims its height instead.
                                canvas.drawRect(0.0f, 0.0f, width - 10.0f + 2.0f, height, this.shadowPaint);
                                canvas.drawBitmap(turningPage, 0.0f, 0.0f, this.paint);
                        }
                        canvas.restore();
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
        }

        /**
         * Finishes a released flip about a horizontal axis in slices of the page height, then
         * shows the resting page and enters stage 3. turnType 0 steps the way the turn runs and
         * shows nextPage; a reversed turn steps the other way and shows currentPage. Forward steps
         * run down toward 0, backward steps up toward pageHeight.
         */
        private void drawPageVertical(boolean toNext, int position) throws ViewerException {
                int step = (int) this.pageHeight / getSliceCount();
                Bitmap page;
                if (this.turnType == 0) {
                        page = this.nextPage;
                        if (toNext) {
                                drawPageVerticalForward(toNext, position, step);
                        } else {
                                drawPageVerticalBackward(toNext, position, step);
                        }
                } else {
                        page = this.currentPage;
                        if (toNext) {
                                drawPageVerticalBackward(toNext, position, step);
                        } else {
                                drawPageVerticalForward(toNext, position, step);
                        }
                }
                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                if (canvas != null) {
                        canvas.drawColor(this.backColor);
                        if (page != null) {
                                canvas.drawBitmap(page, this.bitmapX, this.bitmapY, this.paint);
                        }
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
                this.renderStage = 3;
                showPageFrame(toNext, this.turnCode);
        }

        /**
         * Handles codes 18 to 21 (flip about a horizontal axis) while the turn is not reversed,
         * with the same first-call setup as handleFlip. A release is judged against centerY: code
         * 18 below the centre or code 19 above it reverses the turn. Code 18 always turns forward
         * and code 19 backward. The first live frame after initialisation sweeps from the start
         * edge to the finger; later live frames draw once.
         */
        private void handleCurlVertical(boolean toNext, int code) throws ViewerException {
                if (this.turnType == 0) {
                        boolean wasInitialized = this.initialized;
                        int start = 0;
                        int firstRun;
                        if (!wasInitialized) {
                                this.matrix = new Matrix();
                                this.initialized ^= true;
                                this.paint = new Paint();
                                this.paint.setAntiAlias(true);
                                this.shadowPaint = new Paint();
                                this.pageWidth = this.surfaceView.getWidth();
                                float height = this.pageHeight = this.surfaceView.getHeight();
                                this.centerX = this.pageWidth / 2.0f;
                                this.centerY = height / 2.0f;
                                firstRun = 1;
                        } else {
                                firstRun = 0;
                        }
                        float position = clampY(0.0f);
                        if (isBusy()) {
                                boolean touching = this.touchActive;
                                if (touching && position > this.centerY && code == 18) {
                                        this.turnType = 1;
                                        if (this.animating) {
                                                this.turnForward = true;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawPageVertical(true, (int) position);
                                        return;
                                }
                                if (touching && position <= this.centerY && code == 18) {
                                        if (this.animating) {
                                                this.turnForward = true;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawPageVertical(true, (int) position);
                                        return;
                                }
                                if (touching && position < this.centerY && code == 19) {
                                        this.turnType = 2;
                                        if (this.animating) {
                                                this.turnForward = false;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawPageVertical(false, (int) position);
                                        return;
                                }
                                if (touching && position >= this.centerY && code == 19) {
                                        if (this.animating) {
                                                this.turnForward = false;
                                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                                                return;
                                        }
                                        drawPageVertical(false, (int) position);
                                        return;
                                }
                                if (firstRun != 0) {
                                        int step = (int) this.pageHeight / getSliceCount();
                                        if (toNext) {
                                                int current = (int) this.pageHeight;
                                                while (true) {
                                                        float offset = current;
                                                        if (!(offset > position)) {
                                                                return;
                                                        }
                                                        drawPageCurl(toNext, offset);
                                                        current -= step;
                                                }
                                        }
                                        while (true) {
                                                float offset = start;
                                                if (!(offset < position)) {
                                                        return;
                                                }
                                                drawPageCurl(toNext, offset);
                                                start += step;
                                        }
                                }
                                drawPageCurl(toNext, position);
                                return;
                        }
                        if (this.animating) {
                                this.turnForward = toNext;
                        }
                        if (this.renderStage == 2) {
                                // In two-page mode reverseFlag follows the direction, for the
                                // two-page branch of handleSlideFlip.
                                if (this.twoPageMode) {
                                        this.reverseFlag = toNext;
                                }
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(2, (int) position, 0, this));
                        }
                }
        }

        /**
         * Called after each drawn curl frame, and only acts for a PageSurfaceView surface. After
         * resetState has set cacheStep to 0, the first frame moves it to 1, and the second posts
         * message 4 and moves it to 2. So message 4 goes out once per turn; handleMessage has no
         * branch for it.
         */
        private void notifyPageEnd() {
                if (this.surfaceView instanceof PageSurfaceView) {
                        int step = this.cacheStep;
                        if (step == 0) {
                                this.cacheStep = 1;
                                return;
                        }
                        if (step == 1) {
                                this.uiHandler.sendMessage(this.uiHandler.obtainMessage(4, 0, 0, this));
                                this.cacheStep = 2;
                        }
                }
        }

        /**
         * Steps up by step toward pageHeight, updating dragY and drawing a drawPageCurl frame at
         * each step. The loop ends when the capped value reaches the edge, so the edge itself is
         * not drawn.
         */
        private void drawPageVerticalBackward(boolean toNext, int position, int step) throws ViewerException {
                int current = position + step;
                while (true) {
                        float offset = current;
                        float height = this.pageHeight;
                        if (!(offset <= height) || current >= (int) height) {
                                return;
                        }
                        this.dragY = offset;
                        drawPageCurl(toNext, offset);
                        current += step;
                        float limit = this.pageHeight;
                        if (current > (int) limit) {
                                current = (int) limit;
                        }
                }
        }

        /**
         * Steps down by step toward 0, updating dragX and drawing a drawSlidePage frame at each
         * step, and stops before 0. For width 1000 with six slices (166), starting from 400, the
         * frames are at 234 and 68.
         */
        private void drawLeftStep(boolean toNext, int position, int step) throws ViewerException {
                int current = position - step;
                while (true) {
                        float offset = current;
                        if (!(offset <= this.pageWidth) || current <= 0) {
                                return;
                        }
                        this.dragX = offset;
                        drawSlidePage(toNext, offset);
                        current -= step;
                        float limit = this.pageWidth;
                        if (current > (int) limit) {
                                current = (int) limit;
                        }
                }
        }

        /**
         * Steps up toward pageWidth under the same rules. From 700 with step 166 it draws 866;
         * then 1032 is capped to 1000 and the loop ends.
         */
        private void drawRightStep(boolean toNext, int position, int step) throws ViewerException {
                int current = position + step;
                while (true) {
                        float offset = current;
                        float width = this.pageWidth;
                        if (!(offset <= width) || current >= (int) width) {
                                return;
                        }
                        this.dragX = offset;
                        drawSlidePage(toNext, offset);
                        current += step;
                        float limit = this.pageWidth;
                        if (current > (int) limit) {
                                current = (int) limit;
                        }
                }
        }

        /**
         * Steps down toward 0, updating dragY and drawing a drawPageCurl frame at each step; the
         * mirror of drawPageVerticalBackward.
         */
        private void drawPageVerticalForward(boolean toNext, int position, int step) throws ViewerException {
                int current = position - step;
                while (true) {
                        float offset = current;
                        if (!(offset <= this.pageHeight) || current <= 0) {
                                return;
                        }
                        this.dragY = offset;
                        drawPageCurl(toNext, offset);
                        current -= step;
                        float limit = this.pageHeight;
                        if (current > (int) limit) {
                                current = (int) limit;
                        }
                }
        }

        /**
         * Maps a position to a flip angle: the remaining fraction (size - position) / size,
         * clamped to 0 to 1, times -180 degrees. Position 0 gives -180, 250 of 1000 gives -135,
         * and the full size or more gives 0. Negative positions clamp to -180.
         */
        private float computeCurlAngle(float position, boolean horizontal) {
                float ratio = 1.0f;
                float value;
                if (horizontal) {
                        float width = this.pageWidth;
                        value = (width - position) / width;
                        if (!(value < 0.0f)) {
                                if (!(1.0f < value)) {
                                        ratio = value;
                                }
                        } else {
                                ratio = 0.0f;
                        }
                } else {
                        float height = this.pageHeight;
                        value = (height - position) / height;
                        if (!(value < 0.0f)) {
                                if (!(1.0f < value)) {
                                        ratio = value;
                                }
                        } else {
                                ratio = 0.0f;
                        }
                }
                return -ratio * 180.0f;
        }

        /**
         * Returns the same centring offset that fitMatrix translates by, in bitmap units (divided
         * by the scale). From API 26 the callers draw the bitmap unscaled at this offset,
         * truncated to whole pixels.
         */
        private PointF computeCenterOffset(int width, int height) {
                float scale = computeScale(width, height);
                float pageW = this.pageWidth;
                float widthF = width;
                float pageH = this.pageHeight;
                float heightF = height;
                float offsetX = 0.0f;
                float offsetY;
                if (pageW / widthF < pageH / heightF) {
                        offsetY = (pageH - heightF * scale) / (scale * 2.0f);
                } else {
                        offsetX = (pageW - widthF * scale) / (scale * 2.0f);
                        offsetY = 0.0f;
                }
                return new PointF(offsetX, offsetY);
        }

        /**
         * Makes |end - start| colours whose grey rises by one from start and whose alpha starts at
         * the given value, dropping by one every round(count / alpha) entries and never below 1.
         * buildGradient(32, 32, 255) gives 223 colours with grey 32 to 254. The first seven have
         * alpha 32, each further seven one less, reaching 1 at entry 217.
         */
        private int[] buildGradient(int alpha, int start, int end) {
                int count = Math.abs(end - start);
                int[] colors = new int[count];
                int interval = Math.round((float) count / alpha);
                int counter = 0;
                for (int index = 0; index < count; index++) {
                        if (counter == interval) {
                                if (--alpha <= 1) {
                                        alpha = 1;
                                }
                                counter = 0;
                        }
                        counter++;
                        int value = start + index;
                        colors[index] = Color.argb(alpha, value, value, value);
                }
                return colors;
        }

        /**
         * Gets the neighbour in the turn direction from the provider and stores a crop of it,
         * sized to clipRect, in nextPage; nextPage becomes null when there is none. Returns the
         * new nextPage. clipRect must already be set, as stage 1 does.
         */
        private Bitmap loadBitmap(boolean toNext) throws ViewerException {
                Bitmap bitmap = this.rectProvider.getAdjacentBitmap(toNext);
                if (bitmap != null) {
                        try {
                                Rect rect = clipToBitmap(this.clipRect, bitmap);
                                this.nextPage = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                        } catch (OutOfMemoryError e) {
                                throw new ViewerException(76426, e);
                        }
                } else {
                        this.nextPage = null;
                }
                return this.nextPage;
        }

        /**
         * Crops the shown page out of the provider's bitmap into currentPage and records its
         * origin in bitmapX and bitmapY. In two-page mode one half's rect is widened by its own
         * width to cover both halves: a right-half rect (500, 0, 1000, 1400) becomes (0, 0, 1000,
         * 1400). A missing provider or bitmap, a recycled bitmap or an empty crop leaves
         * currentPage null, and showPageFrame retries on that.
         */
        private void loadCurrentPage() throws ViewerException {
                RectProvider provider = this.rectProvider;
                if (provider != null) {
                        Bitmap bitmap = provider.getPageBitmap();
                        if (bitmap != null) {
                                Rect rect = this.rectProvider.getPageRect();
                                if (this.twoPageMode) {
                                        if (this.fromRight) {
                                                rect = this.rectProvider.getLeftPageRect();
                                                rect.set(rect.left, rect.top, rect.right + rect.width(), rect.bottom);
                                        } else {
                                                rect = this.rectProvider.getRightPageRect();
                                                rect.set(rect.left - rect.width(), rect.top, rect.right, rect.bottom);
                                        }
                                }
                                if (!bitmap.isRecycled()) {
                                        try {
                                                rect = clipToBitmap(rect, bitmap);
                                                if (rect.width() > 0 && rect.height() > 0) {
                                                        this.currentPage = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                                                } else {
                                                        this.currentPage = null;
                                                }
                                        } catch (OutOfMemoryError e) {
                                                throw new ViewerException(76426, e);
                                        }
                                } else {
                                        this.currentPage = null;
                                }
                                this.bitmapX = rect.left;
                                this.bitmapY = rect.top;
                                return;
                        }
                }
                this.currentPage = null;
        }

        /**
         * True while a PageImageView overlay exists, from addPageView until release finds no
         * overlay left.
         */
        @Override
        public boolean hasPage() {
                return this.imageView != null;
        }

        /**
         * Read by PageSurfaceView.surfaceCreated to repaint the surface. It is null between turns,
         * because resetState recycles and clears it.
         */
        public Bitmap getCurrentBitmap() {
                return this.currentPage;
        }

        /**
         * Returns the first direct PageSurfaceView child of the layout, or null when the layout is
         * null or has none.
         */
        public PageSurfaceView findPageView(FrameLayout layout) {
                if (layout != null) {
                        for (int index = 0; index < layout.getChildCount(); index++) {
                                if (layout.getChildAt(index) instanceof PageSurfaceView) {
                                        return (PageSurfaceView) layout.getChildAt(index);
                                }
                        }
                }
                return null;
        }

        /**
         * Returns the first direct PageImageView child of the layout, or null when the layout is
         * null or has none.
         */
        public View findOverlayView(FrameLayout layout) {
                if (layout != null) {
                        for (int index = 0; index < layout.getChildCount(); index++) {
                                if (layout.getChildAt(index) instanceof PageImageView) {
                                        return layout.getChildAt(index);
                                }
                        }
                }
                return null;
        }

        /**
         * A new PageSurfaceView is made only when the container does not already hold one.
         */
        public PageSurfaceView createPageView(Context context) {
                PageSurfaceView pageView = findPageView((FrameLayout) this.container);
                return pageView == null ? new PageSurfaceView(context) : pageView;
        }

        public void setErrorListener(ViewerException.ExceptionListener listener) {
                this.errorListener = listener;
        }

        /**
         * Final teardown: frees every bitmap slot, the blank page and the surface's cache; drops
         * views, provider, paints and handler; removes the posted restore and messages 1 to 4;
         * resets per-turn state; and unregisters the render lock. uiHandler and viewList are null
         * afterwards, and setDirection, fling and attachView all use them, so the controller is
         * not used again after this.
         */
        @Override
        public void reset() {
                setRotation((byte) 4);
                Bitmap blank = this.blankPage;
                if (blank != null) {
                        blank.recycle();
                        this.blankPage = null;
                }
                SurfaceView view = this.surfaceView;
                if (view != null && view instanceof PageSurfaceView) {
                        ((PageSurfaceView) view).recycleCache();
                }
                this.matrix = null;
                this.paint = null;
                this.canvasBuffer = null;
                ViewList list = this.viewList;
                if (list != null) {
                        list.clearViews();
                }
                this.viewList = null;
                this.container = null;
                this.surfaceHolder = null;
                this.surfaceView = null;
                this.rectProvider = null;
                this.hostView = null;
                Handler handler = this.uiHandler;
                if (handler != null) {
                        handler.removeCallbacks(this.postedRestore);
                        // The queue is cleared before uiHandler is dropped, so no queued frame or
                        // finish runs on the torn-down controller.
                        if (this.uiHandler.hasMessages(1)) {
                                this.uiHandler.removeMessages(1);
                        }
                        if (this.uiHandler.hasMessages(2)) {
                                this.uiHandler.removeMessages(2);
                        }
                        if (this.uiHandler.hasMessages(3)) {
                                this.uiHandler.removeMessages(3);
                        }
                        if (this.uiHandler.hasMessages(4)) {
                                this.uiHandler.removeMessages(4);
                        }
                }
                this.uiHandler = null;
                this.imageView = null;
                resetState();
                CallbackRegistry.removeCallback(this.renderLock);
        }

        /**
         * Stores a per-view scale in ViewList, which drawOverlay(Canvas, View) later reads into
         * blurRadius. The view must be registered: otherwise the index is -1 and ArrayList.set
         * throws IndexOutOfBoundsException.
         */
        @Override
        public void onScaleChanged(float scale, View view) {
                this.viewList.setScale(view, scale);
        }

        /**
         * Starts a turn, but only from idle: stage 1 with none of messages 1, 2 or 3 pending;
         * otherwise the call is ignored. Mode 1 ends at once through postRestore. Other modes pick
         * a follow-on code from mode and side, read the book direction, choose forward, and place
         * the drag point at the view edge the automatic turn starts from. showPageFrame then
         * begins stage 1, and any error goes to errorListener.
         */
        @Override
        public void setDirection(boolean fromRight, int mode) {
                if (this.renderStage == 1 && !this.uiHandler.hasMessages(1) && !this.uiHandler.hasMessages(2) && !this.uiHandler.hasMessages(3)) {
                        this.renderLock.onShow();
                        try {
                                this.fromRight = fromRight;
                                this.turnMode = mode;
                                if (mode == 1) {
                                        this.turnCode = 0;
                                        checkLargeScreen();
                                        this.rightToLeft = this.rectProvider.getPageDirection() == 1;
                                        if (fromRight) {
                                                this.lastPosition = this.viewList.getViewAt(0).getLeft();
                                                this.forward = this.rightToLeft;
                                        } else {
                                                this.lastPosition = this.viewList.getViewAt(0).getRight();
                                                this.forward = !this.rightToLeft;
                                        }
                                        // Mode 1 has no animation: the provider is told the page
                                        // turned, and the turn ends within this call.
                                        postRestore(this.forward, this.turnCode);
                                        return;
                                }
                                // fling sets a touch code before calling here, so this mapping
                                // applies only to turns started without a finger.
                                if (this.turnCode == 0) {
                                        if (mode == 3 && fromRight) {
                                                this.turnCode = 7;
                                        } else if (mode == 3 && !fromRight) {
                                                this.turnCode = 6;
                                        } else if (mode == 7 && fromRight) {
                                                this.turnCode = 25;
                                        } else if (mode == 7 && !fromRight) {
                                                this.turnCode = 24;
                                        } else if (mode == 2 && fromRight) {
                                                this.turnCode = 11;
                                        } else if (mode == 2 && !fromRight) {
                                                this.turnCode = 10;
                                        } else if (mode == 5 && fromRight) {
                                                this.turnCode = 17;
                                        } else if (mode == 5 && !fromRight) {
                                                this.turnCode = 16;
                                        } else if (mode == 6 && fromRight) {
                                                this.turnCode = 21;
                                        } else if (mode == 6 && !fromRight) {
                                                this.turnCode = 20;
                                        } else {
                                                this.turnCode = 0;
                                        }
                                }
                                checkLargeScreen();
                                boolean rtl;
                                if (this.rectProvider.getPageDirection() == 1) {
                                        rtl = true;
                                } else {
                                        rtl = false;
                                }
                                this.rightToLeft = rtl;
                                if (fromRight) {
                                        this.forward = rtl;
                                        int code = this.turnCode;
                                        if (code == 11 || code == 17) {
                                                // Automatic curl and flip turns start at the view's
                                                // left edge, or its right edge in the other branch,
                                                // shifted by the touch correction.
                                                this.dragX = this.viewList.getViewAt(0).getLeft() + this.touchOffsetX * -1;
                                        } else if (code == 18 || code == 20) {
                                                this.forward = true;
                                                if (code == 20) {
                                                        this.dragY = this.viewList.getViewAt(0).getBottom() + this.touchOffsetY * -1;
                                                }
                                        } else if (code == 19 || code == 21) {
                                                this.forward = false;
                                                if (code == 21) {
                                                        this.dragY = this.viewList.getViewAt(0).getTop() + this.touchOffsetY * -1;
                                                }
                                        } else if (code == 22 || code == 24) {
                                                this.forward = true;
                                        } else if (code == 23 || code == 25) {
                                                this.forward = false;
                                        }
                                } else {
                                        this.forward = !rtl;
                                        int code = this.turnCode;
                                        if (code == 10 || code == 16) {
                                                this.dragX = this.viewList.getViewAt(0).getRight() + this.touchOffsetX * -1;
                                        } else if (code == 18 || code == 20) {
                                                this.forward = true;
                                                if (code == 20) {
                                                        this.dragY = this.viewList.getViewAt(0).getBottom() + this.touchOffsetY * -1;
                                                }
                                        } else if (code == 19 || code == 21) {
                                                this.forward = false;
                                                if (code == 21) {
                                                        this.dragY = this.viewList.getViewAt(0).getTop() + this.touchOffsetY * -1;
                                                }
                                        } else if (code == 22 || code == 24) {
                                                this.forward = true;
                                        } else if (code == 23 || code == 25) {
                                                this.forward = false;
                                        }
                                }
                                ensureContainer();
                                // With animating set, an empty neighbour slot is filled with the
                                // white pixel scaled to the view size, so the frames always have a
                                // page to draw.
                                if (this.animating) {
                                        boolean toNext = this.forward;
                                        if (toNext && this.nextPage == null) {
                                                this.nextPage = Bitmap.createScaledBitmap(this.blankPage, this.viewList.getViewAt(0).getWidth(), this.viewList.getViewAt(0).getHeight(), true);
                                        } else if (!toNext && this.prevPage == null) {
                                                this.prevPage = Bitmap.createScaledBitmap(this.blankPage, this.viewList.getViewAt(0).getWidth(), this.viewList.getViewAt(0).getHeight(), true);
                                        }
                                }
                                showPageFrame(this.forward, this.turnCode);
                        } catch (Exception e) {
                                ViewerException.handleWithListener(e, this.errorListener);
                        }
                }
        }

        /**
         * Reports the flag set by setVisible.
         */
        @Override
        public boolean isRunning() {
                return this.animating;
        }

        /**
         * Empty hook, called after curl frames, after some final frames, and by
         * drawOverlay(Canvas, View); it draws nothing here.
         */
        public void drawOverlay(Canvas canvas) {
        }

        @Override
        public boolean canZoomOut() {
                return this.fromRight;
        }

        /**
         * Loads the per-view values from ViewList into the blur fields, then calls the
         * one-argument hook. A view not in the list gets the same defaults ViewList uses.
         */
        @Override
        public void drawOverlay(Canvas canvas, View view) {
                int index = this.viewList.indexOfView(view);
                if (index > -1) {
                        this.blurRadius = this.viewList.getScale(index);
                        this.blurShadowColor = this.viewList.getColor(index);
                        this.blurHighlightColor = this.viewList.getRotation(index);
                } else {
                        this.blurRadius = 25.0f;
                        this.blurShadowColor = 285212671;
                        this.blurHighlightColor = -1065320320;
                }
                drawOverlay(canvas);
        }

        /**
         * Only records the layout change; the next slide step or stage 2 frame reacts to stopped.
         */
        @Override
        public void onLayout() {
                this.stopped = true;
        }

        /**
         * Keeps the latest full render. During stage 3 of an animated turn it is not kept:
         * spareBitmap is freed and firstDraw is set. Otherwise it is copied into a new
         * spareBitmap, or drawn over the existing one, and firstDraw is cleared. A null bitmap is
         * ignored.
         */
        @Override
        public void renderBitmap(Bitmap bitmap) throws ViewerException {
                if (bitmap != null) {
                        if (this.animating && this.renderStage == 3) {
                                setRotation((byte) 2);
                                this.firstDraw = true;
                                return;
                        }
                        try {
                                Bitmap spare = this.spareBitmap;
                                if (spare == null) {
                                        this.spareBitmap = Bitmap.createBitmap(bitmap);
                                } else {
                                        this.canvasBuffer.setBitmap(spare);
                                        this.canvasBuffer.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
                                }
                                if (this.firstDraw) {
                                        this.firstDraw = false;
                                }
                                // In stage 2 of an animated turn the render also becomes the page
                                // the turn starts from.
                                if (this.animating && this.renderStage == 2) {
                                        recycleSlot(SLOT_CURRENT);
                                        this.currentPage = Bitmap.createBitmap(bitmap);
                                }
                        } catch (OutOfMemoryError e) {
                                throw new ViewerException(76426, e);
                        }
                }
        }

        /**
         * Takes the PageImageView overlay out of the container without freeing it; finishRender
         * adds it back.
         */
        @Override
        public void stopDrawing() {
                if (this.imageView != null) {
                        ensureContainer();
                        ViewGroup group = this.container;
                        if (group != null) {
                                group.removeView(this.imageView);
                        }
                }
        }

        /**
         * Records a raw touch point and marks the turn as finger-driven; the handlers read both on
         * the next frame.
         */
        @Override
        public void scrollBy(float x, float y) {
                this.touchActive = true;
                this.dragX = x;
                this.dragY = y;
        }

        /**
         * Starts or advances a finger-driven turn. mode and side pick the touch code (mode 1 is
         * ignored), and the point is shifted by the touch correction. In stage 1 the curl corner
         * is chosen from y before setDirection starts the turn; in later stages showPageFrame
         * draws the next frame. Errors go to errorListener.
         */
        @Override
        public void fling(boolean fromRight, int mode, float x, float y) {
                if (mode != 1) {
                        try {
                                if (mode == 3 && fromRight) {
                                        this.turnCode = 5;
                                } else if (mode == 3 && !fromRight) {
                                        this.turnCode = 4;
                                } else if (mode == 7 && fromRight) {
                                        this.turnCode = 23;
                                } else if (mode == 7 && !fromRight) {
                                        this.turnCode = 22;
                                } else if (mode == 2 && fromRight) {
                                        this.turnCode = 9;
                                } else if (mode == 2 && !fromRight) {
                                        this.turnCode = 8;
                                } else if (mode == 5 && fromRight) {
                                        this.turnCode = 15;
                                } else if (mode == 5 && !fromRight) {
                                        this.turnCode = 14;
                                } else if (mode == 6 && fromRight) {
                                        this.turnCode = 19;
                                } else if (mode == 6 && !fromRight) {
                                        this.turnCode = 18;
                                } else {
                                        this.turnCode = 0;
                                }
                                this.dragX = x + this.touchOffsetX * -1;
                                this.dragY = this.touchOffsetY * -1 + y;
                                // Later stages bypass setDirection, which would refuse outside
                                // stage 1, and go straight to showPageFrame.
                                if (this.renderStage == 1) {
                                        updateCurlDirection(y);
                                        setDirection(fromRight, mode);
                                        return;
                                }
                                showPageFrame(this.forward, this.turnCode);
                        } catch (Exception e) {
                                ViewerException.handleWithListener(e, this.errorListener);
                        }
                }
        }

        /**
         * Abandons any turn: refreshes the spread and direction flags, enters stage 3 and finishes
         * at once, without stage 3's slot handling or provider callbacks.
         */
        @Override
        public void recycle() {
                try {
                        this.turnCode = 0;
                        checkLargeScreen();
                        this.rightToLeft = this.rectProvider.getPageDirection() == 1;
                        this.renderStage = 3;
                        finishTurn(this.turnCode);
                } catch (Exception e) {
                        ViewerException.handleWithListener(e, this.errorListener);
                }
        }

        /**
         * Brings the overlay in front of its siblings; nothing happens when there is none.
         */
        @Override
        public void invalidateView() {
                View view = this.imageView;
                if (view != null) {
                        view.bringToFront();
                }
        }

        /**
         * Adds back the overlay that stopDrawing removed.
         */
        @Override
        public void finishRender() {
                if (this.imageView != null) {
                        ensureContainer();
                        ViewGroup group = this.container;
                        if (group != null) {
                                group.addView(this.imageView);
                        }
                }
        }

        /**
         * Called as the finger moves. It turns a touch code into its follow-on code (codes 18 and
         * 19 stay as they are), refreshes the direction flags, and moves dragX for curl and flip
         * codes or dragY for codes 18 and 19. While animating is set, the point is pinned to the
         * view edge the turn runs from instead of following the finger.
         */
        @Override
        public void onTouchMove(boolean fromRight, float x, float y) {
                int code = this.turnCode;
                if (code == 5) {
                        this.turnCode = 7;
                } else if (code == 4) {
                        this.turnCode = 6;
                } else if (code == 23) {
                        this.turnCode = 25;
                } else if (code == 22) {
                        this.turnCode = 24;
                } else if (code == 9) {
                        this.turnCode = 11;
                } else if (code == 8) {
                        this.turnCode = 10;
                } else if (code == 15) {
                        this.turnCode = 17;
                } else if (code == 14) {
                        this.turnCode = 16;
                }
                checkLargeScreen();
                boolean rtl;
                if (this.rectProvider.getPageDirection() == 1) {
                        rtl = true;
                } else {
                        rtl = false;
                }
                this.rightToLeft = rtl;
                if (fromRight) {
                        this.forward = rtl;
                        int current = this.turnCode;
                        if (current == 11 || current == 17) {
                                if (isRunning()) {
                                        this.dragX = this.viewList.getViewAt(0).getLeft() + this.touchOffsetX * -1;
                                        return;
                                }
                                this.dragX = x + this.touchOffsetX * -1;
                                return;
                        }
                        if (current == 19) {
                                if (isRunning()) {
                                        this.dragY = this.viewList.getViewAt(0).getTop() + this.touchOffsetY * -1;
                                        return;
                                }
                                this.dragY = y + this.touchOffsetX * -1;
                        }
                } else {
                        this.forward = !rtl;
                        int current = this.turnCode;
                        if (current == 10 || current == 16) {
                                if (isRunning()) {
                                        this.dragX = this.viewList.getViewAt(0).getRight() + this.touchOffsetX * -1;
                                        return;
                                }
                                this.dragX = x + this.touchOffsetX * -1;
                                return;
                        }
                        if (current == 18) {
                                if (isRunning()) {
                                        this.dragY = this.viewList.getViewAt(0).getBottom() + this.touchOffsetY * -1;
                                        return;
                                }
                                this.dragY = y + this.touchOffsetX * -1;
                        }
                }
        }

        /**
         * Receives a rendered page and its colour, kept in pageIndexA. Turning back with animating
         * set, stage 2 stores it in nextPage, which holds the destination. During a reversed
         * backward release it is drawn into currentPage. Otherwise, unless mode is 1, it replaces
         * prevPage. Null or recycled bitmaps are ignored.
         */
        @Override
        public void renderPage(Bitmap bitmap, int color, int mode) throws ViewerException {
                if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                                this.pageIndexA = color;
                                boolean running = this.animating;
                                if (running && !this.forward && this.renderStage == 2) {
                                        recycleSlot(SLOT_NEXT);
                                        this.nextPage = Bitmap.createBitmap(bitmap);
                                        return;
                                }
                                if (running && !this.forward && this.pendingCapture && this.turnType == 2) {
                                        this.canvasBuffer.setBitmap(this.currentPage);
                                        this.canvasBuffer.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
                                        return;
                                }
                                if (mode != 1) {
                                        recycleSlot(SLOT_PREV);
                                        this.prevPage = Bitmap.createBitmap(bitmap);
                                }
                        } catch (OutOfMemoryError e) {
                                throw new ViewerException(76426, e);
                        }
                }
        }

        /**
         * True for the ten touch codes set by fling, meaning the turn follows a finger rather than
         * playing on its own.
         */
        @Override
        public boolean isBusy() {
                int code = this.turnCode;
                return code == 5 || code == 4 || code == 22 || code == 23 || code == 8 || code == 9 || code == 14 || code == 15 || code == 18 || code == 19;
        }

        /**
         * Registers the one view the controller works with. The list is cleared first, so index 0
         * is always this view. Between animated turns every bitmap is freed and the turn state
         * reset. A null surfaceView keeps the surface attached before.
         */
        @Override
        public void attachView(View view, RectProvider rectProvider, SurfaceView surfaceView) {
                this.viewList.clearAll();
                if (!this.animating) {
                        setRotation((byte) 4);
                        resetState();
                }
                bindViews(rectProvider, view);
                this.viewList.addView(view, rectProvider);
                if (surfaceView != null) {
                        this.surfaceView = surfaceView;
                        this.surfaceHolder = surfaceView.getHolder();
                }
        }

        /**
         * Returns renderStage: 1 idle, 2 drawing, 3 settling.
         */
        @Override
        public int getCurrentPage() {
                return this.renderStage;
        }

        @Override
        public void startDrawing() {
                this.touchActive = true;
        }

        /**
         * Frees bitmap slots by request: 0 prevPage, 1 nextPage, 2 spareBitmap, 3 nextPage and
         * prevPage, 4 all five. Any other value does nothing.
         */
        @Override
        public void setRotation(byte request) {
                if (request == 0) {
                        recycleSlot(SLOT_PREV);
                        return;
                }
                if (request == 1) {
                        recycleSlot(SLOT_NEXT);
                        return;
                }
                if (request == 2) {
                        recycleSlot(SLOT_SPARE);
                        return;
                }
                if (request == 3) {
                        recycleSlot(SLOT_NEXT);
                        recycleSlot(SLOT_PREV);
                        return;
                }
                if (request == 4) {
                        recycleSlot(SLOT_CURRENT);
                        recycleSlot(SLOT_NEXT);
                        recycleSlot(SLOT_PREV);
                        recycleSlot(SLOT_BACK);
                        recycleSlot(SLOT_SPARE);
                }
        }

        /**
         * Stores per-view values that drawOverlay(Canvas, View) reads back. As with
         * onScaleChanged, the view must be registered.
         */
        @Override
        public void setColors(int color, int rotation, View view) {
                this.viewList.setColors(view, color, rotation);
        }

        /**
         * Sets the animating flag, which switches released turns between inline drawing and
         * handler-driven frames with an overlay.
         */
        @Override
        public void setVisible(boolean visible) {
                this.animating = visible;
        }

        /**
         * Returns turnMode, the animation style of the current turn, which is 1 when idle.
         */
        @Override
        public int getPageCount() {
                return this.turnMode;
        }

        /**
         * This removes the first PageImageView from the container, hiding it before removing
         * it. The overlay's bitmap is recycled and the reference cleared only when
         * no other PageImageView remains.
         */
        @Override
        public void release() {
                if (this.imageView != null) {
                        ensureContainer();
                        ViewGroup group = this.container;
                        if (group != null) {
                                int childCount = group.getChildCount();
                                int count = 0;
                                int first = -1;
                                // The loop finds the first overlay child and counts all of them,
                                // so each call removes one of the overlays that repeated
                                // addPageView calls may have added.
                                for (int index = 0; index < childCount; index++) {
                                        if (this.container.getChildAt(index) instanceof PageImageView) {
                                                if (first == -1) {
                                                        first = index;
                                                }
                                                count++;
                                        }
                                }
                                if (first != -1) {
                                        // Thread.yield only hints the scheduler; it does not wait
                                        // for any drawing.
                                        Thread.yield();
                                        this.container.getChildAt(first).setVisibility(View.GONE);
                                        ViewGroup parent = this.container;
                                        parent.removeView(parent.getChildAt(first));
                                        count--;
                                }
                                if (count == 0) {
                                        this.imageView.clearBitmap();
                                        this.imageView = null;
                                }
                        }
                }
        }

        /**
         * Counterpart of renderPage for the page after the current one, with its colour kept in
         * pageIndexB. Turning back with animating set, stage 2 stores it in backBitmap. During a
         * reversed forward release it is drawn into currentPage. Otherwise, unless mode is 1, it
         * replaces nextPage.
         */
        @Override
        public void renderThumbnail(Bitmap bitmap, int color, int mode) throws ViewerException {
                if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                                this.pageIndexB = color;
                                boolean running = this.animating;
                                if (running && !this.forward && this.renderStage == 2) {
                                        recycleSlot(SLOT_BACK);
                                        this.backBitmap = Bitmap.createBitmap(bitmap);
                                        return;
                                }
                                if (running && this.forward && this.pendingCapture && this.turnType == 1) {
                                        this.canvasBuffer.setBitmap(this.currentPage);
                                        this.canvasBuffer.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
                                        return;
                                }
                                if (mode != 1) {
                                        recycleSlot(SLOT_NEXT);
                                        this.nextPage = Bitmap.createBitmap(bitmap);
                                }
                        } catch (OutOfMemoryError e) {
                                throw new ViewerException(76426, e);
                        }
                }
        }

        /**
         * Runs the controller's deferred work on the main looper. what 1 retries stage 1, what 2
         * draws a frame at arg1, and what 3 finishes the turn. A frame for a touch code is dropped
         * unless animating is set, and what 4 matches no branch. obj is the controller that posted
         * the message, since every obtainMessage call passes it.
         */
        class UiHandler extends Handler {
                public UiHandler(Looper looper) {
                        super(looper);
                }

                @Override
                public void handleMessage(Message message) {
                        try {
                                int what = message.what;
                                if (what == 1) {
                                        ((PageTurnController) message.obj).startTransition(message.arg1);
                                        return;
                                }
                                if (what == 2) {
                                        if (!((PageTurnController) message.obj).isBusy()) {
                                                ((PageTurnController) message.obj).drawFrame(message.arg1);
                                                return;
                                        }
                                        if (animating) {
                                                ((PageTurnController) message.obj).drawFrame(message.arg1);
                                                return;
                                        }
                                } else if (what == 3) {
                                        ((PageTurnController) message.obj).finishTurn(message.arg1);
                                        return;
                                }
                        } catch (Exception e) {
                                // Deferred work has no caller to throw to, so errors go to
                                // errorListener.
                                ViewerException.handleWithListener(e, errorListener);
                        }
                }
        }

        /**
         * Parallel lists holding, for each view, its RectProvider, scale, colour and rotation
         * value at the same index. Every add, set and remove touches all five lists so the indexes
         * stay aligned. The controller keeps one entry, at index 0.
         */
        private static class ViewList {
                /**
                 * Defaults used by addView; drawOverlay(Canvas, View) falls back to the same
                 * values for an unknown view.
                 */
                private static final float DEFAULT_SCALE = 25.0f;
                private static final int DEFAULT_COLOR = 285212671;
                private static final int DEFAULT_ROTATION = -1065320320;
                private static final int INITIAL_CAPACITY = 2;
                public ArrayList<View> views;
                public ArrayList<RectProvider> providers;
                public ArrayList<Float> scales;
                public ArrayList<Integer> colors;
                public ArrayList<Integer> rotations;

                public ViewList() {
                        initLists();
                }

                /**
                 * Shrinks each backing array to its list's size after a removal or clear.
                 */
                private void trimLists() {
                        this.views.trimToSize();
                        this.providers.trimToSize();
                        this.scales.trimToSize();
                        this.colors.trimToSize();
                        this.rotations.trimToSize();
                }

                public void addView(View view, RectProvider rectProvider) {
                        addViewAt(view, rectProvider, DEFAULT_SCALE, DEFAULT_COLOR, DEFAULT_ROTATION);
                }

                /**
                 * The stored provider is the one given; failing that, the view itself when it
                 * implements RectProvider; otherwise null.
                 */
                public void addViewAt(View view, RectProvider rectProvider, float scale, int color, int rotation) {
                        this.views.add(view);
                        if (rectProvider != null) {
                                this.providers.add(rectProvider);
                        } else if (view instanceof RectProvider) {
                                this.providers.add((RectProvider) view);
                        } else {
                                this.providers.add(null);
                        }
                        this.scales.add(Float.valueOf(scale));
                        this.colors.add(Integer.valueOf(color));
                        this.rotations.add(Integer.valueOf(rotation));
                }

                /**
                 * Leaves every list null; only initLists makes the object usable again.
                 */
                protected void clearViews() {
                        clearAll();
                        this.views = null;
                        this.providers = null;
                        this.scales = null;
                        this.colors = null;
                        this.rotations = null;
                }

                /**
                 * Each getter copies its list to an array and indexes it, so an index out of range
                 * throws ArrayIndexOutOfBoundsException.
                 */
                public int getRotation(int index) {
                        ArrayList<Integer> list = this.rotations;
                        return list.toArray(new Integer[list.size()])[index];
                }

                public float getScale(int index) {
                        ArrayList<Float> list = this.scales;
                        return list.toArray(new Float[list.size()])[index];
                }

                /**
                 * The array is sized from views, which matches the size of providers while the
                 * lists stay aligned.
                 */
                public RectProvider getProviderAt(int index) {
                        return this.providers.toArray(new RectProvider[this.views.size()])[index];
                }

                public int getColor(int index) {
                        ArrayList<Integer> list = this.colors;
                        return list.toArray(new Integer[list.size()])[index];
                }

                public View getViewAt(int index) {
                        ArrayList<View> list = this.views;
                        return list.toArray(new View[list.size()])[index];
                }

                public int indexOfView(View view) {
                        return this.views.indexOf(view);
                }

                protected void initLists() {
                        this.views = new ArrayList<>(2);
                        this.providers = new ArrayList<>(2);
                        this.scales = new ArrayList<>(2);
                        this.colors = new ArrayList<>(2);
                        this.rotations = new ArrayList<>(2);
                }

                /**
                 * An unregistered view gives index -1, and ArrayList.remove then throws
                 * IndexOutOfBoundsException.
                 */
                public void removeView(View view) {
                        int indexOf = this.views.indexOf(view);
                        this.views.remove(indexOf);
                        this.providers.remove(indexOf);
                        this.scales.remove(indexOf);
                        this.colors.remove(indexOf);
                        this.rotations.remove(indexOf);
                        trimLists();
                }

                public void clearAll() {
                        this.views.clear();
                        this.providers.clear();
                        this.scales.clear();
                        this.colors.clear();
                        this.rotations.clear();
                        trimLists();
                }

                /**
                 * Replaces an entry at an existing index, with default scale, colour and rotation.
                 */
                public void setViewAt(int index, View view, RectProvider rectProvider) {
                        setViewAtFull(index, view, rectProvider, DEFAULT_SCALE, DEFAULT_COLOR, DEFAULT_ROTATION);
                }

                public void setViewAtFull(int index, View view, RectProvider rectProvider, float scale, int color, int rotation) {
                        this.views.set(index, view);
                        this.providers.set(index, rectProvider);
                        this.scales.set(index, scale);
                        this.colors.set(index, color);
                        this.rotations.set(index, rotation);
                }

                public void setColors(View view, int color, int rotation) {
                        int indexOf = this.views.indexOf(view);
                        this.colors.set(indexOf, color);
                        this.rotations.set(indexOf, rotation);
                }

                public void setScale(View view, float scale) {
                        int indexOf = this.views.indexOf(view);
                        this.scales.set(indexOf, scale);
                }

                public int size() {
                        return this.views.size();
                }
        }

        /**
         * Surface for the turn frames, created hidden: showPageFrame shows it and finishTurn hides
         * it. As an inner class it reads the controller's current page and provider to repaint
         * itself when the surface is created.
         */
        public class PageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
                private Bitmap cachedBitmap = null;

                public PageSurfaceView(Context context) {
                        super(context);
                        getHolder().addCallback(this);
                        setVisibility(View.INVISIBLE);
                }

                /**
                 * Returns cachedBitmap, or a white RGB_565 bitmap the size of rect, which is
                 * returned without being cached.
                 */
                public Bitmap getBitmap(Rect rect) {
                        Bitmap bitmap = this.cachedBitmap;
                        if (bitmap == null) {
                                bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(bitmap);
                                Paint fill = new Paint();
                                fill.setColor(-1);
                                canvas.drawRect(new Rect(0, 0, rect.width(), rect.height()), fill);
                        }
                        return bitmap;
                }

                /**
                 * Frees the cached bitmap; reset calls it during teardown.
                 */
                public void recycleCache() {
                        Bitmap bitmap = this.cachedBitmap;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.cachedBitmap = null;
                        }
                }

                /**
                 * Paints the surface as soon as it exists: the current page at the origin, or a
                 * white page the size of the provider's page rect when none is captured, with
                 * backColor around it when the page does not cover the frame. With currentPage
                 * null, this needs the controller's surfaceView to be a PageSurfaceView and
                 * rectProvider to be set.
                 */
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                        Canvas canvas = holder.lockCanvas();
                        if (canvas != null) {
                                try {
                                        Bitmap bitmap = PageTurnController.this.getCurrentBitmap();
                                        if (bitmap == null) {
                                                bitmap = ((PageSurfaceView) PageTurnController.this.surfaceView).getBitmap(PageTurnController.this.rectProvider.getPageRect());
                                        }
                                        PageTurnController.this.clipAndDrawBackground(canvas, holder.getSurfaceFrame(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                                } finally {
                                        holder.unlockCanvasAndPost(canvas);
                                }
                        }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
        }

        /**
         * Overlay that draws one bitmap at its origin and returns false from its touch and
         * trackball handlers, so it does not consume those events. It keeps the bitmap from
         * setBitmap until clearBitmap recycles it.
         */
        private static class PageImageView extends ImageView {
                private Bitmap image;

                public PageImageView(Context context) {
                        super(context);
                }

                public void clearBitmap() {
                        Bitmap bitmap = this.image;
                        if (bitmap != null) {
                                bitmap.recycle();
                                this.image = null;
                        }
                }

                /**
                 * Frees the previous image first, then keeps the result of
                 * Bitmap.createBitmap(bitmap); an allocation failure becomes ViewerException
                 * 76426.
                 */
                public void setBitmap(Bitmap bitmap) throws ViewerException {
                        try {
                                clearBitmap();
                                this.image = Bitmap.createBitmap(bitmap);
                        } catch (OutOfMemoryError e) {
                                throw new ViewerException(76426, e);
                        }
                }

                @Override
                protected void onDraw(Canvas canvas) {
                        Bitmap bitmap = this.image;
                        if (bitmap != null) {
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        }
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                        return false;
                }

                @Override
                public boolean onTrackballEvent(MotionEvent event) {
                        return false;
                }
        }
}
