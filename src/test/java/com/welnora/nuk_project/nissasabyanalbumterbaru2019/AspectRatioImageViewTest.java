/*
 * Measures AspectRatioImageView under fixed measure specs, with a drawable of known intrinsic
 * size, and checks the resulting box for each aspect mode. It also checks a cap taken from a
 * height ratio of an ancestor found by id. Attributes come from a built attribute set, so each
 * view is created as if inflated from XML with those attributes.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {
    /**
     * A plain activity that only serves as the views' context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** A view in the given mode showing a 160x90 drawable. */
    private AspectRatioImageView view(String mode) {
        AspectRatioImageView view = new AspectRatioImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMode, mode).build());
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(160);
        image.setIntrinsicHeight(90);
        view.setImageDrawable(image);
        return view;
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * An unspecified spec of size 0, which leaves that side for the view to choose.
     */
    private static final int ANY = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    @Test
    public void heightFollowsWidth() {
        AspectRatioImageView view = view("heightFromWidth");
        view.measure(exactly(320), ANY);
        assertEquals(320, view.getMeasuredWidth());
        // The 160x90 image scaled to width 320 gives 320 * 90 / 160 = 180.
        assertEquals(180, view.getMeasuredHeight());
    }

    @Test
    public void widthFollowsHeight() {
        AspectRatioImageView view = view("widthFromHeight");
        view.measure(ANY, exactly(45));
        // The height of 45 scaled back to a width gives 45 * 160 / 90 = 80.
        assertEquals(80, view.getMeasuredWidth());
        assertEquals(45, view.getMeasuredHeight());
    }

    @Test
    public void bothFitTheImageInsideTheBox() {
        AspectRatioImageView view = view("heightFromWidth|widthFromHeight");
        view.measure(exactly(300), exactly(300));
        assertEquals(300, view.getMeasuredWidth());
        // With both modes the 16:9 image must fit inside the 300x300 box, so the width of 300
        // limits it: 300 * 90 / 160 = 168.75, expected here as 169.
        assertEquals(169, view.getMeasuredHeight());
    }

    /** A view in the given mode, capped at half the height of its ancestor item_root, showing a drawable of that size. */
    private AspectRatioImageView anchoredView(String mode, int width, int height) {
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectMode, mode)
                .addAttribute(R.attr.ratioAnchor, "@id/item_root")
                .addAttribute(R.attr.heightRatio, "0.5")
                .build());
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(width);
        image.setIntrinsicHeight(height);
        view.setImageDrawable(image);
        return view;
    }

    @Test
    public void anchorAncestorCapsTheBox() {
        AspectRatioImageView view = anchoredView("heightFromWidth|widthFromHeight", 100, 100);
        FrameLayout anchor = new FrameLayout(activity);
        anchor.setId(R.id.item_root);
        anchor.addView(view);
        // The anchor is never measured, so its only height is the 200 in these layout params; half
        // of it, 100, caps the box.
        anchor.setLayoutParams(new FrameLayout.LayoutParams(400, 200));
        view.measure(exactly(400), exactly(400));
        // A square image in a box capped at 400 wide and 100 high fits as 100x100.
        assertEquals(100, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void anAnchorThatNoAncestorHasLeavesTheBoxAsItIs() {
        AspectRatioImageView view = anchoredView("heightFromWidth", 160, 90);
        // The walk up from the view passes the window's root, whose parent is no view.
        activity.setContentView(view);
        view.measure(exactly(320), ANY);
        // Same result as heightFollowsWidth: with no ancestor of that id no cap applies, and a
        // width of 320 still gives 180.
        assertEquals(180, view.getMeasuredHeight());
    }
}
