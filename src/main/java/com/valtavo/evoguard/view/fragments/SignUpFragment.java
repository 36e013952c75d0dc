/*
 * Sign-up screen whose button plays a loading sequence. The button shrinks to a round width, its
 * label fades out and a white spinner appears. After two seconds the spinner fades and the button
 * returns to full width and becomes clickable again. On creation the three input fields bounce in
 * and the proceed row is hidden. fieldsAnimation can later bounce the fields again and, half a
 * second later, reveal the proceed and already-have-account rows. One Handler runs the delayed
 * steps, and onDestroyView removes every step still queued.
 */
package com.valtavo.evoguard.view.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.MyBounceInterpolator;
import com.valtavo.evoguard.view.interfaces.OnSignUpListener;

public class SignUpFragment extends Fragment implements OnSignUpListener, View.OnClickListener {

    // CONST
    private static final String TAG = "SignUpFragment";
    // VIEW VARIABLES
    View rootView;
    /**
     * Looked up in init but not read by the steps in this class.
     */
    View reveal;
    LinearLayout llLoginParent;

    EditText etEmail, etPassword, etRetypePassword;
    LinearLayout llProceedWithSignUp, llAlreadyHaveAccount;
    FrameLayout signUpButton;


    /**
     * Holds the same view as llProceedWithSignUp, since both are looked up by
     * ll_proceed_with_signup.
     */
    LinearLayout llProceedWithSignup;
    /**
     * Same view as signUpText.
     */
    TextView text;
    /**
     * Same view as progress_bar.
     */
    ProgressBar progressBar;
    /**
     * A single bounce Animation instance shared by all three input fields.
     */
    Animation myAnim;
    /**
     * Same view as signUpButton; this is the reference the click listener is set on.
     */
    FrameLayout button;
    MyBounceInterpolator interpolator;
    TextView signUpText;
    ProgressBar progress_bar;
    // Runs the delayed steps; onDestroyView cancels what is still pending.
    private final Handler handler = new Handler();


    public SignUpFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // Must run before startAnimation, which reads myAnim, interpolator and the field views
        // that init assigns.
        init(rootView);

        startAnimation();

        return rootView;
    }

    private void startAnimation() {
        myAnim.setInterpolator(interpolator);
        // Stays hidden until startBounceAnimation makes it visible.
        llProceedWithSignUp.setVisibility(View.INVISIBLE);
        etEmail.startAnimation(myAnim);
        etPassword.startAnimation(myAnim);
        etRetypePassword.startAnimation(myAnim);
    }

    private void init(View view) {
        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        etRetypePassword = view.findViewById(R.id.et_retype_password);
        llProceedWithSignUp = view.findViewById(R.id.ll_proceed_with_signup);
        llAlreadyHaveAccount = view.findViewById(R.id.ll_already_have_account);
        signUpButton = view.findViewById(R.id.button);
        signUpText = view.findViewById(R.id.text);
        progress_bar = view.findViewById(R.id.progress_bar);

        myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        interpolator = new MyBounceInterpolator(0.2, 20);
        reveal = view.findViewById(R.id.reveal);

        llProceedWithSignup = view.findViewById(R.id.ll_proceed_with_signup);
        text = view.findViewById(R.id.text);
        progressBar = view.findViewById(R.id.progress_bar);
        button = view.findViewById(R.id.button);
        llLoginParent = view.findViewById(R.id.ll_login_parent);


        setClickListeners();
    }

    private void setClickListeners() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the button is registered, so this is the only case that fires.
        switch (view.getId()) {

            case R.id.button:
                // Disabling comes first so repeated taps during the sequence are ignored;
                // fadeOutProgressDialog re-enables the button at the end.
                setClickDisable();
                load(view);

                break;
        }
    }

    @Override
    public void signUp() {
        Toast.makeText(getContext(), "Sign up", Toast.LENGTH_SHORT).show();
    }

    public void fieldsAnimation() {
        if (etEmail != null && etPassword != null && etRetypePassword != null) {
            if (myAnim != null) {
                // START FIELDS ANIMATION
                etEmail.startAnimation(myAnim);
                etPassword.startAnimation(myAnim);
                etRetypePassword.startAnimation(myAnim);

            }
        }
        // Scheduled even when the fields or myAnim are null, because it only touches the two rows.
        startBounceAnimation();
    }

    private void startBounceAnimation() {
        handler.postDelayed(new Runnable() {

            public void run() {
                Animation bounceAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                bounceAnim.setInterpolator(new LinearInterpolator());
                // Repeats without end at 50 ms per cycle; the same instance drives both the
                // proceed row and the already-have-account row.
                bounceAnim.setRepeatCount(Animation.INFINITE);
                bounceAnim.setDuration(50);
                if (bounceAnim != null) {
                    if (llProceedWithSignUp != null) {
                        llProceedWithSignUp.setVisibility(View.VISIBLE);
                        llProceedWithSignUp.startAnimation(bounceAnim);
                        visibleAlreadyAccount(bounceAnim);

                    }
                }
            }

        }, 500);
    }

    public void hideView() {
        if (llProceedWithSignUp != null) {
            llProceedWithSignUp.setVisibility(View.INVISIBLE);
        }
    }

    public void visibleAlreadyAccount(Animation bounceAnim) {
        if (llAlreadyHaveAccount != null) {
            llAlreadyHaveAccount.setVisibility(View.VISIBLE);
            llAlreadyHaveAccount.startAnimation(bounceAnim);
        }
    }

    public void hideAlreadyAccount() {
        if (llAlreadyHaveAccount != null) {
            llAlreadyHaveAccount.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The width shrink and the label fade both start at once and each take 250 ms. The spinner
     * shows when the fade ends, and nextAction's step runs 2000 ms after the tap.
     */
    public void load(View v) {
        animateButtonWidth();
        fadeOutTextAndShowProgressDialog();
        nextAction();
    }

    private void fadeOutTextAndShowProgressDialog() {
        signUpText.animate()
                .alpha(0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showProgressDialog();
                    }
                }).start();
    }

    private void animateButtonWidth() {
        // Animates from the current measured width to dimen_50dp in pixels; for example, from 900
        // px to 150 px on a density-3 screen.
        ValueAnimator anim = ValueAnimator.ofInt(signUpButton.getMeasuredWidth(), getFabWidth());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the new width into the layout params and requests a layout so
                // it takes effect.
                int animatedWidth = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = signUpButton.getLayoutParams();
                layoutParams.width = animatedWidth;
                signUpButton.requestLayout();
            }
        });
        anim.setDuration(250);
        anim.start();
    }

    private void showProgressDialog() {

        progress_bar.setAlpha(1f);
        // Tints the indeterminate drawable white with SRC_IN, so only its shape keeps its own
        // alpha.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progress_bar.setVisibility(View.VISIBLE);

    }

    private void nextAction() {

        // Cancelled in onDestroyView, so it does not run if the view is destroyed within the two
        // seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both steps start together; the button is restored when the spinner's 200 ms fade
                // ends.
                fadeOutProgressDialog();

                delayedStartNextActivity();
            }
        }, 2000);


    }

    private void fadeOutProgressDialog() {
        progress_bar.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        signUpText.setVisibility(View.VISIBLE);
                        signUpText.setAlpha(1f);

                        // setElevation takes pixels, so this is 4 px, not 4 dp.
                        signUpButton.setElevation(4f);
                        // 300 dp converted to pixels, e.g. 600 px at density 2.0; set at once, not
                        // animated.
                        signUpButton.getLayoutParams().width = (int) (300 * getResources().getDisplayMetrics().density);
                        signUpButton.requestLayout();
                        setClickEnable();

                    }
                }).start();
    }


    private void delayedStartNextActivity() {
    }


    /**
     * Both views must be non-null for either to change; setClickEnable follows the same rule.
     */
    private void setClickDisable() {


        if (llAlreadyHaveAccount != null) {
            if (signUpButton != null) {
                llAlreadyHaveAccount.setEnabled(false);
                signUpButton.setEnabled(false);

            }
        }
    }

    private void setClickEnable() {


        if (llAlreadyHaveAccount != null) {
            if (signUpButton != null) {
                llAlreadyHaveAccount.setEnabled(true);
                signUpButton.setEnabled(true);

            }
        }
    }

    private int getFabWidth() {
        // getDimension returns pixels as a float; the cast truncates, so 52.5 becomes 52.
        return (int) getResources().getDimension(R.dimen.dimen_50dp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every queued runnable on this handler, including the 500 ms and
        // 2000 ms steps.
        handler.removeCallbacksAndMessages(null);
    }


}
