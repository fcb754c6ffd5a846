/*
 * Shows an achievement message, building its layout each time show is called. ui_tmpl selects one
 * of two layouts: a box with up to three star images and a close button, or a full view with a
 * circle-clipped background image. After the layout is built, msg and val are joined into the
 * message text and animation_tmpl picks the window animation style, all before the platform show
 * runs. ui_tmpl has to match one of the two names before show, since only those layouts provide
 * the message view.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AchievementDialog extends Dialog{
	
	private LinearLayout starsContainer;
	private ImageView	 starsLeft;
	private ImageView    starsCenter;
	private ImageView	 starsRight;
	/**
	 * Compared case-insensitively against award_box_view and award_full_view; the empty default
	 * matches neither.
	 */
	private String ui_tmpl = "";
	private String msg = "";
	private TextView message;
	private String val = "";
	private Button close;
	private String animation_tmpl = "zoom_animation";
	/**
	 * Guards requestWindowFeature so repeated show calls request the no-title feature only once;
	 * the feature has to be requested before setContentView.
	 */
	private boolean noTitleRequested = false;
	
	public AchievementDialog(Context context) {
		super(context);
	}
	public AchievementDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);	
	}
	public AchievementDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void show(){
		// Layout, text and animation are prepared before the platform show, so the dialog first
		// appears fully built.
		init();
		super.show();
	}
	
	private void init(){
		//init all the fields
		if(this.ui_tmpl.compareToIgnoreCase("award_box_view") == 0){
			init_award_box();
		}
		if(this.ui_tmpl.compareToIgnoreCase("award_full_view") == 0){
			init_award_full();
		}
		
		//set all the data
		setMessage();
		
		//set animation
		setAnimation();
	}
	private void setMessage(){
		// Joins with one space; e.g. msg "Level" and val "5" give "Level 5", and an empty val
		// leaves a trailing space.
		setMessage(this.msg + " " + this.val);
	}
	
	private void init_award_box(){
		if(!noTitleRequested){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			noTitleRequested = true;
		}
		getWindow().setBackgroundDrawable(
		        new ColorDrawable(Color.parseColor("#D8000000")));
		setContentView(R.layout.achievement_dialog_layout);
		
		starsContainer = (LinearLayout)findViewById(R.id.startsContainer);
		starsLeft = (ImageView)findViewById(R.id.leftStar);
		message = (TextView)findViewById(R.id.message);
		starsCenter = (ImageView)findViewById(R.id.centerStar);
		starsRight = (ImageView)findViewById(R.id.rightStar);
		close = (Button)findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AchievementDialog.this.dismiss();
			}
		});
		
		// On every draw pass the center star is moved down by half its measured height, e.g. 60 px
		// for a 120 px star; because the translation is set absolutely, repeated draws do not add
		// up.
		ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
			
			@Override
			public void onDraw() {
				int starsCenterHeight = starsCenter.getMeasuredHeight();
				//Now the top of the center start should be down only half of it's height off it's starting position so top of the screen
				starsCenter.setTranslationY(starsCenterHeight/2);	
			}
		};
		starsCenter.getViewTreeObserver().addOnDrawListener(drawListener);
		
		//bring the start container to the top
		starsContainer.bringToFront();
		starsContainer.invalidate();
		
		setCountStarVisible(1); // only the center star is visible.
	}
	
	private void hideAllStars(){
		starsCenter.setVisibility(View.INVISIBLE);
		starsLeft.setVisibility(View.INVISIBLE);
		starsRight.setVisibility(View.INVISIBLE);
	}
	
	private void setCountStarVisible(int countStarVisible){
		// All three stars are hidden first, so each count shows exactly that many from the center
		// outward; counts outside 1 to 3 leave every star hidden.
		hideAllStars();
		switch (countStarVisible) {
		case 3 :
			starsCenter.setVisibility(View.VISIBLE);
			starsLeft.setVisibility(View.VISIBLE);
			starsRight.setVisibility(View.VISIBLE);
			break;
		case 2:
			starsCenter.setVisibility(View.VISIBLE);
			starsLeft.setVisibility(View.VISIBLE);
			break;
		case 1:
			starsCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void setAnimation(){
		// Zoom is the starting value, so any name other than translate_animation, zoom_animation
		// included, ends with the zoom style.
		int res = R.style.ZoomInZoomOutAnimationDialog;
		if(animation_tmpl.compareToIgnoreCase("zoom_animation") == 0){
			res = R.style.ZoomInZoomOutAnimationDialog;
		}
		
		if(animation_tmpl.compareToIgnoreCase("translate_animation") == 0){
			res =R.style.LeftInRightOutAnimationDialog;
		}

		
		if(res!=-1){
			// The chosen style goes into the window's layout attributes, which is where a dialog
			// window takes its enter and exit animations from.
			WindowManager.LayoutParams lpDialog = getWindow().getAttributes();
			lpDialog.windowAnimations = res;
			getWindow().setAttributes(lpDialog);
		}
	}
	
	//=========================
	//AWARD FULL TEMPLATE
	//=========================
	private void init_award_full(){
		if(!noTitleRequested){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			noTitleRequested = true;
		}
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#D8000000")));
		setContentView(R.layout.achievement_dialog_random_layout);
		message = (TextView)findViewById(R.id.message);
		ImageView circle =(ImageView)findViewById(R.id.background);
		// The bitmap is decoded through the application context's resources and shown as its
		// circle-clipped copy.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.background_achievement_dialog_2x);	
		circle.setImageBitmap(getBitmapClippedCircle(bitmap));
	}
	
	
	
	
	private void setMessage(String message_s){
		// message is only set by the two layout builders, so this runs after one of them.
		this.message.setText(message_s);
	}
	
	public static Bitmap getBitmapClippedCircle(Bitmap bitmap) {

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// The output has the input's size and starts fully transparent, so everything outside the
		// clip stays transparent.
		final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		final Path path = new Path();
		// Center and radius use integer division before the float cast; e.g. a 200 x 300 bitmap
		// gets center (100, 150) and radius min(200, 150) = 150.
		path.addCircle(
		    (float)(width / 2)
		  , (float)(height / 2)
		  , (float) Math.min(width, (height / 2))
		  , Path.Direction.CCW
		  );

		final Canvas canvas = new Canvas(outputBitmap);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return outputBitmap;
	}
	
	public Bitmap getRoundedBitmap(Bitmap bitmap){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	                .getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);

	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

	        paint.setAntiAlias(true);
	        // After clearing to transparent, a filled anti-aliased circle of radius width/2 is
	        // drawn, then SRC_IN paints the bitmap only where that circle has coverage.
	        canvas.drawARGB(0, 0, 0, 0);
	        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
	                bitmap.getWidth() / 2, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);

	        return output;
	}
	
	public String getUi_tmpl() {
		return ui_tmpl;
	}
	public void setUi_tmpl(String ui_tmpl) {
		this.ui_tmpl = ui_tmpl;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
	public String getAnimation_tmpl() {
		return animation_tmpl;
	}
	public void setAnimation_tmpl(String animation_tmpl) {
		// Null or empty names are ignored, so the previous animation name, zoom by default, is
		// kept.
		if(animation_tmpl!=null){
			if(animation_tmpl.length()>0){
				this.animation_tmpl = animation_tmpl;
			}
		}
	}
}
