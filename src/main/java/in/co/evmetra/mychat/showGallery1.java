/*
 * Shows one of three fixed image URLs in an ImageView created in code and placed inside a
 * ViewFlipper, loading each with Picasso. The index field is the shared cursor. The play and stop
 * buttons and horizontal flings all move it forward or back with wraparound through getNextImage
 * and getPreviousImage, then load the new URL into the same ImageView and set slide animations on
 * the flipper. Touches on the flipper are routed into a GestureDetector whose SwipeGestureDetector
 * listener decides the direction, and the index is saved and restored across recreation.
 */
package in.co.evmetra.mychat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class showGallery1 extends Activity {
    private ImageView image;
    private Context mContext;
    private ViewFlipper mViewFlipper;
    private Animation.AnimationListener mAnimationListener;

    /**
     * Three entries, so valid positions are 0 to 2; a restored index outside that range makes the
     * first get in onCreate throw.
     */
    private List<String> imageURLs= Arrays.asList(
            "https://gallery.example/App/images/22-01-2016-1453460422.jpg",
            "https://gallery.example/App/images/22-01-2016-1453460306.png",
            "https://gallery.example/App/images/22-01-2016-1453459979.png"

    );
    private int index = 0;
    /**
     * Built when the activity object is created, before onCreate, so it is ready when the touch
     * listener below starts feeding it events.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
    /**
     * Minimum horizontal travel, in pixels, between the two fling events for a swipe to count.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum horizontal speed, in pixels per second, for a swipe to count.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Button mNextButton;
    private Button mPreviousButton;
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        mContext = this;
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("TAB_NUMBER");
        }
        // The one ImageView that every later load targets; it is the flipper's only child.
        image = getNewImageView();
        Picasso.with(this)
                .load(imageURLs.get(index))
                .into(image);
        mViewFlipper.addView(image);

        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the down event, which a view must do to keep receiving
                // the move and up events the detector needs to recognise a fling.
                detector.onTouchEvent(event);
                return true;
            }
        });

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Picasso.with(showGallery1.this)
                        .load(getNextImage())
                        .into(image);
                // Both buttons set the left-sliding pair of animations, whichever direction they
                // step.
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
            }
        });

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.with(showGallery1.this)
                        .load(getPreviousImage())
                        .into(image);
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
            }
        });
        mAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("TAB_NUMBER", index);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Returns a new ImageView ready to be used
     */
    protected ImageView getNewImageView() {
        // CENTER_INSIDE scales the image uniformly so it fits entirely inside the view, centered,
        // without enlarging images that already fit.
        ImageView result = new ImageView(getApplicationContext());
        result.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return result;
    }
    /**
     * Gets the next image
     */
    protected String getNextImage() {
        // With 3 URLs, index 2 becomes 3, equal to the size, so it wraps to 0.
        index++;
        if (index== imageURLs.size()){
            index = 0;
        }
        return imageURLs.get(index);
    }

    /**
     * Gets the previous image
     */
    protected String getPreviousImage() {
        // With 3 URLs, index 0 becomes -1 and is set to 2, the last position.
        index--;
        if (index < 0)
            index = imageURLs.size()-1;
        return imageURLs.get(index);
    }

    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Example: a swipe from x 400 to x 250 has travel 150, above 120, and with velocityX
            // -800 (absolute 800, above 200) it takes the first branch and loads the next image.
            // The same motion reversed takes the second branch. Shorter or slower flings fall
            // through and return false, and any exception thrown inside is swallowed so the fling
            // is reported as not handled.
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    //Load the next image
                    Picasso.with(showGallery1.this).load(getNextImage())
                            .into(image);
                    //Set the in and out animations - these slide the current image out to the left,
                    //and slide in the next image from the right
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    //Load the previous image
                    Picasso.with(showGallery1.this).load(getPreviousImage())
                            .into(image);
                    //Set the in and out animations - these slide the current image out to the right,
                    //and slide in the previous image from the left
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }
}
