package veldenia.ambi.ui.base.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;

import app.ui.base.view.ViewModelFragment;

/**
 * A fragment whose view is inflated from its layout and bound by ButterKnife.
 */
public abstract class CasaFragmentV2 extends ViewModelFragment<ViewModel> {

    public abstract int getLayoutId();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }
}
