/*
 * Wraps a scrollable child (a RecyclerView, NestedScrollView or ScrollView) and overlays an
 * inflated logo layout on it. The logo slides up when the user pulls quickly past the end of the
 * content, and it swings with a bell sound when touched by a multi-finger gesture. Measure and
 * layout call ensureTarget, which finds the child, installs scroll listeners that keep
 * isTargetScrollToBottom current, and routes the child's touches to onTouchListener.
 * onInterceptTouchEvent never intercepts; it records the first pointer and resets state on
 * release, so it must see each event before the listener does. A fast pull calls
 * setRefreshing(true, true) to bounce the logo in, release starts mAnimateToStartPosition whose
 * frames reach logoBounceDismiss, and the two TranslateAnimation fields guard each other and are
 * cleared when the opposite animation ends.
 */
package com.ixletix.android.dieastereggview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixletix.android.dieastereggview.refresh_view.DIAnimation;
import com.ixletix.android.dieastereggview.refresh_view.Techniques;
import com.ixletix.android.dieastereggview.utils.Utils;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Both children are measured and laid out to the padded area. The logo layout is added as a child
 * only after a scrollable target is found, so in the default drawing order it is drawn above the
 * target.
 */
public class DIEasterEggView extends ViewGroup {
    /**
     * Milliseconds of return animation per full drag percent: a drag percent of 0.16 gives 160 ms
     * in animateOffsetToStartPosition.
     */
    private static final int MAX_OFFSET_ANIMATION_DURATION = 1000;
    private static String TAG ="com.ixletix.android.dieastereggview.DIEasterEggView";
    private Context context;
    private static final float DECELERATE_INTERPOLATION_FACTOR = 1f;

    private int mTouchSlop;
    private int mTotalDragDistance;
    private float totalScrollTop;

    /**
     * Vertical offset added to the padding top when onLayout places the target; it is refreshed
     * from the target's top when the return animation ends.
     */
    private int mCurrentOffsetTop;
    /**
     * mFrom and mFromDragPercent snapshot the offset and percent when a return starts; moveToStart
     * interpolates from them toward zero.
     */
    private int mFrom;
    Animation translateAnimation;
    Animation translateDisAnimation;
    private static final float TRANSLATE_DISTANCE_RANGE = 320;
    private static final float TRANSLATE_DISTANCE_BOUNCE_RANGE = 20;
    /**
     * Being static, this holds the dragMinDistance read by the most recently constructed instance
     * and is shared by all instances. It is compared with the accumulated finger travel to decide
     * a pop.
     */
    private static float DRAG_TO_POP_MIN_DISTANCE;
    private float initLogoY;


    private float mFromDragPercent;
    private float mCurrentDragPercent;

    private boolean mRefreshing;

    private static final int INVALID_POINTER = -1;
    /**
     * Fraction of finger travel counted as drag: 200 px of movement becomes 160 px of scrollTop.
     */
    private static final float DRAG_RATE = .80f;
    private static final int DRAG_MAX_DISTANCE = 165;
    /**
     * Replaces the constructor's drag distance once a target is found: a measured height of 2000
     * px gives 1400 px.
     */
    private static final float DRAG_MAX_DISTANCE_PERCENT = .7f;
    private static final int STYLE_LOGO = 0;
    private static final int STYLE_OTHER = 1;
    private float mInitialMotionY;
    private float mInitialMotionY2;
    private boolean mNotify;
    private int mActivePointerId;
    private int mActivePointerId2;
    /**
     * True when the target is at the end of its content; only then can an upward move mark
     * mIsBeingDragged or a fast pull pop the logo. Each target type updates it differently in
     * ensureTarget.
     */
    private boolean isTargetScrollToBottom = false;

    private int mAnimationType;
    private final Interpolator mDecelerateInterpolator;


    private OnRefreshListener mListener;


    /**
     * Inflated without a parent. logoView is the part that bounces in and out and whose visibility
     * gates the swing; logoImageView is the part that swings.
     */
    private final View mLogoLayout;
    private final View logoView;
    private final View logoImageView;


    private DIAnimation.DIAnimationControl animationControl;

    /**
     * Prepared once in initSound and reused for every swing.
     */
    private MediaPlayer mediaPlayer;


    private boolean mIsBeingDragged = false;

    public interface OnRefreshListener {
        public void onRefresh();
    }

    //pull to refresh layout (contained TargetView)
    private View mTargetView;

    /**
     * Delegates with no attribute set, so the type and minimum distance take their defaults.
     */
    public DIEasterEggView(Context context) {
        this(context, null);
    }

    public DIEasterEggView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.DIEasterEggSource);
        // Any type other than STYLE_LOGO or STYLE_OTHER makes setRefreshStyle throw
        // InvalidParameterException, so a bad attribute fails during construction.
        mAnimationType = styled.getInteger(R.styleable.DIEasterEggSource_type, STYLE_LOGO);
        // getDimension returns pixels; the default of 80 is used as pixels as it stands.
        DRAG_TO_POP_MIN_DISTANCE = styled.getDimension(R.styleable.DIEasterEggSource_dragMinDistance, 80);
        styled.recycle();

        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();


        // Only a starting value; ensureTarget overwrites it with 70% of the measured height once a
        // target is found.
        mTotalDragDistance =  Utils.convertDpToPixel(context, DRAG_MAX_DISTANCE);

        mLogoLayout = LayoutInflater.from(context).inflate(R.layout.logo_layout, null, false);

        logoView = mLogoLayout.findViewById(R.id.logoView);
        logoImageView = mLogoLayout.findViewById(R.id.logo);

        // The logo starts hidden; logoBounce reveals it and logoBounceDismiss hides it again.
        logoView.setVisibility(INVISIBLE);
        setRefreshStyle(mAnimationType);
        setWillNotDraw(false);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);

        initSound();
    }

    /**
     * Prepares the bell synchronously so playSwingSound can start it at once. If the raw resource
     * descriptor is null, the player is left without a data source. Errors are printed, or dropped
     * for IOException, so construction never fails here.
     */
    private void initSound() {
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.easteregg_bell);
            if(afd ==null){
                return;
            }else{
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
    }

    /**
     * Accepts only STYLE_LOGO and STYLE_OTHER and throws for anything else. The
     * setRefreshing(false) call changes nothing while mRefreshing is already false.
     */
    private void setRefreshStyle(int type) {
        setRefreshing(false);
        if (type == STYLE_LOGO || type == STYLE_OTHER)
            return;
        else
            throw new InvalidParameterException("Type does not exist");
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    /**
     * Returns the pixel distance treated as a 100% drag; the value changes after the first measure
     * pass that finds a target.
     */
    public int getTotalDragDistance()
    {
        return mTotalDragDistance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure sets the measured size first, because ensureTarget and the child specs
        // both read it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTargetView == null) return;

        // Both children get EXACTLY the padded size: a width of 1080 with 16 px padding on each
        // side gives 1048.
        int width = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingRight() - getPaddingLeft(),
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);

        mTargetView.measure(width, height);
        mLogoLayout.measure(width, height);
    }

    /**
     * Runs on every measure and layout but does its work only until a target is set. It picks a
     * RecyclerView, NestedScrollView or ScrollView child and sets the drag distance from the
     * measured height. It then installs a listener that maintains isTargetScrollToBottom, routes
     * the target's touches to onTouchListener and adds the logo layout as a child.
     */
    private void ensureTarget()
    {
        if (mTargetView!=null) return;
        if(getChildCount()>0) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);

                if (child instanceof RecyclerView) {
                    final RecyclerView target = (RecyclerView) child;
                    mTargetView = target;
                    mTotalDragDistance = (int) (getMeasuredHeight()* DRAG_MAX_DISTANCE_PERCENT);
                    final RecyclerView recyclerView = (RecyclerView) mTargetView;
                    // The target's layout manager must be a LinearLayoutManager or a subclass of
                    // it, or this cast throws ClassCastException.
                    final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            // Recomputed on every scroll callback, so the flag changes only after
                            // the list has scrolled.
                            isTargetScrollToBottom = false;
                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int firstVisibleItemPositions = linearLayoutManager.findFirstVisibleItemPosition();
                            // At the bottom when the list can still scroll up but not down.
                            if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                                isTargetScrollToBottom = true;
                            }
                            // Also at the bottom when the visible items reach the count: first
                            // visible 5 with 5 visible out of 10 gives 10 >= 10. An empty list
                            // yields NO_POSITION (-1) with 0 visible, and -1 >= 0 fails.
                            if (firstVisibleItemPositions + visibleItemCount >= totalItemCount) {
                                isTargetScrollToBottom = true;
                            }
                        }
                    });
                    mTargetView.setOnTouchListener(onTouchListener);
                    addView(mLogoLayout);
                } else if (child instanceof NestedScrollView) {
                    final NestedScrollView target = (NestedScrollView) child;
                    mTargetView = target;
                    mTotalDragDistance = (int) (getMeasuredHeight()* DRAG_MAX_DISTANCE_PERCENT);
                    // Starts true, so a pull can pop the logo before any scroll has happened.
                    isTargetScrollToBottom = true;
                    target.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            Log.i(TAG, "Scroll DOWN " + scrollY + ",moldScrollY: "+oldScrollY);
                            // Any upward scroll clears the flag, and any downward or unchanged
                            // scroll sets it, whatever the position.
                            isTargetScrollToBottom = false;
                            if (scrollY >= oldScrollY) {
                                Log.i(TAG, "Scroll DOWN " + scrollY + ",moldScrollY: "+oldScrollY);
                                isTargetScrollToBottom = true;
                            }
                        }
                    });
                    mTargetView.setOnTouchListener(onTouchListener);
                    addView(mLogoLayout);
                }else if (child instanceof ScrollView) {
                    final ScrollView target = (ScrollView) child;
                    mTargetView = target;
                    mTotalDragDistance = (int) (getMeasuredHeight()* DRAG_MAX_DISTANCE_PERCENT);
                    // Starts true; this listener only ever sets the flag and never clears it.
                    isTargetScrollToBottom = true;

                    ViewTreeObserver vto = target.getViewTreeObserver();
                    vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            ScrollView view = target;
                            if (view != null) {
                                // At the bottom when the content child's bottom is at or above the
                                // visible bottom: a content bottom of 1500 with height 1000 and
                                // scrollY 500 qualifies. The listener sits on the tree observer,
                                // so it runs on scroll changes anywhere in that view tree.
                                if (view.getChildAt(0).getBottom() <= target.getHeight()+target.getScrollY()) {
                                    isTargetScrollToBottom = true;
                                }
                            }
                        }
                    });
                    mTargetView.setOnTouchListener(onTouchListener);
                    addView(mLogoLayout);
                }
            }
        }
    }

    /**
     * Returns false for every action, so all events still reach the target and its
     * onTouchListener. Because it runs before the listener for each event, it sets up the pointer
     * state the listener reads.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                setTargetOffsetTop(0, true /* requires update */);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                mIsBeingDragged = false;
                // getMotionEventY returns -1 when the pointer is not in the event, which ends
                // handling of this down.
                final float initialMotionY = getMotionEventY(ev, mActivePointerId);
                if (initialMotionY == -1)
                {
                    return false;
                }
                // With more than one pointer, index 1 is tracked as a second pointer so that
                // onSecondaryPointerUp can reassign it.
                if (ev.getPointerCount()>1){
                    mActivePointerId2 = MotionEventCompat.getPointerId(ev, 1);
                    mInitialMotionY2 = getMotionEventY(ev, mActivePointerId2);
                }
                mInitialMotionY = initialMotionY;
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == INVALID_POINTER)
                {
                    return false;
                }
                final float y = getMotionEventY(ev, mActivePointerId);
                // A negative difference means the finger moved up from where it went down.
                // Together with the bottom flag this marks a drag, which makes moveToStart skip
                // its frames.
                if (y - mInitialMotionY < 0 && isTargetScrollToBottom) {
                        mIsBeingDragged = true;
                }
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            // Release clears all drag state and animates back. Because this runs before the
            // listener sees the same event, the listener's release branch then finds
            // mActivePointerId invalid and returns early.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                yDiff =0;
                totalScrollTop = 0;
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                mRefreshing = false;
                animateOffsetToStartPosition();
                return false;
            }
        }

        return false;
    }

    /**
     * Passes through to default handling; drag handling lives in the target's touch listener.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * actionDown and time mark the moment the finger touched the target; a pop requires the
     * threshold to be crossed within 90 ms of it.
     */
    boolean actionDown = false;
    long time;
    /**
     * yDiff is the current pointer's travel since mInitialMotionY; totalScrollTop sums the travel
     * of pointers that have already lifted.
     */
    float yDiff = 0;

    /**
     * Converts the event's y, which is relative to the target, to a screen y by adding the
     * target's screen top. It then tests that y against the view's screen band, exclusive at both
     * edges. Only the vertical coordinate is compared. Example: a target at screen y 200 and an
     * event y of 150 give 350, which lies inside a view spanning 300 to 400.
     */
    private boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        int viewCenterX = location[0] ;
        int viewCenterY = location[1] ;


        int targetLocation[] = new int[2];
        mTargetView.getLocationOnScreen(targetLocation );
        y = y + targetLocation[1];
        return y > viewCenterY && y < viewCenterY + view.getHeight();
    }

    /**
     * Receives the target's touches after onInterceptTouchEvent has recorded the pointer. It
     * swings the logo on multi-touch, tracks drag distance, pops the logo on a fast long pull and
     * resets state on release.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // With two or more pointers, the second pointer is tested first and then the first;
            // either one landing in the logo's band calls logoSwing, which ignores repeats while
            // the sound plays.
            if(event.getPointerCount()> 1){
                int x0 = (int) event.getX(0);
                int y0 = (int) event.getY(0);
                int x1 = (int) event.getX(1);
                int y1 = (int) event.getY(1);
                if (isPointInsideView(x1, y1, logoView)) {
                    logoSwing();
                } else if (isPointInsideView(x0, y0, logoView)) {
                    logoSwing();
                }
            }

            final int action = event.getActionMasked();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    actionDown = true;
                    time = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE: {
                    // The active pointer may be absent from this event, for example after it was
                    // invalidated on release; a missing index stops handling of this move.
                    final int endPosition = event.findPointerIndex(mActivePointerId);
                    if (endPosition < 0) {
                        return false;
                    }
                    final float y1 = event.getY(endPosition);

                    yDiff = y1 - mInitialMotionY;


                    // Trace with a drag distance of 1000: yDiff -200 gives scrollTop -160 and
                    // percent -0.16, and extraOS -1160 makes the tension 0, so targetY is -160.
                    // yDiff 1500 gives scrollTop 1200 and tensionSlingshotPercent 0.2, so
                    // tensionPercent is (0.05 - 0.01) * 2 = 0.08, extraMove is 20 and targetY is
                    // 1220. The percent is bounded only below, at -1.
                    final float scrollTop = yDiff * DRAG_RATE;
                    mCurrentDragPercent = scrollTop / mTotalDragDistance;
                    float boundedDragPercent = Math.max(-1f, mCurrentDragPercent);

                    float extraOS = scrollTop - mTotalDragDistance;
                    float slingshotDist = mTotalDragDistance;
                    float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
                    float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 2), 2)) * 2f;
                    float extraMove = slingshotDist * tensionPercent / 4;
                    int targetY = (int) ((slingshotDist * boundedDragPercent) + extraMove);

                    setTargetOffsetTop(targetY - mCurrentOffsetTop, true /* requires update */);

                    // A fast pull beyond the minimum distance right after touching down pops the logo
                    if(isTargetScrollToBottom && Math.abs(yDiff + totalScrollTop) > Math.abs(DRAG_TO_POP_MIN_DISTANCE)) {
                        if (actionDown) {
                            long currentTime = System.currentTimeMillis();
                            long diffTime = currentTime - time;
                            // The 90 ms window is measured from ACTION_DOWN, so the threshold must
                            // be crossed almost at once.
                            if(diffTime < 90) {
                                // With notify set, setRefreshing calls the listener.
                                setRefreshing(true, true /* notify */);
                            }
                        }
                    }
                    break;
                }
                case MotionEventCompat.ACTION_POINTER_DOWN:
                {
                    // A new finger becomes the active pointer, and its travel restarts at zero.
                    yDiff = 0;
                    final int index = MotionEventCompat.getActionIndex(event);
                    mActivePointerId = MotionEventCompat.getPointerId(event, index);
                    break;
                }


                case MotionEventCompat.ACTION_POINTER_UP:
                    try {
                        // Banks the lifting pointer's travel so the pop threshold keeps counting
                        // it after the active finger changes.
                        totalScrollTop = totalScrollTop + yDiff;
                        mIsBeingDragged = false;
                    } catch (IllegalArgumentException e){
                    }

                    onSecondaryPointerUp(event);
                    break;


                case MotionEvent.ACTION_UP:
                    // ACTION_UP also ends the fast-pull window before sharing the cancel handling.
                    actionDown = false;
                    time = 0;
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                {
                    // When onInterceptTouchEvent has already reset on this same release, the
                    // pointer is invalid, so the reset is not done twice.
                    if (mActivePointerId == INVALID_POINTER) {
                        return false;
                    }

                    yDiff =0;
                    totalScrollTop = 0;
                    mIsBeingDragged = false;
                    mRefreshing = false;
                    animateOffsetToStartPosition();
                    mActivePointerId = INVALID_POINTER;
                    return false;

                }
            }
            return false;
        }
    };

    /**
     * Snapshots the current offset and drag percent, then runs mAnimateToStartPosition on the logo
     * layout. The duration is proportional to the percent: 0.16 gives 160 ms and 0 ends at once.
     * Each frame calls moveToStart, and mToStartListener records the target's top at the end.
     */
    private void animateOffsetToStartPosition() {
        mFrom = mCurrentOffsetTop;
        mFromDragPercent = mCurrentDragPercent;
        long animationDuration = Math.abs((long) (mFromDragPercent * MAX_OFFSET_ANIMATION_DURATION));
        mAnimateToStartPosition.reset();
        mAnimateToStartPosition.setDuration(animationDuration);
        mAnimateToStartPosition.setInterpolator(mDecelerateInterpolator);
        mAnimateToStartPosition.setAnimationListener(mToStartListener);
        // Clearing first cancels any running return, so the reset, duration and listener apply to
        // a fresh run.
        mLogoLayout.clearAnimation();
        mLogoLayout.startAnimation(mAnimateToStartPosition);
    }

    /**
     * When refreshing, bounces the logo in the logo style and calls the listener if mNotify was
     * set by setRefreshing; otherwise animates back to the start. Either way, the target's current
     * top becomes mCurrentOffsetTop. An unknown type throws.
     */
    private void animateOffsetToCorrectPosition()
    {
        mFrom = mCurrentOffsetTop;
        mFromDragPercent = mCurrentDragPercent;

        if (mRefreshing)
        {
            if (mAnimationType == STYLE_LOGO){
                logoBounce();
            } else if (mAnimationType == STYLE_OTHER){
            } else {
                throw new InvalidParameterException("Type does not exist");
            }
            if (mNotify)
            {
                if (mListener != null)
                {
                    mListener.onRefresh();
                }
            }
        }
        else
        {
            if(mAnimationType == STYLE_LOGO || mAnimationType == STYLE_OTHER){
                animateOffsetToStartPosition();
            } else {
                throw new InvalidParameterException("Type does not exist");
            }
        }

        mCurrentOffsetTop = mTargetView.getTop();
    }

    private final Animation mAnimateToCorrectPosition = new Animation()
    {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t)
        {
        }
    };

    /**
     * Drives the return: the animation runs on mLogoLayout, but its frames only call moveToStart.
     */
    private final Animation mAnimateToStartPosition = new Animation()
    {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t)
        {
            moveToStart(interpolatedTime);
        }
    };

    /**
     * Skips frames while a drag is marked. Each frame first calls logoBounceDismiss, which starts
     * the dismiss only once and returns at its guard afterwards. The offset and percent then
     * shrink linearly with interpolated time: mFrom 200 at time 0.5 gives targetTop 100 and half
     * the starting percent.
     */
    private void moveToStart(float interpolatedTime)
    {
        // Target的位置从拖动后的位置向上平移了这么多像素
        if (mIsBeingDragged) return;

        logoBounceDismiss();
        int targetTop = mFrom - (int) (mFrom * interpolatedTime);
        float targetPercent = mFromDragPercent * (1.0f - interpolatedTime);
        int offset = targetTop - mTargetView.getTop();
        mCurrentDragPercent = targetPercent;
        setTargetOffsetTop(offset, false /* requires update */);
    }

    private final Animation.AnimationListener mToStartListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        // Records the target's current top as the offset that onLayout will use; an unknown type
        // throws here too.
        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (mAnimationType == STYLE_LOGO || mAnimationType == STYLE_OTHER){
                mCurrentOffsetTop = mTargetView.getTop();
            } else {
                throw new InvalidParameterException("Type does not exist");
            }

        }
    };

    private void setTargetOffsetTop(int offset, boolean requiresUpdate)
    {
    }

    /**
     * Public entry point that never notifies the listener and does nothing when the state is
     * unchanged.
     */
    public void setRefreshing(boolean refreshing)
    {
        if (mRefreshing != refreshing)
        {
            setRefreshing(refreshing, false /* notify */);
        }
    }

    /**
     * Acts only on a change. Turning on stores notify, makes sure a target exists and bounces the
     * logo in the logo style, while STYLE_OTHER shows nothing, then calls the listener if notify is
     * set. Turning off animates back to the start. An unknown type throws only when turning on.
     */
    private void setRefreshing(boolean refreshing, boolean notify)
    {
        if (mRefreshing != refreshing)
        {
            mNotify = notify;
            ensureTarget();
            mRefreshing = refreshing;
            if (mRefreshing)
            {
                if (mAnimationType == STYLE_LOGO){
                    logoBounce();
                } else if (mAnimationType == STYLE_OTHER){
                } else {
                    throw new InvalidParameterException("Type does not exist");
                }
                if (mNotify && mListener != null)
                {
                    mListener.onRefresh();
                }
            }
            else
            {
                animateOffsetToStartPosition();
            }
        }
    }

    /**
     * When the active pointer lifts, the other of indices 0 and 1 becomes active, so lifting index
     * 0 selects index 1. The same swap is done for the second tracked pointer. Only those two
     * indices are chosen, so a lifted active pointer at index 2 is replaced by index 0.
     */
    private void onSecondaryPointerUp(MotionEvent ev)
    {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointerId)
        {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
        else if (pointerId == mActivePointerId2)
        {
            // This was our active pointer2 going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 1 ? 0 : 1;
            mActivePointerId2 = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Returns the pointer's y, or -1 when the id is not present in the event.
     */
    private float getMotionEventY(MotionEvent ev, int activePointerId)
    {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0)
        {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }


    /**
     * Places the target inside the padding, shifted down by mCurrentOffsetTop, and the logo layout
     * unshifted over the same area, so the overlay stays put while the target moves. Example:
     * padding top 10 and offset 40 put the target's top at 50.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        ensureTarget();
        if (mTargetView == null) return;

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        final View child = mTargetView;
        int childTop = mCurrentOffsetTop;

        child.layout(left, top + childTop, left + width - right, top + height - bottom + childTop);

        mLogoLayout.layout(left, top, left + width - right, top + height - bottom);
    }

    /**
     * Swings the logo image with the bell only when the logo is shown, no sound is playing and
     * logoView has no running animation, so it cannot swing during a bounce. An earlier swing is
     * stopped before the animation check. A NullPointerException anywhere ends the call silently.
     */
    private void logoSwing() {
        try {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            if (logoView.getVisibility() != VISIBLE) {
                return;
            }
            if(animationControl != null){
                animationControl.stop();
            }
            if ( logoView != null && logoView.getAnimation() != null) {
                return;
            }
            if (logoImageView != null) {
                logoImageView.clearAnimation();
            }

            playSwingSound();

            // Runs the Swing technique on the image for 1000 ms, repeated once, and keeps its
            // control so the next swing can stop it.
            animationControl = DIAnimation.with(Techniques.Swing)
                    .duration(1000)
                    .repeat(1)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .playOn(logoImageView);

        }  catch (NullPointerException e) {

        }
    }

    /**
     * Slides logoView in once. translateAnimation stays non-null from this start until a dismiss
     * ends, so repeated calls during one pop do nothing; an already visible logo is also left
     * alone.
     */
    private void logoBounce() {
        try{
            if (translateAnimation != null) {
                return;
            }
            if (logoView != null) {
                logoView.clearAnimation();
            }
            if (logoView.getVisibility() == VISIBLE) {
                return;
            }
            logoView.setVisibility(VISIBLE);
            // Translates from a y delta of 320 px to the value Utils.convertDpToPixel gives for
            // 20, over 600 ms with overshoot; fill-after holds the end frame until the end
            // callback runs.
            translateAnimation = new TranslateAnimation(0, 0, 320, Utils.convertDpToPixel(context, 20));
            translateAnimation.setDuration(600);
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(context, android.R.anim.overshoot_interpolator);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {

                            if (logoView != null) {

                                logoView.setTranslationY(Utils.convertDpToPixel(context,20));
                                logoView.clearAnimation();
                                if (translateDisAnimation != null) {
                                    translateDisAnimation = null;
                                }
                            }

                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }
            });
            logoView.startAnimation(translateAnimation);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Slides logoView out. It is called on every return frame, so translateDisAnimation guards
     * against restarts, and a hidden logo is skipped. When the dismiss ends, the logo is reset and
     * hidden and translateAnimation is cleared, so a later pop can bounce in again.
     */
    private void logoBounceDismiss() {

        try{

            if (translateDisAnimation != null) {
                return;
            }
            if (logoView.getVisibility() ==  INVISIBLE) {
                return;
            }
            if (logoView != null) {
                logoView.clearAnimation();
            }

            // Reverses the bounce, from the converted 20 to 320 px over 400 ms with acceleration.
            // There is no fill-after, because the end callback resets the translation itself.
            translateDisAnimation = new TranslateAnimation(0, 0,  Utils.convertDpToPixel(context, 20), 320 );
            translateDisAnimation.setDuration(400);
            translateDisAnimation.setInterpolator(context, android.R.anim.accelerate_interpolator);
            translateDisAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (logoView != null) {
                                logoView.setTranslationY(0);
                                logoView.clearAnimation();
                                logoView.setVisibility(INVISIBLE);
                                if (translateAnimation != null) {
                                    translateAnimation = null;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }
            });
            logoView.startAnimation(translateDisAnimation);

        } catch (NullPointerException e) {

        }

    }

    /**
     * Posts the hiding of logoView to the UI thread but clears translateAnimation at once on the
     * calling thread, so a bounce can start again before the hide has run.
     */
    private void setToInitLogoY() {
        post(new Runnable() {
            @Override
            public void run() {
                if (logoView != null) {
                    logoView.clearAnimation();
                    logoView.setVisibility(INVISIBLE);
                }
            }
        });
        if (translateAnimation != null) {
            translateAnimation = null;
        }
    }
    /**
     * Plays the swing sound, restarting it if it is already playing.
     */
    private void playSwingSound() {
        // From logoSwing only the first branch is reached, since logoSwing returns while sound
        // plays. A pause followed by start resumes from the paused position. After playback
        // completes, isPlaying is false and start plays again from the beginning.
        try {

            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                    mediaPlayer.start();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
