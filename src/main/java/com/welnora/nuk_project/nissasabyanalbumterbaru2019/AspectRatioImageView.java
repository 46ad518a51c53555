/*
 * Sizes an ImageView from the drawable's aspect ratio, driven by XML attributes read once in the
 * constructor. The aspectMode bit mask picks one of three rules: height from width, width from
 * height, or both bits to fit the whole image in the available box. Before that rule applies, the
 * available size can be capped to a fraction of a chosen ancestor view. With no drawable, an
 * unsized drawable or no mode bits, measuring falls back to the plain ImageView behaviour.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
   private final int anchorId;
   private final boolean heightFromWidth;
   private final double heightRatio;
   private final boolean widthFromHeight;
   private final double widthRatio;

   public AspectRatioImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
      // aspectMode is a bit mask: bit 1 derives height from width, bit 2 derives width from
      // height, and both together fit the image inside the box.
      this.heightFromWidth = (array.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 1) == 1;
      this.widthFromHeight = (array.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 2) == 2;
      // -1 means no anchor ancestor, which turns off the size limit in onMeasure.
      this.anchorId = array.getResourceId(R.styleable.AspectRatioImageView_ratioAnchor, -1);
      this.widthRatio = array.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
      this.heightRatio = array.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
      array.recycle();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int hPadding = this.getPaddingLeft() + this.getPaddingRight();
      int vPadding = this.getPaddingTop() + this.getPaddingBottom();
      // Sizes are kept as doubles without padding, so the ratio math works on the content area and
      // padding is added back at the end.
      double width = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
      double height = MeasureSpec.getSize(heightMeasureSpec) - vPadding;
      // The anchor limit applies only when at least one ratio differs from 1.0.
      if(this.anchorId != -1 && (this.widthRatio != 1.0 || this.heightRatio != 1.0)) {
         // Limit the available size to a fraction of the anchor ancestor's size
         for(ViewParent parent = this.getParent(); parent instanceof View; parent = parent.getParent()) {
            if(((View)parent).getId() == this.anchorId) {
               ViewGroup.LayoutParams anchorLayoutParams = ((View)parent).getLayoutParams();
               if(anchorLayoutParams != null) {
                  double anchorWidth;
                  // A fixed layout width (above 0) is used as given; match_parent or wrap_content
                  // fall back to the anchor's last measured width.
                  if(anchorLayoutParams.width > 0) {
                     anchorWidth = anchorLayoutParams.width;
                  } else {
                     anchorWidth = ((View)parent).getMeasuredWidth();
                  }

                  // For example, an anchor 1000 px wide, widthRatio 0.5 and 20 px horizontal
                  // padding give 480, so an available width of 600 drops to 480.
                  anchorWidth = anchorWidth * this.widthRatio - hPadding;
                  double anchorHeight;
                  if(anchorLayoutParams.height > 0) {
                     anchorHeight = anchorLayoutParams.height;
                  } else {
                     anchorHeight = ((View)parent).getMeasuredHeight();
                  }

                  anchorHeight = anchorHeight * this.heightRatio - vPadding;
                  // A limit at or below 0, such as an anchor not yet measured, is ignored instead
                  // of collapsing the view.
                  if(anchorWidth > 0.0 && width > anchorWidth) {
                     width = anchorWidth;
                  }

                  if(anchorHeight > 0.0 && height > anchorHeight) {
                     height = anchorHeight;
                  }
               }
               break;
            }
         }
      }

      Drawable drawable = this.getDrawable();
      if(drawable != null) {
         double imageWidth;
         double imageHeight;
         double ratio;
         if(this.heightFromWidth && this.widthFromHeight) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            if(imageWidth > 0.0 && imageHeight > 0.0) {
               // Fit mode uses the smaller scale so both sides stay within bounds: a 200x100 image
               // in a 300x300 box gives min(1.5, 3.0) = 1.5, so the view measures 300x150 plus
               // padding.
               ratio = Math.min(Math.abs(width / imageWidth), Math.abs(height / imageHeight));
               // Adding 0.5 before the int cast rounds to the nearest pixel.
               super.onMeasure(MeasureSpec.makeMeasureSpec((int)(imageWidth * ratio + 0.5) + hPadding, MeasureSpec.EXACTLY),
                     MeasureSpec.makeMeasureSpec((int)(imageHeight * ratio + 0.5) + vPadding, MeasureSpec.EXACTLY));
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         if(this.heightFromWidth) {
            imageWidth = drawable.getIntrinsicWidth();
            if(imageWidth > 0.0) {
               imageHeight = drawable.getIntrinsicHeight();
               // For example, 300 px of available width and a 200x100 image give a height of 300 *
               // 100 / 200 = 150; the incoming width spec is kept as is.
               ratio = width * imageHeight / imageWidth;
               heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(ratio + 0.5) + vPadding, MeasureSpec.EXACTLY);
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         if(this.widthFromHeight) {
            imageHeight = drawable.getIntrinsicHeight();
            if(imageHeight > 0.0) {
               imageWidth = drawable.getIntrinsicWidth();
               ratio = height * imageWidth / imageHeight;
               // Mirror of the height-from-width case: the width is derived from the available
               // height and the height spec is kept.
               super.onMeasure(MeasureSpec.makeMeasureSpec((int)(ratio + 0.5) + hPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         // Reached when aspectMode has neither bit set, so the drawable's ratio is not applied.
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }
}
