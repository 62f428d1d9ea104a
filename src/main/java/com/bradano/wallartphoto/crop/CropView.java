/*
 * Shows a picture scaled to the view's width and lets the user drag and resize a crop rectangle
 * that keeps the aspect ratio of a frame image loaded from the assets under frame/big/. All
 * geometry is in picture pixels: draw scales the canvas by scale and shifts the picture down by
 * topY, and onTouchEvent divides touch points by scale, so rectCrop lives in that space with the
 * offset included. setFrame has to load the frame before setPic or flipPic call resetCrop, which
 * reads the frame size and the measured view size. getRectCrop and getCropPic remove the topY
 * offset to report or cut the chosen area of the picture.
 */
package com.bradano.wallartphoto.crop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.wallartphoto.BitmapEncoder;
import com.bradano.wallartphoto.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropView extends View {

	/**
	 * Codes for the part of the crop rectangle a press landed on; the choice made on ACTION_DOWN
	 * steers every following ACTION_MOVE.
	 */
	private final static int outTouch = 0;
	private final static int centerTouch = 1;
	private final static int leftTouch = 2;
	private final static int topTouch = 3;
	private final static int rightTouch = 4;
	private final static int bottomTouch = 5;

	/**
	 * Modes for flipPic; any value other than 1, 2 or 3 rotates right by 90 degrees.
	 */
	public final static int FLIP_VERTICAL = 1;
	public final static int FLIP_HORIZONTAL = 2;
	public final static int FLIP_LEFT = 3;
	public final static int FLIP_RIGHT = 4;

	/**
	 * View size in screen pixels, taken in onMeasure and read by resetCrop.
	 */
	private int widthView;
	private int heigthView;
	private float cropX;
	private float cropY;

	private int widthPic;
	private int heigthPic;

	/**
	 * Screen pixels per picture pixel, chosen so the picture fills the view width.
	 */
	private float scale;
	/**
	 * Frame height divided by frame width; each resize keeps heigthCrop equal to widthCrop times
	 * this.
	 */
	private float scaleCrop;
	private float widthCrop;
	private float heigthCrop;
	/**
	 * Vertical offset in picture pixels that centers the picture in the view; rectCrop coordinates
	 * include it.
	 */
	private float topY;
	private RectF rectCrop;

	private float touchX;
	private float touchY;
	/**
	 * Center of the rectangle recorded on press; edge drags resize symmetrically about it.
	 */
	private float rectCenterX;
	private float rectCenterY;
	/**
	 * Distance from the touch to the grabbed edge or corner, so the edge follows the finger
	 * instead of jumping to it.
	 */
	private float moveX;
	private float moveY;
	private Bitmap resizeV;
	private Bitmap resizeH;
	private boolean moving = false;
	private int touchState = outTouch;

	private Bitmap crop;
	private Bitmap pic;

	/**
	 * Set once the picture has been flipped or rotated.
	 */
	public boolean isTransform = false;
	File fileCrop;
	
	/**
	 * Frame file name under frame/big/, read again by getCropPic for the output size.
	 */
	private String frameCrop = "01.png";
	
	public CropView(Context context) {
		super(context);
		init();
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthView = MeasureSpec.getSize(widthMeasureSpec);
		heigthView = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// render background
		Paint pntBack = new Paint();
		pntBack.setColor(Color.parseColor("#fc7b08"));
		canvas.drawPaint(pntBack);

		if (pic != null) {
			// From here on all drawing uses picture pixels, matching rectCrop.
			canvas.scale(scale, scale);

			// draw image
			canvas.drawBitmap(pic, 0, topY, null);

			// draw frame semi-transparent
			Paint paint1 = new Paint();
			// Alpha 75 of 255 lets the picture show through the frame.
			paint1.setAlpha(75);
			canvas.drawBitmap(crop, null, rectCrop, paint1);

			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#1857ad"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			// Draw the border, then center a handle on the midpoint of each edge: resizeH on left
			// and right, its rotated copy resizeV on top and bottom.
			canvas.drawRect(rectCrop, paint);

			// draw resize
			canvas.drawBitmap(resizeH, rectCrop.left - resizeH.getWidth() / 2f,
					rectCrop.top + (heigthCrop / 2 - resizeH.getHeight() / 2f),
					null);
			canvas.drawBitmap(resizeH, rectCrop.right - resizeH.getWidth() / 2f,
					rectCrop.top + (heigthCrop / 2 - resizeH.getHeight() / 2f),
					null);
			canvas.drawBitmap(resizeV,
					rectCrop.left + widthCrop / 2 - resizeV.getWidth() / 2f,
					rectCrop.top - resizeV.getHeight() / 2f, null);
			canvas.drawBitmap(resizeV,
					rectCrop.left + widthCrop / 2 - resizeV.getWidth() / 2f,
					rectCrop.bottom - resizeV.getHeight() / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Convert to picture pixels so touches compare directly with rectCrop.
		touchX = event.getX() / scale;
		touchY = event.getY() / scale;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Capture the center and offsets before classifying; the right, top and bottom cases
			// replace the offset with one measured from their own edge.
			rectCenterX = rectCrop.left + widthCrop / 2;
			rectCenterY = rectCrop.top + heigthCrop / 2;
			moveX = touchX - rectCrop.left;
			moveY = touchY - rectCrop.top;

			// Regions are tested in this order with an 80 picture-pixel band: the center needs
			// more than 80 inside every edge, then left, right, top and bottom bands reach 80 to
			// either side of the edge. Example: rect left 100, right 600, top 200, bottom 700; a
			// press at (150, 400) misses the center (x not above 180) and falls in the left band.
			if (touchX > rectCrop.left + 80 && touchX < rectCrop.right - 80
					&& touchY > rectCrop.top + 80
					&& touchY < rectCrop.bottom - 80) {
				touchState = centerTouch;
			} else if (touchX >= rectCrop.left - 80
					&& touchX <= rectCrop.left + 80 && touchY >= rectCrop.top
					&& touchY <= rectCrop.bottom) {
				touchState = leftTouch;
			} else if (touchX >= rectCrop.right - 80
					&& touchX <= rectCrop.right + 80 && touchY >= rectCrop.top
					&& touchY <= rectCrop.bottom) {
				touchState = rightTouch;
				moveX = touchX - rectCrop.right;
			} else if (touchX > rectCrop.left && touchX < rectCrop.right
					&& touchY >= rectCrop.top - 80
					&& touchY <= rectCrop.top + 80) {
				touchState = topTouch;
				moveY = touchY - rectCrop.top;
			} else if (touchX > rectCrop.left && touchX < rectCrop.right
					&& touchY >= rectCrop.bottom - 80
					&& touchY <= rectCrop.bottom + 80) {
				touchState = bottomTouch;
				moveY = touchY - rectCrop.bottom;
			} else {
				touchState = outTouch;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving keeps the size and clamps the rectangle inside the picture, 0 to widthPic
			// horizontally and topY to topY + heigthPic vertically.
			if (touchState == centerTouch) {
				rectCrop.left = (touchX - moveX);
				if (rectCrop.left < 0) {
					rectCrop.left = 0;
				} else if (rectCrop.left + widthCrop > widthPic) {
					rectCrop.left = widthPic - widthCrop;
				}

				rectCrop.top = (touchY - moveY);
				if (rectCrop.top < topY) {
					rectCrop.top = topY;
				} else if (rectCrop.top + heigthCrop > topY + heigthPic) {
					rectCrop.top = topY + heigthPic - heigthCrop;
				}

				rectCrop.right = rectCrop.left + widthCrop;
				rectCrop.bottom = rectCrop.top + heigthCrop;
			} else if (touchState == leftTouch) {
				// The left edge may not cross the center; width is twice its distance to the
				// center and height follows the frame ratio. Example: center 500, left dragged to
				// 300, ratio 1.5 gives width 400 and height 600; with a 500-pixel-tall picture
				// height becomes 500 and width 333.33.
				rectCrop.left = (touchX - moveX);
				if (rectCrop.left < 0) {
					rectCrop.left = 0;
				} else if (rectCrop.left > rectCenterX - 1) {
					rectCrop.left = rectCenterX - 1;
				}
				widthCrop = (rectCenterX - rectCrop.left) * 2;
				heigthCrop = widthCrop * scaleCrop;
				if (heigthCrop > heigthPic) {
					heigthCrop = heigthPic;
					widthCrop = heigthPic / scaleCrop;
				}

				rectCrop.right = rectCrop.left + widthCrop;
				rectCrop.top = rectCenterY - heigthCrop / 2;
				rectCrop.bottom = rectCrop.top + heigthCrop;
				// If the symmetric growth pushed the right edge past the picture, pin it, size
				// from the left edge and move the center, then slide the rectangle vertically back
				// inside the picture.
				if (rectCrop.right > widthPic) {
					rectCrop.right = widthPic;
					widthCrop = rectCrop.right - rectCrop.left;
					heigthCrop = widthCrop * scaleCrop;
					if (heigthCrop > heigthPic) {
						heigthCrop = heigthPic;
						widthCrop = heigthCrop / scaleCrop;
					}
					rectCenterX = rectCrop.left + widthCrop / 2;
					rectCrop.top = rectCenterY - heigthCrop / 2;
					if (rectCrop.top < topY) {
						rectCrop.top = topY;
						rectCenterY = rectCrop.top + heigthCrop / 2;
					}

					rectCrop.bottom = rectCrop.top + heigthCrop;
					if (rectCrop.bottom > topY + heigthPic) {
						rectCrop.bottom = topY + heigthPic;
						rectCrop.top = rectCrop.bottom - heigthCrop;
						rectCenterY = rectCrop.top + heigthCrop / 2;
					}

				} else if (rectCrop.top < topY) {
					// No right overflow, so only a vertical overflow can remain, fixed by sliding
					// without changing the size.
					rectCrop.top = topY;

					rectCrop.bottom = topY + heigthCrop;
					rectCenterY = rectCrop.top + heigthCrop / 2;
				} else if (rectCrop.bottom > topY + heigthPic) {
					rectCrop.bottom = topY + heigthPic;
					rectCrop.top = rectCrop.bottom - heigthCrop;
					rectCenterY = rectCrop.top + heigthCrop / 2;
				}

			} else if (touchState == rightTouch) {
				// Mirror of the left-edge case: the right edge stays at least 1 past the center,
				// and an overflow past 0 on the left is pinned and resolved the same way.
				rectCrop.right = (touchX - moveX);
				if (rectCrop.right > widthPic) {
					rectCrop.right = widthPic;
				} else if (rectCrop.right < rectCenterX + 1) {
					rectCrop.right = rectCenterX + 1;
				}
				widthCrop = (rectCrop.right - rectCenterX) * 2;
				heigthCrop = widthCrop * scaleCrop;
				if (heigthCrop > heigthPic) {
					heigthCrop = heigthPic;
					widthCrop = heigthCrop / scaleCrop;
				}

				rectCrop.left = rectCrop.right - widthCrop;
				rectCrop.top = rectCenterY - heigthCrop / 2;
				rectCrop.bottom = rectCrop.top + heigthCrop;

				if (rectCrop.left < 0) {
					rectCrop.left = 0;
					widthCrop = rectCrop.right - rectCrop.left;
					heigthCrop = widthCrop * scaleCrop;
					if (heigthCrop > heigthPic) {
						heigthCrop = heigthPic;
						widthCrop = heigthCrop / scaleCrop;
					}
					rectCenterX = rectCrop.left + widthCrop / 2;
					rectCrop.top = rectCenterY - heigthCrop / 2;
					if (rectCrop.top < topY) {
						rectCrop.top = topY;
						rectCenterY = topY + heigthCrop / 2;
					}

					rectCrop.bottom = rectCrop.top + heigthCrop;
					if (rectCrop.bottom > topY + heigthPic) {
						rectCrop.bottom = topY + heigthPic;
						rectCrop.top = rectCrop.bottom - heigthCrop;
						rectCenterY = rectCrop.top + heigthCrop / 2;
					}

				} else if (rectCrop.top < topY) {
					rectCrop.top = topY;
					rectCenterY = topY + heigthCrop / 2;
					rectCrop.bottom = rectCrop.top + heigthCrop;
				} else if (rectCrop.bottom > topY + heigthPic) {
					rectCrop.bottom = topY + heigthPic;
					rectCrop.top = rectCrop.bottom - heigthCrop;
					rectCenterY = rectCrop.top + heigthCrop / 2;
				}
			} else if (touchState == topTouch) {
				// Top-edge drag: height comes from twice the distance to the center and width from
				// the ratio, capped at widthPic; overflow below the picture is pinned and
				// resolved, otherwise left or right overflow is fixed by sliding.
				rectCrop.top = (touchY - moveY);
				if (rectCrop.top < topY) {
					rectCrop.top = topY;
				} else if (rectCrop.top > rectCenterY - 1) {
					rectCrop.top = rectCenterY - 1;
				}
				heigthCrop = (rectCenterY - rectCrop.top) * 2;
				widthCrop = heigthCrop / scaleCrop;
				if (widthCrop > widthPic) {
					widthCrop = widthPic;
					heigthCrop = widthCrop * scaleCrop;
				}

				rectCrop.bottom = rectCrop.top + heigthCrop;
				rectCrop.left = rectCenterX - widthCrop / 2;
				rectCrop.right = rectCrop.left + widthCrop;
				if (rectCrop.bottom > topY + heigthPic) {
					rectCrop.bottom = topY + heigthPic;
					heigthCrop = rectCrop.bottom - rectCrop.top;
					widthCrop = heigthCrop / scaleCrop;
					if (widthCrop > widthPic) {
						widthCrop = widthPic;
						heigthCrop = widthCrop * scaleCrop;
					}
					rectCenterY = rectCrop.top + heigthCrop / 2;
					rectCrop.left = rectCenterX - widthCrop / 2;
					if (rectCrop.left < 0) {
						rectCrop.left = 0;
						rectCenterX = rectCrop.left + widthCrop / 2;
					}

					rectCrop.right = rectCrop.left + widthCrop;
					if (rectCrop.right > widthPic) {
						rectCrop.right = widthPic;
						rectCrop.left = rectCrop.right - widthCrop;
						rectCenterX = rectCrop.left + widthCrop / 2;
					}
				} else if (rectCrop.left < 0) {
					rectCrop.left = 0;
					rectCenterX = rectCrop.left + widthCrop / 2;
					rectCrop.right = rectCrop.left + widthCrop;
				} else if (rectCrop.right > widthPic) {
					rectCrop.right = widthPic;
					rectCrop.left = rectCrop.right - widthCrop;
					rectCenterX = rectCrop.left + widthCrop / 2;
				}

			} else if (touchState == bottomTouch) {
				// Mirrors the top-edge case, pinning an overflow above topY instead.
				rectCrop.bottom = (touchY - moveY);
				if (rectCrop.bottom > topY + heigthPic) {
					rectCrop.bottom = topY + heigthPic;
				} else if (rectCrop.bottom < rectCenterY + 1) {
					rectCrop.bottom = rectCenterY + 1;
				}
				heigthCrop = (rectCrop.bottom - rectCenterY) * 2;
				widthCrop = heigthCrop / scaleCrop;
				if (widthCrop > widthPic) {
					widthCrop = widthPic;
					heigthCrop = widthCrop * scaleCrop;
				}

				rectCrop.top = rectCrop.bottom - heigthCrop;
				rectCrop.left = rectCenterX - widthCrop / 2;
				rectCrop.right = rectCrop.left + widthCrop;
				if (rectCrop.top < topY) {
					rectCrop.top = topY;
					heigthCrop = rectCrop.bottom - rectCrop.top;
					widthCrop = heigthCrop / scaleCrop;
					if (widthCrop > widthPic) {
						widthCrop = widthPic;
						heigthCrop = widthCrop * scaleCrop;
					}
					rectCenterY = rectCrop.top + heigthCrop / 2;
					rectCrop.left = rectCenterX - widthCrop / 2;
					if (rectCrop.left < 0) {
						rectCrop.left = 0;
						rectCenterX = rectCrop.left + widthCrop / 2;
					}

					rectCrop.right = rectCrop.left + widthCrop;
					if (rectCrop.right > widthPic) {
						rectCrop.right = widthPic;
						rectCrop.left = rectCrop.right - widthCrop;
						rectCenterX = rectCrop.left + widthCrop / 2;
					}
				} else if (rectCrop.left < 0) {
					rectCrop.left = 0;
					rectCenterX = rectCrop.left + widthCrop / 2;
					rectCrop.right = rectCrop.left + widthCrop;
				} else if (rectCrop.right > widthPic) {
					rectCrop.right = widthPic;
					rectCrop.left = rectCrop.right - widthCrop;
					rectCenterX = rectCrop.left + widthCrop / 2;
				}
			}

			// Marks a drag so the redraw below runs; the press alone draws nothing new.
			moving = true;
			break;
		default:
			// Release, cancel and any other action end the drag.
			touchState = outTouch;
			moving = false;
			break;
		}

		if (touchState != outTouch && moving) {
			invalidate();
		}

		// Consuming every event, including the press, keeps the move events of the gesture coming
		// to this view.
		return true;
	}

	/**
	 * Recomputes scale and the default crop for the new picture, so the frame and the view size
	 * must already be set.
	 */
	public void setPic(Bitmap pic) {
		this.pic = pic;
		resetCrop();
	}

	/**
	 * Loads the bitmap drawn over the crop, which also defines the aspect ratio; the rectangle
	 * itself is not recomputed here. On an IOException the stack trace is printed and crop keeps
	 * its earlier bitmap.
	 */
	public void setFrame(String frame) {
		frameCrop = frame;
		AssetManager manager = getContext().getResources().getAssets();
		InputStream is;
		try {
			is = manager.open("frame/big/"+frame);
			crop = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Once recycled, pic is null and draw shows only the background.
	 */
	public void recyclePic() {
		if (pic != null && !pic.isRecycled()) {
			pic.recycle();
			pic = null;
		}
	}

	/**
	 * The frame's longer side gets 80% of the picture's shorter side, and the rectangle is
	 * centered in the view, which also centers it on the picture. Example: picture 1000x1500 and a
	 * 600x900 frame give ratio 1.5, height 800, width 533.33 and left (1000 - 533.33) / 2 =
	 * 233.33, since widthView / scale equals widthPic.
	 */
	private void resetCrop() {
		widthPic = pic.getWidth();
		heigthPic = pic.getHeight();
		scale = widthView / (float) widthPic;
		// View height in picture pixels minus picture height, halved; negative when the scaled
		// picture is taller than the view.
		topY = (heigthView / scale - heigthPic) / 2;
		scaleCrop = crop.getHeight() / (float) crop.getWidth();

		if (crop.getWidth() >= crop.getHeight()) {
			widthCrop = 80 * Math.min(widthPic, heigthPic) / (float) 100;
			heigthCrop = widthCrop * scaleCrop;
		} else {
			heigthCrop = 80 * Math.min(widthPic, heigthPic) / (float) 100;
			widthCrop = heigthCrop / scaleCrop;
		}

		cropX = (widthView / scale - widthCrop) / 2;
		cropY = (heigthView / scale - heigthCrop) / 2;
		rectCrop.top = cropY;
		rectCrop.left = cropX;
		rectCrop.right = cropX + widthCrop;
		rectCrop.bottom = cropY + heigthCrop;
		invalidate();
	}

	/**
	 * Replaces the picture with a mirrored or rotated copy and resets the crop, since rotation
	 * swaps width and height and so changes scale and topY.
	 */
	public void flipPic(int flipMode) {
		Matrix matrix = new Matrix();
		if (flipMode == FLIP_VERTICAL) {
			matrix.preScale(1.0f, -1.0f);
		} else if (flipMode == FLIP_HORIZONTAL) {
			matrix.preScale(-1.0f, 1.0f);
		} else if (flipMode == FLIP_LEFT) {
			matrix.postRotate(-90);
		} else {
			matrix.postRotate(90);
		}

		isTransform = true;
		pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(),
				matrix, false);
		resetCrop();
	}

	/**
	 * Returns a copy in the picture's own pixel coordinates, with the topY offset removed.
	 */
	public RectF getRectCrop() {
		RectF rect = new RectF();
		rect.left = rectCrop.left;
		rect.right = rectCrop.right;
		rect.top = rectCrop.top - topY;
		rect.bottom = rectCrop.bottom - topY;
		return rect;
	}

	public float getWidthPic() {
		return widthPic;
	}

	public float getHeigthPic() {
		return heigthPic;
	}

	/**
	 * Cuts the crop area from the picture, truncating the bounds to whole pixels, then scales it
	 * to the frame asset's pixel size.
	 */
	public Bitmap getCropPic() {
		int x = (int) rectCrop.left;
		int y = (int) (rectCrop.top - topY);
		int width = (int) (rectCrop.right - rectCrop.left);
		int height = (int) (rectCrop.bottom - rectCrop.top);
		Bitmap img = Bitmap.createBitmap(pic, x, y, width, height);
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the frame's dimensions into outWidth and outHeight, without decoding its
			// pixels.
			options.inJustDecodeBounds = true;
			InputStream is = getContext().getAssets().open("frame/big/"+frameCrop);
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			img = BitmapEncoder.getResizedBitmap(img, options.outWidth,
					options.outHeight);
		} catch (IOException e) {
			// If the frame can't be read, the unscaled cut-out is returned.
			e.printStackTrace();
		}

		return img;
	}

	// ============ INITIALIZATION ============================

	private void init() {
		// Creates the rectangle and the handle bitmaps used by every draw; resizeV is resizeH
		// turned 90 degrees.
		rectCrop = new RectF();
		resizeH = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.resize_rect);
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		resizeV = Bitmap.createBitmap(resizeH, 0, 0, resizeH.getWidth(),
				resizeH.getHeight(), matrix, false);

	}


}
