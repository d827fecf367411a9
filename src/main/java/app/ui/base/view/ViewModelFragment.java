package app.ui.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import f.l.b.k_2;
import f.o.w;

/**
 * Generic view fragment class.
 */
public abstract class ViewModelFragment<T extends w> extends k_2 {

    public Unbinder unbinder;

    @Override public void j1(Bundle savedInstanceState) {
        super.j1(savedInstanceState);
        Bundle arguments = (Bundle) i.b.b.a.c.a(o_2).d(new Bundle());
        // The dialog flag is false when the key is absent.
        m0 = arguments.getBoolean("BaseFragment.ARG_SHOW_AS_DIALOG", false);
        // The returned view model is not stored here.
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
        // The binding is kept so p1 can release it once the view is torn down.
        unbinder = ButterKnife.a(this, view);
        return view;
    }

    @Override public void p1() {
        super.p1();
        // The unbinder is set only in onCreateView, so this relies on a view having been created.
        unbinder.a();
    }
}
