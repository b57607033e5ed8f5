/*
 * Renders a page-curl flip on a fixed 800×480 canvas, driven by touch events and an Android
 * Scroller. In image mode it steps through an array of texture ids: frontBitmap is the page shown
 * and backBitmap the neighbouring page revealed under the curl. In colour mode the current frame
 * buffer is copied into frontBitmap on press, and GameEngine.frameBuffer stays as the back page.
 * onTouch picks the dragged corner and the target page and starts the release animation. drawPage,
 * called each frame, rebuilds the fold geometry from touchPoint and the corner, then draws the
 * front page, revealed page, shadows and mirrored flap. state moves 1 (pressed), 2 (dragging), 3
 * (animating), 5 (flip done), and the page swap happens inside drawPage.
 */
package com.wellafen.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

import com.calveRio.controller.GameEngine;
import com.calveRio.graphics.Renderer;
import com.calveRio.texture.TextureCache;
import com.wellafen.app.MainActivity;

import java.util.NoSuchElementException;
import java.util.TreeMap;

/** Canvas page curl/flip view control. Handles dragging pages with curl
 * effects using Bezier curves, shadow gradients, and matrix transforms. */
public final class PageCurlView {

    /**
     * All corner choices, scroll targets, clip bounds and the reflection assume this fixed screen
     * size.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;

    /**
     * Null between presses; onTouch compares against it to tell the first event of a press from a
     * move, and a null point from a release.
     */
    private Point lastTouch = null;
    /**
     * True while the current press is allowed to curl the page; drawPage shows only the flat page
     * when this is false and no scroll is running.
     */
    private boolean dragAccepted;

    /**
     * Page drawn flat and outside the curl; in colour mode it is also the target of
     * offscreenCanvas.
     */
    private Bitmap frontBitmap = null;
    private Bitmap backBitmap = null;

    /**
     * Carries touchPoint from the release position to an off-screen target over 1200 ms; drawPage
     * polls it each frame.
     */
    private Scroller scroller;
    /**
     * 0 initially, 1 on press, 2 while dragging, 3 after release, 4 on an incomplete release, 5
     * once the fold has left the screen.
     */
    private int state;

    private float foldAngle;
    private float touchDistance;
    /**
     * Screen corner being dragged: cornerX is 0 or WIDTH, cornerY is 0 or HEIGHT, chosen on press
     * from the touch quadrant.
     */
    private int cornerY;
    private int cornerX;
    private float midX;
    private float midY;
    /**
     * About 932.96 for 800×480; used as the length of gradient strips so that after rotation they
     * still span the whole fold line.
     */
    private float diagonal = (float) Math.hypot(WIDTH, HEIGHT);
    /**
     * Index chosen on press; onTouch copies it into imageIndex on release.
     */
    private int pendingIndex;
    private int imageIndex;

    private Paint offscreenPaint;
    /**
     * True for the bottom-left and top-right corners, where the fold slopes the other way and each
     * shadow is drawn on the opposite side with the opposite gradient.
     */
    private boolean mirrored;
    private Matrix reflectMatrix;
    /**
     * Reused 3×3 matrix buffer; only the four linear entries are rewritten per frame, and the last
     * entry stays 1 so the matrix is affine.
     */
    private float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};

    private Path pagePath;
    private Path foldPath;

    private GradientDrawable topShadow;
    private GradientDrawable rightShadow;
    private GradientDrawable leftShadow;
    private GradientDrawable bottomShadow;
    private GradientDrawable frontFoldRight;
    private GradientDrawable frontFoldLeft;
    private GradientDrawable backShadowRight;
    private GradientDrawable backShadowLeft;
    private int[] frontFoldColors;
    private int[] shadowColors;
    private ColorMatrixColorFilter colorFilter;

    private Canvas offscreenCanvas;

    private int mode;
    private int[] imageIds;

    // Touch point (the dragged page corner)
    private PointF touchPoint;

    // Vertex along the X axis
    private PointF cornerStart;
    // Vertex along the Y axis
    private PointF cornerEnd;
    /**
     * Midpoints (t = 0.5) of the two quadratic curves; they bound the region where the revealed
     * page is drawn.
     */
    private PointF midStart;
    private PointF midEnd;
    /**
     * Where the fold line, the perpendicular bisector of touch-to-corner, crosses the page edge
     * through the corner: controlStart on the horizontal edge, controlEnd on the vertical one.
     */
    private PointF controlStart;
    private PointF controlEnd;
    /**
     * End points of the two curves, lying on the line from cornerStart to cornerEnd.
     */
    private PointF pointN;
    private PointF pointR;

    private static final int IMAGE_MODE = 1;
    private static final int COLOR_MODE = 0;

    /**
     * Off-screen bitmap page mode.
     */
    public PageCurlView() {
        // Colour mode draws into its own off-screen bitmap; backBitmap is filled in by
        // initDrawables from the frame buffer.
        mode = COLOR_MODE;
        frontBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
        offscreenCanvas = new Canvas(frontBitmap);
        offscreenPaint = new Paint();
        initDrawables();
    }

    /**
     * Image sequence mode.
     *
     * @param imageIds image resource ids
     */
    public PageCurlView(int[] imageIds) {
        // Both image-mode paths index imageIds[0] directly, so an empty array is rejected here.
        if (imageIds == null || imageIds.length <= 0) {
            throw new NoSuchElementException("Image array Illegal!");
        }
        this.imageIds = imageIds;
        frontBitmap = TextureCache.getBitmap(imageIds[0]);
        // With a single image backBitmap stays null here and initDrawables falls back to the frame
        // buffer.
        if (imageIds.length > 1) {
            backBitmap = TextureCache.getBitmap(imageIds[1]);
            imageIndex = 0;
            pendingIndex = 0;
        }
        mode = IMAGE_MODE;
        initDrawables();
    }

    /**
     * Intersection of two lines.
     */
    private static PointF intersect(PointF point1, PointF point2,
            PointF point3, PointF point4) {
        PointF ret = new PointF();
        // Slope-intercept solution; the math is float, so a vertical or parallel pair gives
        // infinity or NaN instead of an exception.
        float m = (point2.y - point1.y) / (point2.x - point1.x);
        float n = (point4.y - point3.y) / (point4.x - point3.x);
        // Y-intercept of line one, equal to y1 - m·x1 rewritten over (x1 - x2); b is the same for
        // line two.
        float a = (point1.x * point2.y - point2.x * point1.y)
                / (point1.x - point2.x);
        float b = (point3.x * point4.y - point4.x * point3.y)
                / (point3.x - point4.x);
        // Solves m·x + a = n·x + b for x, then evaluates line one there.
        ret.x = (b - a) / (m - n);
        ret.y = m * ret.x + a;
        return ret;
    }

    private void initDrawables() {
        touchPoint = new PointF();
        cornerStart = new PointF();
        controlStart = new PointF();
        midStart = new PointF();
        pointN = new PointF();
        cornerEnd = new PointF();
        controlEnd = new PointF();
        midEnd = new PointF();
        pointR = new PointF();

        pagePath = new Path();
        foldPath = new Path();
        reflectMatrix = new Matrix();
        // The Scroller needs a Context, taken from the static activity instance, so that must
        // already exist when this view is built.
        scroller = new Scroller(MainActivity.instance);

        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;

        // Only colour mode, or image mode with one image, reaches this with a null back page.
        if (backBitmap == null) {
            backBitmap = GameEngine.frameBuffer;
        }

        // Rows scale red, green and blue by 0.55 and add 80, and alpha is scaled by 0.2; it is
        // applied to the mirrored flap only.
        ColorMatrix cm = new ColorMatrix();
        float bri = 0.55f;
        cm.set(new float[] { bri, 0, 0, 0, 80, 0, bri, 0, 0, 80, 0, 0, bri, 0,
                80, 0, 0, 0, 0.2f, 0 });
        colorFilter = new ColorMatrixColorFilter(cm);
        // Each gradient goes from a transparent to a darker value of the same grey; the
        // orientation picks which side of the strip is dark.
        int[] backColors = { 0x00333333, 0xb0333333 };
        backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                backColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                backColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontFoldColors = new int[] { 0xff111111, 0x00111111 };
        frontFoldRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                frontFoldColors);
        frontFoldRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontFoldLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                frontFoldColors);
        frontFoldLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowColors = new int[] { 0x80111111, 0x00111111 };
        rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                shadowColors);
        rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                shadowColors);
        leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                shadowColors);
        topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                shadowColors);
        bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    }

    public int getImageIndex() {
        return imageIndex;
    }

    /**
     * Draws the page and its curl onto the canvas.
     * @param canvas Canvas entity
     * @param paint  PaintBrush
     */
    public void drawPage(Canvas canvas, Paint paint) {
        // Only image mode reloads a missing front page; colour mode creates its bitmap in the
        // constructor.
        if (frontBitmap == null) {
            switch (mode) {
            case IMAGE_MODE:
                frontBitmap = TextureCache.getBitmap(imageIds[0]);
                if (imageIds.length > 1) {
                    backBitmap = TextureCache.getBitmap(imageIds[1]);
                    imageIndex = 0;
                    pendingIndex = 0;
                }
                break;
            }
        }

        // Idle: image mode draws the plain page at the screen centre, colour mode draws nothing.
        if (scroller.isFinished() && !dragAccepted) {
            switch (mode) {
            case IMAGE_MODE:
                Renderer.drawImage(canvas, paint, frontBitmap,
                        WIDTH / 2, HEIGHT / 2, 0);
                break;
            }
            return;
        }

        // During the release animation the scroller overrides touchPoint; while dragging, onTouch
        // sets it directly.
        if (scroller.computeScrollOffset()) {
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
        }

        // Example with corner (800,480) and touch (600,380): mid is (700,430), controlStart.x =
        // 700 - 50²/100 = 675, controlEnd.y = 430 - 100²/50 = 230, then cornerStart.x = 675 -
        // 125/2 = 612.5.
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;
        controlStart.x = midX - (cornerY - midY) * (cornerY - midY)
                / (cornerX - midX);
        controlStart.y = cornerY;
        controlEnd.x = cornerX;
        controlEnd.y = midY - (cornerX - midX) * (cornerX - midX)
                / (cornerY - midY);

        // The point at the folding line
        cornerStart.x = controlStart.x - (cornerX - controlStart.x) / 2;
        cornerStart.y = cornerY;

        // If the curve start falls off the page while the touch is still inside, touchPoint is
        // pulled toward the corner along the same line and the geometry is rebuilt.
        if (touchPoint.x > 0 && touchPoint.x < WIDTH) {
            if (cornerStart.x < 0 || cornerStart.x > WIDTH) {
                if (cornerStart.x < 0) {
                    cornerStart.x = WIDTH - cornerStart.x;
                }
                // The touch offset from the corner is scaled by WIDTH / cornerStart.x on both
                // axes; e.g. cornerX 0, touch.x 400, cornerStart.x 1000 gives touch.x 320 and a y
                // offset scaled by 0.8.
                float f1 = Math.abs(cornerX - touchPoint.x);
                float f2 = WIDTH * f1 / cornerStart.x;
                touchPoint.x = Math.abs(cornerX - f2);

                float f3 = Math.abs(cornerX - touchPoint.x)
                        * Math.abs(cornerY - touchPoint.y) / f1;
                touchPoint.y = Math.abs(cornerY - f3);

                midX = (touchPoint.x + cornerX) / 2;
                midY = (touchPoint.y + cornerY) / 2;

                controlStart.x = midX - (cornerY - midY)
                        * (cornerY - midY) / (cornerX - midX);
                controlStart.y = cornerY;
                controlEnd.x = cornerX;
                controlEnd.y = midY - (cornerX - midX)
                        * (cornerX - midX) / (cornerY - midY);

                cornerStart.x = controlStart.x - (cornerX - controlStart.x) / 2;
            }
        }

        // Mirrors cornerStart on the vertical edge; with the example above, cornerEnd.y = 230 -
        // 250/2 = 105.
        cornerEnd.x = cornerX;
        cornerEnd.y = controlEnd.y - (cornerY - controlEnd.y) / 2;

        // Distance from touch to corner; a quarter of it sets the width of the fold-line gradient.
        touchDistance = (float) Math.hypot(
                (touchPoint.x - cornerX), (touchPoint.y - cornerY));

        // pointN is where the line from touch through controlStart meets the cornerStart–cornerEnd
        // line; pointR does the same via controlEnd.
        pointN = PageCurlView.intersect(touchPoint, controlStart,
                cornerStart, cornerEnd);
        pointR = PageCurlView.intersect(touchPoint, controlEnd,
                cornerStart, cornerEnd);

        // the middle coordinates
        midStart.x = (cornerStart.x + 2 * controlStart.x + pointN.x) / 4;
        // B(0.5) of a quadratic Bézier is (P0 + 2·P1 + P2)/4, here with cornerStart, controlStart
        // and pointN.
        midStart.y = (2 * controlStart.y + cornerStart.y + pointN.y) / 4;

        midEnd.x = (cornerEnd.x + 2 * controlEnd.x + pointR.x) / 4;
        midEnd.y = (2 * controlEnd.y + cornerEnd.y + pointR.y) / 4;

        // Background image
        Bitmap page = frontBitmap;

        // Outline of the lifted part: curve to pointN, out to the touch point, back to pointR,
        // curve to cornerEnd, then the corner.
        pagePath.reset();
        pagePath.moveTo(cornerStart.x, cornerStart.y);
        pagePath.quadTo(controlStart.x, controlStart.y, pointN.x, pointN.y);
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(pointR.x, pointR.y);
        pagePath.quadTo(controlEnd.x, controlEnd.y, cornerEnd.x, cornerEnd.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();

        // Once the flip animation pushes the fold off screen, mark the flip done
        // and show the next page in front
        switch (state) {
        // Once the animated fold passes an edge the flip counts as done and the revealed page
        // becomes the front page for later frames.
        case 3:
            if (cornerStart.x > WIDTH || cornerStart.x < 0) {
                state = 5;
                switch (mode) {
                case IMAGE_MODE:
                    frontBitmap = backBitmap;
                    break;
                case COLOR_MODE:
                    break;
                }
            }
            break;
        default:
            break;
        }

        // XOR with the full clip leaves everything except the curled region, so the front page
        // shows only where it is still flat.
        canvas.save();
        canvas.clipPath(pagePath, Region.Op.XOR);
        switch (mode) {
        case IMAGE_MODE:
            Renderer.drawImage(canvas, paint, page,
                    WIDTH / 2, HEIGHT / 2, 0);
            break;
        case COLOR_MODE:
            canvas.drawBitmap(page, 0, 0, null);
            break;
        }
        canvas.restore();

        // 阴影
        Bitmap shadowPage = backBitmap;
        // Region between the two curve midpoints and the corner, where the revealed page shows
        // through.
        foldPath.reset();
        foldPath.moveTo(cornerStart.x, cornerStart.y);
        foldPath.lineTo(midStart.x, midStart.y);
        foldPath.lineTo(midEnd.x, midEnd.y);
        foldPath.lineTo(cornerEnd.x, cornerEnd.y);
        foldPath.lineTo(cornerX, cornerY);
        foldPath.close();

        // Angle of the fold line; rotating about cornerStart makes an axis-aligned gradient strip
        // lie along it.
        foldAngle = (float) Math.toDegrees(Math.atan2((controlStart.x - cornerX),
                (controlEnd.y - cornerY)));

        int l;
        int r;
        GradientDrawable foldDrawable;
        // Strip of width touchDistance/4 sits on the side of cornerStart given by the corner, with
        // a gradient darkening toward the fold.
        if (mirrored) {
            l = (int) cornerStart.x;
            r = (int) (cornerStart.x + touchDistance / 4);
            foldDrawable = frontFoldLeft;
        } else {
            l = (int) (cornerStart.x - touchDistance / 4);
            r = (int) cornerStart.x;
            foldDrawable = frontFoldRight;
        }

        // Intersecting both paths limits drawing to the revealed area inside the curl.
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        switch (mode) {
        case IMAGE_MODE:
            Renderer.drawImage(canvas, paint, shadowPage,
                    WIDTH / 2, HEIGHT / 2, 0);
            break;
        case COLOR_MODE:
            canvas.drawBitmap(shadowPage, 0, 0, null);
            break;
        }

        canvas.rotate(foldAngle, cornerStart.x, cornerStart.y);
        foldDrawable.setBounds(l, (int) cornerStart.y,
                r, (int) (cornerStart.y + diagonal));
        foldDrawable.draw(canvas);
        canvas.restore();

        // Direction of the edge from controlStart to the touch point, turned by 45°, with the y
        // sign flipped when mirrored.
        double angle;
        if (mirrored) {
            angle = Math.PI / 4 - Math.atan2(controlStart.y - touchPoint.y, touchPoint.x
                    - controlStart.x);
        } else {
            angle = Math.PI / 4 - Math.atan2(touchPoint.y - controlStart.y, touchPoint.x
                    - controlStart.x);
        }

        // Corner of the shadow area, 35.35 (about 25 * sqrt(2)) away from the touch point
        double offsetX = 35.35 * Math.cos(angle);
        double offsetY = Math.sin(angle) * 35.35;

        // Third corner of the shadow cast on the flat page beside the flap's edge.
        float dragX = (float) (offsetX + touchPoint.x);
        float dragY;
        if (mirrored) {
            dragY = (float) (offsetY + touchPoint.y);
        } else {
            dragY = (float) (touchPoint.y - offsetY);
        }

        // Quad from the shadow corner along the touch–controlStart edge down to cornerStart; drawn
        // only outside the curl.
        foldPath.reset();
        foldPath.moveTo(dragX, dragY);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(controlStart.x, controlStart.y);
        foldPath.lineTo(cornerStart.x, cornerStart.y);
        foldPath.close();

        canvas.save();
        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);

        // 25-pixel gradient strip placed on the side of controlStart given by the corner.
        int ll;
        int rr;
        GradientDrawable shadowDrawable;
        if (mirrored) {
            ll = (int) controlStart.x;
            rr = (int) controlStart.x + 25;
            shadowDrawable = rightShadow;
        } else {
            ll = (int) (controlStart.x - 25);
            rr = (int) controlStart.x + 1;
            shadowDrawable = leftShadow;
        }
        // Rotates the strip to follow the edge from controlStart to the touch point.
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(touchPoint.x
                - controlStart.x, controlStart.y - touchPoint.y));
        canvas.rotate(rotateDegrees, controlStart.x, controlStart.y);
        shadowDrawable.setBounds(ll, (int) (controlStart.y - diagonal),
                rr, (int) (controlStart.y));
        shadowDrawable.draw(canvas);
        canvas.restore();

        // Same cast shadow along the other flap edge, ending at cornerEnd.
        foldPath.reset();
        foldPath.moveTo(dragX, dragY);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(controlEnd.x, controlEnd.y);
        foldPath.lineTo(cornerEnd.x, cornerEnd.y);
        foldPath.close();

        canvas.save();
        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        int lt;
        int rb;
        GradientDrawable hShadowDrawable;
        if (mirrored) {
            lt = (int) controlEnd.y;
            rb = (int) (controlEnd.y + 25);
            hShadowDrawable = topShadow;
        } else {
            lt = (int) (controlEnd.y - 25);
            rb = (int) (controlEnd.y + 1);
            hShadowDrawable = bottomShadow;
        }
        // Angle of the edge from the touch point to controlEnd, used to lay the horizontal
        // gradient along it.
        rotateDegrees = (float) Math.toDegrees(Math.atan2(controlEnd.y
                - touchPoint.y, controlEnd.x - touchPoint.x));
        canvas.rotate(rotateDegrees, controlEnd.x, controlEnd.y);
        float temp1;
        // When controlEnd lies above the screen, HEIGHT is subtracted before measuring its
        // distance.
        if (controlEnd.y < 0) {
            temp1 = controlEnd.y - HEIGHT;
        } else {
            temp1 = controlEnd.y;
        }

        // If that distance exceeds the diagonal the strip is shifted left by it; otherwise it
        // spans one diagonal ending at controlEnd.
        int hmg = (int) Math.hypot(controlEnd.x, temp1);
        if (hmg > diagonal) {
            hShadowDrawable.setBounds((int) (controlEnd.x - 25) - hmg, lt,
                    (int) (controlEnd.x + diagonal) - hmg, rb);
        } else {
            hShadowDrawable.setBounds((int) (controlEnd.x - diagonal), lt,
                    (int) (controlEnd.x), rb);
        }
        hShadowDrawable.draw(canvas);
        canvas.restore();

        Bitmap bg = frontBitmap;

        // The cast truncates the sum before integer division, so in the example (int)1287.5/2 =
        // 643 and |643 - 675| = 32, and (int)335/2 = 167 gives 63; the minimum 32 is used.
        float shadowWidth = Math
                .min(Math.abs((((int) (cornerStart.x + controlStart.x) / 2) - controlStart.x)),
                        Math.abs((((int) (cornerEnd.y + controlEnd.y) / 2) - controlEnd.y)));

        // Outline of the flap's underside: between the curve midpoints and out to the touch point.
        foldPath.reset();
        foldPath.moveTo(midEnd.x, midEnd.y);
        foldPath.lineTo(midStart.x, midStart.y);
        foldPath.lineTo(pointN.x, pointN.y);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(pointR.x, pointR.y);
        foldPath.close();

        int sgl;
        int sgr;
        GradientDrawable overlay;
        if (mirrored) {
            sgl = (int) (cornerStart.x - 1);
            sgr = (int) (shadowWidth + cornerStart.x + 1);
            overlay = backShadowRight;
        } else {
            sgl = (int) (cornerStart.x - shadowWidth - 1);
            sgr = (int) (cornerStart.x + 1);
            overlay = backShadowLeft;
        }

        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        // The filter set here must be cleared after drawBitmap, because the same paint is reused
        // by the caller.
        paint.setColorFilter(colorFilter);
        // Unit vector (sin0, cos0) along the fold line builds a reflection matrix; in the example
        // it gives -0.6, -0.8, -0.8, 0.6, which maps corner (800,480) onto the touch point
        // (600,380).
        float b = (float) Math.hypot((cornerX - controlStart.x), (controlEnd.y - cornerY));
        float sin0 = (cornerX - controlStart.x) / b;
        float cos0 = (controlEnd.y - cornerY) / b;
        matrixValues[Matrix.MSCALE_X] = 1 - 2 * cos0 * cos0;
        matrixValues[Matrix.MSKEW_X] = 2 * cos0 * sin0;
        matrixValues[Matrix.MSKEW_Y] = matrixValues[Matrix.MSKEW_X];
        matrixValues[Matrix.MSCALE_Y] = 1 - 2 * sin0 * sin0;
        reflectMatrix.reset();
        reflectMatrix.setValues(matrixValues);
        // Translating to and from controlStart, a point on the fold line, makes the reflection
        // mirror about that line, not the origin.
        reflectMatrix.preTranslate(-controlStart.x, -controlStart.y);
        reflectMatrix.postTranslate(controlStart.x, controlStart.y);
        switch (mode) {
        case IMAGE_MODE:
            canvas.drawBitmap(bg, reflectMatrix, paint);
            break;
        case COLOR_MODE:
            canvas.drawBitmap(bg, reflectMatrix, paint);
            break;
        }
        paint.setColorFilter(null);

        // Darkening strip on the flap next to the fold, with width shadowWidth and side set by the
        // corner.
        canvas.rotate(foldAngle, cornerStart.x, cornerStart.y);
        overlay.setBounds(sgl, (int) cornerStart.y,
                sgr, (int) (cornerStart.y + diagonal));
        overlay.draw(canvas);
        canvas.restore();

        // After the swap in state 3 the scroller is stopped, so the next frame takes the idle path
        // if no drag is in progress.
        switch (state) {
        case 5:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Key 0 of the map holds the first pointer; a null value means no finger is down.
     */
    public void onTouch(TreeMap tm) {
        Point p = (Point) tm.get(0);
        if (p != null) {
            if (lastTouch == null) {
                // A press while a flip is still animating is ignored for this whole press.
                if (!scroller.isFinished()) {
                    dragAccepted = false;
                } else {
                    switch (mode) {
                    case IMAGE_MODE:
                        // Left half steps back and right half forward; x exactly at WIDTH/2, the
                        // first page going back or the last going forward are rejected.
                        if (p.x < WIDTH / 2) {
                            if (imageIndex > 0) {
                                imageIndex--;
                                backBitmap = TextureCache.getBitmap(imageIds[imageIndex]);
                                pendingIndex = imageIndex;
                                dragAccepted = true;
                            } else {
                                dragAccepted = false;
                            }
                        } else if (p.x > WIDTH / 2) {
                            if (imageIndex < imageIds.length - 1) {
                                imageIndex++;
                                backBitmap = TextureCache.getBitmap(imageIds[imageIndex]);
                                pendingIndex = imageIndex;
                                dragAccepted = true;
                            } else {
                                dragAccepted = false;
                            }
                        } else {
                            dragAccepted = false;
                        }
                        break;
                    default:
                        dragAccepted = true;
                        break;
                    }
                }
                if (dragAccepted) {
                    switch (mode) {
                    case IMAGE_MODE:
                        break;
                    case COLOR_MODE:
                        // Drawing into offscreenCanvas writes into frontBitmap, so the page being
                        // turned shows the frame buffer as it was at the press.
                        Renderer.drawImage(offscreenCanvas, offscreenPaint,
                                backBitmap, WIDTH / 2, HEIGHT / 2, 0);
                    }

                    state = 1;
                    touchPoint.x = p.x;
                    touchPoint.y = p.y;
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // Quadrant of the press picks the corner; e.g. (600,380) selects (800,480).
                    if (touchPoint.x <= WIDTH / 2) {
                        cornerX = 0;
                    } else {
                        cornerX = WIDTH;
                    }
                    if (touchPoint.y <= HEIGHT / 2) {
                        cornerY = 0;
                    } else {
                        cornerY = HEIGHT;
                    }
                    // Bottom-left and top-right corners need the mirrored shadow placement.
                    if ((cornerX == 0 && cornerY == HEIGHT)
                            || (cornerX == WIDTH && cornerY == 0)) {
                        mirrored = true;
                    } else {
                        mirrored = false;
                    }
                }
            } else {
                // Moves only update the point; drawPage derives everything else from it.
                if (dragAccepted) {
                    state = 2;
                    touchPoint.x = p.x;
                    touchPoint.y = p.y;
                }
            }
        } else {
            // Release after an accepted drag commits the page index and animates the corner away.
            boolean isComplete = false;
            if (lastTouch != null && dragAccepted) {
                switch (mode) {
                case COLOR_MODE:
                    isComplete = true;
                    break;
                case IMAGE_MODE:
                    imageIndex = pendingIndex;
                    isComplete = true;
                    break;
                }

                if (isComplete) {
                    state = 3;
                    // The scroll ends at x = -800 for a right corner or 1600 for a left one, and
                    // at y = 480 for a bottom corner or 1 for a top one.
                    int scrollX = 1, scrollY = 1;
                    if (cornerX > 0) {
                        scrollX = -(int) (WIDTH + touchPoint.x);
                    } else {
                        scrollX = (int) (WIDTH - touchPoint.x + WIDTH);
                    }
                    if (cornerY > 0) {
                        scrollY = (int) (HEIGHT - touchPoint.y);
                    } else {
                        scrollY = (int) (1 - touchPoint.y);
                    }
                    scroller.startScroll((int) touchPoint.x,
                            (int) touchPoint.y, scrollX, scrollY,
                            1200);
                } else {
                    // Snaps the point just inside the corner so the curl collapses to nothing.
                    state = 4;
                    touchPoint.x = cornerX - 0.09f;
                    touchPoint.y = cornerY - 0.09f;
                }
                dragAccepted = false;
            }
        }
        // Stored after handling so the next call can tell press, move and release apart.
        lastTouch = p;
    }

    /**
     * Return latest touch point.
     *
     * @return latest touch point
     */
    public Point getLastTouch() {
        return lastTouch;
    }

    /**
     * Reset the last touched point to null.
     */
    public void clearTouch() {
        lastTouch = null;
    }

    /**
     * Re-initialize bitmap data.
     */
    public void reset() {
        // Needs the image-mode constructor, since it reads imageIds; state is left unchanged.
        frontBitmap = TextureCache.getBitmap(imageIds[0]);
        if (imageIds.length > 1) {
            backBitmap = TextureCache.getBitmap(imageIds[1]);
        }
        imageIndex = 0;
        pendingIndex = 0;
        lastTouch = null;
    }

    /**
     * Callers can watch for 5 to learn that a flip has finished.
     */
    public int getState() {
        return state;
    }
}
