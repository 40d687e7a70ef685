/*
 * Draws short bursts of note drawables that rise from a touch point. Each init call adds two to
 * four notes and records that count, so updateState can treat each burst as a group.
 * startAnimation drives the motion with an endlessly repeating ValueAnimator: on each update the
 * notes move and the view redraws. When onDraw finds every note above the top edge, or the view is
 * detached, the animator is cancelled and all notes are cleared.
 */
package com.velrifen.FunnyTunes.utils.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimationView extends View {

    public static final String TAG = "AnimationView";

    /**
     * Each view seeds its own Random with this fixed value, so note scales and start offsets
     * follow the same sequence in every instance.
     */
    private static final int SEED = 1337;
    /**
     * Static and rewritten by each constructor. A Note copies its value as speed when the Note is
     * created.
     */
    private static int BASE_SPEED_DP_PER_S;
    private static final int MIN_COUNT = 2;
    private static final int MAX_COUNT = 4;
    private static final float SCALE_RANDOM_PART = 0.55f;
    private static final float SCALE_MIN_PART = 0.45f;

    private final Random random = new Random(SEED);
    private List<Drawable> drawables;

    private ArrayList<Note> notes;
    /**
     * Holds the note count of each init call in order. updateState walks notes against it to find
     * where each burst ends.
     */
    private ArrayList<Integer> itemsPerClick = new ArrayList<>();
    private float baseSize;
    private ValueAnimator animator;
    private float screenHeight;
    private int koef;

    public AnimationView(Context context) {
        super(context);
        setAnimationDrawables(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationDrawables(context);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAnimationDrawables(context);
    }

    /**
     * Also takes the default display height as screenHeight, which stays 0 if no display is
     * available.
     */
    public void setAnimationDrawables(Context context) {
        BASE_SPEED_DP_PER_S = (int) context.getResources().getDimension(R.dimen.animation_view_base_speed);
        koef = (int) getContext().getResources().getDimension(R.dimen.animation_view_x_koef);
        drawables = Utils.getRandomLoadedAnimation();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        Point size = new Point();
        if (display != null) {
            display.getSize(size);
            screenHeight =  size.y;
        }
    }

    /**
     * Only v's visible rect is read here, and it is not used further. The note position comes from
     * x and y alone.
     */
    public void init(View v,int x, int y) {
        Rect clickedRect = new Rect();
        v.getGlobalVisibleRect(clickedRect);
        y = y - 30;
        Random rand = new Random();
        if(this.notes == null){
            this.notes = new ArrayList<>();
        }
        // nextInt(3) + 2 gives 2, 3 or 4 notes per call.
        final int count = rand.nextInt(MAX_COUNT - MIN_COUNT + 1) + MIN_COUNT;
        itemsPerClick.add(count);
        for (int i = 0; i < count; i++) {
            AnimationView.Note note = new AnimationView.Note();
            note.drawable = drawables.get(rand.nextInt(drawables.size()));
            notes.add(note);

            // baseSize is overwritten for every note, so the last drawable chosen sets the base
            // size for all notes on screen.
            baseSize = Math.max(note.drawable.getIntrinsicWidth(), note.drawable.getIntrinsicHeight()) / 2f;
            initializeNote(note, x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (notes == null || notes.size() == 0) {
            Log.d(TAG, "return");
            return;
        }
        int stoppedCount = 0;
        for (Note note : notes) {
            float size = note.scale * baseSize;
            // A note stops once its bottom, y plus its scaled half-size, passes above 0. The
            // stopped count is rebuilt on every frame.
            if (note.y + size < 0) {
                note.stop = true;
                stoppedCount++;
                continue;
            }

            int saveCount = canvas.save();
            canvas.translate(note.x, note.y);
            int s = Math.round(size);
            note.drawable.setBounds(-s, -s, s, s);
            note.drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        // When every note is off screen, the animator is dropped and the lists are reset. The next
        // init then starts a new list, and startAnimation creates a new animator.
        if (notes.size() == stoppedCount) {
            cleanTimeAnimator();
            notes = null;
            itemsPerClick.clear();
        }
    }

    public void startAnimation() {
        Log.d(TAG, "screenHeight: " + screenHeight);
        // The animator's float values are never read; it only serves as a per-frame tick that
        // calls updateState and invalidate until cleanTimeAnimator cancels it.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, -screenHeight);
            animator.addUpdateListener(animation -> {
                updateState();
                invalidate();
            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    private void cleanTimeAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.addUpdateListener(null);
            animator.removeAllListeners();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanTimeAnimator();
        notes = null;
        itemsPerClick.clear();
    }

    /**
     * Each frame moves every note up by speed × 0.05. Notes after the first also shift sideways by
     * interval × 0.05, and the interval flips sign each note. With koef k, note 1 moves +k and
     * note 2 moves −k. The interval then widens to 2k after that even index. The running count
     * resets interval to k on a burst's last note.
     */
    private void updateState() {
        int interval = koef;
        int clickIndex = 0;
        int countOnClick = 0;
        for(int i = 0; i < notes.size(); i++){
           countOnClick++;
           if(countOnClick == itemsPerClick.get(clickIndex)){
               countOnClick = 0;
               interval = koef;
               clickIndex++;
           }
            notes.get(i).y -= (notes.get(i).speed *  0.05f);
            // only the very first note rises straight up
            if(i == 0 && i % itemsPerClick.get(clickIndex) == 0){
                continue;
            }
            notes.get(i).x += (interval *  0.05f);
            interval *= -1;
            if(i % 2 == 0){
                boolean negative = interval < 0;
                interval = Math.abs(interval) + koef;
                if(negative) interval *= -1;
            }
        }
    }

    /**
     * scale falls in [0.45, 1.0). y is pushed down by up to a quarter of itself, so y = 400 starts
     * between 400 and 500.
     */
    private void initializeNote(Note note, int x, int y) {
        note.scale = SCALE_RANDOM_PART * random.nextFloat() + SCALE_MIN_PART;
        note.x = x;
        note.y = y;
        note.y += y * random.nextFloat() / 4;
    }

    private static class Note {
        private float scale, x, y, alpha;
        private float speed = BASE_SPEED_DP_PER_S;
        private Drawable drawable;
        private boolean stop = false;
    }
}
