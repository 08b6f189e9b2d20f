// Stand-in for the support library's DialogFragment (com.android.support:support-v4), which no
// registry here serves. A support Fragment that shows its view in a platform android.app.Dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment {
    private Dialog dialog;
    private boolean cancelable = true;

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /** Called before onCreateView, so the dialog exists when the view is built. */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // This stub always creates a plain Dialog, whereas the support library gets the dialog
        // from onCreateDialog, which this stub lacks.
        dialog = new Dialog(getActivity());
        dialog.setCancelable(cancelable);
        return (LayoutInflater) dialog.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            // No dismiss listener is set here, unlike in the support library, so closing the
            // dialog leaves the fragment added.
            dialog.setContentView(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog.dismiss();
        dialog = null;
    }
}
