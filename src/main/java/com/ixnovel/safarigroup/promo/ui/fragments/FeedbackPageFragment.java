/*
 * Shows a feedback form with name, email, mobile and feedback fields and sends it through
 * WebServiceManager with the device ID from the application's data manager. A submit press, or the
 * editor action on the feedback field, runs a check that name, email and feedback are not blank.
 * Fields that fail the check are highlighted and the request is skipped. The reply arrives later
 * as a FEEDBACK_SENT event, and onEvent only receives it between onResume and onPause, because the
 * fragment registers and unregisters with EventManager there. onActivityCreated must run first,
 * since it sets the app and tracker fields that submission, onResume and onEvent use.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.ui.Toaster;
import com.ixnovel.safarigroup.promo.MyApplication;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;

public class FeedbackPageFragment extends Fragment implements EventListener {
    /**
     * Set in onActivityCreated and used for the device ID on submit and for analytics events after
     * a reply.
     */
    private MyApplication app;
    private Tracker mTracker;

    private Button submitFeedback;
    private Button resetFeedback;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText mobileEditText;
    private EditText feedbackEditText;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication)getActivity().getApplication();
        mTracker = app.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.feedback_page_layout, container, false);
        submitFeedback = rootView.findViewById(R.id.btnSubmit_Feedback);
        resetFeedback = rootView.findViewById(R.id.btnReset_Feedback);

        nameEditText = rootView.findViewById(R.id.txtName_Feedback);
        emailEditText = rootView.findViewById(R.id.txtEmail_Feedback);
        mobileEditText = rootView.findViewById(R.id.txtMobile_Feedback);
        feedbackEditText = rootView.findViewById(R.id.txtFeedback_Feedback);

        // One listener instance serves all four fields and tells them apart by view id, so the
        // field order lives in PrivateActionListener.
        PrivateActionListener pal = new PrivateActionListener();
        nameEditText.setOnEditorActionListener(pal);
        emailEditText.setOnEditorActionListener(pal);
        mobileEditText.setOnEditorActionListener(pal);
        feedbackEditText.setOnEditorActionListener(pal);

        resetFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFileds();
            }
        });

        // Every field is set back to the default background first, so only fields still blank
        // after this press keep the blank-field highlight.
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                emailEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                mobileEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                feedbackEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                submitFeedback();
            }
        });
        return rootView;
    }

    /**
     * Empties all four fields and restores their default backgrounds; it runs on reset and after a
     * successful send.
     */
    private void clearFileds() {
        nameEditText.setText("");
        emailEditText.setText("");
        mobileEditText.setText("");
        feedbackEditText.setText("");
        nameEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
        emailEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
        mobileEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
        feedbackEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
    }

    private void submitFeedback() {
        // The root view stays disabled while a request is pending; getView() is null when no view
        // exists, and then only a toast is shown and validation still goes on.
        try {
            getView().setEnabled(false);
        } catch (NullPointerException ex) {
            Toaster.makeShortToast(getContext(), "Something Happened");
        }

        // Values are trimmed, so a field holding only spaces counts as blank and is neither sent
        // nor accepted.
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String mobile = mobileEditText.getText().toString().trim();
        String feedback = feedbackEditText.getText().toString().trim();

        // Mobile is never checked and may be sent empty. Example: name "Ann", email "", feedback
        // "Hi" sets valid to false, highlights only email, re-enables the view and sends nothing.
        boolean valid = true;
        if(name.isEmpty()) {
            valid = false;
            nameEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light);
        }

        if(email.isEmpty()) {
            valid = false;
            emailEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light);
        }

        if(feedback.isEmpty()) {
            valid = false;
            feedbackEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light);
        }

        if(valid) {
            // On this path the view stays disabled until a successful FEEDBACK_SENT event enables
            // it again.
            submitFeedback(name, email, mobile, feedback);
        } else {
            getView().setEnabled(true);
        }
    }

    private void submitFeedback(String name, String email, String mobile, String feedback) {
        // The three trailing arguments are always empty strings; nothing is returned, and the
        // outcome comes back only through the FEEDBACK_SENT event.
        WebServiceManager.getInstance().sendFeedback(app.getDataManager().deviceID, name, email, mobile, feedback, "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause limit event delivery to the time the fragment
        // is resumed.
        EventManager.getInstance().registerListener(this);
        Log.i("1 ", "Setting screen name: " + getClass().getName());
        // The screen view hit is named with the fully qualified class name.
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(final Event event) {
        // Only FEEDBACK_SENT is handled; every other event name falls through and is ignored.
        switch (event.getEventName()) {
            case Constants.Events.FEEDBACK_SENT:
                // The work is posted to the UI thread because it shows dialogs and changes views,
                // which Android allows only on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Event type 1 is the success case: dialog, analytics hit, cleared form
                        // and re-enabled view. Any other type logs a failed hit and shows the
                        // error dialog with the typed values left in place.
                        if(event.getEventType() == 1) {
                            showSuccess();
                            app.sendEvent("Feedback", "Sent", "Success", 1L);
                            clearFileds();
                            try {
                                getView().setEnabled(true);
                            } catch (NullPointerException ex) {
                                Toaster.makeShortToast(getContext(), "Something Happened");
                            }
                        } else {
                            app.sendEvent("Feedback", "Sent", "Failed", 1L);
                            showError();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Both dialogs are cancelable and their OK handlers are empty, so pressing OK only dismisses
     * them.
     */
    private void showError() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Are you connected?")
                .setMessage("Cannot send feedback. Please try again.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .show();
    }

    private void showSuccess() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Sent!")
                .setMessage("Thank you for your feedback.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .show();
    }

    /**
     * Handles Done, Next and Go from the keyboard. Focus moves name to email to mobile to
     * feedback, and the action on the feedback field submits the form.
     */
    private class PrivateActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (actionId == EditorInfo.IME_ACTION_NEXT)
                    || (actionId == EditorInfo.IME_ACTION_GO)) {
                if (v.getId() == R.id.txtName_Feedback) {
                    // Leaving name or email refreshes that field's highlight at once; mobile gets
                    // no such check.
                    if (nameEditText.getText().length() <= 0) {
                        nameEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light);
                    } else {
                        nameEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                    }
                    emailEditText.requestFocus();
                }

                if (v.getId() == R.id.txtEmail_Feedback) {
                    if (emailEditText.getText().length() <= 0) {
                        emailEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light);
                    } else {
                        emailEditText.setBackgroundResource(R.drawable.appthemeholo1_edit_text_holo_light1);
                    }
                    mobileEditText.requestFocus();
                }

                if (v.getId() == R.id.txtMobile_Feedback) {
                    feedbackEditText.requestFocus();
                }

                if (v.getId() == R.id.txtFeedback_Feedback) {
                    submitFeedback();
                }

                // These three actions are reported as handled even when the view id matches no
                // field; any other action returns false so the default handling runs.
                handled = true;
            }
            return handled;
        }
    }
}
