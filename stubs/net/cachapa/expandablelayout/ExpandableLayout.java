package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for ExpandableLayout (net.cachapa; the library is served by no registry): a vertical
 * FrameLayout that shows its child at full height when expanded and at zero height when
 * collapsed (and then GONE), animating the height between the two. It starts collapsed; a layout may declare
 * app:el_expanded="true" and app:el_duration="<ms>" (read by attribute name, any namespace).
 */
public class ExpandableLayout extends FrameLayout {

    /** The states reported to the OnExpansionUpdateListener. */
    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        /**
         * @param expansionFraction 0 when collapsed, 1 when expanded
         * @param state             one of {@link State}
         */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private int duration = 300;
    private float expansion;
    private int state = State.COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("el_expanded".equals(name)) {
                    boolean expanded = attrs.getAttributeBooleanValue(i, false);
                    expansion = expanded ? 1f : 0f;
                    state = expanded ? State.EXPANDED : State.COLLAPSED;
                } else if ("el_duration".equals(name)) {
                    duration = attrs.getAttributeIntValue(i, duration);
                }
            }
        }
    }

    /** True when expanded or expanding. */
    public boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void toggle(boolean animate) {
        setExpanded(!isExpanded(), animate);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == isExpanded()) return;
        if (animator != null) animator.cancel();
        float target = expand ? 1f : 0f;
        if (!animate || duration <= 0) {
            setExpansion(target, expand ? State.EXPANDED : State.COLLAPSED);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            boolean done = a.getAnimatedFraction() >= 1f;
            int moving = expand ? State.EXPANDING : State.COLLAPSING;
            setExpansion(value, done ? (expand ? State.EXPANDED : State.COLLAPSED) : moving);
        });
        // The state changes at once, so isExpanded answers the direction of a running animation.
        state = expand ? State.EXPANDING : State.COLLAPSING;
        animator.start();
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void setExpansion(float expansion, int state) {
        boolean changed = this.expansion != expansion || this.state != state;
        this.expansion = expansion;
        this.state = state;
        setVisibility(state == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (changed && listener != null) listener.onExpansionUpdate(expansion, state);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (state == State.COLLAPSED) setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children keep their full height (and are clipped); only this layout shrinks.
        int fullHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(fullHeight * expansion));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }
}
