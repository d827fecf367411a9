package veldenia.ambi.ui.base.fragment;

import android.view.View;

import butterknife.Unbinder;

/**
 * CasaFragmentV2 binds no views of its own.
 */
public class CasaFragmentV2_ViewBinding implements Unbinder {
  public CasaFragmentV2_ViewBinding(CasaFragmentV2 target, View source) {
  }

  @Override
  public void unbind() {
  }
}
