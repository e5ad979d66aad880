/*
 * Replacement for the particle library (not served by the registry), written from the beauty
 * editor's call: oneShot sends copies of a drawable from the middle of a view, each with a random
 * speed and rotation within the configured ranges, pulled by the acceleration, scaled by the
 * modifiers and faded out at the end of its time to live. They are drawn over the activity's
 * content and removed when the last one ends.
 */
package com.lyrebirdstudio.leonidas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();
    private float speedMinX, speedMaxX, speedMinY, speedMaxY;
    private float acceleration;
    private int accelerationAngle;
    private int rotationMin, rotationMax;
    private float rotationSpeed;
    private long fadeOut;
    private final List<ScaleModifier> modifiers = new ArrayList<>();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    /** Speeds in pixels per millisecond. */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        speedMinX = minX;
        speedMaxX = maxX;
        speedMinY = minY;
        speedMaxY = maxY;
        return this;
    }

    /** Pixels per millisecond squared, toward angle degrees (0 right, 90 down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int min, int max) {
        rotationMin = min;
        rotationMax = max;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float degreesPerSecond) {
        rotationSpeed = degreesPerSecond;
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        fadeOut = millis;
        return this;
    }

    public ParticleSystem addModifier(ScaleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void oneShot(View emitter, int count) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] rootAt = new int[2], at = new int[2];
        root.getLocationInWindow(rootAt);
        emitter.getLocationInWindow(at);
        float x = at[0] - rootAt[0] + emitter.getWidth() / 2f, y = at[1] - rootAt[1] + emitter.getHeight() / 2f;
        int n = Math.min(count, maxParticles);
        float[][] particles = new float[n][];
        for (int i = 0; i < n; i++) {
            particles[i] = new float[]{x, y, between(speedMinX, speedMaxX), between(speedMinY, speedMaxY),
                    rotationMin + random.nextInt(Math.max(1, rotationMax - rotationMin))};
        }
        root.addView(new Burst(activity, particles), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Burst extends View {
        private final float[][] particles;
        private final Drawable drawable;
        private final long start = SystemClock.uptimeMillis();

        Burst(Context context, float[][] particles) {
            super(context);
            this.particles = particles;
            drawable = context.getResources().getDrawable(drawableRes);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long t = SystemClock.uptimeMillis() - start;
            if (t >= timeToLive) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() != null) ((ViewGroup) getParent()).removeView(Burst.this);
                    }
                });
                return;
            }
            double angle = Math.toRadians(accelerationAngle);
            float ax = (float) (acceleration * Math.cos(angle)), ay = (float) (acceleration * Math.sin(angle));
            float scale = 1;
            for (ScaleModifier m : modifiers) scale *= m.scaleAt(t);
            int alpha = fadeOut > 0 && t > timeToLive - fadeOut ? (int) (255 * (timeToLive - t) / fadeOut) : 255;
            int half = drawable.getIntrinsicWidth() / 2;
            for (float[] p : particles) {
                float px = p[0] + p[2] * t + ax * t * t / 2, py = p[1] + p[3] * t + ay * t * t / 2;
                canvas.save();
                canvas.translate(px, py);
                canvas.rotate(p[4] + rotationSpeed * t / 1000f);
                canvas.scale(scale, scale);
                drawable.setBounds(-half, -half, half, half);
                drawable.setAlpha(alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
            postInvalidateOnAnimation();
        }
    }
}
