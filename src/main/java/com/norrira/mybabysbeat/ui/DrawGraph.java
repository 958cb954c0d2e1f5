/*
 * Draws a scrolling level envelope of the latest 500 points from an Android Visualizer attached to
 * an audio session. start replaces any earlier Visualizer, and its waveform callbacks reduce each
 * capture to block maxima pushed through addPoint. onDraw joins the points with line segments. The
 * list is shared by the capture and UI threads, and every access goes through a one-permit fair
 * semaphore used as a lock. stop releases the Visualizer and clears the plot.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DrawGraph extends View {

    /**
     * Plot length. addPoint appends one and removes one, and resetPoints refills with this many
     * zeros.
     */
    final int TotalPoints = 500;
    final int MaxHeight = 128;
    final int LowerOffset = 10;
    List<Byte> allPoints;
    private Paint mRecordingPaint;
    private Visualizer curVisualiser;
    private int recordColor;
    Semaphore audioSemaphore = new Semaphore(1, true);

    public DrawGraph(Context context) {
        super(context);
        init();
    }

    public DrawGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private final String TAG = "DrawGraph";

    void init() {
        resetPoints();
        recordColor = 0xFFFFFFFF;
        mRecordingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRecordingPaint.setStyle(Paint.Style.STROKE);
        mRecordingPaint.setStrokeWidth(2);
        mRecordingPaint.setColor(recordColor);

        postInvalidateDelayed(1000);
    }

    /**
     * Waits up to one second for the lock. If it is not obtained, the old points stay.
     */
    public void resetPoints() {
        try {
            if (audioSemaphore.tryAcquire(1, TimeUnit.SECONDS)) {
                allPoints = new LinkedList<Byte>();
                for (int i = 0; i < TotalPoints; i++) {
                    allPoints.add(Byte.valueOf((byte) 0));
                }
                audioSemaphore.release();
            } else {
                Log.e(TAG, "resetPoint Mutex lock failed");
            }
        } catch (InterruptedException ex) {
            Log.e(TAG, "Exception on resetPoints:" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Waits only 100 microseconds for the lock and drops the point if it is busy, so capture is
     * not held up by drawing. Callbacks from a Visualizer that is no longer current, such as late
     * ones after a restart or stop, are ignored.
     */
    public void addPoint(byte point, Visualizer myVisualizer) {
        try {
            if (audioSemaphore.tryAcquire(100, TimeUnit.MICROSECONDS)) {
                if (myVisualizer != curVisualiser) {
                    audioSemaphore.release();
                    return;
                }

                allPoints.add(Byte.valueOf(point));
                allPoints.remove(0);

                postInvalidate();
                audioSemaphore.release();
            } else {
                Log.e(TAG, "AddPoint Mutex lock failed");
            }
        } catch (InterruptedException ex) {
            Log.e(TAG, "Exception on addPoint:" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Never waits on the UI thread. If the lock is busy, this frame draws nothing and the
            // next invalidate retries.
            if (audioSemaphore.tryAcquire()) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                int lastPointX = 0;
                int lastPointY = allPoints.get(0);

                for (int i = 1; i < allPoints.size(); i++) {
                    // Integer mapping. x = i × width / 500, so 1000 pixels give 2 per point. y =
                    // (128 − value − 10) × height / 128, so 0 sits 118/128 down and 118 reaches
                    // the top.
                    canvas.drawLine(lastPointX * width / TotalPoints,
                            (MaxHeight - lastPointY - LowerOffset) * height / MaxHeight,
                            i * width / TotalPoints,
                            (MaxHeight - allPoints.get(i) - LowerOffset) * height / MaxHeight,
                            mRecordingPaint);

                    lastPointX = i;
                    lastPointY = allPoints.get(i);
                }
                audioSemaphore.release();
            } else {
                Log.e(TAG, "onDraw Mutex lock failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception on OnDraw:" + e.getLocalizedMessage());
        }
    }

    public void start(int audioSessionId) {
        try {
            if (curVisualiser != null) {
                curVisualiser.release();
                curVisualiser = null;
            }
            curVisualiser = new Visualizer(audioSessionId);

            curVisualiser.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // A 128-byte capture runs i = 0, 10, …, 110: 12 points, with the last 8 bytes
                    // skipped. At the requested 10000 millihertz, 10 captures a second, 500 points
                    // span about four seconds.
                    int Block = 10;
                    byte res, CurPoint;

                    for (int i = 0; i < bytes.length - Block; i += Block) {
                        res = 0;
                        for (int j = 0; j < Block; j++) {
                            // Java bytes are signed, so the unsigned centre value 128 reads as
                            // -128 and maps to 0. Values further from centre map higher, e.g. -100
                            // (156) and 100 both give 28; the lowest unsigned value 0, full scale,
                            // is held at 127, the most a byte takes. Each block of 10 samples
                            // yields its largest value.
                            CurPoint = (byte) Math.min(127, 128 - Math.abs(bytes[i + j]));
                            if (res <= CurPoint)
                                res = CurPoint;
                        }
                        DrawGraph.this.addPoint(res, visualizer);
                    }
                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, 10000, true, false);

            resetPoints();


            // Capture size can only change while capture is disabled, so it is set before
            // setEnabled(true).
            int retVal = curVisualiser.setCaptureSize(128);
            if (retVal != Visualizer.SUCCESS)
                Log.e("MainActivity", "setCapture size failed:" + retVal);
            curVisualiser.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("MainActivity", "Exception on start:" + ex.getLocalizedMessage());
        }
    }

    /**
     * Clearing curVisualiser also makes addPoint reject callbacks still arriving from the released
     * one.
     */
    public void stop() {
        if (curVisualiser != null) {
            curVisualiser.setEnabled(false);
            curVisualiser.release();
            curVisualiser = null;
        }

        resetPoints();
    }

}
