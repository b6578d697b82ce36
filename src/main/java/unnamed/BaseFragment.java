/*
 * Lets subclasses give only a layout id and a one-argument view hook: onCreateView inflates the
 * layout, and the framework's onViewCreated forwards the view after the superclass call. It also
 * keeps one progress dialog, made on first use and reused by later show and dismiss calls.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import relax.sleep.relaxation.sleepingsounds.view.XProcessDialog;

/**
 * Inflates getLayoutId() and hands the view to onViewCreated(View); holds a progress dialog.
 */
public abstract class BaseFragment extends Fragment {
    private XProcessDialog progressDialog;

    public abstract int getLayoutId();

    /** Called once the inflated layout is the fragment's view (getView() returns it). */
    public abstract void onViewCreated(View view);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, since the returned view is attached by the fragment
        // machinery.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    protected void showProgressDialog(String message) {
        // Made on first use; requireActivity() throws if the fragment has no activity at that
        // point.
        if (progressDialog == null) {
            progressDialog = new XProcessDialog(requireActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // A second call while showing only replaces the message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // Does nothing if no dialog was ever made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
