/*
 * A dialog-capable fragment base: onCreate reads a show-as-dialog flag from the arguments and asks
 * the subclass for its view model. onCreateView inflates the subclass view and binds it with
 * ButterKnife, and onDestroyView releases that binding. The flag is set in onCreate, before any
 * view exists.
 */
package app.ui.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;

import com.google.common.base.Optional;

/**
 * Generic view fragment class.
 */
public abstract class ViewModelFragment<T extends ViewModel> extends DialogFragment {

    public Unbinder unbinder;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments an empty Bundle stands in, so the flag reads false and the fragment is
        // shown embedded rather than as a dialog.
        Bundle arguments = Optional.fromNullable(getArguments()).or(new Bundle());
        setShowsDialog(arguments.getBoolean("BaseFragment.ARG_SHOW_AS_DIALOG", false));
        createViewModel();
    }

    /**
     * Creates fragment view model.
     */
    public abstract T createViewModel();

    /**
     * Creates fragment view.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        // The binding is kept so onDestroyView can release it once the view is torn down.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
