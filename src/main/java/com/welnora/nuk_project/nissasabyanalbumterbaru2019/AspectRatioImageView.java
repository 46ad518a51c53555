package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Sizes itself from the drawable's intrinsic aspect ratio, optionally capped by a fraction of a
 * named ancestor's size.
 */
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
      TypedArray array = context.obtainStyledAttributes(attrs, StyleableResources.styleable.AspectRatioImageView, defStyle, 0);
      // Attribute 0 is a bit mask: bit 1 derives height from width, bit 2 derives width from
      // height, and both together fit the image inside the box.
      this.heightFromWidth = (array.getInt(0, 0) & 1) == 1;
      this.widthFromHeight = (array.getInt(0, 0) & 2) == 2;
      // -1 means no anchor, which disables the ancestor cap.
      this.anchorId = array.getResourceId(2, -1);
      this.widthRatio = (double)array.getFloat(3, 1.0F);
      this.heightRatio = (double)array.getFloat(1, 1.0F);
      array.recycle();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      int hPadding = this.getPaddingLeft() + this.getPaddingRight();
      int vPadding = this.getPaddingTop() + this.getPaddingBottom();
      double width = (double)(MeasureSpec.getSize(widthMeasureSpec) - hPadding);
      double height = (double)(MeasureSpec.getSize(heightMeasureSpec) - vPadding);
      // With both ratios at 1.0 the anchor is ignored, even if it is set.
      if(this.anchorId != -1 && (this.widthRatio != 1.0D || this.heightRatio != 1.0D)) {
         // Limit the available size to a fraction of the anchor ancestor's size
         for(ViewParent parent = this.getParent(); parent instanceof View; parent = parent.getParent()) {
            if(((View)parent).getId() == this.anchorId) {
               ViewGroup.LayoutParams anchorLayoutParams = ((View)parent).getLayoutParams();
               if(anchorLayoutParams != null) {
                  double anchorWidth;
                  // A fixed layout size wins; otherwise the anchor's last measured size is used,
                  // which may be 0 on the first pass.
                  if(anchorLayoutParams.width > 0) {
                     anchorWidth = (double)anchorLayoutParams.width;
                  } else {
                     anchorWidth = (double)((View)parent).getMeasuredWidth();
                  }

                  // Example: anchor 400 wide, ratio 0.5, padding 20, gives a cap of 180.
                  anchorWidth = anchorWidth * this.widthRatio - (double)hPadding;
                  double anchorHeight;
                  if(anchorLayoutParams.height > 0) {
                     anchorHeight = (double)anchorLayoutParams.height;
                  } else {
                     anchorHeight = (double)((View)parent).getMeasuredHeight();
                  }

                  anchorHeight = anchorHeight * this.heightRatio - (double)vPadding;
                  // A cap of 0 or below is ignored, so an unmeasured anchor never shrinks the
                  // view.
                  if(anchorWidth > 0.0D && width > anchorWidth) {
                     width = anchorWidth;
                  }

                  if(anchorHeight > 0.0D && height > anchorHeight) {
                     height = anchorHeight;
                  }
               }
               // Only the nearest matching ancestor is used.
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
            imageWidth = (double)drawable.getIntrinsicWidth();
            imageHeight = (double)drawable.getIntrinsicHeight();
            if(imageWidth > 0.0D && imageHeight > 0.0D) {
               // Uses the smaller scale so the whole image fits. Example: box 300x300, image
               // 600x400, scale 0.5, giving 300x200 plus padding.
               ratio = Math.min(Math.abs(width / imageWidth), Math.abs(height / imageHeight));
               widthSize = MeasureSpec.makeMeasureSpec((int)(imageWidth * ratio + 0.5D) + hPadding, 1073741824);
               // This variable is reused to hold a height spec, not a mode; 1073741824 is
               // MeasureSpec.EXACTLY.
               heightMode = MeasureSpec.makeMeasureSpec((int)(imageHeight * ratio + 0.5D) + vPadding, 1073741824);
               super.onMeasure(widthSize, heightMode);
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         if(this.heightFromWidth) {
            imageWidth = (double)drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1 here, which falls back to normal
            // measuring.
            if(imageWidth > 0.0D) {
               imageHeight = (double)drawable.getIntrinsicHeight();
               // Example: width 300, image 600x400, gives height 200.
               ratio = width * imageHeight / imageWidth;
               heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(ratio + 0.5D) + vPadding, 1073741824);
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         if(this.widthFromHeight) {
            imageHeight = (double)drawable.getIntrinsicHeight();
            if(imageHeight > 0.0D) {
               imageWidth = (double)drawable.getIntrinsicWidth();
               ratio = height * imageWidth / imageHeight;
               widthSize = MeasureSpec.makeMeasureSpec((int)(ratio + 0.5D) + hPadding, 1073741824);
               super.onMeasure(widthSize, heightMeasureSpec);
               return;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
         }

         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }
}
