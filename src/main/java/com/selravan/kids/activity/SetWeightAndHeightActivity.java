/*
 * Runs a five-step wizard that collects a child's gender, weight, height and relation, then a
 * nickname and phone number, and returns them in a UserInfo under "userinfo" with RESULT_OK. The
 * int step picks the stage. Every move goes through switchStep: hideStep undoes the old stage's
 * views, and showStep lays out the new one with fades and a sliding kid image. Weight and height
 * come from the scroll offsets of two rules, converted by pxToWeight and pxToHeight. Both
 * conversions depend on density, which onCreate sets before initViews. A global layout listener
 * rearranges the input stage while the soft keyboard is up.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.selravan.kids.adapter.RelationAdapter;
import com.selravan.kids.entity.RelationShip;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.widget.CharacterInputFilter;
import com.selravan.kids.extra.register.UserInfo;
import com.selravan.kids.extra.view.MyHorizontalScrollView;
import com.selravan.kids.extra.view.MyScrollView;
import com.selravan.kids.yc.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SetWeightAndHeightActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Step values run in wizard order, and the pre and next buttons add or subtract one, so the
	 * values must stay consecutive.
	 */
	private static final int STEP_GENDER = 0;
	private static final int STEP_WEIGHT = 1;
	private static final int STEP_HEIGHT = 2;
	private static final int STEP_RELATION = 3;
	private static final int STEP_INPUT = 4;
	
	/**
	 * Built in initData with the imei and defaults of 140 for height and 40 for weight; the scroll
	 * and click handlers fill in the rest before submit returns it.
	 */
	private UserInfo userInfo;
	
	/**
	 * Starts at STEP_GENDER because an int field defaults to 0; only the ++ and -- in onClick
	 * change it.
	 */
	private int step;
	
	private View rootView;
	private Button preBtn;
	private Button nextBtn;
	private ImageView kidImage;
	/**
	 * Where the kid image is placed after a gender tap; onClick sets kidGenderY to 130 dp for the
	 * girl and 295 dp for the boy.
	 */
	private float kidGenderX;
	private float kidGenderY;
	/**
	 * kidStartX and kidBottomY are the kid's resting spot after the gender step, and kidHeightX
	 * and kidTopY are where it moves during the height step.
	 */
	private float kidStartX;
	private float kidBottomY;
	private float kidHeightX;
	private float kidTopY;
	private View setHeightLayout;
	private View setWeightLayout;
	private View genderLayout;
	private View girlImage;
	private View boyImage;
	
	private View numberLayout;
	private TextView valueText;
	private TextView unitText;
	private MyHorizontalScrollView weightScrollView;
	private MyScrollView heightScrollView;
	// pixels per unit on the weight and height rules
	private float density;
	private View inputLayout;
	private EditText nickNameEdit;
	private EditText phoneEdit;
	private View saveButton;
	/**
	 * Last keyboard state seen on the input step, so the layout changes run once per show or hide
	 * and not on every layout pass.
	 */
	private boolean keyboardVisible;
	/**
	 * Time of the last click accepted by checkClickInterval.
	 */
	private long lastClickTime;
	private GridView relationGridView;
	private RelationAdapter relationAdapter;
	private TextView relationDescText;
	
	/**
	 * Uses the display density: 7 dp on a 2.0-density screen gives 14 px.
	 */
	private float dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (dp * displayMetrics.density);
	}
	
	/**
	 * Rounds scroll pixels to whole units and adds 5: with density 14, scrollX 490 gives 5 + 35 =
	 * 40 kg.
	 */
	private int pxToWeight(int px) {
		return 5 + (int)(px / density + 0.5f);
	}
	
	/**
	 * Height falls as the vertical rule scrolls down: with density 14, scrollY 840 gives 200 - 60
	 * = 140 cm, and offset 0 gives 200.
	 */
	private int pxToHeight(int px) {
		return 200 - (int)(px / density + 0.5f);
	}
	
	/**
	 * Runs after initViews, but the scroll listeners that write into userInfo are attached only
	 * inside posted runnables, which run after onCreate has returned.
	 */
	private void initData() {
		String imei = getIntent().getStringExtra("imei");
		userInfo = new UserInfo();
		userInfo.imei = imei;
		userInfo.height = 140;
		userInfo.weight = 40;
		// Same horizontal spot as kidGenderX; 70 dp is the rest height that resetGenderChoice also
		// animates the kid to.
		kidStartX = AppConfig.screenWidth / 2 - DensityUtil.dip2px(SetWeightAndHeightActivity.this, 56);
		kidBottomY = DensityUtil.dip2px(SetWeightAndHeightActivity.this, 70);
		kidHeightX = AppConfig.screenWidth / 2 - DensityUtil.dip2px(SetWeightAndHeightActivity.this, 110);
		kidTopY = DensityUtil.dip2px(SetWeightAndHeightActivity.this, 180);
	}
	
	/**
	 * Animates translation, not the layout position, so x and y are offsets from where the layout
	 * placed kidImage.
	 */
	private void moveKid(float x, float y) {
		ViewPropertyAnimator.animate(kidImage)
			.translationX(x)
			.translationY(y)
			.setDuration(500)
			.start();
	}
	
	/**
	 * Callers pass (step, ++step) or (step, --step); Java evaluates arguments left to right, so
	 * oldStep is the value from before the change.
	 */
	private void switchStep(int oldStep, int newStep) {
		hideStep(oldStep);
		showStep(newStep);
	}
	
	/**
	 * After the 200 ms fade the view becomes INVISIBLE, so it keeps its space in the layout and
	 * stops taking touches.
	 */
	private void fadeOut(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0);
		animator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animator.setDuration(200).start();
	}
	
	/**
	 * The start delay applies only when positive, and visibility becomes VISIBLE when the 200 ms
	 * animation ends.
	 */
	private void fadeIn(final View view, long delay) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1);
		if(delay > 0) {
			animator.setStartDelay(delay);
		}
		animator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animator.setDuration(200).start();
	}
	
	
	private void initViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView)findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.terminalinfo));
		preBtn = (Button)findViewById(R.id.pre_btn);
		preBtn.setOnClickListener(this);
		nextBtn = (Button)findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		kidImage = (ImageView)findViewById(R.id.kid_iv);
		kidGenderX = AppConfig.screenWidth / 2 - DensityUtil.dip2px(getApplicationContext(), 56);
		
		View weightRule = findViewById(R.id.weight_iv);
		int padding = AppConfig.screenWidth / 2 - (int) getResources().getDimension(R.dimen.weight_rule_margin) - DensityUtil.dip2px(getApplicationContext(), 31);
		weightRule.setPadding(padding, 0, padding + 1, 0);
		setWeightLayout = findViewById(R.id.setWeight_rl); 
		weightScrollView = (MyHorizontalScrollView)findViewById(R.id.weight_hsv);
		// Starting 35 units in makes pxToWeight return 40, the default weight. The listener is
		// attached after this scroll, so the jump does not rewrite userInfo.
		weightScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				weightScrollView.scrollTo((int)(35 * density + 0.5f), 0);
				weightScrollView.setScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
					
					@Override
					public void onScrollChanged(MyHorizontalScrollView scrollView, int l,
							int t, int oldl, int oldt) {
						// Only horizontal movement changes the weight.
						if(l != oldl) {
							userInfo.weight = pxToWeight(l);
							// Weight and height share valueText, and each rule's listener writes
							// to it whenever that rule moves.
							valueText.setText(String.valueOf(userInfo.weight));
						}
						
					}
				});
				
			}
		});
		
		View heightRule = findViewById(R.id.height_iv);
		heightRule.setPadding(0, DensityUtil.dip2px(getApplicationContext(), 85) - (int)(5 * density + 0.5f), 0, DensityUtil.dip2px(this, 251) - (int)(9 * density + 0.5f));
		setHeightLayout = findViewById(R.id.setHeight_rl);
		heightScrollView = (MyScrollView)findViewById(R.id.height_sv);
		heightScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				// Starting 60 units down makes pxToHeight return 140, the default height.
				heightScrollView.scrollTo(0, (int)(60 * density + 0.5f));
				heightScrollView.setScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
					
					@Override
					public void onScrollChanged(MyScrollView scrollView, int l,
							int t, int oldl, int oldt) {
						// Only vertical movement changes the height.
						if(t != oldt) {
							userInfo.height = pxToHeight(t);
							valueText.setText(String.valueOf(userInfo.height));
						}
					}
				});
			}
		});
		
		
		
		numberLayout = findViewById(R.id.setting_number_ll);
		valueText = (TextView)findViewById(R.id.setting_number_tv1);
		unitText = (TextView)findViewById(R.id.setting_number_tv2);
		
		genderLayout = findViewById(R.id.setGender_ll);
		girlImage = findViewById(R.id.gender_girl_iv);
		girlImage.setOnClickListener(this);
		boyImage = findViewById(R.id.gender_boy_iv);
		boyImage.setOnClickListener(this);
		
		inputLayout = findViewById(R.id.input_rl);
		nickNameEdit = (EditText)findViewById(R.id.nick_name_et);
		phoneEdit = (EditText)findViewById(R.id.phone_number_et);
		nickNameEdit.setFilters(new InputFilter[]{new CharacterInputFilter()});
		saveButton = findViewById(R.id.title_save_btn);
		saveButton.setOnClickListener(this);
		
		rootView = findViewById(R.id.root); 
		rootView.getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Keyboard handling applies only on the input step; on other steps, layout
						// passes are ignored and keyboardVisible keeps its last value.
						if(step == STEP_INPUT) {
							// If the window's root view is more than 100 px taller than this view,
							// the soft keyboard is taken to be showing.
							int heightDiff = rootView.getRootView()
									.getHeight()
									- rootView.getHeight();
							if (heightDiff > 100) {
								if (!keyboardVisible) {
									fadeOut(kidImage);
									preBtn.setVisibility(View.INVISIBLE);
									nextBtn.setVisibility(View.INVISIBLE);
									LayoutParams params = (LayoutParams) inputLayout
											.getLayoutParams();
									// A negative bottom margin of 60 dp pushes the input area down
									// while the keyboard is up, and the save button stands in for
									// the hidden next button.
									params.bottomMargin = -DensityUtil.dip2px(
											getApplicationContext(), 60);
									inputLayout.setLayoutParams(params);
									saveButton.setVisibility(View.VISIBLE);
									keyboardVisible = true;
								}
							} else {
								if (keyboardVisible) {
									fadeIn(kidImage, 0);
									preBtn.setVisibility(View.VISIBLE);
									nextBtn.setVisibility(View.VISIBLE);
									LayoutParams params = (LayoutParams) inputLayout
											.getLayoutParams();
									params.bottomMargin = 0;
									inputLayout.setLayoutParams(params);
									saveButton.setVisibility(View.INVISIBLE);
									keyboardVisible = false;
								}
							}
						}
					}
				});
		
		relationGridView = (GridView)findViewById(R.id.set_relation_gv);
		relationAdapter = new RelationAdapter(this);
		relationGridView.setAdapter(relationAdapter);
		
		relationDescText = (TextView)findViewById(R.id.set_relation_desc_tv);
		
		relationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The adapter keeps the tapped cell as the selection that submit later reads with
				// getSelected.
				relationAdapter.select(position);
			}
		});
	}

	/**
	 * Only adds what the step being entered needs, since hideStep has already removed the previous
	 * step's views.
	 */
	private void showStep(int step) {
		switch (step) {
		case STEP_GENDER:
			showGenderChoice();
			fadeOut(nextBtn);
			fadeOut(preBtn);
			// numberLayout is shared by the weight and height steps, which move and refill it; the
			// gender step hides it.
			fadeOut(numberLayout);
			break;
		case STEP_WEIGHT:
			fadeIn(setWeightLayout, 0);
			LayoutParams params = (LayoutParams) numberLayout.getLayoutParams();
			// Sits 270 dp down and 70 dp left of center under the weight rule. It fades in after
			// 300 ms, by which time the rule's 200 ms fade has finished.
			params.topMargin = DensityUtil.dip2px(getApplicationContext(), 270);
			params.leftMargin = AppConfig.screenWidth / 2 - DensityUtil.dip2px(this, 70);
			numberLayout.setLayoutParams(params);
			valueText.setText(String.valueOf(userInfo.weight));
			unitText.setText("kg");
			fadeIn(numberLayout, 300);
			break;
		case STEP_HEIGHT:
			fadeIn(setHeightLayout, 0);
			moveKid(kidHeightX, kidTopY);
			LayoutParams params2 = (LayoutParams) numberLayout.getLayoutParams();
			params2.topMargin = DensityUtil.dip2px(getApplicationContext(), 110);
			// Centers a 240 dp wide area: on a 1080 px screen at density 3.0 this is (1080 - 720)
			// / 2 = 180 px.
			params2.leftMargin = (AppConfig.screenWidth - DensityUtil.dip2px(this, 240)) / 2;
			numberLayout.setLayoutParams(params2);
			valueText.setText(String.valueOf(userInfo.height));
			// The unit follows the step, so the shared readout shows cm here and kg on the weight
			// step.
			unitText.setText("cm");
			fadeIn(numberLayout, 0);
			break;
		case STEP_RELATION:
			fadeOut(kidImage);
			fadeOut(numberLayout);
			fadeIn(relationGridView, 0);
			relationDescText.setText(getString(R.string.set_relation_desc));
			fadeIn(relationDescText, 0);
			break;
		case STEP_INPUT:
			fadeIn(inputLayout, 0);
			// While step is STEP_INPUT, onClick submits on next instead of advancing.
			nextBtn.setText(getString(R.string.finish));
			break;
		}
	}
	
	/**
	 * Returns false if less than 500 ms have passed since the last accepted click, and only
	 * accepted clicks update lastClickTime: clicks at 0, 300 and 600 ms are accepted, rejected and
	 * accepted.
	 */
	private boolean checkClickInterval() {
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastClickTime < 500) {
			return false;
		} else {
			lastClickTime = currentTime;
		}
		
		return true;
	}
	
	/**
	 * Undoes the views of the step being left, before showStep builds the next one.
	 */
	private void hideStep(int step) {
		switch (step) {
		case STEP_GENDER:
			resetGenderChoice();
			fadeIn(nextBtn, 0);
			fadeIn(preBtn, 0);
			break;
		case STEP_WEIGHT:
			fadeOut(setWeightLayout);
			// numberLayout stays here; the next showStep either moves it for the height step or
			// fades it out for the gender step.
			break;
		case STEP_HEIGHT:
			fadeOut(setHeightLayout);
			// Undoes the move made when the height step was shown.
			moveKid(kidStartX, kidBottomY);
			break;
		case STEP_RELATION:
			fadeIn(kidImage, 0);
			fadeOut(relationGridView);
			fadeOut(relationDescText);
			break;
		case STEP_INPUT:
			fadeOut(inputLayout);
			nextBtn.setText(getString(R.string.next));
			break;
		}
	}
	
	/**
	 * Stores the trimmed nickname and phone number in userInfo even when the check fails. It then
	 * requires both to be non-empty and the phone to match the whole pattern from resources.
	 */
	private boolean validateInput() {
		userInfo.nickName = nickNameEdit.getText().toString().trim();
		userInfo.phoneNumber = phoneEdit.getText().toString().trim();
		if("".equals(userInfo.nickName) || "".equals(userInfo.phoneNumber)) {
			ToastUtil.show(this.getApplicationContext(), getString(R.string.input_empty));
			return false;
		}
		if(!userInfo.phoneNumber.matches(getString(R.string.regex_terminal_phonenumber))) {
			ToastUtil.show(this.getApplicationContext(), getString(R.string.error_phonenumber_input));
			return false;
		}
		return true;
	}
	
	private void submit() {
		if(validateInput()) {
			
			// The relation the adapter holds as selected supplies both the relation name and its
			// picture path.
			RelationShip relation = relationAdapter.getSelected();
			userInfo.relation = relation.name;
			userInfo.picPath = relation.picPath;

			Intent data = new Intent();
			data.putExtra("userinfo", userInfo);
			setResult(RESULT_OK,data);
			finish();
		}
		
		
	}
	
	/**
	 * Runs when going back to the gender step: the kid image hides, the earlier chosen picture
	 * slides back to translationY 0 from the offset resetGenderChoice left on it, and the other
	 * picture fades in.
	 */
	private void showGenderChoice() {
		fadeIn(genderLayout, 0);
		kidImage.setVisibility(View.INVISIBLE);
		if(userInfo.gender == 0) {
			girlImage.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(girlImage, "translationY", 0);
			animator.setDuration(500).start();
			
			fadeIn(boyImage, 0);
		} else {
			boyImage.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(boyImage, "translationY", 0);
			animator.setDuration(500).start();
			
			fadeIn(girlImage, 0);
		}
		
	}
	
	/**
	 * Hands the picture over to kidImage, which animates to kidBottomY. The chosen gender picture
	 * is offset up by the distance the kid travels, 130 - 70 = 60 dp for the girl and 295 - 70 =
	 * 225 dp for the boy, so a later showGenderChoice slides it back down.
	 */
	private void resetGenderChoice() {
		fadeOut(genderLayout);
		girlImage.setVisibility(View.INVISIBLE);
		boyImage.setVisibility(View.INVISIBLE);
		kidImage.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(kidImage, "translationY", kidBottomY);
		animator.setDuration(500).start();
		if(userInfo.gender == 0) {
			
			ViewHelper.setTranslationY(girlImage, DensityUtil.dip2px(this, -60));
		} else {
			ViewHelper.setTranslationY(boyImage, DensityUtil.dip2px(this, -225));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.gender_girl_iv:
			// Gender taps count only on the gender step and only when the click throttle allows
			// them; gender 0 goes with the girl drawable and 1 with the boy.
			if(step != STEP_GENDER || 
					!checkClickInterval()) {
				return;
			}
			userInfo.gender = 0;
			kidImage.setImageResource(R.drawable.s_girl);
			kidGenderY = DensityUtil.dip2px(getApplicationContext(), 130);
			// Puts the kid over the tapped picture before the step changes, so resetGenderChoice
			// animates it from there to its resting spot.
			ViewHelper.setTranslationX(kidImage, kidGenderX);
			ViewHelper.setTranslationY(kidImage, kidGenderY);
			switchStep(step, ++step);
			break;
		case R.id.gender_boy_iv:
			if(step != STEP_GENDER || 
					!checkClickInterval()) {
				return;
			}
			userInfo.gender = 1;
			kidImage.setImageResource(R.drawable.s_boy);
			kidGenderY = DensityUtil.dip2px(getApplicationContext(), 295);
			ViewHelper.setTranslationX(kidImage, kidGenderX);
			ViewHelper.setTranslationY(kidImage, kidGenderY);
			switchStep(step, ++step);
			break;
		case R.id.title_save_btn:
			submit();
			break;
		case R.id.pre_btn:
			if(checkClickInterval()) {
				switchStep(step, --step);
			}
			
			break;
		case R.id.next_btn:
			if(checkClickInterval()) {
				// On the last step, next submits instead of advancing, so next never moves step
				// past STEP_INPUT.
				if(step == STEP_INPUT) {
					submit();
					return;
				}
				switchStep(step, ++step);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_setweightandheight);
		// Must run before initViews, which uses density for the height rule's padding and inside
		// the posted scroll runnables.
		density = dpToPx(7);
		initViews();
		initData();
		
	}
}
